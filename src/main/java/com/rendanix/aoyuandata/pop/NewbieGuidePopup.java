/*
 * Shows a full-screen, non-focusable overlay holding a guide image positioned relative to an
 * anchor view, and records that the guide was seen. The constructor inflates the layout and builds
 * the PopupWindow first, because that step looks up the image view the positioning step then sizes
 * and moves. Any dismissal, whether from the submit image or elsewhere, writes true under the
 * given preferences key. Callers construct it and then call show().
 */
package com.rendanix.aoyuandata.pop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.rendanix.aoyuandata.R;
import com.rendanix.aoyuandata.common.AppSession;
import com.rendanix.aoyuandata.common.util.Prefs;

public class NewbieGuidePopup implements View.OnClickListener {
    private View anchorView;
    private PopupWindow popupWindow;
    private int offsetY, offsetX;
    private Context context;
    private ImageView im_submit;

    private ImageView guideImage;

    public NewbieGuidePopup(Context context, int drawableId, View anchorView, final String sharePreferKey,
                            int offsetY, int offsetX) {
        // The anchor and offsets are kept because the positioning step and show() both read them.
        this.anchorView = anchorView;
        this.context = context;
        this.offsetY = offsetY;
        this.offsetX = offsetX;

        // Must run before setupGuideImage, which writes into guideImage and would fail on a null
        // view otherwise.
        setupPopup(context, sharePreferKey);
        setupGuideImage(context, drawableId);
    }

    private void setupGuideImage(Context context, int drawableId) {
        Bitmap bm = BitmapFactory.decodeResource(context.getResources(), drawableId);
        // The image view is sized to the bitmap's pixel dimensions, so the drawable is shown
        // unscaled.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(bm.getWidth(), bm.getHeight());
        guideImage.setLayoutParams(params);
        guideImage.setImageBitmap(bm);

        int[] location = new int[]{0, 0};
        anchorView.getLocationOnScreen(location);
        // location[1] / 2 is integer division before the float conversion, so an anchor at screen
        // y 301 with offsetY 20 gives 150 + 20 = 170.
        float y = location[1] / 2 * 1.0f + offsetY;
        guideImage.setY(y);

        int w = AppSession.getInstance(this.context).getScreenWidth();
        int anchorViewW = anchorView.getWidth();
        // With a 1080 screen width, anchor x 900, anchor width 100 and offsetX 0, the image x
        // becomes 1080 - 900 + 100 = 280.
        float x = w - location[0] + anchorViewW * 1.0f + offsetX;
        guideImage.setX(x);
    }

    private void setupPopup(Context context, final String sharePreferKey) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.pup_newbieguide, null);
        guideImage = (ImageView) layout.findViewById(R.id.im_yingdao);
        im_submit = (ImageView) layout.findViewById(R.id.im_submit);

        // The window fills the screen and is not focusable; the last argument is the focusable
        // flag.
        popupWindow = new PopupWindow(layout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, false);
        im_submit.setOnClickListener(this);
        // Persisting on dismiss rather than on the submit click covers every path that closes the
        // popup.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Prefs.putBoolean(sharePreferKey, true);
            }
        });
    }

    public void show() {
        // Centered with no offset on a full-screen window, so the guide image's own x and y decide
        // where it appears.
        popupWindow.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.im_submit:
                popupWindow.dismiss();
                break;
            default:
                break;
        }
    }

}
