/*
 * User profile model with auth lists and form fields; getSex maps the code to a display label.
 */
package com.garlevel.loan.base.common.model;

import java.util.List;

// 用户基础信息的各项认证列表
public class UserInfoAuth {
    /**
     * All three constants share the value 20.
     */
    public static final int STATUS_REALNAME = 20; //实名制已经认证
    public static final int STATUS_CARD_BINDED = 20;  //银行卡已绑卡
    public static final int STATUS_BASE_AUTH = 20;  //基础认证
    public int status;
    public int baseStatus;
    public int cardStatus;

    public String username = "";
    public String sex;
    public int age;
    public String userIdentityNo = "";
    public String phone = "";
    public String avatarUrl = "";

    public List<AuthInfo> authList;
    public List<FormInfo> formInfoList;

    public String getSex() {
        // Any value other than "M", in either case, gives the female label, and so does null.
        return "M".equalsIgnoreCase(sex) ? "男" : "女";
    }

    public static class AuthInfo {
        public String authName;
        public int status;
        public int type;
    }

    public static class FormInfo {
        public String formKey;
        public String formValue;
    }
}
