/*
 * Parcelable selectable bank card entry. It adds name, number, icon, sign number and the added and
 * support flags to the id and checked state inherited from BaseSelectInfo.
 */
package com.garlevel.loan.credit.net.response;

import android.os.Parcel;
import android.os.Parcelable;

public class BankCardSelectInfo extends BaseSelectInfo implements Parcelable {
    public String bankName;
    public String bankCardNum;

    public boolean added;
    public String icon;
    public String signNo;
    public boolean support;

    /**
     * Reads the inherited id and checked first, then this class's fields, mirroring writeToParcel;
     * each boolean comes back true for any nonzero byte.
     */
    public BankCardSelectInfo(Parcel in) {
        super();
        id = in.readInt();
        checked = in.readByte() != 0;
        bankName = in.readString();
        bankCardNum = in.readString();
        added = in.readByte() != 0;
        icon = in.readString();
        signNo = in.readString();
        support = in.readByte() != 0;
    }

    public static final Creator<BankCardSelectInfo> CREATOR = new Creator<BankCardSelectInfo>() {
        @Override
        public BankCardSelectInfo createFromParcel(Parcel in) {
            return new BankCardSelectInfo(in);
        }

        @Override
        public BankCardSelectInfo[] newArray(int size) {
            return new BankCardSelectInfo[size];
        }
    };

    public BankCardSelectInfo() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each boolean is written as byte 1 or 0, which the constructor turns back with != 0. The
        // order here must stay in step with that constructor.
        dest.writeInt(id);
        dest.writeByte((byte) (checked ? 1 : 0));
        dest.writeString(bankName);
        dest.writeString(bankCardNum);
        dest.writeByte((byte) (added ? 1 : 0));
        dest.writeString(icon);
        dest.writeString(signNo);
        dest.writeByte((byte) (support ? 1 : 0));
    }
}
