/*
 * Retrofit service whose calls return RxJava Observables. getJson and postJson put the relative
 * path into "{url}" and send the map as query parameters, even for POST. downloadFile takes a full
 * URL and streams the body.
 */
package com.rendanix.aoyuandata.common.network.api;

import okhttp3.ResponseBody;

import com.rendanix.aoyuandata.bean.BaseResponse;

import rx.Observable;

import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

import java.util.Map;

public interface HttpApi {
    @GET("{url}")
    Observable<BaseResponse> getJson(@Path("url") String url, @QueryMap Map<String, Object> map);

    @POST("{url}")
    Observable<BaseResponse> postJson(@Path("url") String url, @QueryMap Map<String, Object> map);

    @Streaming
    @GET
    Observable<ResponseBody> downloadFile(@Url String url);
}
