/*
 * Pages brand entries for a RollViewPager, three per page. Each page inflates item_home_big_select
 * and fills its three image views from the matching slice of the list. A tap opens
 * ContainerActivity with fragment flag 1005 and the tapped entity's id.
 */
package com.rendanix.aoyuandata.ui.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rendanix.aoyuandata.R;
import com.rendanix.aoyuandata.bean.home.BigBrandBean;
import com.rendanix.aoyuandata.common.images.ImageLoader;
import com.rendanix.aoyuandata.common.util.Utils;
import com.rendanix.aoyuandata.ui.ContainerActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jude.rollviewpager.adapter.StaticPagerAdapter;

import java.util.ArrayList;

public class BigBrandAdapter extends StaticPagerAdapter {
    private ArrayList<BigBrandBean.ListEntity> entities;
    private Context context;

    public BigBrandAdapter(Context context, ArrayList<BigBrandBean.ListEntity> entities) {
        this.context = context;
        this.entities = entities;
    }

    @Override
    public View getView(ViewGroup container, int position) {

        View view = LayoutInflater.from(context).inflate(R.layout.item_home_big_select, null);

        for (int i = 0; i < 3; i++) {
            // Relies on sdv0, sdv1 and sdv2 having consecutive id values; otherwise sdv0 + i finds
            // a different view or none.
            SimpleDraweeView sdv = (SimpleDraweeView) view.findViewById(R.id.sdv0 + i);
            // Slot i of page position maps to entity i + position * 3; for example, page 2, slot 1
            // is entity 7.
            int index = i + position * 3;
            if (index < entities.size()) {
                sdv.setVisibility(View.VISIBLE);
                BigBrandBean.ListEntity entity = entities.get(index);
                ImageLoader.loadThumbnail(sdv, Utils.ensureHttps(entity.imgUrl));
                // The entity is stored in the view's tag so the click listener reads back exactly
                // the brand drawn in that slot.
                sdv.setTag(entity);
                sdv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Object tag = v.getTag();
                        if (tag instanceof BigBrandBean.ListEntity) {
                            BigBrandBean.ListEntity entity = (BigBrandBean.ListEntity) tag;
                            Intent intent = new Intent(context, ContainerActivity.class);
                            intent.putExtra("fragment_flag", 1005);
                            intent.putExtra("intent_data", entity.id);
                            context.startActivity(intent);
                        }
                    }
                });
            } else {
                // INVISIBLE keeps the slot's space, so a short last page keeps its layout; with 7
                // entities, page 2 shows entity 6 and hides two slots.
                sdv.setVisibility(View.INVISIBLE);
            }
        }

        return view;
    }

    @Override
    public int getCount() {
        // Rounds size / 3 upward: 6 entities give 2 pages and 7 give 3, while a null or empty list
        // gives 0.
        int total = 0;
        if (entities != null && entities.size() > 0) {
            total = entities.size() / 3;
            if (entities.size() % 3 != 0) {
                total = total + 1;
            }
        }
        return total;
    }
}
