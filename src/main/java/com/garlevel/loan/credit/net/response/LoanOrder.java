/*
 * Carries one loan order between Android components by flattening it into a Parcel and rebuilding
 * it through CREATOR. writeToParcel and the Parcel constructor must handle the eleven fields in
 * the same order and with the same types. If they differ, every field after the first mismatch is
 * read from the wrong slot.
 */
package com.garlevel.loan.credit.net.response;

import android.os.Parcel;
import android.os.Parcelable;

public class LoanOrder implements Parcelable{
    /**
     * Codes compared with status. -1 stands for all states, and no constant here takes the value
     * 4.
     */
    public static final int LOAN_STATE_ALL = -1; // 全部
    public static final int LOAN_STATE_APPLYING = 0; //借款中
    public static final int LOAN_STATE_REPAYED = 1; // 已还清
    public static final int LOAN_STATE_OVERDUE = 2; // 已逾期
    public static final int LOAN_STATE_REPAYING = 3; // 待还款
    public static final int LOAN_STATE_FAIL = 5;

    public String loanOrderId;      //借款订单号
    public String amount;       //借款金额
    public String loanTime;    //开始时间
    public String repayTime;    //结束时间
    public int period; //借款总期数
    public int status;    //借款状态
    public String productCode;
    public String productName;
    public int  instalmentType;
    public String loanSerial;
    public String signNo;



    public LoanOrder(){

    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them: four strings, two ints, two
     * strings, one int, then two strings.
     */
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

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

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
}
