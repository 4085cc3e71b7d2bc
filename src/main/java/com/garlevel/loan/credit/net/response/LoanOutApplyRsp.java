/*
 * Holds the loan status code, order id and serial returned for a loan application.
 */
package com.garlevel.loan.credit.net.response;

public class LoanOutApplyRsp {
    public int loanStatus;
    public String loanOrderId;
    public String loanSerial;
}
