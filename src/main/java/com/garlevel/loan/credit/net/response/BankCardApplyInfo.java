/*
 * Payload of bankCardApply; its only field is the bind-card application number.
 */
package com.garlevel.loan.credit.net.response;

public class BankCardApplyInfo {
    /**
     * 绑卡申请编号
     */
    public String applyNo;
}
