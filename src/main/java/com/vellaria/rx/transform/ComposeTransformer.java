/*
 * Turns any upstream error into a normal empty completion, so subscribers never see onError; one
 * shared, stateless instance serves every element type.
 */
package com.vellaria.rx.transform;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;

public class ComposeTransformer<T> implements ObservableTransformer<T,T> {

	private static final ComposeTransformer INSTANCE = new ComposeTransformer();

	public static <T> ComposeTransformer<T> getInstance() {
		return INSTANCE;
	}

	@Override
	public ObservableSource<T> apply(Observable<T> upstream) {
		return upstream.onErrorResumeNext(Observable.<T>empty());
	}
}
