/*
 * Holds the repaymentSettle result, with its amounts kept as text.
 */
package com.garlevel.loan.bill.net.response;

public class RepaymentSettleRsp {

   /**
    * These codes are Strings, so clear must be compared with equals; for example, a clear value of
    * "1" equals CAN_CLEAR.
    */
   public static final String OVER_DUE_NOT_CLEAR = "0";//有逾期账单，不能提前结清
   public static final String CAN_CLEAR = "1";//表示可以结清
   public static final String LAST_PERIOD_NOT_CLEAR = "2";//最后一期账单，不可提前结清

   public String loanOrderId;
   public String repaymentAmount;
   public String principalAmount;

   /**此期数中包含的服务费**/
   public String serviceAmount;
   /**本期命中的利息**/
   public String interestAmount;
   /**此期的罚息费用**/
   public String penaltyAmount;
   /**综合费用**/
   public String comprehensiveCost;

   @Deprecated
   public boolean clearSupport;
   /**
    * 1可结清
    * 0逾期账单未还款
    * 2最后一期账单，不可提前结清
    */
   public String clear;
}
