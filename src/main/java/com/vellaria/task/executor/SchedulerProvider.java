package com.vellaria.task.executor;

import io.a.aj;

/**
 * Supplies the scheduler that UseCase passes to its second chain call.
 */
public interface SchedulerProvider {

    aj getScheduler();
}
