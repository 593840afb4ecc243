/*
 * Wraps an Rx subject as a bus that any thread can post to. Subscribers get either every later
 * event, or also the last one posted if the bus was created with replay. ofType narrows the stream
 * to one event class.
 */
package com.pritato.sensorizer.eventbus;

import rx.Observable;
import rx.functions.Func1;
import rx.subjects.PublishSubject;
import rx.subjects.ReplaySubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

public class EventBus<T> {
	
	private final Subject<T, T> subject;
	
	protected EventBus(boolean useReplaySubject) {
		Subject<T, T> _subject;
		
		if (useReplaySubject) {
			// Receivers will always be sent the last event when they attach
			_subject = ReplaySubject.createWithSize(1);
		}
		else{
			// Without replay, events posted before a subscriber attaches are never delivered to
			// it.
			_subject = PublishSubject.create();	
		}
		
		// Serialize events posted from other threads
		subject = new SerializedSubject<T, T>(_subject);
	}
	
	public void post(T event) {
		subject.onNext(event);
	}
	
	public <R extends T> Observable<R> ofType(final Class<R> type) {
		return subject.filter(new Func1<T, Boolean>() {
            @Override
            public Boolean call(T event) {
				// isInstance is false for null, so null events never reach typed subscribers.
				return matchesType(event);
			}

            public Boolean matchesType(T event) {
				return type.isInstance(event);
			}
        }).cast(type);
	}
	
	public Observable<T> asObservable() {
		return subject;
	}
	
}
