package com.rendanix.aoyuandata.common.executor.http;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import b.ad;
import b.j;
import b.x;

import com.rendanix.aoyuandata.base.BaseSubscriber;
import com.rendanix.aoyuandata.bean.BaseResponse;
import com.rendanix.aoyuandata.bean.home.CityBean;
import com.rendanix.aoyuandata.common.AppSession;
import com.rendanix.aoyuandata.common.executor.CacheStore;
import com.rendanix.aoyuandata.common.executor.FileDownloader;
import com.rendanix.aoyuandata.common.executor.adapter.StringAdapterFactory;
import com.rendanix.aoyuandata.common.network.api.HttpApi;
import com.rendanix.aoyuandata.common.executor.http.callback.ImageCallback;
import com.rendanix.aoyuandata.common.executor.http.crypto.RsaEncryptor;
import com.rendanix.aoyuandata.common.executor.http.error.ApiError;
import com.rendanix.aoyuandata.common.executor.http.exception.ApiException;
import com.rendanix.aoyuandata.common.util.SignUtils;
import com.rendanix.aoyuandata.common.util.Utils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import d.c.e;
import d.e_2;
import d.i_2;

import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 网络接口请求管理中心
 */
public class ApiClient {

    private Context context;
    public String baseUrl;
    private x.a_2 okHttpBuilder;
    private Retrofit retrofit;
    /**
     * 0 means responses are never written to the cache.
     */
    private int cacheTime = 0;
    private com.trello.rxlifecycle.a_2 lifecycle;
    private HttpApi apiService;

    public static ApiClient create(Context context) {
        return new ApiClient(context);
    }

    private ApiClient(Context context) {
        this.context = context;
        baseUrl = "https://api.shop.example/wy-api/";
        cacheTime = 0;
        okHttpBuilder = new x.a_2()
                .a(20L, TimeUnit.SECONDS)
                .c(20L, TimeUnit.SECONDS)
                .a(new j(50, 20L, TimeUnit.SECONDS));
    }

    /**
     * 设置请求地址
     */
    public ApiClient setBaseUrl(String baseUrl) {
        checkNotConfigured();
        this.baseUrl = baseUrl;
        return this;
    }

    /**
     * 设置缓存时间
     */
    public ApiClient setCacheTime(int cacheSeconds) {
        checkNotConfigured();
        this.cacheTime = cacheSeconds;
        return this;
    }

    /**
     * 添加生命周期感知
     */
    public ApiClient setLifecycle(com.trello.rxlifecycle.a_2 lifecycle) {
        checkNotConfigured();
        this.lifecycle = lifecycle;
        return this;
    }

    /**
     * Setters must run before initService or the first request. Afterwards they throw, because the
     * service already exists.
     */
    private void checkNotConfigured() {
        if (apiService != null) {
            throw new RuntimeException("Configuration must be before creating a service!");
        }
    }

    /**
     * 初始化请求服务
     */
    public ApiClient initService() {
        this.apiService = createService(HttpApi.class);
        return this;
    }

