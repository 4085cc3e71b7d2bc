/*
 * Payload of getCreditInfo. Its amounts arrive as strings, and loaningOrder is what
 * MemoryData.getLoaningOrder returns.
 */
package com.garlevel.loan.credit.net.response;

public class CreditInfo {

    public String maxAmount;        //最大可借额度
    public String creditAmount;     //当前已借授信额
    public String availableAmount;  //当前可借授信额
    /**
     * Compared against the CREDIT_STATE constants below, which run from 0 to 6.
     */
    public int status;              //授信状态
    public int orderNum;            //订单个数
    public int overDueNum;          //逾期订单个数
    public String loaningOrder;     // 在借订单
    public int loanNumFlag;

    public static final int CREDIT_STATE_NOT = 0;            // 未申请
    public static final int CREDIT_STATE_NORMAL = 1;         //正常
    public static final int CREDIT_STATE_OVER_DUE = 2;   // 逾期状态
    public static final int CREDIT_STATE_REJECT = 3;         // 拒绝
    public static final int CREDIT_STATE_ESTIMATING = 4;     // 额度评估中
    //市场营销 店铺活动等
    public static final int CREDIT_STATE_PROMOTION = 5;
    public static final int CREDIT_STATE_PRECREDIT = 6;     // 预授信状态
}
