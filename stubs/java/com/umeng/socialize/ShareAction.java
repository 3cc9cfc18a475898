// Stand-in for Umeng social SDK's ShareAction: hands the image on to Android's ACTION_SEND chooser.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {
    private final Activity activity;
    private UMImage image;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withMedia(UMImage image) {
        this.image = image;
        return this;
    }

    /**
     * Platforms are ignored; Android's chooser offers every ACTION_SEND app, where Umeng's share
     * board shows just these.
     */
    public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void open() {
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/*");
        if (image != null) send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image.file));
        try {
            activity.startActivity(Intent.createChooser(send, null));
        } catch (RuntimeException e) {
            if (listener != null) listener.onError(null, e);
            return;
        }
        if (listener != null) listener.onResult(null);
    }
}
