/*
 * A daemon thread that runs timer jobs by class name. add appends a name and wakes the thread,
 * which drains all pending names as one batch and runs each in turn. For each name it loads the
 * class without initializing it, creates a new instance through the no-argument constructor, and
 * calls work only if the class is a TimerJob that reports itself enabled.
 */
package com.garlevel.loan.base.timer;

import java.util.LinkedList;

import unnamed.Logger;

public class TimerJobQueue extends Thread{
	private LinkedList<String> mQueue = new LinkedList<String>();
	private Object mLocker = new Object();

	public TimerJobQueue() {
		setName("Thread_TimerJobQueue");
		setDaemon(true);//设置该线程为后台线程
		// Started in the constructor, so creating the queue is enough for it to begin waiting for
		// jobs.
		start();
	}

	@Override
    public void run() {
		while(true) {
			LinkedList<String> jobs;
			synchronized (mLocker) {
				// A loop rather than an if, so a spurious wakeup or an interrupt rechecks the
				// queue before continuing.
				while(mQueue.size()==0){
					try {
						mLocker.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				// The batch is taken out of the queue, so the jobs run without the lock and add()
				// does not wait for them.
				jobs = new LinkedList<String>(mQueue);
				mQueue.clear();
			}
			for(String clazz : jobs) {
				exec(clazz);
			}
		}
	}

	public void add(String clazz) {
		synchronized (mLocker) {
			mQueue.add(clazz);
			mLocker.notify();
		}
	}

	/**
	 * Drops pending names only; the thread keeps running and waits for the next add.
	 */
	public void recycle() {
		synchronized (mLocker) {
			mQueue.clear();
		}
	}

	private void exec(String className) {
		try {
			// Passing false defers static initializers until newInstance runs.
			Class<?> clazz = Class.forName(className, false, TimerJobQueue.class.getClassLoader());
			TimerJob job = null;
			if (TimerJob.class.isAssignableFrom(clazz)) {
				job = (TimerJob) clazz.newInstance();
			}
			if (job != null && job.isEnabled()) {
				job.work();
			}
		} catch (ClassNotFoundException e) {
			Logger.e("TimerJobQueue", e.getMessage());
		} catch (IllegalAccessException e) {
			Logger.e("TimerJobQueue", e.getMessage());
		} catch (InstantiationException e) {
			Logger.e("TimerJobQueue", e.getMessage());
		} catch (Exception e) {
			Logger.e("TimerJobQueue", e.getMessage());
		}
	}
}
