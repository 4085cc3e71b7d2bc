/*
 * Parcelable card record, the payload of queryCardBin, so it can be passed between Android
 * components. The Parcel constructor reads the fields back in exactly the order writeToParcel
 * writes them: cardNo, bankCode, bankName, cardType, icon.
 */
package com.garlevel.loan.credit.net.response;

import android.os.Parcel;
import android.os.Parcelable;

public class BankCardInfo implements Parcelable {

    public String cardNo;
    public String bankCode;
    public String bankName;
    public int cardType;//1是信用卡
    public String icon;

    /**
     * Possible cardType values; 1 matches the credit-card note on the field.
     */
    public static final int CART_TYPE_JIEJI = 0;
    public static final int CART_TYPE_XINYONGKA = 1;

    public BankCardInfo() {
    }

    public BankCardInfo(Parcel in) {
        cardNo = in.readString();
        bankCode = in.readString();
        bankName = in.readString();
        cardType = in.readInt();
        icon = in.readString();
    }

    public static final Creator<BankCardInfo> CREATOR = new Creator<BankCardInfo>() {
        @Override
        public BankCardInfo createFromParcel(Parcel in) {
            return new BankCardInfo(in);
        }

        @Override
        public BankCardInfo[] newArray(int size) {
            return new BankCardInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cardNo);
        dest.writeString(bankCode);
        dest.writeString(bankName);
        dest.writeInt(cardType);
        dest.writeString(icon);
    }
}
