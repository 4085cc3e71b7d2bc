/*
 * Turns the simple route interceptor into a login check. Routes tagged with the login extra or
 * group are stopped while the user is not logged in. The user is then sent to the subclass's login
 * route, with the original path stored under "target_path".
 */
package com.garlevel.loan.router.interceptor;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.Postcard;

import unnamed.Router;

public abstract class AbstractLoginInterceptor extends AbstractSimpleInterceptor {
    public static final int DEFAULT_LOGIN_EXTRA = 2018;
    public static final String DEFAULT_LOGIN_GROUP = "loginGroup";
    private static final String TARGET_PATH = "target_path";

    @Override
    protected void handleIntercept(Postcard postcard) {
        String loginPath = loginPath();
        // A null or empty login path still interrupts the route, but no navigation happens.
        if (loginPath != null && !loginPath.equals("")) {
            Bundle bundle = new Bundle();
            bundle.putString(TARGET_PATH, postcard.getPath());
            Router.getInstance().navigate(loginPath, bundle);
        }
    }

    @Override
    protected boolean needIntercept() {
        // The route is redirected when isCurrentLogin() returns false.
        return !isCurrentLogin();
    }

    @Override
    protected int interceptExtra() {
        // A zero or negative value from the subclass falls back to DEFAULT_LOGIN_EXTRA, so 0 gives
        // 2018. The abstract getter is called twice.
        return loginInterceptExtra() > 0 ? loginInterceptExtra() : DEFAULT_LOGIN_EXTRA;
    }

    @Override
    protected String interceptGroup() {
        // Only null falls back to "loginGroup"; an empty string returned by the subclass is used
        // as is.
        return loginInterceptGroup() != null ? loginInterceptGroup() : DEFAULT_LOGIN_GROUP;
    }

    protected abstract boolean isCurrentLogin();

    //登录界面路由地址，子类实现
    protected abstract String loginPath();

    protected abstract int loginInterceptExtra();

    protected abstract String loginInterceptGroup();
}
