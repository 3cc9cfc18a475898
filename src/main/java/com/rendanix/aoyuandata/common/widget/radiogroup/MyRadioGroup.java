/*
 * Makes RadioButtons anywhere inside this layout behave as one group. As each child is added,
 * attach walks its subtree and gives every RadioButton it finds the shared childListener. When one
 * of those buttons becomes checked, uncheckOthers walks the whole tree and unchecks every other
 * RadioButton. The group's own listener is then told the checked button's id.
 */
package com.rendanix.aoyuandata.common.widget.radiogroup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * Radio group whose RadioButtons may sit in nested layouts; checking one unchecks the others.
 */
public class MyRadioGroup extends LinearLayout {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(MyRadioGroup group, int checkedId);
    }

    private OnCheckedChangeListener listener;
    private boolean updating;

    /**
     * The updating flag blocks re-entry while uncheckOthers runs. Unchecking calls also arrive
     * with isChecked false and are dropped, so only a button turning on triggers the sweep and the
     * callback.
     */
    private final CompoundButton.OnCheckedChangeListener childListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            if (updating || !isChecked) return;
            updating = true;
            uncheckOthers(MyRadioGroup.this, button);
            updating = false;
            if (listener != null) listener.onCheckedChanged(MyRadioGroup.this, button.getId());
        }
    };

    public MyRadioGroup(Context context) {
        super(context);
    }

    public MyRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Runs for each direct child, including children inflated from XML, and walks the child's
     * subtree as it stands at that moment.
     */
    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        attach(child);
    }

    private void attach(View view) {
        if (view instanceof RadioButton) {
            ((RadioButton) view).setOnCheckedChangeListener(childListener);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) attach(group.getChildAt(i));
        }
    }

    private void uncheckOthers(View view, View checked) {
        if (view instanceof RadioButton && view != checked) {
            ((RadioButton) view).setChecked(false);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) uncheckOthers(group.getChildAt(i), checked);
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }
}
