/*
 * Holds one record from queryRepaymentDetails, and its status is matched against the codes 1 to 3
 * declared here.
 */
package com.garlevel.loan.bill.net.response;

public class RepaymentOrder {

   public static final int REPAYMENT_ORDER_STATUS_SUCCESS = 1;
   public static final int REPAYMENT_ORDER_STATUS_FAIL = 2;
   public static final int REPAYMENT_ORDER_STATUS_REPAYING = 3;

   public String repaymentTime;
   public String repayAmount;
   public int status;
   public String productName;
}
