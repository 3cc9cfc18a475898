/*
 * Edits the cached user's profile: avatar, full name, nickname and gender, with the phone number
 * shown. initData fills the fields from userCache. A camera or album photo is shown at once and
 * starts uploading, and the gender comes back through onResult from GenderPopupWindow. Save writes
 * the changes into the cached UserBean and, after a short delay, submits them through
 * UserInfoUpdatePresenter, whose outcome arrives in onUpdateSuccess or onError. Leaving compares
 * the fields with the cached user and asks for confirmation when something differs and save was
 * not pressed.
 */
package com.rendanix.aoyuandata.ui.personal.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.rendanix.aoyuandata.R;
import com.rendanix.aoyuandata.base.BaseActivity;
import com.rendanix.aoyuandata.bean.usercenter.UserBean;
import com.rendanix.aoyuandata.common.executor.http.error.ApiError;
import com.rendanix.aoyuandata.common.layout.HeaderLayout;
import com.rendanix.aoyuandata.common.upload.QiniuUploader;
import com.rendanix.aoyuandata.common.upload.UploadCallback;
import com.rendanix.aoyuandata.common.images.ImageLoader;
import com.rendanix.aoyuandata.common.util.toast.ToastUtils;
import com.rendanix.aoyuandata.common.widget.dialog.CommonDialog;
import com.rendanix.aoyuandata.pop.GenderPopupWindow;
import com.rendanix.aoyuandata.pop.ResultCallback;
import com.rendanix.aoyuandata.ui.personal.contract.ErrorContract;
import com.rendanix.aoyuandata.ui.personal.presenter.UserInfoUpdatePresenter;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;

import me.iwf.photopicker.PhotoPicker;
import me.iwf.photopicker.utils.ImageCaptureManager;

public class PersonalInfoActivity extends BaseActivity implements View.OnClickListener, ResultCallback, ErrorContract.ErrorView {


    private TextView avatarLabel;
    private TextView phoneLabel;
    private TextView genderText;
    private EditText fullNameEdit;
    private TextView phoneEdit;
    private EditText nicknameEdit;
    private TextView genderChooseText;
    private Dialog dialog3;
    /**
     * Set once save is pressed and never cleared, so any later exit finishes without the
     * unsaved-changes check.
     */
    private boolean saveClicked = false;
    private int cameraPermissionCode = 123;
    private ImageCaptureManager photoHelper;
    private SimpleDraweeView avatarImage;
    /**
     * Local path of a newly chosen avatar. Empty means no new photo, which handleExit treats as
     * unchanged and saveUserInfo as nothing to upload.
     */
    private String avatarPath = "";
    private UserBean user;
    private String mobile = "";
    private String nickname = "";
    private String name = "";
    private UserInfoUpdatePresenter presenter;
    private Handler handler = new Handler();
    /**
     * Gender code from the popup, 0 until one is chosen; only 1 or 2 is sent to the server.
     */
    private int gender;
    /**
     * Remote avatar address read from QiniuUploader during the save; submitProfile sends it only
     * when non-empty.
     */
    private String uploadedAvatarUrl;

    @Override
    public void initView() {
        setContentView(R.layout.activity_personal_info);
    }

    @Override
    public void initData() {
        initHeader3();
        avatarLabel = (TextView) findViewById(R.id.tv_avatar);
        avatarImage = (SimpleDraweeView) findViewById(R.id.image_avatar);
        fullNameEdit = (EditText) findViewById(R.id.et_fullname);
        nicknameEdit = (EditText) findViewById(R.id.et_nickname);
        genderChooseText = (TextView) findViewById(R.id.tv_choose_gender);
        genderText = (TextView) findViewById(R.id.tv_gender);
        phoneLabel = (TextView) findViewById(R.id.tv_phone_number);
        phoneEdit = (TextView) findViewById(R.id.et_phone_number);
        avatarLabel.setOnClickListener(this);
        genderChooseText.setOnClickListener(this);
        phoneLabel.setOnClickListener(this);

        fillUserInfo();
    }

    private void fillUserInfo() {
        user= userCache.getUser();
        if (null!=user){
            String userAvatarUrl = user.getAvatarUrl();
            if (!TextUtils.isEmpty(userAvatarUrl)){
                // Prefers the user's own avatar and falls back to the third-party one, both
                // requested at 300 by 300.
                ImageLoader.loadImageFromSource(avatarImage,userAvatarUrl,300,300);
            }else {
                ImageLoader.loadImageFromSource(avatarImage,user.getThirdAvatarUrl(),300,300);
            }
            if (!TextUtils.isEmpty(user.getName())){
                fullNameEdit.setText(user.getName());
            }
            if (!TextUtils.isEmpty(user.getNickName())){
                nicknameEdit.setText(user.getNickName());
            }
            if (!TextUtils.isEmpty(user.getPhoneNumber())){
                phoneEdit.setText(user.getPhoneNumber());
            }
            // Codes 1 and 2 map to 男 and 女; any other value leaves the gender text as laid out.
            int gender = user.getGender();
            if (gender == 1) {
                genderText.setText("男");
            }
            if (gender == 2) {
                genderText.setText("女");
            }
        }

    }

