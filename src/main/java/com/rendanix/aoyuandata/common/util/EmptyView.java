/*
 * Inflates the shared empty-state layout once and lets callers change its message text before
 * adding the returned view to a list or page.
 */
package com.rendanix.aoyuandata.common.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rendanix.aoyuandata.R;

public class EmptyView {
    private View view;
    private ImageView icon;
    private TextView text;

    public EmptyView(Context context) {
        // With a null parent, the root's layout_ attributes are not applied until the caller adds
        // the view to a container.
        view = LayoutInflater.from(context).inflate(R.layout.layout_emptylayout, null);
        icon =(ImageView)view.findViewById(R.id.im_imptey);
        text = (TextView)view.findViewById(R.id.tv_empty);
    }

    public void setMessage(String msg){
        text.setText(msg);
    }

    public View getView() {
        return view;
    }
}
