/*
 * Holds the data returned by loginByWx and bindWx; bindStatus is compared with STATUS_BINDED or
 * STATUS_UNBINDED.
 */
package com.garlevel.loan.login.m.data;

public class BindInfo {

    public static final int STATUS_BINDED = 1;
    public static final int STATUS_UNBINDED = 0;
    public int bindStatus;
    public String openId;//微信的openId
    public String nickname;
    public int sex;
    public String headimgurl;//头像
    public String token;
}
