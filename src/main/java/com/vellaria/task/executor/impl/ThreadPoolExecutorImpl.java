/*
 * Runs submitted tasks on a thread pool whose threads are named android_0, android_1, and so on.
 */
package com.vellaria.task.executor.impl;

import com.vellaria.rx.task.executor.ThreadExecutor;

import io.reactivex.annotations.NonNull;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolExecutorImpl implements ThreadExecutor {
	private final ThreadPoolExecutor executor;

	public ThreadPoolExecutorImpl() {
		// With an unbounded LinkedBlockingQueue, tasks wait in the queue once three threads are
		// busy. The pool grows past the core size only when the queue refuses a task, which this
		// queue does not do, so in practice at most three threads run.
		executor =
				new ThreadPoolExecutor(
						3, // core thread pool size
						5, // maximum thread pool size
						5 * 2, // keep-alive time for idle threads above the core size
						TimeUnit.SECONDS,
						new LinkedBlockingQueue<Runnable>(),
						new NamedThreadFactory());
	}

	@Override
	public void execute(@NonNull Runnable command) {
		executor.execute(command);
	}

	private static class NamedThreadFactory implements ThreadFactory {
		private int threadCount = 0;

		@Override
		public Thread newThread(@NonNull Runnable r) {
			return new Thread(r, "android_" + threadCount++);
		}
	}
}