    private void initHeader3() {
        HeaderLayout header = createHeader();
        header.setTitle("个人资料",
                R.mipmap.ic_back, "保存");
        header.setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // saveUserInfo returns after scheduling the upload and submit for 600 ms later, so
                // showLoading covers that delayed work.
                saveClicked = true;
                saveUserInfo();
                showLoading();


            }

        });
        header.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleExit();
            }
        });


    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only when a cached user exists; otherwise the default key handling
        // runs.
        if (KeyEvent.KEYCODE_BACK == keyCode && null != user) {
            handleExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void handleExit() {
        String nickname1 = nicknameEdit.getText().toString();
        String name1 = fullNameEdit.getText().toString();
        String gender = genderText.getText().toString();
        boolean finish = false;
        boolean finish2 = false;
        boolean finish3 = false;
        if (null!=user){
            int gender1 = user.getGender();
            // Check whether the displayed gender still matches the stored one
            switch (gender1){
                case 1:
                    if (gender.equals("男")){
                        finish = true;
                    }else {
                        finish = false;
                    }
                    break;
                case 2:
                    if (gender.equals("女")){
                        finish2 = true;
                    }
                    else {
                        finish2 = false;
                    }
                    break;
                    // For any other stored code, the gender counts as unchanged only while its
                    // text is empty.
                    default:
                        if (gender.isEmpty()){
                            finish3 = true;
                        }else {
                            finish3 = false;
                        }
                        break;

            }

            // Only the branch taken above can set its flag, so the OR equals that branch's result.
            // Example: stored gender 2 with text 女, both names equal and no new avatar gives true,
            // and the screen closes. A null stored name never equals the field text, so it leads
            // to the dialog unless save was pressed.
            boolean overAllPass = name1.equals(user.getName()) && nickname1.equals(user.getNickName()) && (finish || finish2 ||finish3);
            overAllPass = overAllPass && avatarPath.isEmpty();
            if (overAllPass || saveClicked) {
                finish();
            } else {


                // CommonDialog is a shared instance; either button dismisses it, and only the
                // right one finishes the screen.
                CommonDialog.getInstance().showDialog(this, "未保存是否确认退出", "取消", "确认", 200, 160, new CommonDialog.ButtonListener() {
                    @Override
                    public void onLeftClick(View view) {
                        CommonDialog.getInstance().dismissDialog();
                    }

                    @Override
                    public void onRightClick(View view) {
                        CommonDialog.getInstance().dismissDialog();
                        PersonalInfoActivity.this.finish();

                    }
                });

            }
        }
}


    private void saveUserInfo() {
        mobile = phoneEdit.getText().toString().trim();
        nickname = nicknameEdit.getText().toString().trim();
        name = fullNameEdit.getText().toString().trim();
        String gender1 = genderText.getText().toString().trim();
        // Only non-empty values overwrite the cached user, and gender only once the popup has set
        // a non-zero code. The avatar field receives the local path here, not the remote address.
        if (!TextUtils.isEmpty(nickname)){
            user.setNickName(nickname);
        }
        if (!TextUtils.isEmpty(name)){
            user.setUserName(name);
        }
        if (!TextUtils.isEmpty(gender1) && gender != 0){
            user.setGender(gender);
        }
        if (!TextUtils.isEmpty(avatarPath)){
            user.setAvatarUrl(avatarPath);
        }
        // The cache is written before any server call, so it holds the edits whatever the
        // request's outcome.
        userCache.saveUser(user);
        // Give the avatar upload a moment before submitting the profile
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                    // The upload started when the photo was picked. The profile waits for it to end,
                    // and the remote URL, looked up by the local path, is sent only if non-empty.
                    if (!TextUtils.isEmpty(avatarPath)){
                        // upload is called again for the same path. An update with progress -1
                        // also submits, so the profile still goes out, without an avatar key, when
                        // no address has been stored.
                        QiniuUploader.getInstance().upload(PersonalInfoActivity.this, avatarPath, new UploadCallback() {
                            @Override
                            public void onUploadUpdate(String fileName, int progress, String token) {
                                // Progress reports come first; the URL is stored when the upload is done.
                                uploadedAvatarUrl = QiniuUploader.getInstance().getUrl(avatarPath);
                                if (!TextUtils.isEmpty(uploadedAvatarUrl) || progress == -1) {
                                    submitProfile();
                                }
                            }
                        });
                    } else {
                        submitProfile();
                    }
            }
        }, 600);
    }

    private void uploadAvatar() {
        // Starts uploading as soon as a photo is chosen; this callback ignores progress, and the
        // address is read later in saveUserInfo.
        QiniuUploader.getInstance().upload(this, avatarPath, new UploadCallback() {
            @Override
            public void onUploadUpdate(String fileName, int progress, String token) {

            }
        });
    }

    private void submitProfile() {
        JsonObject object = new JsonObject();
        // Each key is added only when it has a value. Example: nickname "Tom", an empty name, the
        // phone kept and no gender picked gives mobile and nickname keys only, with no name, sex
        // or avatar.
        if (!TextUtils.isEmpty(mobile)) {
            object.addProperty("mobile", mobile);
        }
        if (!TextUtils.isEmpty(nickname)) {
            object.addProperty("nickname", nickname);
        }
        if (!TextUtils.isEmpty(name)) {
            object.addProperty("name", name);
        }
        if (gender == 1 || gender == 2) {
            object.addProperty("sex", gender);
        }
        if (!TextUtils.isEmpty(uploadedAvatarUrl)) {
            object.addProperty("avatar", uploadedAvatarUrl);
        }
        // presenter is created in initBundle, which has to have run before any save reaches this
        // call.
        presenter.updateUserInfo(this,"edit",object);
    }


    @Override
    public void initBundle(){
        presenter=new UserInfoUpdatePresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onPermissionResult(int requestCode, String permission, boolean result) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_avatar:
                showAvatarDialog();
                break;
            case R.id.tv_choose_gender:
                showGenderPopup();
                break;
            case R.id.tv_phone_number:
                phoneEdit.setCursorVisible(true);
                break;
            case R.id.tv_from_camera:
                // When checkPermission returns false nothing is launched here, but the sheet is
                // still dismissed.
                if (checkPermission(cameraPermissionCode, Manifest.permission.CAMERA)) {
                    try {
                        if (photoHelper == null) {
                            photoHelper = new ImageCaptureManager(this);
                        }
                        Intent intent = photoHelper.dispatchTakePictureIntent();
                        // Request code 1 matches the camera branch in onActivityResult.
                        startActivityForResult(intent, 1);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                dialog3.dismiss();
                break;
            case R.id.tv_from_album:
                // Allows one photo, shows three grid columns with the camera tile and hides GIFs;
                // the selection comes back through onActivityResult.
                PhotoPicker.builder().setPhotoCount(1).setGridColumnCount(3).setShowCamera(true).setShowGif(false).start(PersonalInfoActivity.this);
                dialog3.dismiss();
                break;
            case R.id.tv_avatar_quit:
                dialog3.dismiss();
                break;

        }

    }

    private void showAvatarDialog() {


        // A new sheet is built on each call and kept in dialog3, so the three item handlers can
        // dismiss it.
        dialog3 = new Dialog(this, R.style.dialog_choose_gender);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_choose_avatar, null);
        view.findViewById(R.id.tv_from_camera).setOnClickListener(this);
        view.findViewById(R.id.tv_from_album).setOnClickListener(this);
        view.findViewById(R.id.tv_avatar_quit).setOnClickListener(this);
        dialog3.setContentView(view);

        Window window = dialog3.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.ChooseGenderDialogAnimation);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Full screen width and content height at the bottom gravity make it a bottom sheet.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        dialog3.show();
    }

    private void showGenderPopup() {
        GenderPopupWindow popupWindow = new GenderPopupWindow(this, this);
        popupWindow.setAnimationStyle(R.style.PopupAnimation);

        // Because this activity is passed as the callback, the chosen gender arrives in onResult.
        popupWindow.showAtLocation(viewHolder.itemView, Gravity.BOTTOM, 0, 0);
        popupWindow.update();


    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // Photo taken with the camera
                if (resultCode == Activity.RESULT_OK && photoHelper.getCurrentPhotoPath() != null) {
                    photoHelper.galleryAddPic();
                    // The taken photo becomes avatarPath, which handleExit then counts as an
                    // unsaved change.
                    avatarPath = photoHelper.getCurrentPhotoPath();
                    ImageLoader.loadImageFromSource(avatarImage, avatarPath, 300, 300);
                    uploadAvatar();
                }
                break;
            case 233:
                // Photo picked from the album
                if (data != null) {
                    ArrayList<String> photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
                    // The picker was limited to one photo, so the first path is the choice; only
                    // the presence of data is checked, not the result code.
                    avatarPath = photos.get(0);
                    ImageLoader.loadImageFromSource(avatarImage, avatarPath, 300, 300);
                    uploadAvatar();
                }
                break;
            default:
                break;

        }


    }

    @Override
    public void onUpdateSuccess() {
        // The screen stays open after a successful save.
        ToastUtils.showShort("保存成功");
    }

    @Override
    public void onError(ApiError.ApiException e) {
        // Errors with an empty message show nothing.
        if (!TextUtils.isEmpty(e.getMessage())) {
            ToastUtils.showShort(e.getMessage());
        }
    }

    @Override
    public void onResult(int requestCode, int resultCode, Object value) {
        // Request code 1000 identifies the gender popup. resultCode becomes the code sent on save,
        // and value becomes the text shown, which handleExit compares.
        if (requestCode == 1000) {
            gender=resultCode;
            genderText.setText(String.valueOf(value));
        }

    }
}
