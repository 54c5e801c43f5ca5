/*
 * Empty implementation of every IResponseListener callback, so subclasses override only what they
 * need; errors are ignored unless onError is overridden.
 */
package com.jalbenex.realbird.ireader.api.listener;

@SuppressWarnings("unused")
public class SampleResponseListener<T> implements IResponseListener<T> {

    @Override
    public void onStart() {

    }

    @Override
    public void onNext(T t, MetaData metaData) {

    }

    @Override
    public void onError(int code, String message) {

    }

    @Override
    public void onCompleted() {

    }
}
