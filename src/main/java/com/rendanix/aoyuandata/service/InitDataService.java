/*
 * Keeps three locally cached data sets (dictionary data, city communities and city markets) in
 * step with the server, then stops itself. Each start first asks the server for the last update
 * time of every set and compares each time with the value stored under sp_update. Only sets whose
 * time differs are reloaded, each through a message to messageHandler that calls the matching load
 * method. Every scheduled load adds one to pendingTaskCount, and every completion event that
 * reaches update through userCache takes one away, so the service stops when the count returns to
 * zero. A set's new time is written only after its data has been handed to DictionaryDao.
 */
package com.rendanix.aoyuandata.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.rendanix.aoyuandata.base.BaseService;
import com.rendanix.aoyuandata.base.BaseSubscriber;
import com.rendanix.aoyuandata.bean.init.CMBeanList;
import com.rendanix.aoyuandata.bean.init.InitBeanList;
import com.rendanix.aoyuandata.bean.property.UpdateTimeBeanList;
import com.rendanix.aoyuandata.common.event.NotifyEvent;
import com.rendanix.aoyuandata.common.executor.http.ApiClient;
import com.rendanix.aoyuandata.common.executor.http.error.ApiError;
import com.rendanix.aoyuandata.common.util.toast.Logger;
import com.rendanix.aoyuandata.db.DictionaryDao;
import com.google.gson.JsonObject;

import java.util.Observable;
import java.util.Observer;

/**
 * APP本地数据初始化
 * 在这里面缓存版本做处理
 */

public class InitDataService extends BaseService implements Observer {


    /**
     * Number of loads scheduled but not yet reported done. It rises each time a load message is
     * sent and falls in update for each of the three completion events. It reaching zero there, or
     * no load being scheduled after the update-time response, stops the service.
     */
    private int pendingTaskCount = 0;

    /**
     * Server timestamps of the loads scheduled from the update-time response. Each is saved only
     * after its load succeeds; 0 means none was received.
     */
    private long baseDataTimestamp = 0L;
    private long communityTimestamp = 0L;
    private long marketTimestamp = 0L;

    /**
     * Writes one stored time synchronously with commit. A value of 0 is skipped, so when no new
     * time was received the stored value stays as it was and the next start compares against it
     * again.
     */
    private void saveTimestamp(String key, long timestamp) {
        if (timestamp != 0L) {
            getSharedPreferences("sp_update", Context.MODE_PRIVATE).edit().putLong(key, timestamp).commit();
        }
    }


    /**
     * Returns null, so the service can only be started, not bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered before onStartCommand runs, so completion events from loads started there
        // reach update; removed in onDestroy.
        userCache.addObserver(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        requestUpdateTimes();
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 获取更新时间
     */
    private void requestUpdateTimes() {
        // Posts to the updatetime endpoint; the response arrives in onNext or onFailure of the
        // subscriber below.
        ApiClient.create2(context).setBaseUrl("https://api.example/wy-api/sys/utils/get/data/last/")
                .initService()
                .post("updatetime", new BaseSubscriber<UpdateTimeBeanList>(UpdateTimeBeanList.class) {
                    @Override
                    public void onNext(UpdateTimeBeanList data) {
                        applyUpdateTimes(data);
                    }

                    // When the update times can't be fetched, all three loads are scheduled at
                    // once with no delay and the count rises by three. The pending time fields
                    // keep their current values, which are 0 unless an earlier response in this
                    // service set them, so in that case saveTimestamp stores nothing after these
                    // loads.
                    @Override
                    public void onFailure(ApiError.ApiException e) {
                        //防止更新接口异常
                        pendingTaskCount++;
                        messageHandler.sendEmptyMessage(1);
                        pendingTaskCount++;
                        messageHandler.sendEmptyMessage(2);
                        pendingTaskCount++;
                        messageHandler.sendEmptyMessage(3);
                    }


                    // Example: stored base time 0, response has type 1 with 1500 and type 2 equal
                    // to the stored community time. Type 1 raises the count to 1, keeps 1500 in
                    // baseDataTimestamp and schedules message 1 in 100 ms; type 2 does nothing.
                    public void applyUpdateTimes(UpdateTimeBeanList data) {
                        for (UpdateTimeBeanList.UpdateTimeBean bean : data) {
                            long lastTimestamp = bean.lastUpdateTime;
                            //type是 1基础数据，2奥园小区，3商场
                            SharedPreferences sp = InitDataService.this.getSharedPreferences("sp_update", Context.MODE_PRIVATE);
                            // Types other than 1, 2 and 3 are ignored. A repeated type that
                            // differs schedules its load again and raises the count again, and its
                            // last time is the one kept.
                            switch (bean.type) {
                                case 1:
                                    if (lastTimestamp != sp.getLong("sp_update_base_data", 0L)) {
                                        pendingTaskCount++;
                                        // The new timestamp is saved only after the load succeeds,
                                        // so a later start retries a load that failed.
                                        baseDataTimestamp = lastTimestamp;
                                        messageHandler.sendEmptyMessageDelayed(1, 100);
                                    }
                                    break;
                                case 2:
                                    if (lastTimestamp != sp.getLong("sp_update_community", 0L)) {
                                        pendingTaskCount++;
                                        communityTimestamp = lastTimestamp;
                                        messageHandler.sendEmptyMessageDelayed(2, 100);
                                    }
                                    break;
                                case 3:
                                    if (lastTimestamp != sp.getLong("sp_update_market", 0L)) {
                                        pendingTaskCount++;
                                        marketTimestamp = lastTimestamp;
                                        messageHandler.sendEmptyMessageDelayed(3, 100);
                                    }
                                    break;
                            }
                        }

                        // Nothing changed, so no completion event will come to stop the service;
                        // it stops here instead.
                        if (pendingTaskCount == 0) {
                            InitDataService.this.stopSelf();
                        }
                    }

                });
    }


