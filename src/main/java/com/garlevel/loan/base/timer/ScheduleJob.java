package com.garlevel.loan.base.timer;

/**
 * 定时器执行的任务
 */
public interface ScheduleJob extends TimerJob {
    /**
     * 获取定时任务的执行间隔
     * @return 任务的执行间隔，单位为秒
     */
	public int getPeriod();
}
