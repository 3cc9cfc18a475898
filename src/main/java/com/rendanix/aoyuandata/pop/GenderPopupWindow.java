/*
 * A full-screen, focusable popup for choosing a gender over a translucent black backdrop. Choosing
 * man or woman reports type 1000 to the callback, with result 1 or 2 and the label. Every handled
 * click, including cancel and the layout's root, then dismisses the popup.
 */
package com.rendanix.aoyuandata.pop;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.rendanix.aoyuandata.R;

/**
 * 性别选择PopupWindow
 *
 */

public class GenderPopupWindow extends PopupWindow implements View.OnClickListener {
    private ResultCallback resultCallback;

    public GenderPopupWindow(Activity context, ResultCallback callback) {
        super(context);

        resultCallback = callback;

        LayoutInflater in = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        View content = in.inflate(R.layout.popwindow_gender, null);

        // 装载view
        ViewFlipper flipper = new ViewFlipper(context);
        flipper.setLayoutParams(new RelativeLayout.LayoutParams
                (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        // Clicks on the root layout also reach onClick and fall through the switch, so they only
        // dismiss.
        content.setOnClickListener(this);
        content.findViewById(R.id.gender_man).setOnClickListener(this);
        content.findViewById(R.id.gender_woman).setOnClickListener(this);
        content.findViewById(R.id.gender_cancel).setOnClickListener(this);

        // 设置flipper
        flipper.addView(content);
        // The flipper holds one child; the interval is 100 × 60 × 1000 = 6,000,000 ms, which is
        // 100 minutes.
        flipper.setFlipInterval(100 * 60 * 1000);

        setContentView(flipper);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);

        // Black with alpha 0x7c (about 49% opacity) dims the screen behind the content.
        ColorDrawable dw = new ColorDrawable(0x7c000000);
        setBackgroundDrawable(dw);
        update();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.gender_man:
                // The callback must be non-null here; the cancel button reaches only dismiss.
                resultCallback.onResult(1000, 1, "男");
                break;
            case R.id.gender_woman:
                resultCallback.onResult(1000, 2, "女");
                break;
        }
        dismiss();
    }
}
