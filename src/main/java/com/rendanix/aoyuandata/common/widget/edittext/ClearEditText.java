/*
 * Shows the platform clear icon as the right compound drawable only while the field has focus and
 * holds text, rechecking this on every focus change and text change. A touch released within the
 * icon's width at the right edge empties the text instead of going to normal EditText handling.
 * The view acts as its own focus listener and forwards focus gained and lost to an optional
 * FocusChangeListener.
 */
package com.rendanix.aoyuandata.common.widget.edittext;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * EditText with a clear icon at its right end, shown while it has focus and text; a tap on the
 * icon empties it.
 */
public class ClearEditText extends EditText implements View.OnFocusChangeListener, TextWatcher {

    public interface FocusChangeListener {
        void onFocusGained();

        void onFocusLost();
    }

    private Drawable clearIcon;
    private FocusChangeListener focusListener;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The icon is sized to 1.2 times the text size. Its bounds must be set here, because
        // setCompoundDrawables uses the bounds as given.
        clearIcon = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        int size = (int) (getTextSize() * 1.2f);
        clearIcon.setBounds(0, 0, size, size);
        // super is called because the view is its own OnFocusChangeListener, which keeps the icon
        // in step with focus.
        super.setOnFocusChangeListener(this);
        addTextChangedListener(this);
        updateClearIcon();
    }

    public void setOnFoucsChangeListener(FocusChangeListener listener) {
        focusListener = listener;
    }

    private void updateClearIcon() {
        Drawable[] d = getCompoundDrawables();
        // The left, top and bottom drawables are passed back unchanged, so only the right slot
        // changes.
        setCompoundDrawables(d[0], d[1], hasFocus() && length() > 0 ? clearIcon : null, d[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The hit test is x at or beyond the width minus the right padding minus the icon width,
        // and it applies only while the icon is shown.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getPaddingRight() - clearIcon.getBounds().width()) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        updateClearIcon();
        if (focusListener != null) {
            if (hasFocus) focusListener.onFocusGained();
            else focusListener.onFocusLost();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Each edit rechecks the icon, so it appears with the first character and disappears when
        // the text becomes empty.
        if (clearIcon != null) updateClearIcon();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
