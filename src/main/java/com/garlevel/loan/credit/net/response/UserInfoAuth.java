/*
 * Holds the user's status codes, profile strings, auth entries and form key/value pairs. The
 * profile strings start as empty text rather than null.
 */
package com.garlevel.loan.credit.net.response;

import java.util.List;

public class UserInfoAuth {
    /**
     * All three constants equal 20.
     */
    public static final int STATUS_BASE_AUTH = 20;
    public static final int STATUS_REALNAME = 20;
    public static final int STATUS_CARD_BINDED = 20;

    public int status;
    public int baseStatus;
    public int cardStatus;
    public String phone = "";
    public String username = "";
    public String userIdentityNo = "";
    public String avatarUrl = "";
    public int age;
    public String sex;

    public List<AuthInfo> authList;
    public List<FormInfo> formInfoList;

    /**
     * Returns 男 only when sex is M in any case; anything else, null included, gives 女.
     */
    public String getSex(){
        return "M".equalsIgnoreCase(sex) ? "男" : "女";
    }

    public static class AuthInfo {
        public String authName;
        public int type;
        public int status;
    }

    public static class FormInfo {
        public String formValue;
        public String formKey;
    }
}
