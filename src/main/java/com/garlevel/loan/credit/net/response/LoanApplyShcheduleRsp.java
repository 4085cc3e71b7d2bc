/*
 * Payload of queryApplySchedule; every field, status and amounts included, arrives as a string.
 */
package com.garlevel.loan.credit.net.response;

public class LoanApplyShcheduleRsp {

    public String loanOrderId;
    public String status;
    public String loanSerial;
    public String userReceivedAmount;
    public String borrowingPeriod;
    public String failReason;

    public String submitTime;
    public String settleTime;

}
