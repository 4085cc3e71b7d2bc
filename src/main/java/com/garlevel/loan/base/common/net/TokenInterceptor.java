/*
 * Gives BaseTokenInterceptor a token stored in PrefsManager under "key_token_value", read with an
 * empty-string default and overwritten on save.
 */
package com.garlevel.loan.base.common.net;

import unnamed.PrefsManager;
import unnamed.BaseTokenInterceptor;

/**
 * Token拦截器
 */

public class TokenInterceptor extends BaseTokenInterceptor {
    @Override
    protected String getToken() {
        return PrefsManager.getInstance().getValue("key_token_value", "");
    }

    @Override
    protected void saveToken(String token) {
        PrefsManager.getInstance().setString("key_token_value", token);
    }
}
