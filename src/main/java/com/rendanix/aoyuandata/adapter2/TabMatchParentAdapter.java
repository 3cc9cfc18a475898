/*
 * Pages a list of fragments and builds a plain text label for each tab from a parallel title
 * array. The title at each index belongs to the fragment at the same index, so the array needs at
 * least as many entries as there are pages. Each label fills its parent's width and wraps its
 * height.
 */
package com.rendanix.aoyuandata.adapter2;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.rendanix.aoyuandata.R;

import java.util.ArrayList;

public class TabMatchParentAdapter extends android.support.v4.app.FragmentPagerAdapter {
    private Context context;
    private ArrayList<Fragment> fragments;
    private String[] titles;

    public TabMatchParentAdapter(Context context, FragmentManager fragmentManager, ArrayList<Fragment> fragmentList, String[] titleList) {
        super(fragmentManager);
        this.context = context;
        this.fragments = fragmentList;
        this.titles = titleList;
    }

    @Override
    public Fragment getItem(int position) {
        // A null list yields null; otherwise the position goes straight to the list, which throws
        // for an index outside it.
        return fragments == null ? null : fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

    /**
     * Builds a centred grey label showing titles[index]; an index outside the array throws
     * ArrayIndexOutOfBoundsException. The width is set to MATCH_PARENT both in the constructor and
     * again below.
     */
    public TextView createTabView(int index) {
        TextView view = new TextView(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        float favorite = context.getResources().getDimension(R.dimen.favorite_tab_width);
        layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        view.setLayoutParams(layoutParams);
        view.setTextColor(Color.parseColor("#8c8c8c"));
        view.setText(titles[index]);
        view.setGravity(Gravity.CENTER);
        return view;
    }
}
