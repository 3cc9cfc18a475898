/*
 * Builds a horizontal title bar in code with three slots: a left icon, a weighted title, and a
 * right container that holds both a text and an icon. The setTitle overloads chain together. The
 * three-argument ones call the two-argument one, which resets the right side to invisible, and
 * then each one shows only the text or only the icon. Listeners attach to the left icon and to the
 * whole right container, so a tap anywhere on the right side fires the right listener.
 */
package com.rendanix.aoyuandata.common.layout;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rendanix.aoyuandata.R;

/**
 * Title bar: a back icon on the left, the title in the middle and a text or icon on the right.
 * The right side is hidden unless a right text or icon is given.
 */
public class HeaderLayout extends LinearLayout {
    private ImageView leftIcon;
    private TextView titleView;
    private LinearLayout rightLayout;
    private TextView rightText;
    private ImageView rightIcon;

    public HeaderLayout(Context context) {
        this(context, null);
    }

    public HeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Both side slots share this width, so the weight-1 title is centred in the bar rather
        // than just between two uneven sides.
        int side = dp(72);
        setMinimumHeight(dp(48));
        leftIcon = new ImageView(context);
        leftIcon.setPadding(dp(12), dp(12), dp(12), dp(12));
        // INVISIBLE rather than GONE keeps the slot's space, so hiding the back icon does not
        // shift the title.
        leftIcon.setVisibility(INVISIBLE);
        addView(leftIcon, new LayoutParams(side, dp(48)));
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        // Zero width with weight 1 makes the title take all the space left between the two side
        // slots, and long titles end in an ellipsis.
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        rightLayout = new LinearLayout(context);
        rightLayout.setId(R.id.header_layout_rightview_container);
        rightLayout.setGravity(Gravity.CENTER);
        rightText = new TextView(context);
        rightText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        rightLayout.addView(rightText);
        rightIcon = new ImageView(context);
        rightIcon.setId(R.id.ib_titlebar_right);
        rightIcon.setVisibility(GONE);
        rightLayout.addView(rightIcon);
        // The right container starts hidden but still takes its space, for the same centring
        // reason as the left icon.
        rightLayout.setVisibility(INVISIBLE);
        addView(rightLayout, new LayoutParams(side, dp(48)));
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /** Title and left icon (0 hides it); the right side is hidden. */
    public void setTitle(String title, int leftIconRes) {
        setTitle(title);
        // For 0 the old image is left in place; the visibility line below hides it anyway.
        if (leftIconRes != 0) {
            leftIcon.setImageResource(leftIconRes);
        }
        leftIcon.setVisibility(leftIconRes != 0 ? VISIBLE : INVISIBLE);
        rightLayout.setVisibility(INVISIBLE);
    }

    /** As setTitle(String, int), with a right text that shows the right side unless it is empty. */
    public void setTitle(String title, int leftIconRes, String right) {
        setTitle(title, leftIconRes);
        rightIcon.setVisibility(GONE);
        rightText.setVisibility(VISIBLE);
        rightText.setText(right);
        // For example, right = "" or null keeps the container invisible even though the text view
        // itself is set VISIBLE. setRightText only changes the text, so calling it alone does not
        // show the right side.
        rightLayout.setVisibility(TextUtils.isEmpty(right) ? INVISIBLE : VISIBLE);
    }

    /** As setTitle(String, int), with a right icon. */
    public void setTitle(String title, int leftIconRes, int rightIconRes) {
        setTitle(title, leftIconRes);
        // The text is set GONE rather than INVISIBLE, so it takes no room beside the icon inside
        // the container.
        rightText.setVisibility(GONE);
        rightIcon.setImageResource(rightIconRes);
        rightIcon.setVisibility(VISIBLE);
        rightLayout.setVisibility(VISIBLE);
    }

    public void setRightText(String text) {
        rightText.setText(text);
    }

    public void setLeftListener(View.OnClickListener listener) {
        leftIcon.setOnClickListener(listener);
    }

    public void setRightListener(View.OnClickListener listener) {
        rightLayout.setOnClickListener(listener);
    }

    public View getRightLayout() {
        return rightLayout;
    }

    public TextView getRightTextView() {
        return rightText;
    }

    /**
     * This searches the bar's whole view tree, so ids assigned in the constructor, such as
     * R.id.ib_titlebar_right, can be found.
     */
    public View getChildView(int id) {
        return findViewById(id);
    }

    public void setTitleBarBackgroundResource(int resId) {
        setBackgroundResource(resId);
    }
}
