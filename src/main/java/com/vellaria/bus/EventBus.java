/*
 * Process-wide publish/subscribe channel built on a PublishSubject: post pushes any object to the
 * current subscribers, and observe yields only posted objects that are instances of the given
 * class. Subscribers see only events posted after they subscribe.
 */
package com.vellaria.bus;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

public class EventBus {

    private static volatile EventBus instance;
    private final Subject<Object> subject;

    public EventBus() {
        subject = PublishSubject.create();
    }

    public static EventBus getInstance() {
        if(instance == null) {
            synchronized (EventBus.class) {
                if (instance == null) {
                    instance = new EventBus();
                }
            }
        }
        return instance;
    }

    public void post(Object event) {
        subject.onNext(event);
    }

    public <T> Observable<T> observe(Class<T> clazz) {
        return subject.ofType(clazz);
    }
}
