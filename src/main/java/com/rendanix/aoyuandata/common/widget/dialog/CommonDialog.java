/*
 * Shows one two-button confirmation dialog at a time, kept in a static field that every caller
 * shares through the singleton. showDialog first closes any dialog still showing. It then builds a
 * new non-cancelable one and wires each button to call the listener and then dismissDialog, which
 * clears the shared field.
 */
package com.rendanix.aoyuandata.common.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.rendanix.aoyuandata.R;
import com.rendanix.aoyuandata.common.util.toast.Logger;
import com.jude.rollviewpager.Util;

/**
 * 通用提示框
 */
public class CommonDialog {

	private static CommonDialog instance = null;
	private static Dialog dialog = null;

	private CommonDialog() {
	}

	/**
	 * Creation is synchronized on the class, so concurrent first calls still get one instance.
	 */
	public static CommonDialog getInstance() {
		synchronized (CommonDialog.class) {
			if (null == instance) {
				instance = new CommonDialog();
			}
			return instance;
		}
	}


	/**
	 * Returns null when context is null. The width is in dp and converted to pixels (300 becomes
	 * 600 px at density 2), while the window height wraps its content.
	 */
	public Dialog showDialog(Context context, String title, String left, String right, int width, int height, final ButtonListener listener) {
		Dialog result = null;
		if(null != dialog && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}

		if(null != context) {
			dialog = new Dialog(context, R.style.common_dialog);
			final Dialog current = dialog;
			dialog.setCancelable(false);
			View v = LayoutInflater.from(context).inflate(R.layout.layout_common_dialog, null);
			dialog.setContentView(v);

			Window dialogWindow = dialog.getWindow();
			dialogWindow.setWindowAnimations(R.style.CommonDialogAnimation);
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			lp.width = Util.dip2px(context, width);
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			dialogWindow.setAttributes(lp);

			TextView tvTitle = (TextView) v.findViewById(R.id.tv_dialog_title);
			TextView leftButton = (TextView) v.findViewById(R.id.tv_left);
			TextView rightButton = (TextView) v.findViewById(R.id.tv_right);
			leftButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(null != listener) {
						listener.onLeftClick(v);
					}
					// A newer showDialog call replaces the static field, so this check keeps a
					// late click on an older dialog from closing the newer one.
					if(dialog == current) {
						dismissDialog();
					}
				}
			});

			rightButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(null != listener) {
						listener.onRightClick(v);
					}
					if(dialog == current) {
						dismissDialog();
					}
				}
			});

			// Null or empty texts leave the layout's default text in place.
			if(!TextUtils.isEmpty(title)) {
				tvTitle.setText(title);
			}

			if(!TextUtils.isEmpty(left)) {
				leftButton.setText(left);
			}

			if(!TextUtils.isEmpty(right)) {
				rightButton.setText(right);
			}

			// A failed show is only logged; the dialog is still stored and returned.
			try {
				dialog.show();
			} catch (Exception e) {
				Logger.logException(e);
			}
			result = dialog;
		}

		return result;
	}

	public void dismissDialog() {
		try {
			if(null != dialog) {
				dialog.dismiss();
				dialog = null;
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
	}


	public interface ButtonListener{
		void onLeftClick(View v);
		void onRightClick(View v);
	}

}
