/*
 * Service base that cannot be bound, since onBind returns null. On creation it caches the
 * application, its context and the session singleton for subclasses.
 */
package com.rendanix.aoyuandata.base;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.rendanix.aoyuandata.common.AppSession;
import com.rendanix.aoyuandata.common.WYApplication;

public class BaseService extends Service {
    protected WYApplication app;
    protected Context context;
    protected AppSession userCache;
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The cast requires the application class to be WYApplication.
        app = (WYApplication) getApplication();
        context = getApplicationContext();
        userCache = AppSession.getInstance(context);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
