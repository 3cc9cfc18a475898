/*
 * Builds and runs the app's Retrofit requests. A client from create2 can be given a base URL,
 * cache time and lifecycle before its service exists. get and post then add device and session
 * fields to the caller's JSON and send it as one encrypted "form" parameter. Before calling the
 * network, request looks for a cache entry keyed by the signature of that form and, on a hit,
 * hands it straight to the callback. Otherwise the call runs on the io scheduler, is observed on
 * the main thread, is unwrapped from BaseResponse with errors mapped through ApiError, and is then
 * cached and forwarded. fetch downloads a file for FileDownloader.
 */
package com.rendanix.aoyuandata.common.executor.http;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import okhttp3.ResponseBody;
import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;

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
import com.rendanix.aoyuandata.common.executor.http.error.ApiError.ApiException;
import com.rendanix.aoyuandata.common.util.SignUtils;
import com.rendanix.aoyuandata.common.util.Utils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import rx.functions.Func1;
import rx.Observable;
import rx.Producer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 网络接口请求管理中心
 */
public class ApiClient {

    /**
     * When null, request skips the cache lookup and passes a null CacheStore, so nothing is
     * cached.
     */
    private Context context;
    public String baseUrl;
    private OkHttpClient.Builder okHttpBuilder;
    private Retrofit retrofit;
    /**
     * Passed unchanged to CacheStore.putCache as the lifetime; entries are written only when this
     * is above 0, yet cache reads happen whatever its value.
     */
    private int cacheTime = 0;
    /**
     * Optional; when set, createSchedulerTransformer composes it onto each request observable.
     */
    private com.trello.rxlifecycle.LifecycleTransformer lifecycle;
    /**
     * Set by initService, either called directly or lazily from request or fetch; once non-null,
     * every setter throws.
     */
    private HttpApi apiService;

    public static ApiClient create2(Context context) {
        return new ApiClient(context);
    }

    private ApiClient(Context context) {
        this.context = context;
        baseUrl = "https://api.shop.example/wy-api/";
        cacheTime = 0;
        // 20 s connect and read timeouts, and the connection pool keeps up to 50 idle connections
        // for 20 s each.
        okHttpBuilder = new OkHttpClient.Builder()
                .connectTimeout(20L, TimeUnit.SECONDS)
                .readTimeout(20L, TimeUnit.SECONDS)
                .connectionPool(new ConnectionPool(50, 20L, TimeUnit.SECONDS));
    }

    /**
     * 设置请求地址
     */
    public ApiClient setBaseUrl(String baseUrl) {
        checkNotConfigured();
        // A null or empty argument keeps the current address rather than clearing it.
        this.baseUrl = TextUtils.isEmpty(baseUrl) ? this.baseUrl : baseUrl;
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
    public ApiClient setLifecycle(com.trello.rxlifecycle.LifecycleTransformer lifecycle) {
        checkNotConfigured();
        this.lifecycle = lifecycle;
        return this;
    }

    private void checkNotConfigured() {
        // Setters must run first because createService builds Retrofit only once from baseUrl and
        // okHttpBuilder, so later changes would not reach the service.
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
        // Built once and reused, so every service created later shares this base address and
        // client; its converter is plain Gson, without the StringAdapterFactory used on the cache
        // path.
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(ServerSetting.address(baseUrl))
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .client(okHttpBuilder.build())
                    .build();
        }
        return retrofit.create(service);
    }


