/*
 * Uploads local files to Qiniu storage once per path and passes progress to every caller waiting
 * on that path. upload() either answers from uploadedUrls, joins an upload already running by
 * adding to listeners, or starts an UploadTask registered in both listeners and uploadTasks. The
 * task first makes sure an upload token is cached under "qiniuToken", requesting one and polling
 * the cache if needed. It then hands the file to the shared UploadManager. Completion stores the
 * returned key and clears the path's listeners and task. getUrl, joinUrls and allUploaded read the
 * stored keys afterwards.
 */
package com.rendanix.aoyuandata.common.upload;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.rendanix.aoyuandata.base.BaseSubscriber;
import com.rendanix.aoyuandata.bean.property.QiNiuTokenBean;
import com.rendanix.aoyuandata.bean.usercenter.UserBean;
import com.rendanix.aoyuandata.common.AppSession;
import com.rendanix.aoyuandata.common.executor.CacheStore;
import com.rendanix.aoyuandata.common.executor.http.ApiClient;
import com.rendanix.aoyuandata.common.executor.http.ServerSetting;
import com.rendanix.aoyuandata.common.executor.http.error.ApiError;
import com.rendanix.aoyuandata.common.util.toast.Logger;
import com.google.gson.JsonObject;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

public class QiniuUploader {
    /**
     * Shared by every task and built once in the constructor.
     */
    private UploadManager uploadManager;
    /**
     * Keyed by local file path; a path is present only while its upload is running, and its list
     * holds every callback that asked for it.
     */
    private Hashtable<String, List<UploadCallback>> listeners = new Hashtable<>();
    /**
     * Local path to the key a successful upload reported; nothing here removes entries, so a path
     * uploaded once is answered from this map afterwards.
     */
    private Hashtable<String, String> uploadedUrls = new Hashtable<>();
    /**
     * Lets cancelUpload reach a running task; removed at the same time as the path's listeners
     * entry.
     */
    private Hashtable<String, UploadTask> uploadTasks = new Hashtable<>();

    /**
     * volatile so the double-checked locking in getInstance never hands out a half-built uploader.
     */
    private static volatile QiniuUploader instance;

    private QiniuUploader() {
        // The builder is passed through ServerSetting.upload before build(), so whatever that call
        // sets is part of the final configuration.
        Configuration config = ServerSetting.upload(new Configuration.Builder()
                .chunkSize(256 * 1024)
                .putThreshhold(512 * 1024)        // 断点上传阀值, 此处设为512KB, 高于此阀值时使用断点续传，低于此阀值使用表单上传，
                .connectTimeout(10)           // 链接超时
                .responseTimeout(60))                // 服务器响应超时
                .build();
        uploadManager = new UploadManager(config);
    }

    public static QiniuUploader getInstance() {
        if (instance == null) {
            synchronized (QiniuUploader.class) {
                if (instance == null) {
                    instance = new QiniuUploader();
                }
            }
        }
        return instance;
    }

