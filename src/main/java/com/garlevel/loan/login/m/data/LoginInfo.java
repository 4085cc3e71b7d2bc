/*
 * Holds the data returned by the login request: only the token string.
 */
package com.garlevel.loan.login.m.data;

public class LoginInfo {

    public String token;
}
