package com.garlevel.loan.main.service;

import android.content.Context;
import android.text.TextUtils;

import com.garlevel.loan.base.BaseApplication;
import com.garlevel.loan.base.timer.BaseScheduleJob;

import java.util.HashMap;
import java.util.Map;

import unnamed.DeviceInfoCollector;
import unnamed.Logger;
import unnamed.MiscInfoCollector;
import unnamed.PhoneNetworkInfoCollector;
import unnamed.SpUtils;

/**
 * 定时收集设备信息（由各InfoCollector收集，它们是否工作由AppConfig决定）。
 * 场景（"1"额度管理，"2"借款结果）在startUploadUserDeviceInfo时保存。
 */
public class UploadDeviceInfoJob extends BaseScheduleJob {

    public static final String KEY_SCENE = "key_upload_device_info_scene";

    @Override
    public boolean isEnabled() {
        return !TextUtils.isEmpty(SpUtils.getString(KEY_SCENE, ""));
    }

    @Override
    public long getDelay() {
        return 0;
    }

    @Override
    public int getPeriod() {
        return 24 * 60 * 60;
    }

    @Override
    public void doWork() {
        Context context = BaseApplication.getInstance();
        Map<String, Object> info = new HashMap<>();
        new DeviceInfoCollector(context).collect(info);
        new PhoneNetworkInfoCollector(context).collect(info);
        new MiscInfoCollector(context).collect(info);
        Logger.d("UploadDeviceInfoJob", "scene " + SpUtils.getString(KEY_SCENE, "") + ", collected " + info.size() + " items");
    }
}
