/*
 * Dialog offering a single-choice list of room names and reporting the chosen one through a
 * callback. setRooms rebuilds one radio button per name in list order and checks the one equal to
 * the current room. The confirm button finds the first checked button and maps its child index
 * back to the same list, so the group's child order must match roomNames.
 */
package com.rendanix.aoyuandata.pop;

import android.app.Activity;
import android.app.Dialog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.ViewFlipper;

import com.rendanix.aoyuandata.R;
import com.rendanix.aoyuandata.common.AppSession;
import com.rendanix.aoyuandata.common.util.toast.ToastUtils;

import java.util.ArrayList;

public class RoomDialog extends Dialog implements View.OnClickListener {
    private ResultCallback listener;
    private RadioGroup roomGroup;
    /**
     * Kept so a checked child index can be turned back into its room name.
     */
    private ArrayList roomNames;

    public RoomDialog(Activity activity, ResultCallback listener) {
        super(activity);
        this.listener = listener;

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_room, null);

        ViewFlipper flipper = new ViewFlipper(activity);
        flipper.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        ScrollView scrollView = (ScrollView) view.findViewById(R.id.dialog_scrollview);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
        // The scrolling list is limited to a third of the screen height, for example 640 pixels on
        // a 1920 pixel screen.
        params.height = AppSession.getInstance(getContext()).getScreenHeight() / 3;
        scrollView.setLayoutParams(params);

        roomGroup = (RadioGroup) view.findViewById(R.id.dialog_room_group);

        view.findViewById(R.id.dialog_room_btn).setOnClickListener(this);

        flipper.addView(view);
        flipper.setFlipInterval(0);

        this.setContentView(flipper);
        getWindow().setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.touming));

    }

    public void setRooms(ArrayList<String> roomNames, String checkedRoom) {
        this.roomNames = roomNames;
        // Old buttons are removed so repeated calls replace the list instead of extending it.
        if (roomGroup.getChildCount() > 0) {
            roomGroup.removeAllViews();
        }

        int size = roomNames.size();
        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        LayoutInflater inflater = LayoutInflater.from(roomGroup.getContext());
        RadioButton button;
        for (int i = 0; i < size; i++) {
            button = (RadioButton) inflater.inflate(R.layout.item_dialog_room, null);
            // Ids are consecutive from R.id.start, so each button has its own id in the group.
            button.setId(R.id.start + i);
            String mainText = roomNames.get(i);
            // The text before the first "-" becomes the bold line and the rest a small grey line:
            // "A1-2-301" shows "A1" over "2-301". A name with no "-" shows the whole name on both
            // lines.
            String unitName = mainText.split("-")[0];
            button.setText(Html.fromHtml(unitName + "<br><small><font color='#8c8c8c'>" + mainText.replace(unitName + "-", "") + "</font></small>"));
            roomGroup.addView(button, params);

            // Matching is exact string equality; if nothing matches, no button starts checked.
            if (roomNames.get(i).equals(checkedRoom)) {
                button.setChecked(true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_room_btn:
                int size = roomGroup.getChildCount();
                // Returns the first checked button's name and closes; with none checked the dialog
                // stays open and shows a prompt.
                for (int i = 0; i < size; i++) {
                    RadioButton button = (RadioButton) roomGroup.getChildAt(i);
                    if (button.isChecked()) {
                        if (listener != null) {
                            listener.onResult(0, 0, roomNames.get(i));
                        }
                        dismiss();
                        return;
                    }
                }
                ToastUtils.showShort("请选择楼盘");
                break;
        }
    }
}
