/*
 * A process-wide event bus over a serialized PublishSubject. Posts from any thread reach
 * subscribers one at a time. Only subscribers present at post time see an event, and an event
 * posted with none is dropped.
 */
package com.sf.flat.support.utils;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

public class RxBus {
    private static final RxBus instance = new RxBus();
    private final Subject<Object> bus = PublishSubject.create().toSerialized();

    public static RxBus getInstance() {
        return instance;
    }

    public Observable<Object> toObservable() {
        return bus;
    }

    public void post(Object event) {
        bus.onNext(event);
    }
}
