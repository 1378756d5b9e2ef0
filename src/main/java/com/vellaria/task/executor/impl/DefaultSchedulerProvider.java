package com.vellaria.task.executor.impl;

import com.vellaria.task.executor.SchedulerProvider;

import io.a.aj;

/**
 * Returns the same scheduler that SchedulerTransformers passes to its final call.
 */
public class DefaultSchedulerProvider implements SchedulerProvider {
	@Override
	public aj getScheduler() {
		return io.a.a.b.a_2.a();
	}
}
