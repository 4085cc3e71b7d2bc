/*
 * Describes one loan order as listed by getLoanOrderByUserId and makes it Parcelable so it can be
 * passed between components. The Parcel constructor and writeToParcel share one field order. That
 * order is four strings, the ints period and status, two strings, the int instalmentType, then two
 * strings.
 */
package com.garlevel.loan.bill.net.response;

import android.os.Parcel;
import android.os.Parcelable;

public class LoanOrder implements Parcelable {

   /**
    * Codes 0 to 3 describe an order's status, while LOAN_STATE_ALL is -1, kept apart from that
    * range.
    */
   public static final int LOAN_STATE_APPLYING = 0;//贷款申请中
   public static final int LOAN_STATE_REPAYED = 1;//贷款已结清
   public static final int LOAN_STATE_OVERDUE = 2;//贷款已逾期
   public static final int LOAN_STATE_REPAYING = 3;//还款中
   public static final int LOAN_STATE_ALL = -1;//全部

   public String loanOrderId;
   public String amount;
   public String loanTime;
   public String repayTime;
   public int period;
   public int status;
   public String productCode;
   public String productName;
   public int instalmentType;
   public String loanSerial;
   public String signNo;

   public LoanOrder(){

   }

   public LoanOrder(Parcel in) {
      loanOrderId = in.readString();
      amount = in.readString();
      loanTime = in.readString();
      repayTime = in.readString();
      period = in.readInt();
      status = in.readInt();
      productCode = in.readString();
      productName = in.readString();
      instalmentType = in.readInt();
      loanSerial = in.readString();
      signNo = in.readString();
   }

   /**
    * Android finds this CREATOR by name when unmarshalling, and newArray supplies the typed array
    * used for lists.
    */
   public static final Creator<LoanOrder> CREATOR = new Creator<LoanOrder>() {
      @Override
      public LoanOrder createFromParcel(Parcel in) {
         return new LoanOrder(in);
      }

      @Override
      public LoanOrder[] newArray(int size) {
         return new LoanOrder[size];
      }
   };

   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public void writeToParcel(Parcel dest, int flags) {
      dest.writeString(loanOrderId);
      dest.writeString(amount);
      dest.writeString(loanTime);
      dest.writeString(repayTime);
      dest.writeInt(period);
      dest.writeInt(status);
      dest.writeString(productCode);
      dest.writeString(productName);
      dest.writeInt(instalmentType);
      dest.writeString(loanSerial);
      dest.writeString(signNo);
   }
}
