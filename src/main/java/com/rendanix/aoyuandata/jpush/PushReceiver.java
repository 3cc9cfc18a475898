package com.rendanix.aoyuandata.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.d_2;

public class PushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // Reads one string extra, keyed by d_2.w, and only logs it. The broadcast must carry
        // extras.
        String content = bundle.getString(d_2.w);
        Log.e(PushReceiver.class.getName(),"极光返回的值"+content);
    }
}
