/*
 * Fills in BaseApplication's startup hooks and adds crash handling on top. The base onCreate runs
 * the hooks in order: module registration, the router, the Retrofit client with its token and
 * encryption interceptors, and finally the stored public key. After those hooks this class
 * installs a restart-on-crash handler, sets up crash reporting tagged with the APK channel, and
 * turns off the hidden-API warning. Because every hook runs inside super.onCreate(), a crash in
 * any of them happens before the restart handler is installed.
 */
package com.garlevel.loan;

import android.content.Intent;
import android.content.SharedPreferences;

import com.garlevel.loan.base.BaseApplication;
import com.garlevel.loan.base.GlobalField;
import com.garlevel.loan.base.common.net.EncryptInterceptor;
import com.garlevel.loan.base.common.net.TokenInterceptor;
import com.garlevel.loan.main.v.activity.SplashActivity;
import com.tencent.bugly.crashreport.CrashReport;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import unnamed.CacheFactory;
import com.meituan.android.walle.ChannelInfo;
import com.meituan.android.walle.WalleChannelReader;
import unnamed.Logger;
import unnamed.ModuleManager;
import unnamed.OkHttpClientBuilder;
import unnamed.PrefsManager;
import unnamed.RetrofitManager;
import unnamed.Router;

/**
 * Title: CommonApplication
 * Description: 应用入口类 用来初始化 和注册module
 */

public class CommonApplication extends BaseApplication {

    /**
     * Any uncaught exception on any thread restarts the app, unless the app restarted for one less
     * than a minute ago: such a crash recurs on every start, so it goes to the previous default
     * handler, which ends the process as a normal crash.
     */
    private final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    private Thread.UncaughtExceptionHandler uncaughtExceptionHandler = (t, e) -> {
        // A missing key reads as 0, so the first crash always restarts. For example, a crash 30 s
        // after the last restart gives 30000 < 60000, so it goes to the default handler.
        SharedPreferences prefs = getSharedPreferences(GlobalField.SHARED_PREFERENCE_NAME, MODE_PRIVATE);
        if (System.currentTimeMillis() - prefs.getLong("key_crash_restart_time", 0) < 60 * 1000) {
            defaultHandler.uncaughtException(t, e);
        } else {
            // The write uses commit() rather than apply() because restartApp kills the process
            // right after. An asynchronous write could be lost, and then the one-minute guard
            // would never see this timestamp.
            prefs.edit().putLong("key_crash_restart_time", System.currentTimeMillis()).commit();
            restartApp();
        }
    };

    @Override
    public void onCreate() {
        // This call runs every init hook below before the handler on the next line is set.
        super.onCreate();
        //系统异常时销毁所有Activity并重启应用
        Thread.setDefaultUncaughtExceptionHandler(uncaughtExceptionHandler);
        // The last argument turns the crash reporter's debug mode off.
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        // Returns null when the APK carries no channel data, and then no channel is reported.
        ChannelInfo channelInfo = WalleChannelReader.getChannelInfo(this);
        if (channelInfo != null) {
            CrashReport.setAppChannel(this, channelInfo.getChannel());
        }
        //隐藏Android P的反射警告
        disableHiddenApiWarning();
    }

    /**
     * 注册Module
     */
    @Override
    public void initModules() {
        super.initModules();
        // Runs after the base class has set up loading views, device info and screen sizing.
        ModuleManager.getInstance().init(this);
    }


    /**
     * 路由初始化
     */
    @Override
    public void initRouter() {
        Router.getInstance().init(false, this);
    }

    /**
     * 网络配置
     */
    @Override
    public void initNetworkConfig() {
        OkHttpClientBuilder builder = new OkHttpClientBuilder();
        // The base URL comes from the JVM property when it is set, otherwise from the default. The
        // token interceptor is added before the encryption interceptor.
        RetrofitManager.getInstance()
                .setBaseUrl(System.getProperty("loan.api.baseUrl", "https://api.example/"))
                .setOkHttpClient(builder.setCache(CacheFactory.createCache(getBaseContext()))
                        .addInterceptor(new TokenInterceptor())
                        .addInterceptor(new EncryptInterceptor())
                        .build())
                .init(this);
    }

    @Override
    public void initOtherConfig() {
        // Runs last in the base startup sequence, after initSharedPreference, and overwrites the
        // stored key on every launch.
        PrefsManager.getInstance().setString("key_public_key",
                System.getProperty("loan.api.publicKey", "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCA1i2W1y7MLiXA1A64Z3DnYH8A2E09WF4rQ+a0/F43vY2Adm848uyAH+5qOT8I3Kblg/DPBng0SOGbB6EiMoCCK1orIJF7JNRqQIJsHIyfWpJrrnhOA7gjPgGsh7wOO3RPfJvsseFJ6HLr8wEcCfhOm1O7dIl5OTOicbDdeIKcjwIDAQAB"));
    }

    /**
     * 定义本地存储数据的根签名
     */
    @Override
    protected String defineSharedPreferenceName() {
        // The crash handler above reads this same preference name.
        return GlobalField.SHARED_PREFERENCE_NAME;
    }

    /**
     * 声明需要托管的module
     */
    @Override
    protected String[] defineModulesNeedManagedByModuleName() {
        return new String[0];
    }

    /**
     * Two separate try blocks mean a failure in the first still lets the second run. Every
     * Throwable is logged and swallowed, so startup continues.
     */
    private void disableHiddenApiWarning() {
        try {
            Class.forName("android.content.pm.PackageParser$Package").getDeclaredConstructor(String.class)
                    .setAccessible(true);
        } catch (Throwable e) {
            e.printStackTrace();
            Logger.error("CommonApplication", "closeAndroidPDialog error: " + e.getMessage());
        }

        try {
            // currentActivityThread is static, hence invoke(null). Setting mHiddenApiWarningShown
            // on that instance makes the platform treat the warning as already shown.
            Class cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Throwable e) {
            e.printStackTrace();
            Logger.error("CommonApplication", "closeAndroidPDialog error: " + e.getMessage());
        }
    }

    /**
     * Finishes tracked activities and starts SplashActivity as a new task, which a start from a
     * non-Activity context requires. It then kills its own process, so the splash screen comes up
     * in a fresh process.
     */
    public void restartApp() {
        BaseApplication.getInstance().killAllActivity();
        Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
