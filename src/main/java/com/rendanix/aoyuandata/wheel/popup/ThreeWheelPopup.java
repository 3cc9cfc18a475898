/*
 * Shows a popup with three wheels of strings and reports the chosen items as one space-joined
 * string. The constructor binds each array to its wheel at index 0 and counts scrolling across all
 * three wheels. After 300 ms and 800 ms it animates the second and third wheels to defaults
 * derived from the current hour. Submit (animated) or a center click runs submit, which refuses
 * while any wheel moves and rejects a second-wheel hour not after now when the first wheel is at
 * index 0, or a third index not above the second. Otherwise it builds the text, dismisses and
 * calls the callback; cancel or a root click only dismisses.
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

import java.util.Date;

@SuppressLint("InflateParams")
public final class ThreeWheelPopup extends PopupWindow implements View.OnClickListener {
    private Activity activity;
    private String[] firstItems, secondItems, thirdItems;
    private WheelView wheelOne, wheelTwo, wheelThree;
    private SelectionCallback listener;
    /**
     * Returned unchanged as the first argument of onSelected.
     */
    private int code;
    /**
     * Rebuilt by buildSelectedText on each accepted submit.
     */
    private String selectedText;
    private boolean isScrolling;
    /**
     * Number of wheels between scroll start and finish; isScrolling is derived from it.
     */
    private int scrollingWheels;

    public ThreeWheelPopup(Activity context, int code, final String[] firstItems, final String[] secondItems, final String[] thirdItems, SelectionCallback callback) {
        super(context);
        this.activity = context;
        this.code = code;
        this.firstItems = firstItems;
        this.secondItems = secondItems;
        this.thirdItems = thirdItems;
        this.listener = callback;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View popupView = inflater.inflate(R.layout.popwindow_wheel_three_selector, null);
        popupView.setOnClickListener(this);
        wheelOne = (WheelView) popupView.findViewById(R.id.wheel_one);
        wheelTwo = (WheelView) popupView.findViewById(R.id.wheel_two);
        wheelThree = (WheelView)popupView.findViewById(R.id.wheel_three);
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
        // All three wheels share this listener, so the flag stays set until every wheel that
        // started scrolling has stopped.
        final WheelView.OnWheelScrollListener wheelScrollListener = new WheelView.OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
                scrollingWheels++;
                isScrolling = true;
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // Clamped at 0 so an unmatched finish cannot drive the count negative; e.g. two
                // wheels start and one finishes, leaving count 1, so isScrolling stays true.
                scrollingWheels = Math.max(0, scrollingWheels - 1);
                isScrolling = scrollingWheels > 0;
            }
        };

        wheelOne.setOnWheelChangedListener(wheelChangedListener);
        wheelOne.setOnWheelScrollListener(wheelScrollListener);
        wheelTwo.setOnWheelChangedListener(wheelChangedListener);
        wheelTwo.setOnWheelScrollListener(wheelScrollListener);
        // Wheel three gets only the scroll listener, which is enough for its motion to block
        // submit.
        wheelThree.setOnWheelScrollListener(wheelScrollListener);
        setupWheelOne();
        setupWheelTwo();
        setupWheelThree();

        ViewFlipper flipper = new ViewFlipper(context);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        flipper.setLayoutParams(lp);
        flipper.addView(popupView);
        flipper.setFlipInterval(100 * 60 * 1000);
        setContentView(flipper);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0));
        update();

        Date date = new Date();
        int hours = date.getHours();
        // the second wheel starts at 8 o'clock; preselect the next hour
        int item = hours - 8 + 1;
        // At 14:xx, item is 14 - 8 + 1 = 7; at 5:xx it is -2 and is clamped to 0.
        final int initialIndex = item < 0 ? 0 : item;
        // Both moves run later on the view's message queue, 300 ms and 800 ms after construction,
        // with animation.
        popupView.postDelayed(new Runnable() {
            @Override
            public void run() {
                wheelTwo.setCurrentItem(initialIndex, true);
            }
        }, 300);
        popupView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The third wheel aims one past the second, e.g. 7 gives 8, a one-step span that
                // passes submit's order check; if that index is past the end it falls back to the
                // same index, which submit rejects until a wheel is moved.
                if (initialIndex + 1 < thirdItems.length) {
                    wheelThree.setCurrentItem(initialIndex + 1, true);
                } else {
                    wheelThree.setCurrentItem(initialIndex, true);
                }
            }
        }, 800);
    }

    /**
     * build display text
     * <p>
     * by currently selected item
     * </p>
     */
    private void buildSelectedText() {
        int indexOne = wheelOne.getCurrentItem();
        int indexTwo = wheelTwo.getCurrentItem();
        int indexThree = wheelThree.getCurrentItem();
        // Each part is used only when its array is non-null and the index is in range; e.g.
        // {"Today"}, {"8:00","9:00"}, {"9:00","10:00"} at indices 0, 0, 1 give "Today 8:00 10:00".
        if (firstItems != null && firstItems.length > indexOne) {
            selectedText = firstItems[indexOne];
        }
        if (secondItems != null && secondItems.length > indexTwo) {
            selectedText += " " + secondItems[indexTwo];
        }
        if (thirdItems != null && thirdItems.length > indexThree) {
            selectedText += " " + thirdItems[indexThree];
        }
    }

    /**
     * setup wheel one
     * <p>
     * first displayData, second bindViewAdapter
     * </p>
     */
    private void setupWheelOne() {
        ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(activity, firstItems);
        wheelOne.setViewAdapter(adapter);
        wheelOne.setCurrentItem(0);
    }

    /**
     * setup wheel two
     * <p>
     * first displayData, second bindViewAdapter
     * </p>
     */
    private void setupWheelTwo() {
        ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(activity, secondItems);
        wheelTwo.setViewAdapter(adapter);
        wheelTwo.setCurrentItem(0);
    }

    private void setupWheelThree() {
        ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(activity, thirdItems);
        wheelThree.setViewAdapter(adapter);
        wheelThree.setCurrentItem(0);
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
            // The center view submits immediately, without the animated click.
            case R.id.wheel_clickCenter:
                submit();
                break;
            // Only the root view reaches here, so a click outside the buttons dismisses.
            default:
                dismiss();
        }
    }

    private void submit() {
        // The scroll check comes first so no index is read while a wheel is still moving.
        if (isScrolling) {
            ToastUtils.showShort("正在滚动,请稍后");
            return;
        }
        int indexOne = wheelOne.getCurrentItem();
        int indexTwo = wheelTwo.getCurrentItem();
        int indexThree = wheelThree.getCurrentItem();
        Date date = new Date();
        int hours = date.getHours();
        // Only when the first wheel is at index 0 is the second wheel's hour, index plus 8,
        // compared with the current hour: at 10:xx, index 2 (hour 10) is rejected since 10 <= 10,
        // and index 3 (hour 11) passes.
        if (indexOne == 0 && (indexTwo + 8) <= hours) {
            ToastUtils.showShort("维修时间必须晚于当前日期时间");
            return;
        } else if (indexTwo >= indexThree) {
            ToastUtils.showShort("维修时间段至少大于一个小时");
            return;
        }
        // Text is built before dismiss, and the callback runs after the popup closes.
        buildSelectedText();
        dismiss();
        listener.onSelected(code, selectedText);
    }
}
