// Stand-in for Umeng social SDK's UMShareAPI: third-party sign-in answers cancelled unless a test gives an identity.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    private static final UMShareAPI INSTANCE = new UMShareAPI();
    private static final Map<SHARE_MEDIA, Map<String, String>> identities = new HashMap<>();

    /** Test hook: the platform answers sign-in with this data (e.g. "openid"); null takes it back. */
    public static synchronized void giveIdentityForTest(SHARE_MEDIA platform, Map<String, String> data) {
        if (data == null) identities.remove(platform);
        else identities.put(platform, new HashMap<>(data));
    }

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    /**
     * Answers at once on the caller's thread, with cancel unless a test identity is set; the real
     * SDK answers later, after the platform's sign-in.
     */
    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        answer(platform, UMAuthListener.ACTION_AUTHORIZE, listener);
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        answer(platform, UMAuthListener.ACTION_GET_PROFILE, listener);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private static void answer(SHARE_MEDIA platform, int action, UMAuthListener listener) {
        Map<String, String> data;
        synchronized (UMShareAPI.class) {
            data = identities.containsKey(platform) ? new HashMap<>(identities.get(platform)) : null;
        }
        if (data == null) listener.onCancel(platform, action);
        else listener.onComplete(platform, action, data);
    }
}
