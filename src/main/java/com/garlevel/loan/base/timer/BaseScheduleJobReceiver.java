/*
 * Receives the scheduled job broadcasts and passes each job class name to a TimerJobQueue thread,
 * which creates and runs the job. Screen-on broadcasts and regained connectivity, reported through
 * NetworkMonitorManager, call doJobs, whose body each subclass supplies. Any exception thrown in
 * onReceive is caught and printed, so the broadcast itself does not fail.
 */
package com.garlevel.loan.base.timer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.garlevel.loan.common.utils.net.APN;
import com.garlevel.loan.common.utils.net.manager.NetworkMonitorManager;

import unnamed.Logger;

public abstract class BaseScheduleJobReceiver extends BroadcastReceiver implements NetworkMonitorManager.ConnectivityChangeListener {
    public static final String ACTION_SCHEDULE_JOB = "com.garlevel.loan.action.SCHEDULE_JOB";
    public static final String KEY_SCHEDULE_JOB    = "com.garlevel.loan.key.SCHEDULE_JOB";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String action = intent.getAction();
            if (action.equals(ACTION_SCHEDULE_JOB)) {
                String clazz = intent.getStringExtra(KEY_SCHEDULE_JOB);
                Logger.d("ScheduleJobReceiver", "on receive,action:" + action + ",this:" + this + ",clazz:" + clazz);

                if (!TextUtils.isEmpty(clazz)) {
                    // The queue belongs to this receiver instance and is created on the first job
                    // broadcast; its constructor starts its thread.
                    if (mQueue == null) {
                        mQueue = new TimerJobQueue();
                    }
                    mQueue.add(clazz);
                }
            } else if (action.equals(Intent.ACTION_SCREEN_ON)) {
                doJobs();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConnected(APN apn) {
        doJobs();
    }

    @Override
    public void onDisconnected(APN apn) {

    }

    @Override
    public void onConnectivityChanged(APN last, APN curr) {

    }


    /**
     * Called on screen-on and when the network connects.
     */
    public abstract void doJobs();


    /**
     * Stays null until the first job broadcast reaches this instance.
     */
    private TimerJobQueue mQueue;
}
