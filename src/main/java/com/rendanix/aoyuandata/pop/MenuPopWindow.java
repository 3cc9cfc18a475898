package com.rendanix.aoyuandata.pop;

import android.app.Activity;
import android.widget.PopupWindow;

/**
 * The Home quick menu: a focusable popup that closes on an outside touch; the caller gives it
 * its content and size.
 */
public class MenuPopWindow extends PopupWindow {

    public MenuPopWindow(Activity activity) {
        super(activity);
        setFocusable(true);
        setOutsideTouchable(true);
    }
}
