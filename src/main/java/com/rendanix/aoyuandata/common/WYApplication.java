package com.rendanix.aoyuandata.common;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.rendanix.aoyuandata.common.util.Prefs;
import com.rendanix.aoyuandata.common.util.ScreenUtil;
import com.rendanix.aoyuandata.common.util.toast.ToastUtils;

/**
 * The application: sets up the settings store, toasts, screen sizes, the session and Fresco.
 */
public class WYApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Prefs.init(this);
        ToastUtils.init(this);
        ScreenUtil.init(this);
        AppSession.getInstance(this);
        Fresco.initialize(this);
    }
}
