package com.vellaria.rx.transform;

import io.a.ab;
import io.a.ag;
import io.a.ah;

public class ComposeTransformer<T> implements ah<T,T> {

	/**
	 * One raw instance serves every T through an unchecked return.
	 */
	private static final ComposeTransformer INSTANCE = new ComposeTransformer();

	public static <T> ComposeTransformer<T> getInstance() {
		return INSTANCE;
	}

	@Override
	public ag<T> apply(ab<T> upstream) {
		return upstream.o(ab.d());
	}
}
