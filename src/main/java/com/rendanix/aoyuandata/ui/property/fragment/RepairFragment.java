/*
 * Drives a repair-request form in two modes read from the fragment arguments: personal (0), which
 * also asks for a service time and a repair type, and public-area (1), which hides those rows.
 * Text fields, a media grid of up to five photos plus one voice note, and several wheel popups all
 * feed submitRepair. submitRepair validates the form in a fixed order, collects the uploaded
 * attachment URLs from QiniuUploader and hands everything to RepairPresenter. The presenter
 * answers through the RepairListener callbacks, which either open pickers and web pages or swap
 * the form for a success panel. mediaList, the voice panel's visibility, playState and
 * contentModified are shared across the handlers and decide what the grid shows, what is sent and
 * whether leaving needs confirmation.
 */
package com.rendanix.aoyuandata.ui.property.fragment;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.rendanix.aoyuandata.R;
import com.rendanix.aoyuandata.adapter.ImageGridAdapter;
import com.rendanix.aoyuandata.base.BaseFragment;
import com.rendanix.aoyuandata.base.BaseFragmentActivity;
import com.rendanix.aoyuandata.bean.property.PublicRepairResultBean;
import com.rendanix.aoyuandata.bean.property.RepairChargingStandardBean;
import com.rendanix.aoyuandata.bean.property.RepairTypeBean;
import com.rendanix.aoyuandata.bean.usercenter.RoomBean;
import com.rendanix.aoyuandata.bean.usercenter.UserBean;
import com.rendanix.aoyuandata.common.audio.AudioPlayer;
import com.rendanix.aoyuandata.common.layout.HeaderLayout;
import com.rendanix.aoyuandata.common.upload.QiniuUploader;
import com.rendanix.aoyuandata.common.upload.UploadCallback;
import com.rendanix.aoyuandata.common.util.AnimationUtils2;
import com.rendanix.aoyuandata.common.util.Utils;
import com.rendanix.aoyuandata.common.dates.DateUtils;
import com.rendanix.aoyuandata.common.images.ImageLoader;
import com.rendanix.aoyuandata.common.util.toast.ToastUtils;
import com.rendanix.aoyuandata.common.util.validate.FormValidator;
import com.rendanix.aoyuandata.common.widget.OpenGridView;
import com.rendanix.aoyuandata.pop.RecordPopup;
import com.rendanix.aoyuandata.ui.ContainerActivity;
import com.rendanix.aoyuandata.ui.WebViewActivity;
import com.rendanix.aoyuandata.ui.property.contract.RepairContract;
import com.rendanix.aoyuandata.ui.property.presenter.RepairPresenter;
import com.rendanix.aoyuandata.wheel.popup.SelectionCallback;
import com.rendanix.aoyuandata.wheel.popup.SingleWheelPopup;
import com.rendanix.aoyuandata.wheel.popup.ThreeWheelPopup;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 报修Fragment
 */
public class RepairFragment extends BaseFragment implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, ImageGridAdapter.ImageItemCallback, RecordPopup.OnRecordCompleteListener, RepairContract.RepairListener, SelectionCallback {
    /**
     * 播放状态
     */
    private int playState = 0;
    /**
     * Created in initData; every server request in this screen goes through it, and its results
     * come back through the RepairListener callbacks below.
     */
    private RepairPresenter presenter;
    /**
     * 时间
     */
    private EditText timeInput;
    /**
     * 地址
     */
    private EditText addressInput;
    /**
     * 报修类型
     */
    private EditText repairTypeInput;
    /**
     * 联系方式
     */
    private EditText phoneInput;
    /**
     * Repair description; its length is shown against a 500 limit, and it must be non-empty before
     * anything is submitted.
     */
    private EditText contentInput;
    /**
     * 留言版RelativeLayout
     */
    private RelativeLayout voiceLayout;
    /**
     * 留言版的播放按钮
     */
    private ImageView voicePlayButton;
    /**
     * 留言版 的进度条
     */
    private SeekBar voiceSeekBar;
    /**
     * 留言版的时间显示
     */
    private TextView voiceTimeText;

    /**
     * Renders mediaList through bindImageItem, so notifyDataSetChanged must follow every change to
     * mediaList.
     */
    private ImageGridAdapter mediaAdapter;
    /**
     * 用于跳转到添加图片 和增加语音的控件列表
     */
    private ArrayList<String> mediaList;
    /**
     * 录音弹窗
     */
    private RecordPopup recordPopup;

