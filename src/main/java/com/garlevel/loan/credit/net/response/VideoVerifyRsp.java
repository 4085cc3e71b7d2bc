/*
 * Holds one boolean flag, false unless the response sets it.
 */
package com.garlevel.loan.credit.net.response;

public class VideoVerifyRsp {
    public boolean flag;
}
