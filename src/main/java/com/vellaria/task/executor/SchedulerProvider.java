package com.vellaria.task.executor;

import io.reactivex.Scheduler;

/**
 * Supplies the scheduler that UseCase delivers its results on.
 */
public interface SchedulerProvider {

    Scheduler getScheduler();
}
