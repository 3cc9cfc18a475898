package com.rendanix.aoyuandata.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

public class PushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // Reads one string extra, keyed by JPushInterface.EXTRA_MESSAGE, and only logs it. The broadcast must carry
        // extras.
        String content = bundle.getString(JPushInterface.EXTRA_MESSAGE);
        Log.e(PushReceiver.class.getName(),"极光返回的值"+content);
    }
}
