/*
 * A dialog fragment for rating a repair with stars, six tag checkboxes and a text comment. It must
 * be created through newInstance, whose arguments initViews reads during onCreateView. In examine
 * mode it fills in the last stored evaluation read-only and hides the submit button. Otherwise,
 * submitting gathers the rating, the checked tag indices and the text into a JSON object for
 * RepairReviewPresenter. The presenter reports success through onEvaluateSuccess, which notifies
 * the listener from setSubmitListener and closes the dialog.
 */
package com.rendanix.aoyuandata.pop;

import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rendanix.aoyuandata.R;
import com.rendanix.aoyuandata.bean.personal.RepairEvaluateBean;
import com.rendanix.aoyuandata.common.util.AnimationUtils2;
import com.rendanix.aoyuandata.common.util.Utils;
import com.rendanix.aoyuandata.common.util.toast.ToastUtils;
import com.rendanix.aoyuandata.common.widget.RatingBarView;
import com.rendanix.aoyuandata.ui.personal.contract.SimpleActionContract;
import com.rendanix.aoyuandata.ui.personal.presenter.RepairReviewPresenter;
import com.google.gson.JsonObject;

import java.util.ArrayList;

/**
 * 维修评论
 */

public class RepairEvaluateDialogFragment extends DialogFragment implements View.OnClickListener, SimpleActionContract.SimpleActionView {
    private Button submitButton;
    private RatingBarView ratingBar;
    private EditText commentEdit;
    private View rootView;
    private boolean examine;
    private RepairEvaluateBean bean;
    private RepairEvaluateBean.DataBean lastEvaluation;
    private LinearLayout evaluateLayout;

    private CheckBox choiceBox0;
    private CheckBox choiceBox1;
    private CheckBox choiceBox2;
    private CheckBox choiceBox3;
    private CheckBox choiceBox4;
    private CheckBox choiceBox5;

    /**
     * Set by the rating bar's listener and sent as the star count; it stays 0 until the user
     * rates.
     */
    private int score;
    /**
     * Comma-prefixed list of checked tag indices, rebuilt on each submit, such as ",1,4".
     */
    private String choiceIds = "";
    private RepairReviewPresenter presenter;

    private OnSubmitListener submitListener; //提交成功的监听

    /**
     * A box's position in this list is its tag id: index i is sent for checkbox i and matched back
     * when a stored evaluation is shown.
     */
    private ArrayList<CheckBox> choiceBoxes = new ArrayList<CheckBox>();

    private String repairCode;

    public static RepairEvaluateDialogFragment newInstance(RepairEvaluateBean bean, boolean examine, String mRepaircode) {

        Bundle args = new Bundle();
        // The bean goes in as a Serializable and is read back under the same keys in initViews.
        args.putSerializable("bean", bean);
        args.putBoolean("examine", examine); //true为查看评论
        args.putString("mRepaircode",mRepaircode);

        RepairEvaluateDialogFragment fragment = new RepairEvaluateDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature must be requested before the dialog's content is set, so this comes
        // first in onCreateView.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        rootView = inflater.inflate(R.layout.activity_repair_evaluate, container);
        initViews();
        return rootView;
    }

