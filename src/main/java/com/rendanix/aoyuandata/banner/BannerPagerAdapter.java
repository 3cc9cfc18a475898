/*
 * Supplies the pages of a looping RollPagerView banner, one SimpleDraweeView per image URL. The
 * LoopPagerAdapter base handles the looping through getRealCount. The banner height is measured
 * once in the constructor and, if that gives no positive value, is read from the banner_height
 * dimension when the first page is built. Each image is requested at screen width by that height.
 * addImage and clearImages pause the pager before changing the list and refreshing.
 */
package com.rendanix.aoyuandata.banner;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rendanix.aoyuandata.R;
import com.rendanix.aoyuandata.common.AppSession;
import com.rendanix.aoyuandata.common.images.ImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jude.rollviewpager.RollPagerView;

import java.util.ArrayList;

/**
 * BannerPagerAdapter -- 横幅滚动视图适配器
 */
public class BannerPagerAdapter extends com.jude.rollviewpager.adapter.LoopPagerAdapter {

    private ArrayList<String> imageUrls;
    private RollPagerView pager;
    private int bannerHeight;
    private ViewGroup.LayoutParams layoutParams;

    public BannerPagerAdapter(RollPagerView pager) {
        super(pager);
        this.imageUrls = new ArrayList<>();
        this.pager = pager;
        // One params instance is shared by every page view.
        this.layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // A spec of 0 means UNSPECIFIED with size 0, so the height measured here comes before any
        // layout.
        this.pager.measure(0, 0);
        this.bannerHeight = this.pager.getMeasuredHeight();
    }

    @Override
    public View getView(ViewGroup container, int position) {
        SimpleDraweeView imageView = (SimpleDraweeView) LayoutInflater.from(container.getContext())
                .inflate(R.layout.view_drawee_banner, null);
        imageView.setLayoutParams(layoutParams);

        Uri uri = Uri.parse(imageUrls.get(position));
        int bannerWidth = AppSession.getInstance(container.getContext()).getScreenWidth();
        // The fallback height is stored, so the dimension is read only once.
        if (bannerHeight <= 0) {
            bannerHeight = container.getResources().getDimensionPixelSize(R.dimen.banner_height);
        }
        ImageLoader.loadImage(imageView, uri, bannerWidth, bannerHeight);
        return imageView;
    }

    @Override
    public int getRealCount() {
        return imageUrls != null ? imageUrls.size() : 0;
    }

    public void addImage(String url) {
        if (imageUrls != null) {
            pager.pause();
            imageUrls.add(url);
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the live list, so outside changes need a notifyDataSetChanged call.
     */
    public ArrayList<String> getImageUrls() {
        return imageUrls;
    }

    public void clearImages() {
        pager.pause();
        imageUrls.clear();
        notifyDataSetChanged();
    }
}