    /**
     * 音频播放器
     */
    private AudioPlayer audioPlayer;
    /**
     * Local file of the current recording, set in onRecordComplete and cleared on delete; it is
     * also the key submitRepair uses to look up the uploaded URL.
     */
    private String voicePath;


    /**
     * 是否编辑过。
     */
    private boolean contentModified;
    /**
     * Last repair-type wheel built by showRepairTypePicker.
     */
    private SingleWheelPopup typePopup;
    /**
     * 标识报修类型选择框是否显示
     */
    private boolean typePopupShowing;
    /**
     * 时间的LinearLayout
     */
    private LinearLayout timeLayout;
    /**
     * 来源是公区报修还是个人报修
     * 0 表示是 个人报修 ,1代表公区报修
     */
    private int repairMode = 0;
    /**
     * Types from the latest onRepairTypesLoaded, matched by title to turn the chosen text into
     * selectedTypeId.
     */
    private List<RepairTypeBean.DataBean> repairTypes = new ArrayList<>();
    /**
     * 维修类型id
     */
    private int selectedTypeId = -1;


    /**
     * 创建实例
     *
     * @param mode 报修模式
     * @return
     */
    public static RepairFragment newInstance(int mode) {
        // Stores the mode under FLAG, which initView reads back into repairMode; intent_index is
        // always written as 0.
        Bundle args = new Bundle();
        args.putInt("intent_index", 0);
        args.putInt("FLAG", mode);   //mode=0表示个人报修，mode=1表示公区报修
        RepairFragment maintenanceFragment = new RepairFragment();
        maintenanceFragment.setArguments(args);
        return maintenanceFragment;
    }

    /**
     * 获取页面布局
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root view's layout params are not resolved against the
        // container.
        return View.inflate(getActivity(), R.layout.fragment_maintenance, null);
    }

    /**
     * 初始化数据，或者获取传值。
     */
    @Override
    public void initView() {
        Bundle bundle = getArguments();
        // Relies on arguments having been set as newInstance does; without a bundle this call
        // throws.
        repairMode = bundle.getInt("FLAG");
    }

    /**
     * 业务处理
     */
    @Override
    public void initData() {
        // The transformer is built for the PAUSE event and handed to the presenter together with
        // this fragment as its listener.
        com.trello.rxlifecycle.LifecycleTransformer lifecycle = bindLifecycle(com.trello.rxlifecycle.android.FragmentEvent.PAUSE);
        presenter = new RepairPresenter(this, lifecycle);
    }

