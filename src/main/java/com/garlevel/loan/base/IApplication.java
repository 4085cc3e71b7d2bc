/*
 * Startup hooks that BaseApplication calls in onCreate, plus the activity lifecycle callbacks, so
 * that an application can register itself as its own callback.
 */
package com.garlevel.loan.base;

import android.app.Application;

public interface IApplication extends Application.ActivityLifecycleCallbacks {

    /**
     * 初始化module
     */
    void initModules();

    /**
     * 初始化当前属性存储值
     */
    void initSharedPreference(String rootName);

    /**
     * 初始化路由
     */
    void initRouter();

    /**
     * 初始化网络配置
     */
    void initNetworkConfig();

    /**
     * 初始化工具类
     * 该方法初始化需要拿到权限才可调用
     */
    void initAfterPermission();

    /**
     * 初始化其他配置
     */
    void initOtherConfig();
}
