/*
 * Holds one installment's due time, period and total, principal, interest and service amounts, all
 * as strings.
 */
package com.garlevel.loan.credit.net.response;

public class RepaymentPlan {
    public String dueTime;
    public String repaymentPeriod;
    public String repaymentAmount;
    public String principalAmount;
    public String interestAmount;
    public String serviceAmount;
}