    /**
     * 初始化控件并设置监听
     *
     * @param view
     */
    @Override
    public void initListener(View view) {
        initHeader();

        timeLayout = viewHolder.getView(R.id.line_maintenance_time);
        LinearLayout typeLayout = viewHolder.getView(R.id.line_maintenance_type);
        LinearLayout standardLayout = viewHolder.getView(R.id.line_charging_standard);
        // Public-area repairs need no time, type or charging standard, so mode 1 hides those three
        // rows; submitRepair skips the time check for the same mode.
        timeLayout.setVisibility(repairMode == 1 ? View.GONE : View.VISIBLE);
        typeLayout.setVisibility(repairMode == 1 ? View.GONE : View.VISIBLE);
        standardLayout.setVisibility(repairMode == 1 ? View.GONE : View.VISIBLE);
        typeLayout.setOnClickListener(this);
        standardLayout.setOnClickListener(this);

        contentInput = viewHolder.getView(R.id.maintenance_content);
        contentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit marks the form dirty so interceptBack may ask before leaving; the
                // counter shows the characters typed, for example 42/500.
                contentModified = true;
                int count = contentInput.getText().toString().length();
                viewHolder.setText(R.id.maintenance_input_info_show, count + "/500");
            }
        });

        initMediaGrid();
        voiceLayout = viewHolder.getView(R.id.voice_layout);
        voicePlayButton = viewHolder.getView(R.id.voice_play);
        voicePlayButton.setOnClickListener(this);
        voiceSeekBar = viewHolder.getView(R.id.voice_seekbar);
        voiceSeekBar.setOnSeekBarChangeListener(this);
        // The bar starts in the disabled state with zero progress, before any recording exists.
        setVoiceSeekEnabled(false);
        voiceTimeText = viewHolder.getView(R.id.voice_time);
        viewHolder.getView(R.id.voice_del).setOnClickListener(this);

        addressInput = viewHolder.getView(R.id.maintenance_address_value);
        // Address and, further down, phone are prefilled from the cached user, so the form can be
        // sent without typing either.
        addressInput.setText(userCache.getCurrentAddress());
        timeInput = viewHolder.getView(R.id.maintenance_time_value);
        phoneInput = viewHolder.getView(R.id.maintenance_phone_value);
        phoneInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                boolean handled = false;
                // Either the IME Done action or a hardware Enter key submits; the fast-click guard
                // drops repeats, and returning false leaves the event to default handling.
                if (i == EditorInfo.IME_ACTION_DONE || keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    if (!Utils.isFastClick()) {
                        submitRepair();
                        handled = true;
                    }
                }
                return handled;
            }
        });
        addressInput.setOnClickListener(this);
        timeInput.setOnClickListener(this);

        UserBean userBean = userCache.getUser();
        if (userBean != null) {
            phoneInput.setText(userBean.getPhoneNumber());
        }

        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                contentModified = true;
            }
        });

        repairTypeInput = viewHolder.getView(R.id.maintenance_repairs_value);
        repairTypeInput.setOnClickListener(this);
    }


    /**
     * 权限请求回调
     *
     * @param requestCode  请求码
     * @param permission   权限
     * @param grantResults 授权结果
     */
    @Override
    public void onPermissionResult(int requestCode, String permission, boolean grantResults) {
        if (requestCode == 123){
            showRecordPopup();
        }
    }

    /**
     * 初始化页首控件
     */
    private void initHeader() {
        HeaderLayout header = viewHolder.getView(R.id.title_bar);
        // Mode 1 shows the public-area title and any other value the personal one; the right-hand
        // action submits.
        header.setTitle(repairMode == 1 ? "公区报修" : "个人维修", R.mipmap.ic_back, "提交");
        header.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back from the header runs the same check as the system back and finishes only
                // when nothing needs confirming.
                if (!interceptBack()) {
                    activity.finish();
                }
            }
        });

        header.setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimationUtils2.animateClick(v, new AnimationUtils2.OnViewClickListener() {
                    @Override
                    public void onViewClick(View view) {
                        submitRepair();
                    }
                });
            }
        });
    }

    /**
     * 多媒体网格
     */
    private void initMediaGrid() {
        OpenGridView gridView = viewHolder.getView(R.id.open_gridview);
        mediaList = new ArrayList<>();
        // mediaList mixes local image paths with two placeholder strings, "media_img" for the add
        // tile and "media_vioce" for the record tile. The same strings are matched in
        // getUploadImagePaths, onImagesSelected, bindImageItem and the voice delete handler, so
        // they must stay identical.
        mediaList.add("media_img");
        mediaList.add("media_vioce");

        mediaAdapter = new ImageGridAdapter(activity, mediaList, R.layout.item_photo, this);
        gridView.setAdapter(mediaAdapter);
    }

    /**
     * 留言版的进度条是否可以拖动
     *
     * @param enable true 可以滑动，反之 false
     */
    private void setVoiceSeekEnabled(boolean enable) {
        if (enable) {
            // With true, the thumb becomes the touming drawable and a touch listener consumes
            // every touch, so the bar cannot be dragged; false restores the slider thumb and
            // default touch handling.
            Drawable drawable = getResources().getDrawable(R.drawable.touming);
            voiceSeekBar.setThumb(drawable);
            voiceSeekBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        } else {
            Drawable drawable = getResources().getDrawable(R.mipmap.ic_seekbar_slider);
            voiceSeekBar.setThumb(drawable);
            voiceSeekBar.setOnTouchListener(null);
        }
        // Both branches rewind the bar to zero.
        voiceSeekBar.setProgress(0);
    }


    /**
     * 提交
     */
    private void submitRepair() {
        // Checks run in a fixed order: content, address, time (personal mode only), phone, then
        // uploads. The first failure shows its toast and stops the submission.
        String content = contentInput.getText().toString();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showLong("请输入报修内容");
        } else {
            String serviceAddress = addressInput.getText().toString();
            if (TextUtils.isEmpty(serviceAddress)) {
                ToastUtils.showLong("请选择服务地址");
            } else {
                String timeRange = timeInput.getText().toString();
                if (repairMode != 1 && TextUtils.isEmpty(timeRange)) {
                    ToastUtils.showLong("请选择服务时间");
                } else {
                    String phone = phoneInput.getText().toString();
                    if (!FormValidator.isMobile(phone)) {
                        ToastUtils.showLong("手机号码不正确");
                    } else {
                        ArrayList<String> maintenanceImgs = getUploadImagePaths();
                        // Submission waits until every selected image has finished uploading; with
                        // no images this check is skipped.
                        if (maintenanceImgs.size() > 0 && !QiniuUploader.getInstance().allUploaded(maintenanceImgs)) {
                            ToastUtils.showShortResource(R.string.imgs_uploading);
                        } else {
                            String str_maintenanceImgs = QiniuUploader.getInstance().joinUrls(maintenanceImgs);
                            String attachmentsType = "";

                            // Builds one type code per image, so three images give "1,1,1", the
                            // same count as the URLs joined above.
                            for (int i = 0, s = maintenanceImgs.size(); i < s; i++) {
                                attachmentsType = i == 0 ? "1" : attachmentsType + ",1";
                            }
                            // A visible voice panel means a recording is attached. Its URL must
                            // already exist, and it is appended last with type 2, so two images
                            // plus a voice note give types "1,1,2".
                            if (voiceLayout.getVisibility() == View.VISIBLE) {
                                String voiceUrl = QiniuUploader.getInstance().getUrl(voicePath);
                                if (TextUtils.isEmpty(voiceUrl)) {
                                    ToastUtils.showShortResource(R.string.voices_uploading);
                                    return;
                                } else if (TextUtils.isEmpty(str_maintenanceImgs)) {
                                    str_maintenanceImgs = voiceUrl;
                                    attachmentsType = "2";
                                } else {
                                    str_maintenanceImgs = str_maintenanceImgs + "," + voiceUrl;
                                    attachmentsType = attachmentsType + "," + "2";
                                }
                            }

                            // The type id is looked up again from the text now in the type field;
                            // if no title matches, the last chosen id, or -1, is sent.
                            if (repairMode != 1) {
                                RoomBean roomBean = userCache.getRoom(serviceAddress);
                                for (RepairTypeBean.DataBean type : repairTypes) {
                                    if (repairTypeInput.getText().toString().equals(type.title)) {
                                        selectedTypeId = type.typeId;
                                    }
                                }
                                presenter.submitRepairBooking(activity, roomBean, str_maintenanceImgs, attachmentsType, timeRange,
                                        content, phone, selectedTypeId);
                            } else {
                                // Public-area mode sends attachments as a JSON array of type and
                                // url pairs, pairing the i-th URL with the i-th type code; with no
                                // attachments the object stays empty.
                                JsonObject json = new JsonObject();

                                if (!TextUtils.isEmpty(str_maintenanceImgs) && !TextUtils.isEmpty(attachmentsType)) {
                                    JsonArray array = new JsonArray();
                                    String[] urlArray = str_maintenanceImgs.split(",");
                                    String[] typeArray = attachmentsType.split(",");
                                    for (int i = 0; i < urlArray.length; i++) {
                                        JsonObject o = new JsonObject();
                                        try {
                                            o.addProperty("type", Integer.valueOf(typeArray[i]));
                                        } catch (NumberFormatException e) {
                                            e.printStackTrace();
                                        }
                                        o.addProperty("url", urlArray[i]);
                                        array.add(o);
                                    }

                                    if (!TextUtils.isEmpty(str_maintenanceImgs) && !TextUtils.isEmpty(attachmentsType)) {
                                        json.add("attachments", array);
                                    }
                                }
                                // The member id is read from the cached user, so this path needs a
                                // logged-in user.
                                presenter.submitPublicRepair(activity, serviceAddress, userCache.getCommunityId(), content, String.valueOf(userCache.getUser().getMemberId()), json);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 图片选择器
     */
    private void openPhotoPicker() {
        // Allows up to five photos, matching the five-image cap in onImagesSelected; the current
        // local paths are passed as the preselected set.
        me.iwf.photopicker.PhotoPicker.builder()
                .setPhotoCount(5)
                .setGridColumnCount(3)
                .setShowCamera(true)
                .setShowGif(false)
                .setSelected(getUploadImagePaths())
                .start(activity);
    }

    /**
     * 获取本地图片的路径
     */
    private ArrayList<String> getUploadImagePaths() {
        // Drops both placeholder tiles and keeps only local image paths in grid order; a grid
        // holding only placeholders gives an empty list.
        final ArrayList<String> selected_photos = new ArrayList<>();
        for (String selected_photo : mediaList) {
            if (!selected_photo.equals("media_vioce") && !selected_photo.equals("media_img")) {
                selected_photos.add(selected_photo);
            }
        }
        return selected_photos;
    }

    /**
     * 图片选择回调
     *
     * @param img_paths 选中的图片路劲
     */
    public void onImagesSelected(List<String> img_paths) {
        // Rebuilds mediaList from scratch: the given paths first, then the add tile unless five
        // images are present, then the record tile unless a recording is shown.
        contentModified = true;

        if (mediaList == null) {
            mediaList = new ArrayList<>();
        }
        mediaList.clear();
        mediaList.addAll(img_paths);
        if (mediaList.size() != 5) {
            // Three paths with no recording give five entries ending in media_img and media_vioce;
            // five paths with a recording give just the five paths.
            mediaList.add("media_img");
        }
        if (voiceLayout.getVisibility() != View.VISIBLE) {
            // The record tile is always appended last, which onRecordComplete relies on when it
            // removes the final entry.
            mediaList.add("media_vioce");
        }
        mediaAdapter.notifyDataSetChanged();
    }

    /**
     * 地址回调处理
     *
     * @param data 要显示的数据
     */
    public void onAddressPicked(Intent data) {
        // Reads the chosen address from the intent_data extra, the same key onClick uses to pass
        // the current address to the picker screen.
        String selectAddress = data.getStringExtra("intent_data");
        addressInput.setText(selectAddress);
    }

    /**
     * 显示录音的Popup
     */
    private void showRecordPopup() {
        // When the check fails, nothing is shown here; onPermissionResult with request code 123
        // calls this method again, and it checks the permission again.
        if (((BaseFragmentActivity)activity).checkPermission(123, Manifest.permission.RECORD_AUDIO)){
            recordPopup = new RecordPopup(activity, this);
            recordPopup.setAnimationStyle(R.style.PopupAnimation);
            recordPopup.showAtLocation(viewHolder.itemView, Gravity.BOTTOM, 0, 0);
            recordPopup.update();

        }
    }

    /**
     * 绑定GridView Item
     *
     * @param holder   Item 控件载体
     * @param position 当前位置
     */
    @Override
    public void bindImageItem(View holder, final int position) {
        SimpleDraweeView imgPic = holder.findViewById(R.id.item_img);
        View close = holder.findViewById(R.id.item_close);
        final String path = mediaList.get(position);

        // The add tile opens the photo picker and the record tile opens the recorder; neither can
        // be removed, so their close buttons are hidden.
        if (path.equals("media_img")) {
            imgPic.setImageURI(userCache.getResourceUri(R.mipmap.ic_add));
            imgPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPhotoPicker();
                }
            });
            close.setVisibility(View.GONE);
        } else if (path.equals("media_vioce")) {
            imgPic.setImageURI(userCache.getResourceUri(R.mipmap.ic_voice));
            imgPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showRecordPopup();
                }
            });
            close.setVisibility(View.GONE);
        } else {
            Uri uri = Uri.fromFile(new File(path));
            int screenWidth = userCache.getScreenWidth();
            // Thumbnails are decoded at a fifth of the screen width, so a 1080 px screen gives 216
            // by 216.
            int imageSize = screenWidth / 5;
            ImageLoader.loadImage(imgPic, uri, imageSize, imageSize);
            imgPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ContainerActivity) activity).openPhotoPager(getUploadImagePaths(), position);
                }
            });
            close.setVisibility(View.VISIBLE);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the entry at the bound position, rebuilds the list through
                    // onImagesSelected so the add and record tiles return, then cancels that
                    // image's upload.
                    AnimationUtils2.animateDelete(v.findViewById(R.id.item_del), new AnimationUtils2.OnViewClickListener() {
                        @Override
                        public void onViewClick(View v) {
                            mediaList.remove(position);
                            onImagesSelected(getUploadImagePaths());
                            QiniuUploader.getInstance().cancelUpload(path);
                        }
                    });
                }
            });
        }
    }

    /**
     * 录音完成
     *
     * @param filePath 文件路径
     * @param time     时长
     */
    @Override
    public void onRecordComplete(final String filePath, int time) {
        // Nothing else changes when the file does not exist.
        contentModified = true;
        voicePath = filePath;
        if (new File(voicePath).exists()) {
            // Drops the last entry, which is the record tile that onImagesSelected keeps last, so
            // only one recording can be attached at a time.
            mediaList.remove(mediaList.size() - 1);
            mediaAdapter.notifyDataSetChanged();
            voiceLayout.setVisibility(View.VISIBLE);
            voicePlayButton.setImageResource(R.mipmap.ic_play_start);
            voiceSeekBar.setProgress(0);
            voiceTimeText.setText("00:00/" + DateUtils.formatMinutesSeconds(time));
            // Posted so the panel is laid out first; the progress overlay is then sized to its
            // parent's measured width and height.
            voiceLayout.post(new Runnable() {
                public void run() {
                    final TextView view = viewHolder.getView(R.id.voice_progress);
                    final View parent = (View) view.getParent();
                    view.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
                    params.width = parent.getWidth();
                    params.height = parent.getHeight();
                    view.setLayoutParams(params);
                    view.setTag(filePath);
                    final ClipDrawable clipDrawable=(ClipDrawable) view.getBackground();
                    // The upload starts at once, and submitRepair later reads its URL by
                    // voicePath.
                    QiniuUploader.getInstance().upload(activity, filePath, new UploadCallback() {
                        @Override
                        public void onUploadUpdate(String filePath, int percent, String msg) {
                            // Progress is scaled to 10000 and the clip level is the remaining
                            // share: 2500 gives level 7500, so the overlay shrinks as the upload
                            // proceeds and disappears at 10000. An update for a file other than
                            // the tagged one hides the overlay.
                            if (view != null&&view.getVisibility()==View.VISIBLE){
                                if (filePath.equals(view.getTag())){
                                    if (percent>=10000){
                                        clipDrawable.setLevel(0);
                                        view.setVisibility(View.GONE);
                                    } else {
                                        clipDrawable.setLevel(10000-percent);
                                    }
                                } else {
                                    View bind=view;
                                    bind.setVisibility(View.GONE);
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    public boolean interceptBack() {
        // Returning true consumes the back press. An open recorder is dismissed first, and once
        // the success panel is showing, back always leaves.
        if (recordPopup != null && recordPopup.isShowing()) {
            recordPopup.dismiss();
            return true;
        } else if (viewHolder.getView(R.id.maintenance_success_layout).getVisibility() == View.VISIBLE) {
            return false;
        } else if (contentModified) {
            if (!isViewEmpty(contentInput)) {
                showExitDialog();
                return true;
            } else if (!isViewEmpty(addressInput)) {
                showExitDialog();
                return true;
            } else if (!isViewEmpty(timeInput)) {
                showExitDialog();
                return true;
            } else if (!isViewEmpty(phoneInput)) {
                showExitDialog();
                return true;
            } else if (getUploadImagePaths().size() > 0) {
                showExitDialog();
                return true;
            } else if (voiceLayout.getVisibility() == View.VISIBLE) {
                showExitDialog();
                return true;
            }
        } else {
            return false;
        }

        return super.interceptBack();
    }

    /**
     * 所有点击事件处理。
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Every click is debounced and closes the keyboard before it is handled.
        if (!Utils.isFastClick()) {
            if (activity instanceof BaseFragmentActivity) {
                ((BaseFragmentActivity) activity).hideKeyboard();
            }
            int id = v.getId();
            switch (id) {
                case R.id.maintenance_time_value:
                    // Offers the next 30 days, with start and end hours taken from the same 08:00
                    // to 22:00 list; the choice comes back through onSelected.
                    showTimePicker(id, buildDates(30), buildHours(), buildHours());
                    break;
                case R.id.maintenance_repairs_value:
                    // Types are fetched from the server on each open, and the picker itself is
                    // shown from onRepairTypesLoaded.
                    if (typePopupShowing) {
                        typePopup.dismiss();
                    } else {
                        presenter.loadRepairTypes(context, "" + userCache.getCommunityId());
                    }
                    break;
                case R.id.maintenance_address_value:
                    Intent intent = new Intent(context, ContainerActivity.class);
                    // Screen 1007 of ContainerActivity is started with the current address, and
                    // its result returns to the activity under request code 2000.
                    intent.putExtra("fragment_flag", 1007);
                    intent.putExtra("intent_data", addressInput.getText().toString());
                    activity.startActivityForResult(intent, 2000);
                    break;
                case R.id.maintenance_success_btn:
                    Intent intent1 = new Intent(activity, ContainerActivity.class);
                    // Opens screen 1036 and closes this form.
                    intent1.putExtra("fragment_flag", 1036);
                    startActivity(intent1);
                    activity.finish();

                    break;
                case R.id.voice_play:
                    // playState is 0 when idle, 1 while playing and 2 while paused. Taps switch
                    // between 1 and 2, and from 0 a fresh playback starts from the beginning.
                    if (playState == 1) {
                        playState = 2;
                        voicePlayButton.setImageResource(R.mipmap.ic_play_start);
                        if (audioPlayer != null) {
                            audioPlayer.pause();
                        }
                    } else if (playState == 2) {
                        playState = 1;
                        voicePlayButton.setImageResource(R.mipmap.ic_play_stop);
                        if (audioPlayer != null) {
                            audioPlayer.resume();
                        }
                    } else {
                        playState = 1;
                        voicePlayButton.setImageResource(R.mipmap.ic_play_stop);
                        voiceSeekBar.setProgress(0);
                        audioPlayer = AudioPlayer.getInstance();
                        audioPlayer.playFile(voicePath, new AudioPlayer.PlayerProgressListener() {
                            @Override
                            public void onProgress(int progress, int duration, String progressText) {
                                // Updates with a zero duration are ignored. Reaching the full
                                // duration releases the player and returns the state to 0, so the
                                // next tap starts playback again.
                                if (duration != 0) {
                                    if (progress == duration) {
                                        playState = 0;
                                        if (audioPlayer != null) {
                                            audioPlayer.release();
                                            audioPlayer = null;
                                        }
                                        voicePlayButton.setImageResource(R.mipmap.ic_play_start);
                                    }
                                    voiceTimeText.setText(progressText);
                                    voiceSeekBar.setMax(duration);
                                    voiceSeekBar.setProgress(progress);
                                }
                            }
                        });
                    }

                    break;
                case R.id.voice_del:
                    // Deleting the recording stops playback, hides the panel and appends the
                    // record tile back at the end of the grid.
                    AnimationUtils2.animateDelete(v, new AnimationUtils2.OnViewClickListener() {
                        @Override
                        public void onViewClick(View v) {
                            if (audioPlayer != null) {
                                audioPlayer.release();
                                audioPlayer = null;
                            }
                            playState = 0;
                            voicePlayButton.setImageResource(R.mipmap.ic_play_start);
                            voiceLayout.setVisibility(View.GONE);
                            voicePath = null;
                            mediaList.add("media_vioce");
                            mediaAdapter.notifyDataSetChanged();
                        }
                    });
                    break;
                case R.id.line_charging_standard:
                    // The charging standard depends on a chosen type, and -1 means none has been
                    // chosen yet.
                    if (selectedTypeId < 0) {
                        ToastUtils.showShort("请选择维修类型");
                    } else {
                        presenter.loadRepairChargingStandard(context, selectedTypeId);
                    }
                    break;
            }
        }
    }

    /**
     * 报修类型数据 选择器
     *
     * @param id     点击的视图Id
     * @param items1 报修类型
     */
    private void showRepairTypePicker(int id, String[] items1) {
        typePopupShowing = true;
        // Each call builds a new popup. A selection writes the title into the field and maps it
        // back to a type id through repairTypes.
        typePopup = new SingleWheelPopup(activity, id, items1, new SelectionCallback() {
            public void onSelected(int viewId, String value) {
                repairTypeInput.setText(value);
                for (RepairTypeBean.DataBean type : repairTypes) {
                    if (value.equals(type.title)) {
                        selectedTypeId = type.typeId;
                    }
                }
            }
        });
        typePopup.setAnimationStyle(R.style.PopupAnimation);
        typePopup.showAtLocation(viewHolder.itemView, Gravity.BOTTOM, 0, 0);
        typePopup.update();
        typePopupShowing = false;
    }

    /**
     * 服务时间 选择器
     *
     * @param id     点击的视图Id
     * @param items1 时间
     * @param items2 起始时间
     * @param items3 结束时间
     */
    private void showTimePicker(int id, String[] items1, String[] items2, String[] items3) {
        // This fragment is the callback, so the chosen value arrives in onSelected together with
        // the clicked view's id.
        ThreeWheelPopup timePopup = new ThreeWheelPopup(activity, id, items1, items2, items3, this);
        timePopup.setAnimationStyle(R.style.PopupAnimation);
        timePopup.showAtLocation(viewHolder.itemView, Gravity.BOTTOM, 0, 0);
        timePopup.update();
    }

    @Override
    public void onSelected(int viewId, String value) {
        contentModified = true;
        // Expects three space-separated parts, a day, a start and an end, so "D 09:00 12:00"
        // becomes "D 09:00~12:00" in the view with viewId. Any other shape is ignored but still
        // marks the form dirty.
        String[] value_array = value.split(" ");
        if (value_array.length == 3) {
            String time = value_array[0] + " " + value_array[1] + "~" + value_array[2];
            EditText editText = viewHolder.getView(viewId);
            editText.setText(time);
        }
    }

    /**
     * 构造时间列表
     *
     * @param size 构建多少天的数据 只能为正数
     * @return 日期数据
     */
    private String[] buildDates(int size) {
        // Index 0 is today and each later index is one day further; a size of zero gives an empty
        // array and a negative size throws.
        String[] dates = new String[size];
        String year = Calendar.getInstance().get(Calendar.YEAR) + "年";
        for (int i = 0; i < size; i++) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy'年'MM'月'dd'日'");
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DATE, i);
            String date = simpleDateFormat.format(calendar.getTime());
            // Dates in the reference year lose their year prefix. The first date in the next year
            // keeps it and becomes the new reference, so later dates in that year are shortened
            // again.
            if (date.contains(year)) {
                dates[i] = date.replace(year, "");
            } else {
                year = calendar.get(Calendar.YEAR) + "年";
                dates[i] = date;
            }
        }
        return dates;
    }

    /**
     * 时间数据
     *
     * @return 时间
     */
    private String[] buildHours() {
        // Fifteen whole hours from 08:00 to 22:00, used for both the start wheel and the end
        // wheel.
        String[] hours = new String[]{"08:00", "09:00", "10:00", "11:00", "12:00", "13:00", "14:00",
                "15:00", "16:00", "17:00", "18:00", "19:00", "20:00", "21:00", "22:00"};
        return hours;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags past zero are acted on. With a player the playback position follows the
        // drag; without one the bar is set to Integer.MAX_VALUE, which SeekBar clamps to its
        // maximum.
        if (fromUser && progress > 0) {
            if (audioPlayer != null) {
                audioPlayer.seekTo(progress);
            } else {
                seekBar.setProgress(Integer.MAX_VALUE);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onRepairSubmitted(String orderID) {
        // Shows the success panel with the order id and removes the submit action; after this,
        // interceptBack lets back leave directly.
        HeaderLayout header = viewHolder.getView(R.id.title_bar);
        header.setTitle("个人维修", R.mipmap.ic_back, "");
        header.setRightListener(null);
        viewHolder.setVisibility(R.id.maintenance_scrollview, View.GONE);
        viewHolder.setVisibility(R.id.maintenance_success_layout, View.VISIBLE);
        viewHolder.setText(R.id.maintenance_order_id, orderID);
        viewHolder.getView(R.id.maintenance_success_btn).setOnClickListener(this);
    }

    @Override
    public void onRepairTypesLoaded(RepairTypeBean data) {
        List<String> list = new ArrayList<>();
        // Titles are listed in server order, and the picker opens before repairTypes is refreshed;
        // that works because titles are matched only when a selection is made.
        for (RepairTypeBean.DataBean steward : data) {
            list.add(steward.title);
        }
        final String[] array = list.toArray(new String[list.size()]);
        showRepairTypePicker(R.id.maintenance_repairs_value, array);
        repairTypes.clear();
        repairTypes.addAll(data);
    }

    @Override
    public void onPublicRepairSubmitted(PublicRepairResultBean publicRepairResultBean) {
        // Does the same switch as onRepairSubmitted, with the public-area title and the code from
        // the result.
        HeaderLayout header = viewHolder.getView(R.id.title_bar);
        header.setTitle("公区报修", R.mipmap.ic_back, "");
        header.setRightListener(null);
        viewHolder.setVisibility(R.id.maintenance_scrollview, View.GONE);
        viewHolder.setVisibility(R.id.maintenance_success_layout, View.VISIBLE);
        viewHolder.setText(R.id.maintenance_order_id, publicRepairResultBean.publicRepairsCode);
        viewHolder.getView(R.id.maintenance_success_btn).setOnClickListener(this);
    }

    @Override
    public void onChargingStandardLoaded(RepairChargingStandardBean data) {
        // The standard's content is passed under web_code with a fixed page title.
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("web_code", data.content);
        intent.putExtra("title","收费标准");
        startActivity(intent);

    }

    @Override
    public void onDestroyView() {
        // Releases the player together with the view so playback does not outlive it, and resets
        // the play state for a recreated view.
        if (audioPlayer != null) {
            audioPlayer.release();
            audioPlayer = null;
        }
        playState = 0;
        super.onDestroyView();
    }
}
