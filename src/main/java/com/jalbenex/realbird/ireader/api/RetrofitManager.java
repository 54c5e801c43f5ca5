/*
 * Builds Retrofit lazily on the first getInstance, then makes service implementations from that
 * one instance through create.
 */
package com.jalbenex.realbird.ireader.api;

import com.jalbenex.realbird.ireader.ui.util.Constants;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds the one Retrofit instance for the app's API. Calls return RxJava2 types and bodies are
 * parsed with Gson. The system property realbird.api.url replaces Constants.BASE_URL, so a run
 * can point the API at a local stub.
 */
public class RetrofitManager {

    /**
     * volatile, so a thread that reads a non-null instance outside the lock sees it fully
     * constructed.
     */
    private static volatile RetrofitManager instance;
    private final Retrofit retrofit;

    private RetrofitManager() {
        retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("realbird.api.url", Constants.BASE_URL))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    public static RetrofitManager getInstance() {
        // The check before the lock skips synchronization once the instance exists.
        if (instance == null) {
            synchronized (RetrofitManager.class) {
                // Checked again inside the lock, because another thread may have created the
                // instance while this one waited.
                if (instance == null) {
                    instance = new RetrofitManager();
                }
            }
        }
        return instance;
    }

    /**
     * Every service interface shares the base URL, call adapter and converter set in the
     * constructor.
     */
    public <T> T create(Class<T> service) {
        return retrofit.create(service);
    }
}
