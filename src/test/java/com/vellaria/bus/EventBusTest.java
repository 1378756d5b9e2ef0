/*
 * Checks that EventBus delivers each posted object only to the observers of its class, in posting
 * order. Delivery to an observer stops once its subscription is disposed.
 */
package com.vellaria.bus;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.disposables.Disposable;

public class EventBusTest {

    @Test
    public void deliversEachEventToTheObserversOfItsClass() {
        EventBus bus = new EventBus();
        List<String> texts = new ArrayList<>();
        List<Integer> numbers = new ArrayList<>();
        Disposable textObserver = bus.observe(String.class).subscribe(texts::add);
        // The Integer observer is never disposed, so it is still subscribed when "c" is posted,
        // yet it must not see strings.
        bus.observe(Integer.class).subscribe(numbers::add);
        bus.post("a");
        bus.post(1);
        bus.post("b");
        textObserver.dispose();
        // Posted after disposal, "c" must not reach the text list.
        bus.post("c");
        assertEquals(Arrays.asList("a", "b"), texts);
        assertEquals(Arrays.asList(1), numbers);
    }
}
