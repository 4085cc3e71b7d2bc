/*
 * Supplies the values the router's login interceptor asks for: the route extra that marks pages
 * needing login, a null group, the login page route, and the login state read from the stored
 * "key_is_login" flag (false if unset).
 */
package com.garlevel.loan.base.common.provider;

import com.garlevel.loan.base.common.RouterConfig;
import com.garlevel.loan.router.interceptor.AbstractLoginInterceptor;

import unnamed.PrefsManager;

public class LoginInterceptor extends AbstractLoginInterceptor {
    @Override
    protected int loginInterceptExtra() {
        return RouterConfig.NEED_LOGIN_CHECK_EXTRA;
    }

    @Override
    protected String loginInterceptGroup() {
        return null;
    }

    @Override
    protected String loginPath() {
        return RouterConfig.login_LoginActivity;
    }

    @Override
    protected boolean isCurrentLogin() {
        return PrefsManager.getInstance().getBoolean("key_is_login", false);
    }
}
