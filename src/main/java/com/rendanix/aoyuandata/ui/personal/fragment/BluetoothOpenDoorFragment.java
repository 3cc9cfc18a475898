/*
 * Drives a phone door-opening screen that first asks the user to allow Bluetooth, turns it on
 * through the system request if needed, and then plays pulsing animations while opening. onStart
 * shows the permission dialog each time the fragment starts. Allow leads to checkBluetooth and
 * deny leads to showRetry. checkBluetooth either calls startDoor directly or launches the system
 * enable request with code 1. The answer to that request arrives in onActivityResult and leads to
 * startDoor or showRetry. The retry text reopens the dialog, and onStop clears running animations.
 */
package com.rendanix.aoyuandata.ui.personal.fragment;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.rendanix.aoyuandata.R;
import com.rendanix.aoyuandata.base.BaseFragment;
import com.rendanix.aoyuandata.common.layout.HeaderLayout;
import com.rendanix.aoyuandata.common.util.toast.ToastUtils;
import com.rendanix.aoyuandata.common.widget.dialog.CommonDialog;

/**
 * 蓝牙开门界面
 */
public class BluetoothOpenDoorFragment extends BaseFragment implements View.OnClickListener {

    private ImageView bluetoothSmall;
    private ImageView bluetoothLarge;
    private ImageView bluetoothMedium;
    private ImageView openPic;
    private TextView retryButton;
    private TextView statusText;
    /**
     * Both scale animations are rebuilt on every startAnimations call. The small one runs on the
     * large image and the large one runs on the medium image.
     */
    private Animation scaleAnimSmall;
    private Animation scaleAnimLarge;

    public static BluetoothOpenDoorFragment newInstance() {
        Bundle args = new Bundle();
        BluetoothOpenDoorFragment fragment = new BluetoothOpenDoorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_open_door, null);
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void initListener(View view) {

        initHeader(view);

        // showRetry and startDoor use these fields without null checks, so they must be set before
        // a dialog button is pressed.
        statusText = (TextView) view.findViewById(R.id.tv_bluetooth_state);
        bluetoothLarge = (ImageView) view.findViewById(R.id.image_bluetooth_l);
        bluetoothMedium = (ImageView) view.findViewById(R.id.image_bluetooth_m);
        bluetoothSmall = (ImageView) view.findViewById(R.id.image_bluetooth_s);
        openPic = (ImageView) view.findViewById(R.id.image_open_pic);
        retryButton = (TextView) view.findViewById(R.id.tv_try_again);

        // onClick acts only on tv_try_again, so a tap on the small icon reaches the listener but
        // does nothing there.
        bluetoothSmall.setOnClickListener(this);
        retryButton.setOnClickListener(this);
    }

    private void initHeader(View view) {
        HeaderLayout headerLayout = (HeaderLayout) view.findViewById(R.id.title_bar);
        headerLayout.setTitle("手机开门", R.mipmap.ic_titlebar_back);
        headerLayout.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }

    /**
     * 显示开启蓝牙的对话框
     */
    private void showEnableDialog() {
        // The left button is the deny choice and the right button is the allow choice. The two
        // numbers are passed to CommonDialog as given.
        CommonDialog.getInstance().showDialog(activity,
                "示例应用正在请求打开蓝牙设备", "拒绝", "允许", 220, 100,
                new CommonDialog.ButtonListener() {
                    @Override
                    public void onLeftClick(View view) {
                        // Deny switches to the retry state and then closes the dialog.
                        showRetry();
                        CommonDialog.getInstance().dismissDialog();
                    }

                    @Override
                    public void onRightClick(View view) {
                        // Allow goes straight to the adapter check, which either starts opening or
                        // asks the system to enable Bluetooth.
                        checkBluetooth();
                    }
                });
    }

    private void startDoor() {
        // Shows the large and small icons and hides retry; the medium icon's visibility is left as
        // it is.
        bluetoothLarge.setVisibility(View.VISIBLE);
        bluetoothSmall.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.INVISIBLE);
        statusText.setText("手机开门中......");
        startAnimations();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 5000);
    }

    /**
     * 开启动画
     */
    private void startAnimations() {
        // One alpha instance is shared by both sets. It fades from opaque to transparent over 2000
        // ms and repeats forever.
        Animation alphaAnim = new AlphaAnimation(1.0f, 0.0f);
        alphaAnim.setDuration(2000);
        alphaAnim.setRepeatCount(Animation.INFINITE);
        // Each scale animation grows from 50% (large) or 30% (small) to full size around the
        // view's center over 1000 ms, repeating forever.
        scaleAnimLarge = new ScaleAnimation(0.5f, 1f, 0.5f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimSmall = new ScaleAnimation(0.3f, 1f, 0.3f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimLarge.setDuration(1000);
        scaleAnimLarge.setRepeatCount(Animation.INFINITE);
        scaleAnimSmall.setDuration(1000);
        scaleAnimSmall.setRepeatCount(Animation.INFINITE);
        // With false, each child animation keeps its own interpolator instead of sharing the set's
        // interpolator.
        AnimationSet largeSet = new AnimationSet(false);
        largeSet.addAnimation(alphaAnim);
        largeSet.addAnimation(scaleAnimSmall);
        bluetoothLarge.startAnimation(largeSet);
        AnimationSet mediumSet = new AnimationSet(false);
        mediumSet.addAnimation(alphaAnim);
        mediumSet.addAnimation(scaleAnimLarge);
        bluetoothMedium.startAnimation(mediumSet);
    }

    private void showRetry() {
        // GONE takes the icons out of the layout. Clearing the animations stops the endless
        // repeats that startAnimations began.
        bluetoothLarge.setVisibility(View.GONE);
        bluetoothSmall.setVisibility(View.GONE);
        retryButton.setVisibility(View.VISIBLE);
        statusText.setText("请打开蓝牙设备");
        bluetoothLarge.clearAnimation();
        bluetoothMedium.clearAnimation();
    }

    /**
     * 检查蓝牙设备
     */
    private void checkBluetooth() {
        // getDefaultAdapter returns null on a device without Bluetooth, which leads to the toast
        // branch.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // 检查蓝牙设备
        if (bluetoothAdapter == null) {
            ToastUtils.showShort("本机没有找到蓝牙硬件或驱动！");
        } else {
            if (!bluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // Request code 1 is the value onActivityResult checks for.
                startActivityForResult(enableBtIntent, 1);
            } else {
                // 开启开门
                startDoor();
            }
        }
    }

    @Override
    public void onPermissionResult(int requestCode, String permission, boolean isGranted) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_try_again:
                showEnableDialog();
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so coming back to this screen asks for Bluetooth again.
        showEnableDialog();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The null checks cover the case where the views were never looked up.
        if (bluetoothLarge != null) {
            bluetoothLarge.clearAnimation();
        }
        if (bluetoothMedium != null) {
            bluetoothMedium.clearAnimation();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results other than OK and CANCELED for this request, and any other request code, are
        // ignored.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                ToastUtils.showShort("蓝牙已经开启");
                startDoor();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                ToastUtils.showShort("不允许蓝牙开启");
                showRetry();
            }
        }
    }
}
