package com.rendanix.aoyuandata.common.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.rendanix.aoyuandata.R;
import com.rendanix.aoyuandata.common.util.toast.Logger;

/**
 * Loading dialog with a spinning image. The static field current holds the most recently created
 * instance until that instance is dismissed.
 */
public class LoadingDialog extends Dialog {
	private ImageView loadingImage;
	private Context context = null;
	private static LoadingDialog current = null;
	private Animation animation;

	public LoadingDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		this.initView();
	}

	/**
	 * Throws when c is null. Each call replaces current.
	 */
	public static LoadingDialog create(Context c) throws Exception {
		if (c == null) {
			throw new Exception();
		}
		current = new LoadingDialog(c, R.style.CustomProgressDialog);
		return current;
	}

	private void initView() {
		this.setContentView(R.layout.dialog_customprogress);
		this.getWindow().getAttributes().gravity = Gravity.CENTER;
		loadingImage = (ImageView) findViewById(R.id.loadingImageView);
	}

	/**
	 * The spin animation restarts on every focus change, both gain and loss, once any instance has
	 * been created.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		if (current != null) {
			// 开启动画
			animation = AnimationUtils.loadAnimation(context, R.anim.progress_round_plan);
			LinearInterpolator linearInterpolator = new LinearInterpolator();
			animation.setInterpolator(linearInterpolator);
			if (animation != null && loadingImage != null) {
				loadingImage.startAnimation(animation);
			}
		}
	}

	public void show() {
		if (current == null) {
			current = this;
		}
		super.show();
	}

	/**
	 * Errors while closing are logged, not thrown. The animation is cleared after the window is
	 * dismissed.
	 */
	public void dismiss() {
		try {
			super.dismiss();
			if (loadingImage != null)
				loadingImage.clearAnimation();
			if (current == this) {
				current = null;
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * Writes the text into the most recently created dialog, not always this one, and returns that
	 * dialog. When no such dialog is held, this one is used.
	 */
	public LoadingDialog setMessage(String msg) {
		LoadingDialog target = current != null ? current : this;
		TextView textView = (TextView) target.findViewById(R.id.id_tv_loadingmsg);
		if (textView != null) {
			textView.setText(msg);
		}
		return target;
	}
}
