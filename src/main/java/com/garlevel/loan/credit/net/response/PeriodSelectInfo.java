/*
 * Represents one selectable loan period, turning the period and its type code into display text.
 * It moves both, plus the inherited id and checked flag, through a Parcel.
 */
package com.garlevel.loan.credit.net.response;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class PeriodSelectInfo extends BaseSelectInfo implements Parcelable {
    public String period;   // 期数
    public String periodType; // 2001/2002：月，2003：季度，2004:年，2006：周

    /**
     * Appends a unit chosen by periodType: null or empty and 2001/2002 give months, 2003 quarters,
     * 2004 years, 2006 weeks. For example, period 3 with 2003 gives 3个季度. Any other code returns
     * period unchanged, and a null period is joined as the text null.
     */
    public String showPeriod(){
        String ret = null;
        if (TextUtils.isEmpty(periodType)){
            ret = period + "个月";
        }else {
            switch (periodType){
                case "2001":
                    ret = period + "个月";
                    break;
                case "2002":
                    ret = period + "个月";
                    break;
                case "2003":
                    ret = period + "个季度";
                    break;
                case "2004":
                    ret = period + "年";
                    break;
                case "2006":
                    ret = period + "周";
                    break;
                    default:
                        ret = period;

            }
        }
        return ret;
    }

    public PeriodSelectInfo(){

    }

    /**
     * Must read id, then checked as one byte, then period, then periodType, the same order
     * writeToParcel writes them. Changing one side alone shifts every later field.
     */
    public PeriodSelectInfo(Parcel in) {
        id = in.readInt();
        checked = in.readByte() != 0;
        period = in.readString();
        periodType = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeByte((byte) (checked ? 1 : 0));
        dest.writeString(period);
        dest.writeString(periodType);
    }

    public static final Creator<PeriodSelectInfo> CREATOR = new Creator<PeriodSelectInfo>() {
        @Override
        public PeriodSelectInfo createFromParcel(Parcel in) {
            return new PeriodSelectInfo(in);
        }

        @Override
        public PeriodSelectInfo[] newArray(int size) {
            return new PeriodSelectInfo[size];
        }
    };
}
