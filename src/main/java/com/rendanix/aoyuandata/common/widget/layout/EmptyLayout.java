/*
 * Full-size, centred placeholder that can only be built in code, since the Context constructor is
 * the only one it has.
 */
package com.rendanix.aoyuandata.common.widget.layout;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rendanix.aoyuandata.R;

/**
 * Fills its place with the empty-page icon and the "no content" text.
 */
public class EmptyLayout extends LinearLayout {

    public EmptyLayout(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Inflating with attachToRoot true puts the layout's views inside this view, so the
        // findViewById call below finds the text.
        LayoutInflater.from(context).inflate(R.layout.layout_emptylayout, this, true);
        ((TextView) findViewById(R.id.tv_empty)).setText(R.string.empty_text);
    }
}
