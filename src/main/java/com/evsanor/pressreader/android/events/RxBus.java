/*
 * Carries events between parts of the app through one shared subject: post pushes an event in, and
 * listen or observe hands back a stream filtered to one class.
 */
package com.evsanor.pressreader.android.events;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/** The app's one event bus: events posted anywhere reach every listener of their type. */
public final class RxBus {
    public static final RxBus instance = new RxBus();
    public static final RxBus INSTANCE = instance;

    /**
     * toSerialized lets post be called from several threads at once; a PublishSubject keeps no
     * events, so a listener sees only those posted after it subscribes.
     */
    public final Subject<Object> subject = PublishSubject.create().toSerialized();
    public final Subject<Object> events = subject;

    private RxBus() {
    }

    public static <T> Observable<T> listen(Class<T> type) {
        return instance.observe(type);
    }

    public static void post(Object event) {
        instance.subject.onNext(event);
    }

    public <T> Observable<T> observe(Class<T> type) {
        // ofType also passes subclasses of type, so observing Object sees every event.
        return subject.ofType(type);
    }
}
