/*
 * Retrofit interface whose single GET call emits the newest Version, wrapped in ResultData, as an
 * RxJava Observable.
 */
package com.jalbenex.realbird.ireader.api.controller;

import com.jalbenex.realbird.ireader.api.model.ResultData;
import com.jalbenex.realbird.ireader.api.model.Version;

import io.reactivex.Observable;

import retrofit2.http.GET;

@SuppressWarnings("unused")
public interface VersionController {

    @GET("bbs/kiryapi.ApiIndex/get_newest_version")
    Observable<ResultData<Version>> getVersion();

}
