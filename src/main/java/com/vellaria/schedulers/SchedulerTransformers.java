/*
 * Provides reusable ObservableTransformers for compose() that subscribe to the upstream on an
 * RxJava scheduler (io, computation, a new thread, or the single shared thread) and deliver
 * results on the Android main thread; mainThread only moves delivery. Each transformer is one
 * static raw-typed instance, and its accessor casts it to the caller's element type.
 */
package com.vellaria.schedulers;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class SchedulerTransformers {

	private static final ObservableTransformer ioToMainTransformer = upstream -> applyIoToMain(upstream);

	private static final ObservableTransformer computationToMainTransformer = upstream -> applyComputationToMain(upstream);

	private static final ObservableTransformer newThreadToMainTransformer = upstream -> applyNewThreadToMain(upstream);

	private static final ObservableTransformer singleToMainTransformer = upstream -> applySingleToMain(upstream);

	private static final ObservableTransformer mainThreadTransformer = upstream -> applyMainThread(upstream);

	private static ObservableSource applyIoToMain(Observable upstream) {
		// subscribeOn picks the thread where the source is subscribed, and observeOn moves every
		// later signal, errors included, to the main thread; a subscribeOn already nearer the
		// source takes precedence over this one.
		return upstream
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread());
	}

	private static ObservableSource applyComputationToMain(Observable upstream) {
		return upstream
				.subscribeOn(Schedulers.computation())
				.observeOn(AndroidSchedulers.mainThread());
	}

	private static ObservableSource applyNewThreadToMain(Observable upstream) {
		return upstream
				.subscribeOn(Schedulers.newThread())
				.observeOn(AndroidSchedulers.mainThread());
	}

	private static ObservableSource applySingleToMain(Observable upstream) {
		return upstream
				.subscribeOn(Schedulers.single())
				.observeOn(AndroidSchedulers.mainThread());
	}

	private static ObservableSource applyMainThread(Observable upstream) {
		// There is no subscribeOn here, so the upstream keeps running on whatever thread
		// subscribes to it.
		return upstream
				.observeOn(AndroidSchedulers.mainThread());
	}

	public static <T> ObservableTransformer<T, T> ioToMain() {
		return (ObservableTransformer<T, T>) ioToMainTransformer;
	}

	public static <T> ObservableTransformer<T, T> computationToMain() {
		return (ObservableTransformer<T, T>) computationToMainTransformer;
	}

	public static <T> ObservableTransformer<T, T> newThreadToMain() {
		return (ObservableTransformer<T, T>) newThreadToMainTransformer;
	}

	public static <T> ObservableTransformer<T, T> singleToMain() {
		return (ObservableTransformer<T, T>) singleToMainTransformer;
	}

	public static <T> ObservableTransformer<T, T> mainThread() {
		return (ObservableTransformer<T, T>) mainThreadTransformer;
	}
}
