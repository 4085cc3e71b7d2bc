package com.garlevel.loan.main.service;

import android.content.Intent;

import com.garlevel.loan.base.BaseApplication;
import com.garlevel.loan.base.timer.BaseScheduleJobReceiver;

/**
 * 接收定时任务广播；亮屏或联网时把首页模块的任务再执行一次
 */
public class MainScheduleJobReceiver extends BaseScheduleJobReceiver {

    @Override
    public void doJobs() {
        for (String job : new String[]{UploadDeviceInfoJob.class.getName(), GetContactsJob.class.getName()}) {
            Intent intent = new Intent(ACTION_SCHEDULE_JOB);
            intent.putExtra(KEY_SCHEDULE_JOB, job);
            onReceive(BaseApplication.getInstance(), intent);
        }
    }
}
