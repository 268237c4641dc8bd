/*
 * Stand-in for the Gwell account library's result callback (com.libhttp.subscribers.SubscriberListener).
 */
package com.libhttp.subscribers;

public interface SubscriberListener<T> {
    void onStart();

    void onNext(T result);

    void onError(String errorCode, Throwable throwable);
}
