package com.garlevel.loan.main.service;

import com.garlevel.loan.base.BaseApplication;
import com.garlevel.loan.base.mvp.presenter.event.BaseEvent;
import com.garlevel.loan.module.ModuleServiceManager;
import com.garlevel.loan.module.service.ICreditModuleService;
import com.garlevel.loan.module.service.IMainModuleService;

import org.greenrobot.eventbus.EventBus;

import unnamed.NotchProperty;
import unnamed.PrefsManager;
import unnamed.SpUtils;

/**
 * 首页模块对外的服务。ModuleServiceManager每次调用都新建实例，所以共享的状态都是静态的。
 */
public class MainModuleServiceImpl implements IMainModuleService {

    /**
     * 退出登录时发给MainActivity的事件
     */
    public static final String ACTION_LOGOUT = "action_main_logout";

    /**
     * MainActivity当前的tab，由MainActivity切换tab时写入
     */
    private static int mainTab = 0;

    /**
     * 屏幕是否有刘海，由MainActivity在窗口显示后写入
     */
    private static boolean notchScreen = false;

    public static void setMainTab(int tab) {
        mainTab = tab;
    }

    public static void setNotchScreen(boolean notch) {
        notchScreen = notch;
    }

    @Override
    public void startUploadUserDeviceInfo(String token) {
        SpUtils.setString(UploadDeviceInfoJob.KEY_SCENE, token);
        new UploadDeviceInfoJob().start();
    }

    @Override
    public void startGetContactsJob() {
        SpUtils.setBoolean(GetContactsJob.KEY_STARTED, true);
        new GetContactsJob().start();
    }

    @Override
    public int getMainTab() {
        return mainTab;
    }

    @Override
    public NotchProperty getNotchProperty() {
        return new NotchProperty(notchScreen);
    }

    /**
     * 没有取公钥的接口：重新写入应用自带的公钥（与启动时initOtherConfig相同）
     */
    @Override
    public void fetchPubKey() {
        BaseApplication.getInstance().initOtherConfig();
    }

    @Override
    public void doLogout() {
        PrefsManager.getInstance().clearLoginInfo();
        ICreditModuleService creditModuleService = (ICreditModuleService) ModuleServiceManager.getInstance()
                .getService("CreditModuleServiceImpl");
        if (creditModuleService != null) {
            creditModuleService.clear();
        }
        final String mainTag = BaseApplication.getInstance().getPackageName() + "MainActivity";
        EventBus.getDefault().post(new BaseEvent<Object, Object, Object>() {
            @Override
            protected String returnThreadTag() {
                return mainTag;
            }

            @Override
            protected String returnActionTag() {
                return ACTION_LOGOUT;
            }
        });
    }
}
