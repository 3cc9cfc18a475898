/*
 * Supplies banner images to an android Gallery, sizing each item to 90% of the screen width. With
 * three or more banners it reports Integer.MAX_VALUE items and wraps each position back with
 * modulo so the gallery can scroll around endlessly. Fewer banners are shown once each. setBanners
 * only swaps the list reference and does not call notifyDataSetChanged, so the caller must refresh
 * the Gallery itself.
 */
package com.rendanix.aoyuandata.ui.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import com.rendanix.aoyuandata.R;
import com.rendanix.aoyuandata.bean.property.HomeBannerBean;
import com.rendanix.aoyuandata.common.AppSession;
import com.rendanix.aoyuandata.common.images.ImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class HomeBannerAdapter extends BaseAdapter {

    private List<HomeBannerBean> banners;
    private Context context;

    public HomeBannerAdapter(Context c) {
        context = c;
    }

    public void setBanners(List<HomeBannerBean> banners) {
        this.banners = banners;
    }

    @Override
    public int getCount() {
        if (banners != null) {
            int size = banners.size();
            // For example, 5 banners report Integer.MAX_VALUE items, and position 12 later maps to
            // banner 12 % 5 = 2.
            if (size >= 3) {
                return Integer.MAX_VALUE;
            } else {
                return size;
            }
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the raw position, not the banner at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_home_amj_activity, null);
            viewHolder = new ViewHolder();
            viewHolder.itemView = convertView;

            viewHolder.banner = (SimpleDraweeView) convertView.findViewById(R.id.item_banner);

            // 设置Gallery的宽和高
            Gallery.LayoutParams layoutParams = new Gallery.LayoutParams(
                    (int) (AppSession.getInstance(context).getScreenWidth() * 0.9f),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            viewHolder.itemView.setLayoutParams(layoutParams);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (banners != null) {
            // With fewer than three banners the position is already below size, so the modulo
            // leaves it unchanged.
            position = position % banners.size();
            final HomeBannerBean banner = banners.get(position);
            if (banner.img != null) {
                ImageLoader.loadThumbnail(viewHolder.banner, banner.img);
            }
        }
        return convertView;
    }

    /**
     * Cached in the view's tag so a recycled convertView reuses its banner view without another
     * findViewById.
     */
    class ViewHolder {
        View itemView;
        SimpleDraweeView banner;
    }
}
