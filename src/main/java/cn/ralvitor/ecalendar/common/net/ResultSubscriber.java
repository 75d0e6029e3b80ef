/*
 * An RxJava Subscriber whose three callbacks ignore every event, so subclasses override only what
 * they need.
 */
package cn.ralvitor.ecalendar.common.net;

import rx.Subscriber;

public class ResultSubscriber<T> extends Subscriber<T> {
    @Override
    public void onNext(T result) {

    }

    @Override
    public void onError(Throwable exception) {

    }

    @Override
    public void onCompleted() {

    }
}