    /**
     * True only if every path has a stored key; an empty list gives true.
     */
    public boolean allUploaded(List<String> files) {
        for (String file : files) {
            if (!uploadedUrls.containsKey(file)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Gives null for a path that is still uploading or has failed, not only for unknown paths.
     */
    public String getUrl(String file) {
        return uploadedUrls.containsKey(file) ? uploadedUrls.get(file) : null;
    }

    /**
     * Joins keys in list order with commas, e.g. two uploaded paths with keys "a" and "b" give
     * "a,b"; one missing path gives null and an empty list gives "".
     */
    public String joinUrls(List<String> files) {
        StringBuilder builder = new StringBuilder();
        int size = files.size();
        for (int i = 0; i < size; i++) {
            String file = files.get(i);
            if (!uploadedUrls.containsKey(file)) {
                return null;
            }
            builder.append(i == 0 ? uploadedUrls.get(file) : ("," + uploadedUrls.get(file)));
        }
        return builder.toString();
    }

    /**
     * Three cases: an already uploaded path calls back at once, on the caller's thread, with 10000
     * and the key. A new path starts one task. A path that is already uploading only adds the
     * callback. AsyncTask.execute must be called on the main thread.
     */
    public void upload(Context context, String file, UploadCallback callback) {
        if (uploadedUrls.containsKey(file)) {
            callback.onUploadUpdate(file, 10000, uploadedUrls.get(file));
        } else if (!listeners.containsKey(file)) {
            List<UploadCallback> list = new ArrayList<>();
            list.add(callback);
            listeners.put(file, list);
            UploadTask uploadTask = new UploadTask(context, file);
            uploadTasks.put(file, uploadTask);
            uploadTask.execute();
        } else {
            // A joining callback gets only the progress events from now on, plus the final result.
            listeners.get(file).add(callback);
        }
    }

    //取消上传
    public void cancelUpload(String file) {
        // Only raises the task's flag; a path with no running task is ignored.
        try {
            if (uploadTasks.containsKey(file)) {
                uploadTasks.get(file).stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class UploadTask extends AsyncTask<Object, Void, String> {
        private String filePath;
        private Context context;
        /**
         * Written by cancelUpload and read by the upload's cancellation signal, which may run on
         * another thread.
         */
        private volatile boolean cancelled = false;
        CacheStore cacheStore;

        public UploadTask(Context context, String filePath) {
            this.context = context;
            this.filePath = filePath;
            cacheStore = CacheStore.getInstance(context);
        }

        @Override
        protected String doInBackground(Object... params) {
            // With a token already cached the task returns at once and onPostExecute starts the
            // upload.
            String token = cacheStore.getCache("qiniuToken");
            if (TextUtils.isEmpty(token)) {
                requestToken();
                // 轮询等待token写入缓存，超过20次后放弃
                int i = 0;
                while (TextUtils.isEmpty(token)) {
                    try {
                        Thread.sleep(500);
                        // The cache is checked after each 500 ms sleep and the loop returns once a
                        // token appears or i has passed 20. That is up to 22 sleeps, about 11 s.
                        if (!TextUtils.isEmpty(cacheStore.getCache("qiniuToken")) || i > 20) {
                            return null;
                        }
                        i++;
                    } catch (InterruptedException e) {
                        e.toString();
                    }
                }
                // The result is always null; uploadFile ignores its argument and reads the token
                // from the cache itself.
                return null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String url) {
            // uploadFile reads the token from the cache again. If it is still empty, nothing is
            // uploaded and every callback gets -1.
            uploadFile(url);
        }


        protected void uploadFile(String url) {
            String token = cacheStore.getCache("qiniuToken");
            if (!TextUtils.isEmpty(token)) {
                File file = new File(filePath);
                String fileKey = buildKey(filePath);
                // put runs asynchronously; the completion and progress handlers below report back
                // through the path's listeners.
                uploadManager.put(file, fileKey, token, new UpCompletionHandler() {
                            @Override
                            public void complete(String key, com.qiniu.android.http.ResponseInfo info, JSONObject response) {
                                if (!info.isOK()) {
                                    //上传失败
                                    Logger.info("----上传失败---------");
                                    // Callbacks are called from last registered to first, for
                                    // failures, successes and progress alike.
                                    List<UploadCallback> list = listeners.get(filePath);
                                    for (int i = list.size() - 1; i >= 0; i--) {
                                        list.get(i).onUploadUpdate(filePath, -1, "");
                                    }
                                } else {
                                    // The value stored and passed on is the key reported on
                                    // completion.
                                    uploadedUrls.put(filePath, key);
                                    List<UploadCallback> list = listeners.get(filePath);
                                    for (int i = list.size() - 1; i >= 0; i--) {
                                        list.get(i).onUploadUpdate(filePath, 10000, key);
                                    }
                                }
                                // Completion of any kind clears the file's listeners and task, so
                                // the next upload() call for this path returns the stored key or
                                // starts a new task.
                                listeners.remove(filePath);
                                uploadTasks.remove(filePath);
                            }
                        }, new UploadOptions(null, null, false,
                                new UpProgressHandler() {
                                    public void progress(String key, final double percent) {
                                        // percent runs from 0.0 to 1.0 and is scaled to the same
                                        // 0–10000 range as completion, e.g. 0.42 gives 4200.
                                        int progress = (int) (percent * 10000);
                                        List<UploadCallback> list = listeners.get(filePath);
                                        for (int i = list.size() - 1; i >= 0; i--) {
                                            list.get(i).onUploadUpdate(filePath, progress, "progress+" + progress);
                                        }
                                    }
                                }, new UpCancellationSignal() {
                            @Override
                            public boolean isCancelled() {
                                //如果任务被取消了。需要返回true
                                return cancelled;
                            }
                        }));
            } else {
                // remove returns the list, so the maps are cleared before the callbacks run and a
                // callback may start a new upload for the same path.
                List<UploadCallback> list = listeners.remove(filePath);
                uploadTasks.remove(filePath);
                if (list != null) {
                    for (int i = list.size() - 1; i >= 0; i--) {
                        list.get(i).onUploadUpdate(filePath, -1, "");
                    }
                }
            }
        }

        private void stop() {
            // Only consulted through isCancelled once put has started; during the token wait in
            // doInBackground nothing reads it.
            cancelled = true;
        }

        private void requestToken() {
            JsonObject params = new JsonObject();
            params.addProperty("channel", "android");
            // The token arrives asynchronously in onNext; doInBackground does not wait on this
            // subscriber but polls the cache instead.
            ApiClient.create2(context).setBaseUrl("https://jyapi.rendanix.com/wy-api/pictrue/").initService()
                    .get("getToken", params, new BaseSubscriber(QiNiuTokenBean.class) {
                        @Override
                        public void onNext(Object o) {
                            saveToken((QiNiuTokenBean) o);
                        }

                        @Override
                        public void onFailure(ApiError.ApiException apiException) {
                            Logger.info("=====获取七牛的token====" + apiException.toString());
                        }

                        public void saveToken(QiNiuTokenBean bean) {
                            // Writing the token to the cache is what lets the polling loop in
                            // doInBackground finish.
                            cacheStore.putCache("qiniuToken", bean.QNToken, 3000);
                        }
                    });
        }

        /**
         * Builds the key from the user name ("Username" when no user is signed in), epoch seconds
         * and a random number from 100000 to 999999, then ".mp3" or ".jpg". For example, user
         * "amy" at second 1000 with random 123456 gives "amy1000123456.jpg".
         */
        private String buildKey(String path) {
            String ext = ".jpg";
            if (path.endsWith(".mp3") || path.endsWith(".MP3")) {
                ext = ".mp3";
            }
            UserBean bean = AppSession.getInstance(context).getUser();
            String headName = bean == null ? "Username" : bean.getUserName();
            return headName + System.currentTimeMillis() / 1000 + (new Random().nextInt(900000) + 100000) + ext;
        }
    }
}
