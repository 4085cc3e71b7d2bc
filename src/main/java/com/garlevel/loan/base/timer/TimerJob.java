/*
 * Contract for a timer job: an id, an enabled check, start to schedule it, and work called on each
 * tick.
 */
package com.garlevel.loan.base.timer;

import java.io.Serializable;

public interface TimerJob extends Serializable {

    /**
     * 获取当前Job的id
     */
    public int getId();

    /**
     * 任务是否处于启用状态
     */
    public boolean isEnabled();

    /**
     * 启动定时任务
     */
    public void start();

    /**
     * 当定时器周期到来时调用
     */
    public void work();
}
