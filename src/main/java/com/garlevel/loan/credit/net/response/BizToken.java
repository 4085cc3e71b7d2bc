/*
 * Payload of getBizToken, carrying the face-scan biz token as a string.
 */
package com.garlevel.loan.credit.net.response;

public class BizToken {
    public String bizToken;
}