    /**
     * Adds the fields to the caller's object in place, replacing any keys of the same name the
     * caller already set.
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
        // With no known location both coordinates are sent as 0.0.
        if (cityBean == null) {
            jsonObject.addProperty("userLng", 0D);
            jsonObject.addProperty("userLat", 0D);
        } else {
            jsonObject.addProperty("userLng", cityBean.getLongitude());
            jsonObject.addProperty("userLat", cityBean.getLatitude());
        }

        // The token key is sent only when the session token is non-empty.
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
        // The common fields are merged first so they travel inside the encrypted form value.
        addCommonParams(params);
        // TreeMap keeps keys sorted, so map.toString is stable; with its single entry it reads
        // like {form=…}, and that text is what SignUtils.sign turns into the cache key.
        TreeMap<String, Object> map = new TreeMap<>();
        // The whole parameter object, as JSON text, becomes one encrypted value; the key string
        // passes through ServerSetting.publicKey first.
        map.put("form", RsaEncryptor.encrypt(params.toString(), ServerSetting.publicKey("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC6xApOdZdUsfFVhK8rviYpGgMhsf5h+f8FgqCdMeIeUjDQRFSo32zLY8pB/an+wRD9PyuHica/uYV4ZufZ/G7R+53/1/D0zrBQf14ytceP8zd/GQv2eBz6Q2IkUzTN1ylTucRipZ61adtazM6lxVSsAxLyEsmfW0jUf/60L83oXwIDAQAB")));
        Observable<BaseResponse> observable = null;
        // Lazy creation here also means later setter calls on this client will throw.
        if (apiService == null) {
            initService();
        }
        // Only the signed form text feeds the key; api and method are not part of it.
        String cacheKey = SignUtils.sign(map.toString());
        CacheStore cacheStore = null;
        if (context != null) {
            cacheStore = CacheStore.getInstance(context);
            String content = cacheStore.getCache(cacheKey);//从缓存中获取数据
            // A hit is parsed with the String-aware Gson into callback.getClazz() and delivered on
            // the calling thread; no request is sent, and onStart and onCompleted are not called
            // on this path.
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
        // Reached only if a HttpMethod value has no case in the switch above.
        if (observable == null) {
            throw new RuntimeException("Unknown way of access to the network");
        }
        // The scheduler step comes first, so the BaseResponse unwrapping and error mapping run
        // after observeOn, on the main thread; the subscriber then receives plain data or an
        // ApiError.
        observable
                .compose(createSchedulerTransformer())
                .compose(createResponseTransformer())
                .subscribe(createCacheSubscriber(cacheStore, cacheKey, callback));
    }

    /**
     * Wraps the caller's BaseSubscriber, forwarding lifecycle events and the producer. In onNext
     * it turns the item into JSON, stores that when caching is on, and parses it back into
     * callback.getClazz(), so network results and cache hits reach the callback as the same class.
     */
    private <T> Subscriber createCacheSubscriber(final CacheStore cacheStore, final String cacheKey, final BaseSubscriber callback) {
        return new Subscriber<T>() {
            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void setProducer(final Producer producer) {
                // Forwarding the producer lets the callback's own request calls reach the
                // upstream.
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

            @Override
            public void onNext(T item) {
                // A null item is forwarded as null and not cached.
                if (item == null) {
                    callback.onNext(null);
                    return;
                }
                try {
                    Gson gson = new GsonBuilder().registerTypeAdapterFactory(new StringAdapterFactory()).create();
                    String content = gson.toJson(item);

                    // The item is still delivered when cacheTime is 0 or the store is null; it is
                    // just not written.
                    if (cacheTime > 0 && cacheStore != null) {
                        cacheStore.putCache(cacheKey, content, cacheTime);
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
    private Observable.Transformer createSchedulerTransformer() {
        return new Observable.Transformer<Object, Object>() {
            @Override
            public Observable<Object> call(Observable<Object> upstream) {
                // When present, the lifecycle is composed before subscribeOn; in both branches
                // work and unsubscription run on io and results are observed on the main thread.
                return lifecycle == null ? upstream.subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()) : upstream.compose(lifecycle)
                        .subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

    /**
     * compose 做对象的转换
     *
     * @param <T> Observable: BaseResponse<T>  --->  Observable : T
     */
    private <T> Observable.Transformer<BaseResponse<T>, T> createResponseTransformer() {
        return new Observable.Transformer<BaseResponse<T>, T>() {
            @Override
            public Observable<T> call(Observable<BaseResponse<T>> upstream) {
                return upstream
                        //map把BaseResponse转成真正的数据对象
                        .map(new DataExtractor<T>())
                        .onErrorResumeNext(new ErrorHandler<T>());
            }
        };
    }

    /**
     * 文件下载
     */
    public void fetch(String url, ImageCallback callback, String saveName) {
        // fetch creates the service lazily as request does; the URL passes through
        // ServerSetting.address before the download call.
        if (apiService == null) {
            initService();
        }
        apiService.downloadFile(ServerSetting.address(url))
                .compose(ioTransformer())
                .compose(bodyTransformer())
                .subscribe(new CallbackSubscriber(callback, saveName));
    }

    /**
     * 处理操作在哪个回调方法内执行，是在UI线程还是在新的线程
     */
    private <T> Observable.Transformer<T, T> ioTransformer() {
        return new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(Observable<T> upstream) {
                // There is no observeOn here, so CallbackSubscriber handles the body on the io
                // thread rather than the main thread.
                return upstream.subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io());
            }
        };
    }

    /**
     * compose 做对象的转换
     *
     * @param <T> Observable: ResponseBody  --->  Observable : T
     */
    private <T> Observable.Transformer<ResponseBody, T> bodyTransformer() {
        return new Observable.Transformer<ResponseBody, T>() {
            @Override
            public Observable<T> call(Observable<ResponseBody> upstream) {
                // The map is only a cast from ResponseBody to T, and errors are emitted again
                // unchanged, so CallbackSubscriber.onError receives the original Throwable without
                // ApiError mapping.
                return upstream
                        .map(new Func1<ResponseBody, T>() {
                            @Override
                            public T call(ResponseBody s) {
                                return (T) s;
                            }
                        })
                        .onErrorResumeNext(new Func1() {
                            @Override
                            public Object call(Object s) {
                                return Observable.error((Throwable) s);
                            }
                        });
            }
        };
    }


    /**
     * The type parameter named ResponseBody hides okhttp3.ResponseBody, which is why onNext casts
     * to the okhttp3 class explicitly.
     */
    private class CallbackSubscriber<ResponseBody> extends Subscriber<ResponseBody> {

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
                callback.onFailure(e);
            }
        }

        @Override
        public void onNext(ResponseBody responseBody) {
            // When Utils.isEmpty reports the save name as empty, the save overload without a name
            // is used.
            if (Utils.isEmpty((Object) cacheKey)) {
                FileDownloader.with(callback).save(context, (okhttp3.ResponseBody) responseBody);
            } else {
                FileDownloader.with(callback).save(context, (okhttp3.ResponseBody) responseBody, cacheKey);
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
    private class DataExtractor<T> implements Func1<BaseResponse<T>, T> {
        @Override
        public T call(BaseResponse<T> response) {
            // A response that is not ok is thrown as an ApiException carrying its code and
            // message; because it is thrown inside map, it reaches ErrorHandler.
            if (!response.isOk()) {
                throw new ApiException(response.getCode(), response.getMsg());
            } else {
                // A null data field yields an empty string, so downstream still gets an onNext
                // value instead of null.
                if (response.getData() == null) {
                    return (T) "";
                }
                return response.getData();
            }
        }
    }

    /**
     * 错误处理，返回ApiError
     */
    private static class ErrorHandler<T> implements Func1<Throwable, Observable<T>> {
        @Override
        public Observable<T> call(Throwable throwable) {
            // Every upstream error, ApiException as well as network failures, is converted by
            // ApiError.from before it reaches the subscriber.
            return Observable.error(ApiError.from(throwable));
        }
    }
}