    /**
     * create api from class
     */
    public <T> T createService(Class<T> service) {
        if (service == null) {
            throw new RuntimeException("Api service is null!");
        }
        // Built once. baseUrl is read only here, so setBaseUrl after any createService call does
        // not change the address.
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .client(okHttpBuilder.b())
                    .build();
        }
        return retrofit.create(service);
    }


    /**
     * Adds device and session fields to every request. Any same-named keys the caller passed are
     * replaced. A missing location is sent as 0,0, and the token is sent only when non-empty.
     */
    private void addCommonParams(JsonObject jsonObject) {
        AppSession appSession = AppSession.getInstance(context);
        jsonObject.addProperty("screen", appSession.getScreenWidth() + "*" + appSession.getScreenHeight());
        jsonObject.addProperty("phoneModel", Build.MODEL);
        jsonObject.addProperty("mChannel", appSession.getChannel());
        jsonObject.addProperty("appVersion", "" + appSession.getVersionCode());
        jsonObject.addProperty("appVersionName", appSession.getVersionName());
        jsonObject.addProperty("deviceId", appSession.getUuid());
        jsonObject.addProperty("version", Build.VERSION.RELEASE);
        jsonObject.addProperty("client", 1);
        CityBean cityBean = appSession.getLocation();
        if (cityBean == null) {
            jsonObject.addProperty("userLng", 0D);
            jsonObject.addProperty("userLat", 0D);
        } else {
            jsonObject.addProperty("userLng", cityBean.getLongitude());
            jsonObject.addProperty("userLat", cityBean.getLatitude());
        }

        if (!TextUtils.isEmpty(appSession.getToken())) {
            jsonObject.addProperty("token", appSession.getToken());
        }
    }

    /**
     * 网络请求 Get
     */
    public void get(String api, JsonObject params, BaseSubscriber callback) {
        request(api, params, callback, HttpMethod.GET);
    }

    /**
     * 网络请求 Get
     */
    public void get(String api, BaseSubscriber callback) {
        // Sends only the common parameters.
        request(api, new JsonObject(), callback, HttpMethod.GET);
    }

    /**
     * 网络请求 POST
     */
    public void post(String api, JsonObject params, BaseSubscriber callback) {
        request(api, params, callback, HttpMethod.POST);
    }

    /**
     * 网络请求 POST
     */
    public void post(String api, BaseSubscriber callback) {
        request(api, new JsonObject(), callback, HttpMethod.POST);
    }

    /**
     * 请求网络
     */
    private void request(String api, JsonObject params, BaseSubscriber callback, HttpMethod method) {
        // Modifies the caller's params object.
        addCommonParams(params);
        TreeMap<String, Object> map = new TreeMap<>();
        // The whole body, common parameters included, is encrypted and sent as the single "form"
        // field.
        map.put("form", RsaEncryptor.encrypt(params.toString(), "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC6xApOdZdUsfFVhK8rviYpGgMhsf5h+f8FgqCdMeIeUjDQRFSo32zLY8pB/an+wRD9PyuHica/uYV4ZufZ/G7R+53/1/D0zrBQf14ytceP8zd/GQv2eBz6Q2IkUzTN1ylTucRipZ61adtazM6lxVSsAxLyEsmfW0jUf/60L83oXwIDAQAB"));
        d.c_2<BaseResponse> observable = null;
        if (apiService == null) {
            initService();
        }
        // The key is built only from the form value; the api path and method are not part of it.
        String cacheKey = SignUtils.sign(map.toString());
        CacheStore cacheStore = null;
        // Without a context, nothing is read from or written to the cache.
        if (context != null) {
            cacheStore = CacheStore.getInstance(context);
            String content = cacheStore.get(cacheKey);//从缓存中获取数据
            // A cache hit delivers only onNext. There is no network call, and onStart and
            // onCompleted are not called.
            if (!TextUtils.isEmpty(content)) {//缓存中存在数据
                callback.onNext(new GsonBuilder().registerTypeAdapterFactory(new StringAdapterFactory()).create().fromJson(content, callback.getClazz()));
                return;
            }
        }
        switch (method) {
            case POST:
                observable = apiService.postJson(api, map);
                break;
            case GET:
                observable = apiService.getJson(api, map);
                break;
        }
        // Reached only if HttpMethod gains a value that has no case above.
        if (observable == null) {
            throw new RuntimeException("Unknown way of access to the network");
        }
        // Scheduling is applied first, then the response is unwrapped, and then the result is
        // delivered to the caching subscriber.
        observable
                .a(createSchedulerTransformer())
                .a(createResponseTransformer())
                .b(createCacheSubscriber(cacheStore, cacheKey, callback));
    }

    private <T> i_2 createCacheSubscriber(final CacheStore cacheStore, final String cacheKey, final BaseSubscriber callback) {
        return new i_2<T>() {
            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void setProducer(final e_2 producer) {
                callback.setProducer(producer);
            }

            @Override
            public void onCompleted() {
                callback.onCompleted();
            }

            @Override
            public void onError(Throwable e) {
                callback.onError(e);
            }

            // The item is serialized with the String adapter, possibly cached, and then parsed
            // into the callback's class, so nulls inside strings become "". Any failure ends in
            // onNext(null), not onError.
            @Override
            public void onNext(T item) {
                if (item == null) {
                    callback.onNext(null);
                    return;
                }
                try {
                    Gson gson = new GsonBuilder().registerTypeAdapterFactory(new StringAdapterFactory()).create();
                    String content = gson.toJson(item);

                    // cacheTime is read when the result arrives, not when the request is made.
                    if (cacheTime > 0 && cacheStore != null) {
                        cacheStore.put(cacheKey, content, cacheTime);
                    }
                    Class<T> clazz = callback.getClazz();
                    T result = gson.fromJson(content, clazz);
                    callback.onNext(result);
                } catch (Exception e) {
                    callback.onNext(null);
                    return;
                }
            }
        };
    }


    /**
     * 处理操作在哪个回调方法内执行，是在UI线程还是在新的线程
     */
    private d.c_2.c_3 createSchedulerTransformer() {
        return new d.c_2.c_3<Object, Object>() {
            @Override
            public d.c_2<Object> call(d.c_2<Object> upstream) {
                // When a lifecycle is set, it is applied before the scheduler calls.
                return lifecycle == null ? upstream.b(d.g.a_2.a())
                        .c(d.g.a_2.a())
                        .a(d.a.b.a_2.a()) : upstream.a(lifecycle)
                        .b(d.g.a_2.a())
                        .c(d.g.a_2.a())
                        .a(d.a.b.a_2.a());
            }
        };
    }

    /**
     * compose 做对象的转换
     *
     * @param <T> Observable: BaseResponse<T>  --->  Observable : T
     */
    private <T> d.c_2.c_3<BaseResponse<T>, T> createResponseTransformer() {
        return new d.c_2.c_3<BaseResponse<T>, T>() {
            @Override
            public d.c_2<T> call(d.c_2<BaseResponse<T>> upstream) {
                return upstream
                        //map把BaseResponse转成真正的数据对象
                        .b(new DataExtractor<T>())
                        .c(new ErrorHandler<T>());
            }
        };
    }

    /**
     * 文件下载
     */
    public void fetch(String url, ImageCallback callback, String saveName) {
        // This also creates the service, so the setters throw after the first download too.
        if (apiService == null) {
            initService();
        }
        apiService.downloadFile(url)
                .a(ioTransformer())
                .a(bodyTransformer())
                .b(new CallbackSubscriber(callback, saveName));
    }

    /**
     * 处理操作在哪个回调方法内执行，是在UI线程还是在新的线程
     */
    private <T> d.c_2.c_3<T, T> ioTransformer() {
        return new d.c_2.c_3<T, T>() {
            @Override
            public d.c_2<T> call(d.c_2<T> upstream) {
                return upstream.b(d.g.a_2.a())
                        .c(d.g.a_2.a());
            }
        };
    }

    /**
     * compose 做对象的转换
     *
     * @param <T> Observable: ResponseBody  --->  Observable : T
     */
    private <T> d.c_2.c_3<ad, T> bodyTransformer() {
        return new d.c_2.c_3<ad, T>() {
            @Override
            public d.c_2<T> call(d.c_2<ad> upstream) {
                return upstream
                        .b(new e<ad, T>() {
                            @Override
                            public T call(ad s) {
                                // An unchecked cast; the body passes through unchanged.
                                return (T) s;
                            }
                        })
                        .c(new e() {
                            @Override
                            public Object call(Object s) {
                                return s;
                            }
                        });
            }
        };
    }


    /**
     * The callback may be null. Events are then skipped, but onNext still passes it to
     * FileDownloader.with.
     */
    private class CallbackSubscriber<ResponseBody> extends i_2<ResponseBody> {

        ImageCallback callback;
        String cacheKey;

        public CallbackSubscriber(ImageCallback callback, String cacheKey) {
            this.callback = callback;
            this.cacheKey = cacheKey;
        }

        @Override
        public void onStart() {
            super.onStart();
            if (callback != null) {
                callback.onStart();
            }
        }

        @Override
        public void onCompleted() {
            if (callback != null) {
                callback.onComplete();
            }
        }

        @Override
        public void onError(Throwable e) {
            if (callback != null) {
                callback.onError(e);
            }
        }

        @Override
        public void onNext(ResponseBody responseBody) {
            // cacheKey holds the saveName passed to fetch. When it is empty, the two-argument save
            // is used.
            if (Utils.isEmpty((Object) cacheKey)) {
                FileDownloader.with(callback).save(context, (ad) responseBody);
            } else {
                FileDownloader.with(callback).save(context, (ad) responseBody, cacheKey);
            }
        }
    }

    private enum HttpMethod {
        POST,
        GET
    }

    /**
     * 把BaseResponse里面的data取出来的操作
     */
    private class DataExtractor<T> implements e<BaseResponse<T>, T> {
        @Override
        public T call(BaseResponse<T> response) {
            // A response that is not OK becomes an ApiException, which ErrorHandler then maps.
            if (!response.isOk()) {
                throw new ApiException(response.getCode(), response.getMsg());
            } else {
                if (response.getData() == null) {
                    // Null data becomes "". The unchecked cast passes here, and
                    // createCacheSubscriber later parses it into the callback's class, falling
                    // back to onNext(null) if that fails.
                    return (T) "";
                }
                return response.getData();
            }
        }
    }

    /**
     * 错误处理，返回ApiError
     */
    private static class ErrorHandler<T> implements e<Throwable, d.c_2<T>> {
        @Override
        public d.c_2<T> call(Throwable throwable) {
            // Every upstream Throwable, including ApiException, goes through ApiError.from.
            return d.c_2.a(ApiError.from(throwable));
        }
    }
}
