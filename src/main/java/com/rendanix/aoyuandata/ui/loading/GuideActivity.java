/*
 * Shows a swipeable run of full-screen guide images and leaves for MainActivity from the last one.
 * initData builds one ImageView per entry in guideImages, wraps the views in ViewListPagerAdapter
 * and listens for page scroll states. The user can leave by tapping the last image or by a drag on
 * the last page that ends idle. Both paths store guide_type as true before they start MainActivity
 * and finish this activity.
 */
package com.rendanix.aoyuandata.ui.loading;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rendanix.aoyuandata.R;
import com.rendanix.aoyuandata.adapter2.ViewListPagerAdapter;
import com.rendanix.aoyuandata.base.BaseActivity;
import com.rendanix.aoyuandata.common.util.Prefs;
import com.rendanix.aoyuandata.common.util.StatusBarUtils;
import com.rendanix.aoyuandata.ui.MainActivity;

import java.util.ArrayList;

public class GuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private PagerAdapter adapter;
    private ViewPager pager;
    private ArrayList<View> pages;

    /**
     * SETTLING sets this to true and DRAGGING sets it to false. It is read at IDLE to tell a plain
     * drag apart from one that animated to a page.
     */
    boolean isScrolling = false;

    /**
     * This array sets the page order and count. The view for its last entry is the one that gets
     * the exit click listener.
     */
    private int[] guideImages = {R.mipmap.guide1, R.mipmap.guide2, R.mipmap.guide3};

    @Override
    public void initBundle() {

    }

    @Override
    public void onPermissionResult(int requestCode, String permission, boolean result) {

    }

    @Override
    public void initView() {
        StatusBarUtils.setTranslucent(GuideActivity.this);
        setContentView(R.layout.activity_guide);
    }


    private void initPages() {

        pages = new ArrayList<>();
        LinearLayout.LayoutParams params;
        ImageView view;
        for (int i = 0; i < guideImages.length; i++) {
            view = new ImageView(this);
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setImageResource(guideImages[i]);
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            view.setLayoutParams(params);
            // Only the final image is clickable; with three images, the listener is attached when
            // i == 2.
            if (guideImages.length - 1 == i) {

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // StartPageActivity.navigateNext reads guide_type and goes straight to
                        // MainActivity once it is true.
                        Prefs.putBoolean("guide_type", true);
                        startActivity(new Intent(GuideActivity.this, MainActivity.class));
                        finish();
                    }
                });
            }
            pages.add(view);
        }

    }


    @Override
    public void initData() {


        pager = (ViewPager) findViewById(R.id.viewpage);

        initPages();

        adapter = new ViewListPagerAdapter(pages);

        pager.setAdapter(adapter);

        pager.setOnPageChangeListener(this);


    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }


    @Override
    public void onPageSelected(int position) {

    }

    /**
     * A fling to the last page passes through SETTLING, so the IDLE that follows sees isScrolling
     * as true and does not navigate. Only a drag on the last page that ends without a settle
     * triggers the exit.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        switch (state) {
            case ViewPager.SCROLL_STATE_DRAGGING:
                isScrolling = false;
                break;
            case ViewPager.SCROLL_STATE_SETTLING:
                isScrolling = true;
                break;
            case ViewPager.SCROLL_STATE_IDLE:
                // 当滑动到最后一个页面,且为SCROLL_STATE_IDLE(空闲状态)时,跳转

                if (pager.getCurrentItem() == pager.getAdapter().getCount() - 1 && !isScrolling) {

                    Prefs.putBoolean("guide_type", true);
                    startActivity(new Intent(this, MainActivity.class));
                    finish();

                }
                break;
        }
    }

}
