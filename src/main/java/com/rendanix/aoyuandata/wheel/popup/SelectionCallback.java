/*
 * Receives the popup's construction code and the chosen text on submit.
 */
package com.rendanix.aoyuandata.wheel.popup;

public interface SelectionCallback {
    void onSelected(int position, String selectedText);
}
