package com.vellaria.task.executor.impl;

import com.vellaria.task.executor.SchedulerProvider;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Delivers results on the main thread, as the SchedulerTransformers do.
 */
public class DefaultSchedulerProvider implements SchedulerProvider {
	@Override
	public Scheduler getScheduler() {
		return AndroidSchedulers.mainThread();
	}
}
