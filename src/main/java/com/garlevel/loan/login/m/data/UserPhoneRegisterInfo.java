/*
 * Holds one isRegister value as a String, read and written through a plain getter and setter.
 */
package com.garlevel.loan.login.m.data;

public class UserPhoneRegisterInfo {

    private String isRegister;

    public String getIsRegister() {
        return isRegister;
    }

    public void setIsRegister(String isRegister) {
        this.isRegister = isRegister;
    }
}
