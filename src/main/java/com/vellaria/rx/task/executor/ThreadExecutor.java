package com.vellaria.rx.task.executor;

import java.util.concurrent.Executor;

/**
 * The executor that UseCase hands to Schedulers.from to run its observables off the main thread.
 */
public interface ThreadExecutor extends Executor {
}
