/*
 * Base for repeating jobs driven by AlarmManager. start registers a broadcast that carries the
 * subclass's class name; when the receiver side later runs the job, work stores the current time
 * under a per-class SpUtils key and then calls doWork. The job id is the hash of the simple class
 * name and serves both as the PendingIntent request code and in the last-run key.
 */
package com.garlevel.loan.base.timer;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.garlevel.loan.base.BaseApplication;

import unnamed.SpUtils;

/**
 * 常用定时任务的定义
 */
public abstract class BaseScheduleJob implements ScheduleJob {
    private static final long serialVersionUID = 1L;

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public final int getId() {
        // Two job classes with the same simple name, even in different packages, get the same id
        // and share one alarm slot.
        return getClass().getSimpleName().hashCode();
    }

    @Override
    public void work() {
        // The timestamp is stored before doWork runs, so it records the attempt even if doWork
        // throws.
        SpUtils.setLong(getLastRunKey(), System.currentTimeMillis());
        doWork();
    }

    /**
     * 注册定时任务，不需要重复调用
     */
    @Override
    public void start() {
        Intent intent = new Intent(BaseScheduleJobReceiver.ACTION_SCHEDULE_JOB);
        intent.putExtra(BaseScheduleJobReceiver.KEY_SCHEDULE_JOB, getClass().getName());

        // FLAG_CANCEL_CURRENT replaces any earlier intent with the same id, so calling start again
        // resets the schedule.
        PendingIntent pintent = PendingIntent.getBroadcast(BaseApplication.getInstance(),
                getId(), intent, PendingIntent.FLAG_CANCEL_CURRENT);

        // getPeriod is in seconds; for example, 60 gives 60000 ms.
        long period = getPeriod()*1000;
        long delay = getDelay();
        AlarmManager alarm = (AlarmManager) BaseApplication.getInstance().getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME counts from boot and does not wake the device; the first run comes
        // getDelay milliseconds from now.
        alarm.setRepeating(AlarmManager.ELAPSED_REALTIME, delay + SystemClock.elapsedRealtime(), period, pintent);
    }

    /**
     * 获取首次执行定时任务前的延迟时间，单位为毫秒
     */
    public abstract long getDelay();

    public abstract void doWork();

    protected String getLastRunKey() {
        return "timer_" + getId();
    }
}
