/*
 * Template for ARouter interceptors. process decides for each route whether to continue or
 * interrupt. Subclasses supply the extra and group that mark a route, the check that decides
 * interruption, and the action taken when a route is stopped.
 */
package com.garlevel.loan.router.interceptor;

import android.content.Context;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.callback.InterceptorCallback;
import com.alibaba.android.arouter.facade.template.IInterceptor;

public abstract class AbstractSimpleInterceptor implements IInterceptor {
    @Override
    public void init(Context context) {

    }

    @Override
    public void process(Postcard postcard, InterceptorCallback callback) {
        // A route that matches neither the extra nor the group continues unchecked. getGroup()
        // must not return null here.
        if (postcard.getExtra() == interceptExtra() || postcard.getGroup().equals(interceptGroup())) {
            // A matched route passes through when the subclass reports no interception is needed.
            if (!needIntercept()) {
                callback.onContinue(postcard);
            } else {
                // The callback is interrupted with no exception before handleIntercept runs, so
                // any navigation it starts comes after the original route has been stopped.
                callback.onInterrupt(null);
                handleIntercept(postcard);
            }
        } else {
            callback.onContinue(postcard);
        }
    }

    //处理拦截逻辑
    protected abstract void handleIntercept(Postcard postcard);

    //是否需要拦截，子类实现
    protected abstract boolean needIntercept();

    //拦截的route的extra标记，子类实现
    protected abstract int interceptExtra();

    //拦截的route的group标记，子类实现
    protected abstract String interceptGroup();
}
