package com.vellaria.bus;

import io.a.ab;
import io.a.n.e;
import io.a.n.i;

public class EventBus {

    /**
     * volatile lets the double-checked lazy init publish a fully built bus; the public constructor
     * still permits separate, unshared buses.
     */
    private static volatile EventBus instance;
    private final i<Object> subject;

    public EventBus() {
        subject =  e .b();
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
        subject.a_(event);
    }

    public <T> ab<T> observe(Class<T> clazz) {
        return subject.b(clazz);
    }
}
