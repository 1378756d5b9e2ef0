/*
 * Robolectric tests for UseCase and two Rx transformers. A UseCase subclass runs on the thread
 * pool executor and is expected to deliver on the main thread, to stop delivering after dispose,
 * and to deliver again after reset. ioToMain is expected to run work on an Rx I/O thread and
 * deliver on main, and ComposeTransformer to drop errors. Each result goes into the shared
 * delivered list through recorder, and settle drives the main looper until enough results arrive.
 */
package com.vellaria.task;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.vellaria.rx.transform.ComposeTransformer;
import com.vellaria.schedulers.SchedulerTransformers;
import com.vellaria.task.executor.impl.DefaultSchedulerProvider;
import com.vellaria.task.executor.impl.ThreadPoolExecutorImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;

@RunWith(RobolectricTestRunner.class)
public class UseCaseTest {

    /**
     * Filled from the main looper only, since recorder's callbacks are expected to run there, and
     * read by the final assertions.
     */
    private final List<String> delivered = new ArrayList<>();

    /** Records what arrives, with the thread it ran on and whether it arrived on the main thread. */
    private DisposableObserver<String> recorder() {
        return new DisposableObserver<String>() {
            @Override
            public void onNext(String value) {
                // Adds " on main" only when the callback runs on the main looper, so a delivery on
                // any other thread shows in the assertion.
                delivered.add(value + (Looper.myLooper() == Looper.getMainLooper() ? " on main" : ""));
            }

            @Override
            public void onError(Throwable e) {
                // An error is recorded as the word "error", so an error that gets through would
                // show in the assertions.
                delivered.add("error");
            }

            @Override
            public void onComplete() {
            }
        };
    }

    /**
     * Polls up to 200 times, 10 ms apart, until expected entries arrive. It then waits 50 ms and
     * idles once more, so a delivery that should not come still has time to show up.
     */
    private void settle(int expected) throws InterruptedException {
        for (int i = 0; i < 200 && delivered.size() < expected; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void runsOffTheMainThreadDeliversOnItAndStopsWhenDisposed() throws InterruptedException {
        UseCase<String, String> upper = new UseCase<String, String>(new ThreadPoolExecutorImpl(), new DefaultSchedulerProvider()) {
            @Override
            protected Observable<String> buildObservable(String text) {
                return Observable.fromCallable(() ->
                        text.toUpperCase() + " in " + Thread.currentThread().getName().replaceAll("\\d+$", ""));
            }
        };
        upper.execute(recorder(), "first");
        settle(1);
        upper.dispose();
        // Run after dispose, this call is expected to deliver nothing, so settle(2) just times out
        // with one entry.
        upper.execute(recorder(), "disposed");
        settle(2);
        upper.reset();
        upper.execute(recorder(), "reset");
        settle(2);
        // Only the first and reset calls are expected to arrive, both built on an android_ thread
        // and delivered on main.
        assertEquals(Arrays.asList("FIRST in android_ on main", "RESET in android_ on main"), delivered);
    }

    @Test
    public void transformersMoveWorkToItsThreadsAndSwallowErrors() throws InterruptedException {
        // Strips a trailing "-N", so the name is the scheduler's thread prefix alone.
        Observable.fromCallable(() -> Thread.currentThread().getName().replaceAll("-\\d+$", ""))
                .compose(SchedulerTransformers.ioToMain()).subscribeWith(recorder());
        // The IOException is expected to be swallowed, so no "error" entry appears and one entry
        // in all is expected.
        Observable.<String>error(new IOException()).compose(ComposeTransformer.getInstance()).subscribeWith(recorder());
        settle(1);
        assertEquals(Arrays.asList("RxCachedThreadScheduler on main"), delivered);
    }
}
