/*
 * Shows a one-time intro screen for opening doors by phone, then hands off to ContainerActivity
 * with fragment flag 1027. initData reads the stored isFirstUse flag. When it reads false,
 * initData sets up the header, stores true at once and waits for the bottom text to be tapped.
 * Otherwise it forwards immediately and finishes.
 */
package com.rendanix.aoyuandata.ui.personal.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.rendanix.aoyuandata.R;
import com.rendanix.aoyuandata.base.BaseActivity;
import com.rendanix.aoyuandata.common.util.Prefs;
import com.rendanix.aoyuandata.ui.ContainerActivity;

public class MobileOpenDoorActivity extends BaseActivity {

    private boolean firstUse;

    @Override
    public void initView() {
        setContentView(R.layout.activity_open_door);
    }

    @Override
    public void initData() {

        firstUse = Prefs.getBoolean("isFirstUse");
        if (!firstUse) {
            createHeader().setTitle("手机开门",
                    R.mipmap.ic_titlebar_back);
            // The flag is written before any tap, so leaving this screen without tapping still
            // skips it on the next launch.
            firstUse = true;
            Prefs.putBoolean("isFirstUse", firstUse);
            TextView broadcastAuth = (TextView) findViewById(R.id.tv_bottom);
            broadcastAuth.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(MobileOpenDoorActivity.this, ContainerActivity.class);
                    intent.putExtra("fragment_flag", 1027);
                    startActivity(intent);
                    // Finishing drops this screen, so Back from the container does not come back
                    // to it.
                    finish();
                }
            });


        } else {
            // Not the first use: go straight to the door page
            Intent intent = new Intent(this, ContainerActivity.class);
            intent.putExtra("fragment_flag", 1027);
            startActivity(intent);
            finish();
        }

    }

    @Override
    public void initBundle() {

    }

    @Override
    public void onPermissionResult(int requestCode, String permission, boolean result) {

    }


}
