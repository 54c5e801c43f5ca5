/*
 * Contract for presenters that collect Rx subscriptions and release them together.
 */
package com.jalbenex.realbird.ireader.ui.mvp.base;

import io.reactivex.disposables.Disposable;

public interface IPresenter {

    void subscribe(Disposable disposable);
    void unsubscribe();
}
