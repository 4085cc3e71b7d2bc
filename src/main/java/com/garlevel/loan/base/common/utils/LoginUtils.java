/*
 * Treats a user as logged in when the stored token value is non-empty.
 */
package com.garlevel.loan.base.common.utils;

import android.text.TextUtils;

import unnamed.PrefsManager;

public class LoginUtils {
    public static boolean isUserLogin(){
        return  !TextUtils.isEmpty(PrefsManager.getInstance().getValue("key_token_value",""));
    }
}
