package com.garlevel.loan.bill.net.response;

public class CurPeriod {
   public String loanId;//贷款编号
   public String repaymentPeriod;//还款期数
   public String repaymentPlanStatus;//还款计划状态
   public String dueTime;//到期时间
   /**
    * Amounts are strings as received; convert them before doing arithmetic.
    */
   public String repaymentAmount;//还款金额
   public String principalAmount;//本金
   public String interestAmount;//利息
   public String serviceAmount;//服务费
   public String penaltyAmount;//罚息
}
