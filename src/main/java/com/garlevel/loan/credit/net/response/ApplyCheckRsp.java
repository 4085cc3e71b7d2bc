/*
 * Payload of creditAppCheck: a capital id and the check-result flag, both strings.
 */
package com.garlevel.loan.credit.net.response;

public class ApplyCheckRsp {
    public String capitalId;

    /**
     * 额度申请结果标识
     */
    public String applyCheckResult;

}