    private void initViews() {
        bean = (RepairEvaluateBean) getArguments().getSerializable("bean");
        examine = getArguments().getBoolean("examine");
        repairCode = getArguments().getString("mRepaircode");

        // btnBack and submitButton are the same view, so both listener assignments point at this
        // fragment.
        Button btnBack = (Button) rootView.findViewById(R.id.btn_evaluate);
        ImageView ivClose = (ImageView) rootView.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        submitButton = (Button) rootView.findViewById(R.id.btn_evaluate);
        ratingBar = (RatingBarView) rootView.findViewById(R.id.rating_bar);
        commentEdit = (EditText) rootView.findViewById(R.id.et_evaluate_publish);

        evaluateLayout = (LinearLayout) rootView.findViewById(R.id.layout_evaluate);


        choiceBox0 = (CheckBox) rootView.findViewById(R.id.checkbox0);
        choiceBox1 = (CheckBox) rootView.findViewById(R.id.checkbox1);
        choiceBox2 = (CheckBox) rootView.findViewById(R.id.checkbox2);
        choiceBox3 = (CheckBox) rootView.findViewById(R.id.checkbox3);
        choiceBox4 = (CheckBox) rootView.findViewById(R.id.checkbox4);
        choiceBox5 = (CheckBox) rootView.findViewById(R.id.checkbox5);

        // Cleared first, so that a second onCreateView on the same instance does not leave twelve
        // entries with stale views at the front.
        choiceBoxes.clear();
        choiceBoxes.add(choiceBox0);
        choiceBoxes.add(choiceBox1);
        choiceBoxes.add(choiceBox2);
        choiceBoxes.add(choiceBox3);
        choiceBoxes.add(choiceBox4);
        choiceBoxes.add(choiceBox5);

        commentEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // 输入法动作键触发时没有KeyEvent
                return keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER;
            }
        });

        ratingBar.setOnRatingListener(new RatingBarView.OnRatingListener() {
            @Override
            public void onRating(Object object, int rating) {
                score = rating;
            }
        });

        submitButton.setOnClickListener(this);
        if (examine) {
            fillExistingEvaluation();
            submitButton.setVisibility(View.GONE);
        } else {
            submitButton.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 填充已经存在的评论信息
     */
    private void fillExistingEvaluation() {
        // Shows the newest entry, the last one in the bean, so the bean must hold at least one.
        // score must be a decimal integer string, or the parse throws.
        lastEvaluation = bean.get(bean.size() - 1);

        ratingBar.setStar(Integer.parseInt(lastEvaluation.score), false);

        String devidedId = lastEvaluation.choiceIds;

        try {

            // Stored ids use the submit format: ",0,3" splits into "", "0" and "3", which checks
            // boxes 0 and 3, while the empty piece matches nothing. Failures in this loop, such as
            // null ids, are caught and only printed.
            String[] location = devidedId.split(",");
            for (int i = 0; i < location.length; i++) {
                for (int j = 0; j < 6; j++) {

                    if (location[i].equals(j + "")) {
                        choiceBoxes.get(j).setChecked(true);
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        commentEdit.setText(lastEvaluation.description + " ");

        // The field, the rating bar and all six checkboxes stop taking clicks or focus, leaving
        // the stored evaluation read-only.
        commentEdit.setClickable(false);
        commentEdit.setFocusable(false);
        commentEdit.setFocusableInTouchMode(false);

        ratingBar.setClickable(false);

        choiceBox0.setClickable(false);
        choiceBox1.setClickable(false);
        choiceBox2.setClickable(false);
        choiceBox3.setClickable(false);
        choiceBox4.setClickable(false);
        choiceBox5.setClickable(false);
    }


    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The window spans the screen width minus 30 dp. Its height is the screen height minus 100
        // dp when examining and minus 50 dp when editing. This runs in onStart because the dialog
        // window exists by then.
        if (examine) {
            getDialog().getWindow().setLayout(dm.widthPixels - Utils.dpToPx(getActivity(), 30), dm.heightPixels - Utils.dpToPx(getActivity(), 100));
        } else {
            getDialog().getWindow().setLayout(dm.widthPixels - Utils.dpToPx(getActivity(), 30), dm.heightPixels - Utils.dpToPx(getActivity(), 50));

        }
        // Color 0 is fully transparent, so only the layout's own background shows.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.iv_close:
            // Dismissal waits for the click animation to finish, through the callback.
            AnimationUtils2.animateClick(v, new AnimationUtils2.OnViewClickListener() {
                @Override
                public void onViewClick(View view) {
                    RepairEvaluateDialogFragment.this.dismiss();
                }
            });
            break;

            case R.id.btn_evaluate:

                // Validation reads the bar's star count, while the score that is sent comes from
                // the rating listener.
                if (ratingBar.getStarCount() == 0) {
                    ToastUtils.showShort("请选择星级");
                    return;
                }
                choiceIds = "";
                // Checked boxes 1 and 4 give ",1,4"; with none checked, the string stays empty.
                for (int i = 0; i < choiceBoxes.size(); i++) {
                    CheckBox cb = choiceBoxes.get(i);
                    if (cb.isChecked()) {
                        choiceIds += "," + i;
                    }
                }


                submitEvaluation();
                break;
        }
    }

    /**
     * 提交评论
     */
    private void submitEvaluation() {



        // A new presenter is created on each submit, with this fragment as its view.
        presenter = new RepairReviewPresenter(this);

        JsonObject object = new JsonObject();
        object.addProperty("choiceIds", choiceIds);  //评论标签选项的id 逗号隔开
        object.addProperty("description", commentEdit.getText().toString().trim());  //评论内容
        object.addProperty("repairCode", repairCode);  //维修id
        object.addProperty("score", score);  //评论的星级

        presenter.submitRepairReview(getActivity(), object);
    }

    @Override
    public void onEvaluateSuccess() {
        // The submit listener must be set before a review succeeds.
        submitListener.onSubmit();
        dismiss();
    }

    /**
     * 提交成功回调
     */
    public interface OnSubmitListener {
        void onSubmit();
    }

    public void setSubmitListener(OnSubmitListener submitListener) {
        this.submitListener = submitListener;
    }

}
