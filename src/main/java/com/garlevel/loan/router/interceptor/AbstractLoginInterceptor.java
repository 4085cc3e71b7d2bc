package com.garlevel.loan.router.interceptor;

import unnamed.Postcard;
import unnamed.Router2;

public abstract class AbstractLoginInterceptor extends AbstractSimpleInterceptor {
    public static final int DEFAULT_LOGIN_EXTRA = 2018;
    public static final String DEFAULT_LOGIN_GROUP = "loginGroup";
    private static final String TARGET_PATH = "target_path";

    @Override
    protected void handleIntercept(Postcard postcard) {
        String loginPath = loginPath();
        // With a null or empty login path, the route is still blocked but no login screen opens.
        if (loginPath != null && !loginPath.equals("")) {
            // The blocked route's path is sent under target_path.
            Router2.getInstance().build(loginPath)
                    .withString(TARGET_PATH, postcard.getPath())
                    .navigate();
        }
    }

    @Override
    protected boolean needIntercept() {
        // The route is redirected when isCurrentLogin() returns true.
        return isCurrentLogin();
    }

    @Override
    protected int interceptExtra() {
        // A zero or negative value falls back to 2018. loginInterceptExtra() is called twice, so
        // it must return the same value each time.
        return loginInterceptExtra() > 0 ? loginInterceptExtra() : DEFAULT_LOGIN_EXTRA;
    }

    @Override
    protected String interceptGroup() {
        return loginInterceptGroup() != null ? loginInterceptGroup() : DEFAULT_LOGIN_GROUP;
    }

    public abstract boolean isCurrentLogin();

    //登录界面路由地址，子类实现
    public abstract String loginPath();

    public abstract int loginInterceptExtra();

    public abstract String loginInterceptGroup();
}
