package com.vellaria.task;

import com.vellaria.task.executor.SchedulerProvider;
import com.vellaria.rx.task.executor.ThreadExecutor;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

public abstract class UseCase<T, Params> {

    private final ThreadExecutor threadExecutor;
    private final SchedulerProvider postExecutionThread;
    private CompositeDisposable subscriptions;

    public UseCase(ThreadExecutor threadExecutor, SchedulerProvider postExecutionThread) {
        this.threadExecutor = threadExecutor;
        this.postExecutionThread = postExecutionThread;
        this.subscriptions = new CompositeDisposable();
    }

    /**
     * Builds a {@link Observable} which will be used when executing the current {@link UseCase}.
     */
    protected abstract Observable<T> buildObservable(Params params);

    /**
     * Executes the current use case.
     *
     * @param observer {@link DisposableObserver} which will be listening to the observable build
     * by {@link #buildObservable(Object)}
     * method.
     */
    public void execute(DisposableObserver<T> observer, final Params params) {
        // A null observer makes execute a silent no-op, and nothing is built.
        if (observer == null) return;
        addSubscription(this.buildObservable(params)
                .subscribeOn(Schedulers.from(threadExecutor))
                .observeOn(postExecutionThread.getScheduler())
                .subscribeWith(observer)
        );
    }

    /**
     * Unsubscribes from current subscription.
     */
    public void dispose() {
        if (!subscriptions.isDisposed()) {
            subscriptions.dispose();
        }
    }

    private void addSubscription(Disposable subscription){
        if(subscription == null) return;
        if(subscriptions == null) return;
        subscriptions.add(subscription);
    }

    /**
     * Disposes the current subscriptions, then swaps in a new container so later execute calls add
     * to a fresh one rather than the disposed one.
     */
    public final void reset() {
        dispose();
        subscriptions = new CompositeDisposable();
    }
}
