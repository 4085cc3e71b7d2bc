/*
 * Describes a bank card's bank code and name, color, day and single limits and icon, and moves
 * these six strings through a Parcel.
 */
package com.garlevel.loan.credit.net.response;

import android.os.Parcel;
import android.os.Parcelable;

public class SupportBankCardInfo implements Parcelable{

    /**
     * Rebuilds instances with the Parcel constructor. Being static, it is set up before any
     * instance exists, so its place above the fields has no effect on order.
     */
    public static final Creator<SupportBankCardInfo> CREATOR = new Creator<SupportBankCardInfo>() {
        @Override
        public SupportBankCardInfo createFromParcel(Parcel in) {
            return new SupportBankCardInfo(in);
        }

        @Override
        public SupportBankCardInfo[] newArray(int size) {
            return new SupportBankCardInfo[size];
        }
    };
    public String bankCode;
    public String bankName;
    public String color;
    public String dayLimitAmount;
    public String singleLimitAmount;
    public String icon;

    public SupportBankCardInfo(){

    }

    /**
     * Reads the six strings in the order writeToParcel writes them; changing one side alone shifts
     * every later field.
     */
    public SupportBankCardInfo(Parcel in) {
        bankCode = in.readString();
        bankName = in.readString();
        color = in.readString();
        dayLimitAmount = in.readString();
        singleLimitAmount = in.readString();
        icon = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bankCode);
        dest.writeString(bankName);
        dest.writeString(color);
        dest.writeString(dayLimitAmount);
        dest.writeString(singleLimitAmount);
        dest.writeString(icon);
    }

    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * Two card type codes, 0 and 1, that no member of this class reads.
     */
    public static final int CART_TYPE_JIEJI = 0;
    public static final int CART_TYPE_XINYONGKA = 1;
}
