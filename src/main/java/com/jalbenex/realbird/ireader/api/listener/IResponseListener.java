/*
 * Callbacks for one request: start, results with MetaData, error code and message, completion.
 */
package com.jalbenex.realbird.ireader.api.listener;

public interface IResponseListener<T> {

    void onStart();

    void onNext(T t, MetaData metaData);

    void onError(int code, String message);

    void onCompleted();

}
