/*
 * Application base that runs a fixed startup sequence and keeps track of activities through its
 * own lifecycle callbacks. onCreate stores the singleton, registers itself as the callbacks, then
 * calls initModules, initRouter, initNetworkConfig, initSharedPreference with the subclass's name,
 * and initOtherConfig, in that order. initAfterPermission is not called here; it has to be called
 * from elsewhere once permissions are granted. Two weak-reference lists track activities: one
 * holds each activity from create to destroy and drives the finish methods, the other holds each
 * activity from start to stop and drives getCurrentActivity.
 */
package com.garlevel.loan.base;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.garlevel.loan.base.mvp.v.activity.BaseActivity;
import com.garlevel.loan.base.mvp.v.activity.BaseAppCompatActivity;
import com.garlevel.loan.base.mvp.v.activity.BaseFragmentActivity;
import com.garlevel.loan.base.mvp.v.activity.BaseSimpleFragmentActivity;
import com.garlevel.loan.common.utils.net.manager.NetworkMonitorManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import me.jessyan.autosize.AutoSizeConfig;

import unnamed.DeviceInfoProvider;
import com.billy.android.loading.Gloading;
import unnamed.Logger;
import unnamed.SpUtils;
import unnamed.StatusViewFactory;

public abstract class BaseApplication extends MultiDexApplication implements IApplication {

    /**
     * Null until onCreate runs, so getInstance and getContext return null when called earlier, for
     * example from attachBaseContext.
     */
    private static BaseApplication INSTANCE;

    /**
     * Activity集合
     */
    private List<WeakReference<Activity>> activityList = new ArrayList<>();
    /**
     * 当前显示的Activity集合
     */
    private List<WeakReference<Activity>> currentActivityList = new ArrayList<>();
    /**
     * Starts false; nothing in this class changes it.
     */
    public static boolean isRealNameInfoChecked = false;


    public static BaseApplication getInstance() {
        return INSTANCE;
    }

    public static Context getContext() {
        // Returns the base context, not getApplicationContext().
        return INSTANCE == null ? null : INSTANCE.getBaseContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the hooks run so that subclass hooks can already call getInstance().
        INSTANCE = this;
        // Registered before any activity exists, so both lists see every activity.
        registerActivityLifecycleCallbacks(this);
        //初始化modules
        initModules();
        //初始化路由
        initRouter();
        //初始化网络
        initNetworkConfig();
        //初始化本地存储
        initSharedPreference(defineSharedPreferenceName());
        //初始化其他配置
        initOtherConfig();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // The platform only calls onTerminate in emulated processes, so on devices this
        // unregistration does not run.
        unregisterActivityLifecycleCallbacks(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 安装MultiDex
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Must run in attachBaseContext, before onCreate touches classes that live in secondary
        // dex files.
        MultiDex.install(this);
    }

    /**
     * 初始化module
     */
    @Override
    public void initModules() {
        Gloading.debug(false);
        Gloading.initDefault(new StatusViewFactory());
        DeviceInfoProvider.init(this);
        AutoSizeConfig.getInstance().setCustomFragment(true).setUseDeviceSize(true).setLog(true);
    }

    /**
     * 初始化当前属性存储值
     */
    @Override
    public void initSharedPreference(String sharedPreferenceName) {
        // Receives the name returned by defineSharedPreferenceName().
        SpUtils.initPrefs(getApplicationContext(), sharedPreferenceName);
    }


    /**
     * 该方法初始化必须拿到权限后才可调用
     */
    @Override
    public void initAfterPermission() {
        // Logging and network monitoring both start here, after permissions, not during onCreate.
        Logger.init(this, getPackageName());
        //初始化网络相关属性
        NetworkMonitorManager.getInstance().init(this);
    }

    /**
     * 获取当前显示的Activity，没有则返回null
     */
    public Activity getCurrentActivity() {
        // The last entry is the latest started activity that has not stopped yet. The weak reference
        // may already be cleared, so null can come back even when the list is not empty.
        return currentActivityList.size() == 0 ? null : currentActivityList.get(currentActivityList.size() - 1).get();
    }

    /**
     * 结束所有Activity
     */
    public void killAllActivity() {
        // finish() only schedules destruction, so entries leave the list later, in
        // onActivityDestroyed, and the loop does not modify the list it is walking.
        for (WeakReference<Activity> activityWeakReference : activityList) {
            if (activityWeakReference != null && activityWeakReference.get() != null) {
                activityWeakReference.get().finish();
            }
        }
    }

    /**
     * 结束除指定类以外的所有Activity
     */
    public void killAllActivityExcept(Class<Activity> cls) {
        // Matches the exact class, so subclasses of cls are still finished.
        for (WeakReference<Activity> activityWeakReference : activityList) {
            if (activityWeakReference != null
                    && activityWeakReference.get() != null
                    && !activityWeakReference.get().getClass().equals(cls)) {
                activityWeakReference.get().finish();
            }
        }
    }

    /**
     * 结束除指定类名以外的所有Activity
     */
    public void killAllActivityExcept(String simpleName) {
        // Compares simple names, so same-named activities from different packages are all kept.
        for (WeakReference<Activity> activityWeakReference : activityList) {
            if (activityWeakReference != null
                    && activityWeakReference.get() != null
                    && !activityWeakReference.get().getClass().getSimpleName().equals(simpleName)) {
                activityWeakReference.get().finish();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Only the first matching branch runs, so an activity that is an instance of several base
        // types registers its presenter once.
        activityList.add(new WeakReference<>(activity));
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).registerPresenter();
        } else if (activity instanceof BaseAppCompatActivity) {
            ((BaseAppCompatActivity) activity).registerPresenter();
        } else if (activity instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) activity).registerPresenter();
        } else if (activity instanceof BaseSimpleFragmentActivity) {
            ((BaseSimpleFragmentActivity) activity).registerPresenter();
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {

        // Example: A starts, then B starts over it, giving [A, B]. A stops, leaving [B], so
        // getCurrentActivity returns B.
        currentActivityList.add(new WeakReference<>(activity));
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        Iterator<WeakReference<Activity>> iterator = currentActivityList.iterator();
        while (iterator.hasNext()) {
            WeakReference<Activity> activityWeakReference = iterator.next();
            // Compares by identity and removes every entry for this activity, so repeated starts
            // of the same activity leave no stale entry.
            if (activityWeakReference != null && activityWeakReference.get() != null && activityWeakReference.get() == activity) {
                iterator.remove();
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).unregisterPresenter();
        } else if (activity instanceof BaseAppCompatActivity) {
            ((BaseAppCompatActivity) activity).unregisterPresenter();
        } else if (activity instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) activity).unregisterPresenter();
        } else if (activity instanceof BaseSimpleFragmentActivity) {
            ((BaseSimpleFragmentActivity) activity).unregisterPresenter();
        }
        // The presenter is unregistered first, and only then is the activity dropped from the
        // list.
        Iterator<WeakReference<Activity>> iterator = activityList.iterator();
        while (iterator.hasNext()) {
            WeakReference<Activity> activityWeakReference = iterator.next();
            if (activityWeakReference != null && activityWeakReference.get() != null && activityWeakReference.get() == activity) {
                iterator.remove();
            }
        }
    }

    protected abstract String[] defineModulesNeedManagedByModuleName();

    /**
     * Passed to initSharedPreference during onCreate.
     */
    protected abstract String defineSharedPreferenceName();
}
