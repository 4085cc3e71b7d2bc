/*
 * Describes one bound bank card as received from loanOutBindCardQuery and as passed between
 * components through a Parcel. The Parcel constructor reads exactly the order that writeToParcel
 * writes. That order is three strings, the int cardType, six strings, then support as a byte.
 */
package com.garlevel.loan.bill.net.response;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 维护银行卡绑定信息的类
 */
public class BindBankCardInfo implements Parcelable {

   /**
    * These two constants are the values 0 and 1 meant for the int cardType field.
    */
   public static final int CART_TYPE_JIEJI = 0;
   public static final int CART_TYPE_XINYONGKA = 1;

   public String bankCode;//银行代码
   public String bankName;//银行名称
   public String cardNo;//银行卡号
   public int cardType;//银行卡类别
   public String icon;//银行icon
   public String signNo;//机构签约号
   public String bankDesc;//银行品牌描述信息
   /**
    * Both limits are kept as strings as received, so any arithmetic on them needs parsing first.
    */
   public String singleLimitAmount;
   public String dayLimitAmount;
   public String color;//银行卡颜色
   public boolean support;//是否支持


   public BindBankCardInfo() {

   }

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
      // A true support value goes out as byte 1 and false as 0, and the constructor reads any
      // non-zero byte back as true.
      dest.writeByte((byte) (support ? 1 : 0));
   }
}
