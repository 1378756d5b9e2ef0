package com.vellaria.task.executor;

import io.reactivex.Scheduler;

/**
 * Supplies the scheduler that UseCase passes to its second chain call.
 */
public interface SchedulerProvider {

    Scheduler getScheduler();
}
