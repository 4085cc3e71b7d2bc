/*
 * Parcelable record of a card the user has bound. loanOutBindCardQuery delivers these as a list,
 * and MemoryData keeps them, where getBindCardInfo finds one by cardNo. The limits and color are
 * carried as raw strings, as received.
 */
package com.garlevel.loan.credit.net.response;

import android.os.Parcel;
import android.os.Parcelable;

public class BindBankCardInfo implements Parcelable {
    public String bankCode;
    public String bankName;
    /**
     * Lookup key for MemoryData.getBindCardInfo, which calls equalsIgnoreCase on it, so a stored
     * card needs a non-null cardNo for that search.
     */
    public String cardNo;
    public int cardType;//1是信用卡
    public String icon;
    public String signNo;
    public String bankDesc;
    public String singleLimitAmount;
    public String dayLimitAmount;
    public String color;
    public boolean support;


    public static final int CART_TYPE_JIEJI = 0;
    public static final int CART_TYPE_XINYONGKA = 1;

    public BindBankCardInfo() {
    }

    /**
     * Reads the eleven fields in writeToParcel's order; support is restored as true for any
     * nonzero byte.
     */
    public BindBankCardInfo(Parcel in) {
        bankCode = in.readString();
        bankName = in.readString();
        cardNo = in.readString();
        cardType = in.readInt();
        icon = in.readString();
        signNo = in.readString();
        bankDesc = in.readString();
        singleLimitAmount = in.readString();
        dayLimitAmount = in.readString();
        color = in.readString();
        support = in.readByte() != 0;
    }

    public static final Creator<BindBankCardInfo> CREATOR = new Creator<BindBankCardInfo>() {
        @Override
        public BindBankCardInfo createFromParcel(Parcel in) {
            return new BindBankCardInfo(in);
        }

        @Override
        public BindBankCardInfo[] newArray(int size) {
            return new BindBankCardInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A new field must be appended here and read at the same position in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bankCode);
        dest.writeString(bankName);
        dest.writeString(cardNo);
        dest.writeInt(cardType);
        dest.writeString(icon);
        dest.writeString(signNo);
        dest.writeString(bankDesc);
        dest.writeString(singleLimitAmount);
        dest.writeString(dayLimitAmount);
        dest.writeString(color);
        dest.writeByte((byte) (support ? 1 : 0));
    }
}
