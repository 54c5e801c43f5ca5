/*
 * Asynchronous front for DatabaseManager's search history calls, keyed by the user id from
 * SettingManager. Each method runs its database call on the RxJava io scheduler and delivers
 * results on the Android main thread, so callers may invoke it from any thread. Reads report to an
 * IResponseListener. Errors go through parseError, which maps them to a code and message, while
 * saves and clears discard their results.
 */
package com.jalbenex.realbird.ireader.data;

import com.jalbenex.common.Logger;
import com.jalbenex.common.exception.CommonException;
import com.jalbenex.realbird.ireader.api.ResultCode;
import com.jalbenex.realbird.ireader.api.listener.IResponseListener;
import com.jalbenex.realbird.ireader.bean.SearchHistory;
import com.jalbenex.realbird.ireader.settings.SettingManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 *  数据库的存取: 调用DAO层;
 *  操作都在子线程中, 所以调用时, 使用默认线程即可;
 */

public class DatabaseOperator {

    private static final String TAG = "RealBird/DB";
    /**
     * Passed as the query limit, so a read returns at most the ten most recent keywords.
     */
    private static final int MAX_HISTORY_LIMIT = 10;// 搜索查询历史的数量限制
    private DatabaseManager database;
    private SettingManager settingManager;

    private DatabaseOperator() {
        database = DatabaseManager.getInstance();
        settingManager = SettingManager.getInstance();
    }

    public static DatabaseOperator getInstance() {
        return Holder.OPERATOR;
    }

    private static class Holder {

        private static final DatabaseOperator OPERATOR = new DatabaseOperator();
    }

    /**
     * 查询 关键字 的历史记录
     *
     * @param listener 数据监听
     */
    public void readSearchHistory(final IResponseListener<List<SearchHistory>> listener) {
        Observable.create(new ObservableOnSubscribe<List<SearchHistory>>() {
            @Override
            public void subscribe(ObservableEmitter<List<SearchHistory>> emitter) throws Exception {
                // A non-null list is emitted without a completion signal, so the listener gets
                // onNext but not onCompleted. A null list ends with onCompleted alone.
                List<SearchHistory> histories = database.readSearchHistory(settingManager.getUUID(), MAX_HISTORY_LIMIT);
                if (histories != null) {
                    emitter.onNext(histories);
                } else {
                    emitter.onComplete();
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<List<SearchHistory>>() {

                    // DisposableObserver calls onStart once on subscription, before any item
                    // arrives, which lets the listener react before the data loads.
                    @Override
                    protected void onStart() {
                        if (listener != null) {
                            listener.onStart();
                        }
                    }

                    @Override
                    public void onNext(List<SearchHistory> histories) {
                        if (listener != null) {
                            listener.onNext(histories, null);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        parseError(e, listener);
                    }

                    @Override
                    public void onComplete() {
                        if (listener != null) {
                            listener.onCompleted();
                        }
                    }
                });
    }

    /**
     * 保存 关键字 到历史记录
     *
     * @param history 待搜索的关键字
     */
    public void saveSearchHistory(SearchHistory history) {
        // The insert runs on the io thread, and the observer below ignores both the result and any
        // error.
        Observable.just(history).map(new Function<SearchHistory, Boolean>() {
            @Override
            public Boolean apply(SearchHistory history) throws Exception {
                long ret = database.saveSearchHistory(history);
                return ret > 0 ? true : false;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean ret) {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * 保存 关键字 到历史记录
     *
     * @param keyword 待搜索的关键字
     */
    public void saveSearchHistory(String keyword) {
        // Stamps the entry with the current user id and the time in milliseconds. Because history
        // is unique per user and keyword, repeating a keyword moves it to the top of
        // readSearchHistory's newest-first order.
        SearchHistory history = new SearchHistory(settingManager.getUUID(), keyword, System.currentTimeMillis());
        saveSearchHistory(history);
    }

    /**
     * 清除所有的搜索关键字历史
     *
     * @param listener 数据监听
     */
    public void cleanAllSearchHistory(final IResponseListener<Boolean> listener) {
        // Passing null makes the manager delete every history row for the user; the listener is
        // not called.
        cleanSearchHistory(null);
    }

    /**
     * 清除关键字历史
     *
     * @param keyword 删除的关键字
     */
    public void cleanSearchHistory(String keyword) {
        // The time of 0L is not used by the delete, which filters only on user and keyword.
        SearchHistory history = new SearchHistory(settingManager.getUUID(), keyword, 0L);
        Observable.just(history).map(new Function<SearchHistory, Boolean>() {
            @Override
            public Boolean apply(SearchHistory history) throws Exception {
                database.cleanSearchHistory(history.getUserId(), history.getKeyword());
                return true;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean aBoolean) {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * A CommonException keeps its own code, and any other throwable is reported as RESULT_UNKNOWN.
     * The message is forwarded in both cases.
     */
    protected <T> void parseError(Throwable throwable, IResponseListener<T> listener) {
        if (throwable instanceof CommonException) {
            CommonException commonException = (CommonException) throwable;
            Logger.i(TAG, "error code: %d, message %s", commonException.getCode(), throwable.getMessage());
            if (listener != null) {
                listener.onError(commonException.getCode(), throwable.getMessage());
            }
        } else {
            Logger.i(TAG, "unknown error, message %s", throwable.getMessage());
            if (listener != null) {
                listener.onError(ResultCode.RESULT_UNKNOWN, throwable.getMessage());
            }
        }
    }
}
