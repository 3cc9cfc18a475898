/*
 * Shows a house management header: the back button finishes the activity, and the right button,
 * labelled 房屋验证, opens HouseConfirmActivity with intent_data 2000. It also handles the back key:
 * interceptBack slides the panel down and hides it when the panel is visible, and otherwise defers
 * to the base class.
 */
package com.rendanix.aoyuandata.ui.personal.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.rendanix.aoyuandata.R;
import com.rendanix.aoyuandata.base.BaseFragment;
import com.rendanix.aoyuandata.common.layout.HeaderLayout;
import com.rendanix.aoyuandata.ui.personal.activity.HouseConfirmActivity;

/**
 * 房源验证的逻辑判断
 */

public class HouseVerifyChoiceFragment extends BaseFragment {

    /**
     * Read only after a null check; hidePanel animates it out and then hides it.
     */
    private RelativeLayout panel;
    private HeaderLayout headerLayout;

    public static HouseVerifyChoiceFragment newInstance() {
        Bundle args = new Bundle();
        HouseVerifyChoiceFragment fragment = new HouseVerifyChoiceFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_houseverify_choice, null);
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void initListener(View v) {
        initHeader();
    }

    private void initHeader() {
        headerLayout = viewHolder.find(R.id.title_bar);
        headerLayout.setTitle("房屋管理", R.mipmap.ic_back, "房屋验证");
        headerLayout.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        headerLayout.setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, HouseConfirmActivity.class);
                // The value 2000 is passed to HouseConfirmActivity as is.
                intent.putExtra("intent_data", 2000);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onPermissionResult(int requestCode, String permission, boolean isGranted) {

    }

    private void hidePanel() {
        if (panel != null && panel.getVisibility() == View.VISIBLE) {
            // Moves the panel from where it is down by the cached panel height over 200 ms.
            TranslateAnimation ta = new TranslateAnimation(0, 0,
                    0, userCache.getPanelHeight());
            long interval = 200;
            ta.setDuration(interval);
            ta.getFillBefore();
            panel.startAnimation(ta);
            // Posted with the same 200 ms delay, so the panel becomes GONE just as the slide
            // finishes.
            panel.postDelayed(new Runnable() {

                @Override
                public void run() {
                    panel.setVisibility(View.GONE);
                }
            }, interval);
        }
    }


    @Override
    public boolean interceptBack() {
        // Returns true when back was used to hide the panel, so the caller should not handle it
        // again.
        boolean intercept = false;
        if (panel != null && panel.getVisibility() == View.VISIBLE) {
            hidePanel();
            intercept = true;
        } else {
            intercept = super.interceptBack();
        }
        return intercept;
    }
}
