package com.rendanix.aoyuandata.common.executor.http;

import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;

/**
 * The one setting that points the app's server addresses at another server (the stand-in on this
 * machine): Java system property "aoyuandata.standin" = "&lt;address&gt;;&lt;base64 RSA public key&gt;".
 * When it is absent the code's own addresses and key are used.
 */
public final class ServerSetting {

    private ServerSetting() {
    }

    private static String[] parts() {
        String value = System.getProperty("aoyuandata.standin");
        return value == null || value.isEmpty() ? null : value.split(";", 2);
    }

    /** Replaces the scheme and host of url with the configured address, keeping the path. */
    public static String address(String url) {
        String[] p = parts();
        if (p == null || url == null || !url.startsWith("http")) {
            return url;
        }
        int slash = url.indexOf('/', url.indexOf("://") + 3);
        return p[0].replaceAll("/+$", "") + (slash < 0 ? "/" : url.substring(slash));
    }

    public static String publicKey(String codeKey) {
        String[] p = parts();
        return p == null || p.length < 2 ? codeKey : p[1];
    }

    /** Sends Qiniu uploads to the configured address. */
    public static Configuration.Builder upload(Configuration.Builder builder) {
        String[] p = parts();
        if (p == null) {
            return builder;
        }
        return builder.zone(new FixedZone(new String[]{p[0].replaceAll("^https?://", "").replaceAll("/+$", "")}))
                .useHttps(p[0].startsWith("https"));
    }
}
