package com.vellaria.task.executor.impl;

import com.vellaria.task.executor.SchedulerProvider;

import io.reactivex.Scheduler;

/**
 * Returns the same scheduler that SchedulerTransformers passes to its final call.
 */
public class DefaultSchedulerProvider implements SchedulerProvider {
	@Override
	public Scheduler getScheduler() {
		return io.reactivex.android.schedulers.AndroidSchedulers.mainThread();
	}
}
