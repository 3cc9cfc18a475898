/*
 * Shows a popup with one wheel of strings and hands the chosen string to a SelectionCallback. The
 * constructor inflates the layout and wires the click handlers. It also tracks whether the wheel
 * is scrolling, binds the items through an ArrayWheelAdapter and installs the view inside a
 * ViewFlipper as the window content. The submit button (after its click animation) and the center
 * view both call submit, which refuses while the wheel moves and otherwise reads the current item,
 * dismisses and calls the callback. Cancel, or a click on the root view outside the buttons, only
 * dismisses.
 */
package com.rendanix.aoyuandata.wheel.popup;

import android.annotation.SuppressLint;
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
import com.rendanix.aoyuandata.common.util.AnimationUtils2;
import com.rendanix.aoyuandata.common.util.toast.ToastUtils;
import com.rendanix.aoyuandata.wheel.ArrayWheelAdapter;
import com.rendanix.aoyuandata.wheel.WheelView;

/**
 * 单滚轮
 */
@SuppressLint("InflateParams")
public final class SingleWheelPopup extends PopupWindow implements View.OnClickListener {
    
    private Activity activity;
    private String[] items;
    private WheelView wheel;
    private SelectionCallback listener;
    /**
     * Passed back unchanged as the first argument of onSelected; the popup never reads it
     * otherwise.
     */
    private int code;
    /**
     * Set by buildSelectedText; stays null when the current index is past the end of items.
     */
    private String selectedText;
    /**
     * True between onScrollingStarted and onScrollingFinished; submit refuses while it is set.
     */
    private boolean isScrolling;
    
    
    public SingleWheelPopup(Activity context, int code, final String[] items, SelectionCallback callback) {
        super(context);
        this.activity = context;
        this.code = code;
        this.items = items;
        this.listener = callback;
        
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View popupView = inflater.inflate(R.layout.popwindow_wheel_selctor, null);
        // Root clicks that miss the buttons reach the default branch of onClick and dismiss the
        // popup.
        popupView.setOnClickListener(this);
        wheel = (WheelView) popupView.findViewById(R.id.wheel_one);
        popupView.findViewById(R.id.wheel_submit).setOnClickListener(this);
        popupView.findViewById(R.id.wheel_clickCenter).setOnClickListener(this);
        popupView.findViewById(R.id.wheel_cancel).setOnClickListener(this);
        
        final WheelView.OnWheelChangedListener wheelChangedListener = new WheelView.OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (!isScrolling) {
                }
            }
        };
        final WheelView.OnWheelScrollListener wheelScrollListener = new WheelView.OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
                isScrolling = true;
            }
            
            @Override
            public void onScrollingFinished(WheelView wheel) {
                isScrolling = false;
            }
        };
        
        wheel.setOnWheelChangedListener(wheelChangedListener);
        wheel.setOnWheelScrollListener(wheelScrollListener);
        
        ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this.activity, this.items);
        wheel.setViewAdapter(adapter);
        
        ViewFlipper flipper = new ViewFlipper(context);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        flipper.setLayoutParams(lp);
        flipper.addView(popupView);
        // 100 * 60 * 1000 ms is 100 minutes; the flipper holds one child and is never started
        // here, so it only wraps the content.
        flipper.setFlipInterval(100 * 60 * 1000);
        setContentView(flipper);
        
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // Color 0 is fully transparent, so only the inflated layout is visible.
        setBackgroundDrawable(new ColorDrawable(0));
        update();
    }
    
    private void buildSelectedText() {
        int index = wheel.getCurrentItem();
        // The bounds check keeps an out-of-range index from throwing; selectedText then keeps its
        // earlier value.
        if (items.length > index) {
            selectedText = items[index];
        }
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wheel_cancel:
                AnimationUtils2.animateClick(v, new AnimationUtils2.OnViewClickListener() {
                    @Override
                    public void onViewClick(View view) {
                        dismiss();
                    }
                });
                break;
            case R.id.wheel_submit:
                AnimationUtils2.animateClick(v, new AnimationUtils2.OnViewClickListener() {
                    @Override
                    public void onViewClick(View view) {
                        submit();
                    }
                });
                break;
            case R.id.wheel_clickCenter:
                // The center view submits at once, without the animated click.
                submit();
                break;
            default:
                dismiss();
        }
    }
    
    private void submit() {
        if (isScrolling) {
            ToastUtils.showShort("正在滚动,请稍后");
            return;
        }
        // Text is read before dismiss, and the callback runs after the popup is dismissed.
        buildSelectedText();
        dismiss();
        listener.onSelected(code, selectedText);
    }
}
