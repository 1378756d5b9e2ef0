package com.vellaria.schedulers;

import io.a.ab;
import io.a.ag;
import io.a.ah;

/**
 * Each transformer is one shared lambda, handed out for any element type by an unchecked cast.
 */
public class SchedulerTransformers {

	private static final ah ioToMainTransformer = upstream -> applyIoToMain(upstream);

	private static final ah ioToComputationTransformer = upstream -> applyIoToComputation(upstream);

	private static final ah ioToNewThreadTransformer = upstream -> applyIoToNewThread(upstream);

	private static final ah ioToSingleTransformer = upstream -> applyIoToSingle(upstream);

	private static final ah mainThreadTransformer = upstream -> applyMainThread(upstream);

	/**
	 * The four apply* variants differ only in the argument of the first call; the second call is
	 * identical in all of them.
	 */
	private static ag applyIoToMain(ab upstream) {
		return upstream
				.c(io.a.m.b_2.a())
				.a(io.a.a.b.a_2.a());
	}

	private static ag applyIoToComputation(ab upstream) {
		return upstream
				.c(io.a.m.b_2.b())
				.a(io.a.a.b.a_2.a());
	}

	private static ag applyIoToNewThread(ab upstream) {
		return upstream
				.c(io.a.m.b_2.d())
				.a(io.a.a.b.a_2.a());
	}

	private static ag applyIoToSingle(ab upstream) {
		return upstream
				.c(io.a.m.b_2.c())
				.a(io.a.a.b.a_2.a());
	}

	/**
	 * Unlike the others, this skips the first call and keeps only the shared final one.
	 */
	private static ag applyMainThread(ab upstream) {
		return upstream
				.a(io.a.a.b.a_2.a());
	}

	public static <T> ah<T, T> ioToMain() {
		return (ah<T, T>) ioToMainTransformer;
	}

	public static <T> ah<T, T> ioToComputation() {
		return (ah<T, T>) ioToComputationTransformer;
	}

	public static <T> ah<T, T> ioToNewThread() {
		return (ah<T, T>) ioToNewThreadTransformer;
	}

	public static <T> ah<T, T> ioToSingle() {
		return (ah<T, T>) ioToSingleTransformer;
	}

	public static <T> ah<T, T> mainThread() {
		return (ah<T, T>) mainThreadTransformer;
	}
}
