/*
 * Holds one bank card entry with its selection and added flags. It is Parcelable so it can travel
 * in an Intent or Bundle, which means the Parcel constructor and writeToParcel must handle the
 * fields in the same order.
 */
package com.garlevel.loan.bill.net.response;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 维护添加的银行卡信息
 */
public class BankCardSelectInfo implements Parcelable {

   public int id;
   public boolean checked;//是否被选中
   public String bankName;//银行名称
   public String bankCardNum;//银行卡号
   public boolean added;//是否已经添加
   public String signNo;//机构签约号
   public String icon;//银行icon
   public boolean support;//是否支持


   public BankCardSelectInfo() {

   }

   public BankCardSelectInfo(Parcel in) {
      id = in.readInt();
      // Booleans are written as byte 1 or 0, and any non-zero byte is read back as true.
      checked = in.readByte() != 0;
      bankName = in.readString();
      bankCardNum = in.readString();
      added = in.readByte() != 0;
      signNo = in.readString();
      icon = in.readString();
      support = in.readByte() != 0;
   }

   /**
    * Android looks up this static CREATOR field by name to rebuild instances and arrays from a
    * Parcel.
    */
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

   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public void writeToParcel(Parcel dest, int flags) {
      dest.writeInt(id);
      dest.writeByte((byte) (checked ? 1 : 0));
      dest.writeString(bankName);
      dest.writeString(bankCardNum);
      dest.writeByte((byte) (added ? 1 : 0));
      dest.writeString(signNo);
      dest.writeString(icon);
      dest.writeByte((byte) (support ? 1 : 0));
   }
}
