/*
 * Holds the queryLoanOrderByOrderId result: the order in loanOrder with its contract links, and
 * one RepaymentInfo per entry in repayments.
 */
package com.garlevel.loan.bill.net.response;

import java.util.List;

public class LoanInfo {

   public DetailLoanOrder loanOrder;
   public List<RepaymentInfo> repayments;

   public static class DetailLoanOrder {
      public String loanOrderId;
      public String userName;
      public String loanTime;
      public String amount;
      public String repayTime;
      public String idNo;
      public int period;
      public int repayPeriod;//当前期
      public int instalmentType;
      public String productCode;
      public String productName;
      public int status;
      public String bankCard;//银行卡号

      public List<OrderContract> orderContract;
   }

   public static class OrderContract {
      public String orderContractName;
      public String orderContractUrl;
   }

   public static class RepaymentInfo {
      /**
       * RepaymentInfo.status is compared against these five codes, 1 through 5, and a value
       * outside that range matches none of them.
       */
      public static final int REPAYMENT_STATE_NOT_OVERDUE = 1;//未到期
      public static final int REPAYMENT_STATE_DUE = 2;//到期
      public static final int REPAYMENT_STATE_REPAYED = 3;//已还款
      public static final int REPAYMENT_STATE_OVERDUE = 4;//已逾期
      public static final int REPAYMENT_STATE_FAIL = 5;//还款失败

      public String repaymentPeriod;
      public String dueTime;
      public int status;
      public boolean earlyClearedUp;
      /**
       * Unlike the String amounts elsewhere in this package, this amount is deserialized as a
       * float.
       */
      public float repaymentAmount;
   }

}
