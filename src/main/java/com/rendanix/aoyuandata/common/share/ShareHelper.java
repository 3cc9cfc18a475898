/*
 * Opens a social share panel for one local image file and shows a toast for the result.
 * getInstance keeps one helper built from the first context it gets. share() does not use that
 * stored context but the one passed to each call. That context must be a BaseActivity or a
 * BaseFragmentActivity, because any other context goes to the BaseFragmentActivity cast.
 */
package com.rendanix.aoyuandata.common.share;

import android.content.Context;

import com.rendanix.aoyuandata.base.BaseActivity;
import com.rendanix.aoyuandata.base.BaseFragmentActivity;
import com.rendanix.aoyuandata.common.util.toast.ToastUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.File;

public class ShareHelper {
    private Context context;
    /**
     * Set once; later getInstance calls return the same helper, whatever context they pass.
     */
    private static ShareHelper instance;

    public ShareHelper(Context context) {
        this.context = context;
    }

    public static ShareHelper getInstance(Context context) {
        synchronized (ShareHelper.class) {
            if (instance == null) {
                instance = new ShareHelper(context);
            }
        }
        return instance;
    }

    public void share(Context context, String path) {
        ShareAction shareAction;
        if (context instanceof BaseActivity) {
            shareAction = new ShareAction((BaseActivity) context);
        } else {
            shareAction = new ShareAction((BaseFragmentActivity) context);
        }
        //设置分享内容
       shareAction.withMedia( new UMImage(context, new File(path)))
                //设置显示的平台
                .setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN)
                //设置分享事件监听
                .setCallback(new UMShareListener() {
                    // Each outcome shows a short toast on the calling activity's app; nothing is
                    // returned to the caller of share().
                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        ToastUtils.showShort("分享成功");
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                        ToastUtils.showShort("分享失败");
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {
                        ToastUtils.showShort("分享取消");
                    }
                }).open();
    }
}
