/*
 * Holds capitalId and two time texts; the three int constants are result codes 0 to 2 that no
 * field here stores.
 */
package com.garlevel.loan.credit.net.response;

public class LoanOutSubmitRsp {

    public static final int LOAN_APPLYING = 0;
    public static final int LOAN_REJECTED = 1;
    public static final int LOAN_ACCEPT = 2;

    public String capitalId;
    public String auditTime;
    public String loanTimeDesc;
}
