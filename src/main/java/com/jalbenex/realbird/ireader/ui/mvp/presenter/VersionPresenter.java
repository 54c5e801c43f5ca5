/*
 * Fetches the latest version record from the API on an io thread and reports it to the view on the
 * main thread. A response code of 200 hands the data to onVersionCheck, and any other code shows
 * the server message as a toast. Errors report -1 as the message resource, and a completed call
 * finishes with isEmpty set to true.
 */
package com.jalbenex.realbird.ireader.ui.mvp.presenter;

import android.content.Context;

import com.jalbenex.common.utility.ToastUtils;
import com.jalbenex.realbird.ireader.api.APIFactory;
import com.jalbenex.realbird.ireader.api.model.ResultData;
import com.jalbenex.realbird.ireader.api.model.Version;
import com.jalbenex.realbird.ireader.ui.mvp.base.BasePresenter;
import com.jalbenex.realbird.ireader.ui.mvp.view.IVersionView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

public class VersionPresenter extends BasePresenter<IVersionView> {
    /**
     * Load type passed to the view's start, error and finish callbacks.
     */
    public static final int TYPE_CHECK_VERSION = 1;

    public VersionPresenter(Context context, IVersionView view) {
        super(context, view);
    }

    public void checkVersion() {
        APIFactory.versionController()
                .getVersion()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<ResultData<Version>>() {
                    @Override
                    protected void onStart() {
                        view.onStartLoad(TYPE_CHECK_VERSION);
                    }

                    @Override
                    public void onNext(ResultData<Version> data) {
                        if(data.getCode() == 200) {
                            view.onVersionCheck(data.getData());
                        } else {
                            // The view gets no version callback in this case, though onFinishLoad
                            // still follows when the call completes.
                            ToastUtils.show(context, data.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.onLoadError(TYPE_CHECK_VERSION, -1);
                    }

                    @Override
                    public void onComplete() {
                        view.onFinishLoad(TYPE_CHECK_VERSION, true);
                    }
                });
    }
}
