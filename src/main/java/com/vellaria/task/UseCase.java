package com.vellaria.task;

import com.vellaria.task.executor.SchedulerProvider;
import com.vellaria.rx.task.executor.ThreadExecutor;

import io.a.ab;
import io.a.c.c_2;
import io.a.i.e;

public abstract class UseCase<T, Params> {

    private final ThreadExecutor threadExecutor;
    private final SchedulerProvider postExecutionThread;
    private io.a.c.b_2 subscriptions;

    public UseCase(ThreadExecutor threadExecutor, SchedulerProvider postExecutionThread) {
        this.threadExecutor = threadExecutor;
        this.postExecutionThread = postExecutionThread;
        this.subscriptions = new io.a.c.b_2();
    }

    /**
     * Builds a {@link ab} which will be used when executing the current {@link UseCase}.
     */
    protected abstract ab<T> buildObservable(Params params);

    /**
     * Executes the current use case.
     *
     * @param observer {@link e} which will be listening to the observable build
     * by {@link #buildObservable(Object)}
     * method.
     */
    public void execute(e<T> observer, final Params params) {
        // A null observer makes execute a silent no-op, and nothing is built.
        if (observer == null) return;
        // Cast to c_2 so the result can be tracked and torn down by dispose or reset.
        addSubscription((c_2) this.buildObservable(params)
                .c(io.a.m.b_2.a(threadExecutor))
                .a(postExecutionThread.getScheduler())
                .f(observer)
        );
    }

    /**
     * Unsubscribes from current subscription.
     */
    public void dispose() {
        if (!subscriptions.m_()) {
            subscriptions.v_();
        }
    }

    private void addSubscription(c_2 subscription){
        if(subscription == null) return;
        if(subscriptions == null) return;
        subscriptions.a(subscription);
    }

    /**
     * Disposes the current subscriptions, then swaps in a new container so later execute calls add
     * to a fresh one rather than the disposed one.
     */
    public final void reset() {
        dispose();
        subscriptions = new io.a.c.b_2();
    }
}