    /**
     * 加载基础数据
     */
    private void loadBaseData() {
        ApiClient.create2(context).setBaseUrl("https://api.example/wy-api/property/dictionaries/init/")
                .initService()
                .get("get", new BaseSubscriber<InitBeanList>(InitBeanList.class) {
                    @Override
                    public void onNext(InitBeanList data) {
                        applyInitData(data);
                    }

                    @Override
                    public void onFailure(ApiError.ApiException e) {
                        // On failure only a log line and a completion event with data 0 are
                        // produced, so the count still falls; no time is saved, so the next start
                        // tries again.
                        Logger.info("=========基础数据==========" + e.toString());
                        userCache.postEvent("notity_base_data", 0);
                    }


                    public void applyInitData(InitBeanList data) {
                        // The time is saved only after this call returns, so an exception thrown
                        // by the DAO skips the save.
                        DictionaryDao.getInstance(context).replaceDictionaryData(InitDataService.this, data);
                        saveTimestamp("sp_update_base_data", baseDataTimestamp);
                    }
                });
    }


    /**
     * 获取各城市奥园小区
     */
    private void loadCityCommunities() {
        // The same endpoint serves communities and markets; type 0 here selects communities, type
        // 1 in loadCityMarkets selects markets.
        JsonObject params = new JsonObject();
        params.addProperty("type", 0);
        ApiClient.create2(context).setBaseUrl("https://api.example/wy-api/property/agency/community/")
                .initService()
                .get("list", params, new BaseSubscriber<CMBeanList>(CMBeanList.class) {
                    @Override
                    public void onNext(CMBeanList data) {
                        applyCommunities(data);
                    }

                    @Override
                    public void onFailure(ApiError.ApiException e) {
                        Logger.info("=====获取各城市奥园小区====" + e.toString());
                        userCache.postEvent("notity_city_community", 0);
                    }

                    public void applyCommunities(CMBeanList data) {
                        DictionaryDao.getInstance(context).updateCommunities(InitDataService.this, data);
                        saveTimestamp("sp_update_community", communityTimestamp);
                    }
                });
    }


    /**
     * 获取各城市商场数据
     */
    private void loadCityMarkets() {
        JsonObject params = new JsonObject();
        params.addProperty("type", 1);
        ApiClient.create2(context).setBaseUrl("https://api.example/wy-api/property/agency/community/")
                .initService()
                .get("list", params, new BaseSubscriber<CMBeanList>(CMBeanList.class) {
                    @Override
                    public void onNext(CMBeanList data) {
                        applyMarkets(data);
                    }

                    @Override
                    public void onFailure(ApiError.ApiException e) {
                        Logger.info("=====商场数据====" + e.toString());
                        userCache.postEvent("notity_city_markets", 0);
                    }


                    public void applyMarkets(CMBeanList data) {
                        DictionaryDao.getInstance(context).updateMarkets(InitDataService.this, data);
                        saveTimestamp("sp_update_market", marketTimestamp);
                    }
                });
    }


    /**
     * Built without an explicit Looper, so it runs on the looper of the thread that creates the
     * service. The what codes 1, 2 and 3 map to the base, community and market loads, and any
     * other code is ignored. Routing through it lets requestUpdateTimes delay each load by 100 ms.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    InitDataService.this.loadBaseData();
                    break;
                case 2:
                    InitDataService.this.loadCityCommunities();
                    break;
                case 3:
                    InitDataService.this.loadCityMarkets();
                    break;
            }
        }
    };


    /**
     * Counts down one pending load for each of the three completion events, whether the load
     * succeeded or failed. An argument that is not a NotifyEvent throws ClassCastException, which
     * the catch prints and ignores.
     */
    @Override
    public void update(Observable observable, Object o) {
        try {
            NotifyEvent event = (NotifyEvent) o;
            if (event.matches("notity_base_data")) {   //加载基础数据完成
                pendingTaskCount--;
            } else if (event.matches("notity_city_community")) {  //加载奥园小区数据完成
                pendingTaskCount--;
            } else if (event.matches("notity_city_markets")) {   //加载商场数据完成
                pendingTaskCount--;
            }

            // This check runs after every event, including ones that match none of the three keys.
            if (pendingTaskCount == 0) {    //当所有的更新请求的后续任务都执行完之后才停止
                this.stopSelf();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onDestroy() {
        // Drops loads still waiting out their 100 ms delay, so they do not start after the service
        // is destroyed.
        if (messageHandler != null)
            messageHandler.removeCallbacksAndMessages(null);

        // Stops userCache from calling update on a destroyed service.
        if (userCache != null)
            userCache.deleteObserver(this);

        super.onDestroy();
    }
}
