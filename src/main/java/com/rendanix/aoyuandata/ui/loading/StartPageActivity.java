/*
 * A splash screen that starts the location and data services, calls checkPermission for five
 * permissions, and then routes to either the guide or the main screen. After a 2 s delay it reads
 * a HomeBannerBean saved as JSON under StartPageBean. With no banner it moves on at once; with a
 * banner it shows the image from a local file and moves on 3 s later. The shared isSkipped flag
 * stops that delayed move once the user presses skip or opens the banner link. Every route ends in
 * navigateNext, which checks guide_type and finishes this activity.
 */
package com.rendanix.aoyuandata.ui.loading;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import com.alibaba.fastjson.JSONObject;
import com.rendanix.aoyuandata.R;
import com.rendanix.aoyuandata.base.BaseActivity;
import com.rendanix.aoyuandata.bean.property.HomeBannerBean;
import com.rendanix.aoyuandata.common.images.ImageLoader;
import com.rendanix.aoyuandata.common.util.Prefs;
import com.rendanix.aoyuandata.common.util.StatusBarUtils;
import com.rendanix.aoyuandata.common.util.Utils;
import com.rendanix.aoyuandata.service.InitDataService;
import com.rendanix.aoyuandata.service.LocationService;
import com.rendanix.aoyuandata.ui.MainActivity;
import com.rendanix.aoyuandata.ui.WebViewActivity;
import com.facebook.drawee.view.SimpleDraweeView;

public class StartPageActivity extends BaseActivity {
    private Handler handler = new Handler();
    private SimpleDraweeView bannerImage;
    private Button skipButton;
    private String bannerJson = "";

    private boolean isSkipped = false;
    /**
     * This is the request code for the banner's WebViewActivity. onActivityResult matches on it,
     * so returning from the link continues to navigateNext.
     */
    private int requestCode = 666;

    @Override
    public void initBundle() {

    }

    @Override
    public void onPermissionResult(int requestCode, String permission, boolean result) {

    }

    @Override
    public void initView() {
        StatusBarUtils.setTranslucent(StartPageActivity.this);
        setContentView(R.layout.activity_start);
    }

    @Override
    public void initData() {

        //检查权限
        startService(new Intent(context, LocationService.class));
        startService(new Intent(context, InitDataService.class));
        // Each permission gets its own code, from 121 to 125. onPermissionResult ignores the
        // outcome, so the flow below does not wait for any grant.
        checkPermission(121, Manifest.permission.ACCESS_FINE_LOCATION);
        checkPermission(122, Manifest.permission.ACCESS_COARSE_LOCATION);
        checkPermission(123, Manifest.permission.WRITE_CONTACTS);
        checkPermission(124, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        checkPermission(125, Manifest.permission.CAMERA);


        bannerImage = (SimpleDraweeView) findViewById(R.id.loadingImageView);
        skipButton = (Button) findViewById(R.id.btn_skip);
        bannerJson = Prefs.getString("StartPageBean");
        // Timing example: with a saved banner, the banner appears at 2000 ms and the automatic
        // advance fires at 5000 ms. With no saved banner, navigateNext runs at 2000 ms.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!Utils.isEmpty((Object) bannerJson)) {
                    final HomeBannerBean banner = JSONObject.parseObject(bannerJson).toJavaObject(HomeBannerBean.class);

                    ImageLoader.loadUriImage(Uri.parse("file://" + banner.img), bannerImage);
                    bannerImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            isSkipped = true;
                            Intent intent = new Intent(StartPageActivity.this, WebViewActivity.class);
                            intent.putExtra("wb_url", banner.url);
                            startActivityForResult(intent, requestCode);
                        }
                    });
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // This check prevents a second navigateNext after the user pressed
                            // skip or opened the banner link.
                            if (!isSkipped) {
                                navigateNext();
                            }
                        }
                    }, 3000);
                    skipButton.setVisibility(View.VISIBLE);

                } else {
                    navigateNext();
                }
            }
        }, 2000);

        // The listener is set whether or not there is a banner, but this code makes the button
        // visible only in the banner branch.
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isSkipped = true;
                navigateNext();
            }
        });

    }

    public void navigateNext() {
        if (Prefs.getBoolean("guide_type")) {
            startActivity(new Intent(this, MainActivity.class));
        } else {
            startActivity(new Intent(StartPageActivity.this, GuideActivity.class));
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == this.requestCode) {
            navigateNext();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Clears both pending delayed runnables, so neither can start another screen after this
        // activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


}
