/*
 * Collects a consultation (type 1008) or a complaint (type 1009): community, category, phone,
 * text, up to five photos and, for complaints only, one recorded voice clip, then passes them to
 * FeedbackPresenter. The photo grid is backed by mediaPaths, which mixes real file paths with two
 * sentinel entries that the adapter callback bindImageItem turns into "add photo" and "record
 * voice" tiles. Category lists load through the presenter in onStart and come back through the
 * contract callbacks, while wheel-popup choices return through onSelected. A recording goes from
 * RecordPopup to onRecordComplete, which starts its upload and shows a playback bar driven by
 * playState and a shared AudioPlayer.
 */
package com.rendanix.aoyuandata.ui.property.fragment;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.rendanix.aoyuandata.R;
import com.rendanix.aoyuandata.adapter.ImageGridAdapter;
import com.rendanix.aoyuandata.base.BaseFragment;
import com.rendanix.aoyuandata.base.BaseFragmentActivity;
import com.rendanix.aoyuandata.bean.property.FeedBackBeanList;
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
import com.rendanix.aoyuandata.ui.personal.activity.ComplaintDetailsActivity;
import com.rendanix.aoyuandata.ui.personal.activity.ConsultDetailActivity;
import com.rendanix.aoyuandata.ui.property.contract.FeedBackContract;
import com.rendanix.aoyuandata.ui.property.presenter.FeedbackPresenter;
import com.rendanix.aoyuandata.wheel.popup.SelectionCallback;
import com.rendanix.aoyuandata.wheel.popup.SingleWheelPopup;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FeedbackFragment extends BaseFragment implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, ImageGridAdapter.ImageItemCallback, RecordPopup.OnRecordCompleteListener, FeedBackContract.FeedBackListener, SelectionCallback {
    /**
     * Sentinel stored in mediaPaths for the "record voice" tile. It is compared by value, so no
     * real file path may equal it.
     */
    private final static String VOICE = "media_vioce";
    /**
     * Sentinel stored in mediaPaths for the "add photo" tile. getImagePaths filters out both
     * sentinels to recover the real photo paths.
     */
    private final static String IMAGE = "media_img";
    //页面类型： 1009：我要投诉  1008：我要咨询
    private int type;

    private TextView communityView;

    private TextView typeView;

    private EditText phoneEdit;

    private EditText contentEdit;

    private TextView contentTitle;

    private RelativeLayout voiceLayout;

    private ImageView voicePlayButton;

    private SeekBar voiceSeekBar;

    private TextView voiceTime;

    private ImageGridAdapter photoAdapter;

    /**
     * Grid model in display order: selected photo paths, then the IMAGE placeholder while fewer
     * than five photos are chosen, then the VOICE placeholder for complaints with no recording.
     * onRecordComplete depends on VOICE being the last entry.
     */
    private ArrayList<String> mediaPaths;

    //                  0=停止  1=播放  2=暂停
    private int playState = 0;

    /**
     * Set by any text change, photo update, recording or wheel selection. interceptBack returns
     * false while it is still false, so an untouched page closes without a prompt.
     */
    private boolean edited = false;

    /**
     * True while a type-list request started by tapping the type field is pending. The load
     * callbacks then reopen the picker automatically, and the failure callbacks clear the flag.
     */
    private boolean waitingForTypes = false;

    /**
     * Local file of the current recording. It is null after the voice is deleted, and submit turns
     * it into an uploaded URL only while voiceLayout is visible.
     */
    private String voicePath;

    /**
     * Non-null only between starting playback and its release (end reached, voice deleted or view
     * destroyed). Every use is null-checked for that reason.
     */
    private AudioPlayer audioPlayer;

    /**
     * Category list from the last successful load. While it is null, tapping the type field
     * requests it instead of opening a picker.
     */
    private FeedBackBeanList feedBackList;

    /**
     * Category name chosen in the wheel popup. submit refuses to send while it is empty.
     */
    private String selectedCategory;

    private RecordPopup recordPopup;

    private FeedbackPresenter presenter;

    /**
     * Page type is passed in under "intent_index". initView reads it back and falls back to 1008
     * (consultation) when the key is absent.
     */
    public static FeedbackFragment newInstance(int index) {
        Bundle args = new Bundle();
        args.putInt("intent_index", index);
        FeedbackFragment fragment = new FeedbackFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_feedback, null);
    }

    @Override
    public void initView() {
        // Runs before initListener reads type for titles, wording and placeholders, so this must
        // come first.
        type = getArguments().getInt("intent_index", 1008);
    }

    @Override
    public void initData() {
        // Binding the presenter to the STOP event ties the requests made in onStart to the visible
        // period of the fragment.
        com.trello.rxlifecycle.LifecycleTransformer bindLifecycle = bindLifecycle(com.trello.rxlifecycle.android.FragmentEvent.STOP);
        presenter = new FeedbackPresenter(this, bindLifecycle);
    }

    @Override
    public void initListener(View rootView) {
        setupHeader();

        communityView = viewHolder.getView(R.id.feedback_community);
        //设置当前小区
        if (userCache.getCommunityNames().length > 0) {
            //默认选择一个小区，不需要监听
            communityView.setText(userCache.getCommunityNames()[0]);
            // With a single community there is nothing to choose, so the arrow drawable is removed
            // and no click listener is attached.
            if (userCache.getCommunityNames().length == 1) {
                communityView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        null, null);
            } else {
                communityView.setOnClickListener(this);
            }
            typeView = viewHolder.getView(R.id.feedback_type);
            typeView.setOnClickListener(this);

            UserBean userBean = userCache.getUser();
            if (userBean != null) {
                // Pre-fills the contact phone from the cached user. The phone watcher below then
                // marks the page as edited.
                viewHolder.setText(R.id.feedback_phone, userBean.getPhoneNumber());
            }
            contentTitle = viewHolder.getView(R.id.feedback_content_title);
            contentEdit = viewHolder.getView(R.id.feedback_content);
            contentEdit.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    edited = true;
                    int length = contentEdit.getText().toString().length();
                    // Counter turns red exactly at 200 characters. For example, 37 characters show
                    // "37/200" in the normal colour and 200 show "200/200" in red.
                    if (length == 200) {
                        Spanned textHtml = Html.fromHtml("<font color='#ff0000'>" + length + "/200</font>");
                        viewHolder.setText(R.id.feedback_input_info_show, textHtml);
                    } else {
                        viewHolder.setText(R.id.feedback_input_info_show, length + "/" + 200);
                    }
                }
            });
            phoneEdit = viewHolder.getView(R.id.feedback_phone);
            phoneEdit.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    edited = true;
            }
            });

            // Must run after type is known, because the complaint page adds the VOICE placeholder
            // to the grid.
            setupPhotoGrid();

            voiceLayout = viewHolder.getView(R.id.voice_layout);
            voicePlayButton = viewHolder.getView(R.id.voice_play);
            voicePlayButton.setOnClickListener(this);
            voiceSeekBar = viewHolder.getView(R.id.voice_seekbar);
            voiceSeekBar.setOnSeekBarChangeListener(this);
            // Passing false installs the normal slider thumb and removes any touch blocker before
            // the voice bar is ever shown.
            setVoiceControlsEnabled(false);
            voiceTime = viewHolder.getView(R.id.voice_time);
            //                  语音删除按钮
            viewHolder.getView(R.id.voice_del).setOnClickListener(this);
            //修改页面文案
            if (type == 1009) {
                contentTitle.setText("投诉内容");
                typeView.setText("请选择投诉类型");
                contentEdit.setHint("请输入您的投诉内容");
            }
        } else {
            ToastUtils.showShort("请先验证房屋");
            activity.finish();
        }
    }

    @Override
    public void onPermissionResult(int requestCode, String permission, boolean isGranted) {
        switch (requestCode) {
            case 124:
                showRecordPopup();
                break;
            default:
                break;
        }
    }

    /**
     * 设置标题栏
     */
    private void setupHeader() {
        String mTitle = "";
        //初始化标题
        if (type == 1008) {
            mTitle = "我要咨询";
        } else {
            mTitle = "我要投诉";
        }
        HeaderLayout headerLayout = viewHolder.getView(R.id.title_bar);
        headerLayout.setTitle(mTitle, R.mipmap.ic_back, "提交");
        headerLayout.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back arrow closes the activity only when interceptBack has not already shown an
                // exit dialog.
                if (!interceptBack()) {
                    activity.finish();
                }
            }
        });
        headerLayout.setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Submission runs in the click-animation callback, so it starts after the
                // animation rather than on the tap itself.
                AnimationUtils2.animateClick(v, new AnimationUtils2.OnViewClickListener() {
                    @Override
                    public void onViewClick(View view) {
                        //提交数据
                        submit();
                    }
                });
            }
        });
    }

    /**
     * 设置图片栅格布局
     */
    private void setupPhotoGrid() {
        OpenGridView gridView = viewHolder.getView(R.id.open_gridview);
        // Starts with placeholders only: [IMAGE] for a consultation, [IMAGE, VOICE] for a
        // complaint.
        mediaPaths = new ArrayList<>();
        //添加占位
        mediaPaths.add(IMAGE);
        if (type == 1009) {
            //投诉，可以上传语音
            mediaPaths.add(VOICE);
        }
        photoAdapter = new ImageGridAdapter(activity, mediaPaths, R.layout.item_photo, this);
        gridView.setAdapter(photoAdapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Categories are requested on every start, so feedBackList is refreshed each time the page
        // becomes visible again.
        if (type == 1009) {
            presenter.loadComplaintTypes(activity);
        } else {
            presenter.loadConsultTypes(activity);
        }
        // Only state 1 (playing) resumes here. A clip the user paused stays paused in state 2.
        if (playState == 1 && audioPlayer != null) {
            audioPlayer.resume();
        }
    }

    @Override
    public void onStop() {
        // playState stays 1 when pausing for onStop, which lets onStart tell a lifecycle pause
        // apart from a user pause.
        if (playState == 1 && audioPlayer != null) {
            audioPlayer.pause();
        }
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Releases the player and resets to stopped, so a rebuilt view starts with no playback in
        // progress.
        if (audioPlayer != null) {
            audioPlayer.release();
            audioPlayer = null;
        }
        playState = 0;
        super.onDestroyView();
    }

    /**
     * 提交操作
     */
    private void submit() {
        // Checks run in a fixed order (community, category, phone, content, uploads) and stop at
        // the first failure, showing one toast for it.
        String communityName = communityView.getText().toString();
        if (TextUtils.isEmpty(communityName)) {
            ToastUtils.showShortResource(R.string.community_cannot_null);
        } else if (type == 1008) {
            if (TextUtils.isEmpty(selectedCategory)) {
                ToastUtils.showShort("请选择咨询类型");
            } else {
                String phone = viewHolder.getText(R.id.feedback_phone);
                if (!FormValidator.isMobile(phone)) {
                    ToastUtils.showShortResource(R.string.phone_illegal);
                } else {
                    String desc = contentEdit.getText().toString();
                    if (TextUtils.isEmpty(desc)) {
                        ToastUtils.showShort("请输入咨询内容");
                    } else {
                        ArrayList<String> images = getImagePaths();
                        // Submission is blocked until every chosen photo has finished uploading.
                        // The recording's upload state is not checked here.
                        if (images.size() > 0 && !QiniuUploader.getInstance().allUploaded(images)) {
                            ToastUtils.showShortResource(R.string.imgs_uploading);
                        } else {
                            // Local photo paths are turned into their uploaded URLs and joined
                            // into one string for the request.
                            String imgsUrl = QiniuUploader.getInstance().joinUrls(images);
                            // The room is looked up by the community name currently shown, which
                            // may have been changed through the community picker.
                            RoomBean roomBean = userCache.getRoom(communityName);
                            String userName = userCache.getUser().getUserName();
                            presenter.submitConsult(activity, roomBean, selectedCategory, desc, imgsUrl, userName, phone);
                        }
                    }
                }
            }
        } else if (type == 1009) {
            if (TextUtils.isEmpty(selectedCategory)) {
                ToastUtils.showShort("请选择投诉类型");
            } else {
                String phone = viewHolder.getText(R.id.feedback_phone);
                if (!FormValidator.isMobile(phone)) {
                    ToastUtils.showShortResource(R.string.phone_illegal);
                } else {
                    String desc = contentEdit.getText().toString();
                    if (TextUtils.isEmpty(desc)) {
                        ToastUtils.showShort("请输入投诉内容");
                    } else {
                        ArrayList<String> images = getImagePaths();
                        if (images.size() > 0 && !QiniuUploader.getInstance().allUploaded(images)) {
                            ToastUtils.showShortResource(R.string.imgs_uploading);
                        } else {
                            String imgsUrl = QiniuUploader.getInstance().joinUrls(images);
                            String voiceUrl = null;
                            // The voice bar is visible only while a recording exists, so its
                            // visibility decides whether a voice URL is sent.
                            if (voiceLayout.getVisibility() == View.VISIBLE) {
                                voiceUrl = QiniuUploader.getInstance().getUrl(voicePath);
                            }
                            RoomBean roomBean = userCache.getRoom(communityName);
                            String userName = userCache.getUser().getUserName();
                            presenter.submitComplaint(activity, roomBean, selectedCategory, desc, imgsUrl, voiceUrl, userName, phone);
                        }
                    }
                }
            }
        }
    }

    /**
     * 装载滑块
     */
    private void setVoiceControlsEnabled(boolean hasThumb) {
        // true gives a transparent thumb and a touch listener that consumes every event, so the
        // bar only shows progress. false restores the draggable slider thumb. Progress is reset to
        // 0 in both cases.
        if (hasThumb) {
            Drawable seekbarThumb = getResources().getDrawable(R.drawable.touming);
            voiceSeekBar.setThumb(seekbarThumb);
            voiceSeekBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    //滑块不可滑动
                    return true;
                }
            });
        } else {
            Drawable seekbarThumb = getResources().getDrawable(R.mipmap.ic_seekbar_slider);
            voiceSeekBar.setThumb(seekbarThumb);
            voiceSeekBar.setOnTouchListener(null);
        }
        voiceSeekBar.setProgress(0);
    }

    /**
     * 打开图片选择器
     */
    private void openPhotoPicker() {
        // Picker allows five photos in total and pre-selects the current ones, so its result
        // replaces the whole photo set rather than adding to it.
        me.iwf.photopicker.PhotoPicker.builder()
                .setPhotoCount(5)
                .setGridColumnCount(3)
                .setShowCamera(true)
                .setShowGif(false)
                .setSelected(getImagePaths())
                .start(activity);
    }

    /**
     * 获取当前加载过的图片列表
     */
    private ArrayList<String> getImagePaths() {
        // Walks mediaPaths and keeps every entry that is not a sentinel, preserving grid order.
        // For example, [a, b, IMAGE, VOICE] gives [a, b].
        ArrayList<String> paths = new ArrayList<>();
        String path;
        for (int i = 0, l = mediaPaths.size(); i < l; i++) {
            path = mediaPaths.get(i);
            if (!path.equals(VOICE) && !path.equals(IMAGE)) {
                paths.add(path);
            }
        }
        return paths;
    }

    /**
     * 更新图片列表
     */
    public void updateImages(List<String> paths) {
        // Rebuilds mediaPaths from scratch with the placeholders appended again. For a complaint
        // with no recording, 3 paths give [p1, p2, p3, IMAGE, VOICE] and 5 paths give [p1..p5,
        // VOICE].
        edited = true;
        if (mediaPaths == null) {
            mediaPaths = new ArrayList<>();
        }
        mediaPaths.clear();
        mediaPaths.addAll(paths);
        //最多5张图片
        if (mediaPaths.size() != 5) {
            //添加占位
            mediaPaths.add(IMAGE);
        }
        //如果没有显示语音控件，添加占位
        if (type == 1009) {
            // Once a recording exists the voice bar replaces the VOICE tile, so the tile is left
            // out until the voice is deleted.
            if (voiceLayout.getVisibility() != View.VISIBLE) {
                mediaPaths.add(VOICE);
            }
        }
        photoAdapter.notifyDataSetChanged();
    }

    /**
     * 显示语音录制窗口，录制完成后，回调onRecordComplete回掉方法
     */
    private void showRecordPopup() {
        // Opens the recorder only when RECORD_AUDIO is already granted. Otherwise the result
        // arrives in onPermissionResult with code 124, which calls this method again.
        if (((BaseFragmentActivity) activity).checkPermission(124, Manifest.permission.RECORD_AUDIO)) {
            recordPopup = new RecordPopup(activity, this);
            recordPopup.setAnimationStyle(R.style.PopupAnimation);
            recordPopup.showAtLocation(viewHolder.itemView, Gravity.BOTTOM, 0, 0);
            recordPopup.update();
        }
    }

    @Override
    public void bindImageItem(View convertView, final int position) {
        // Adapter callback for one grid cell. The entry at position decides whether the cell is
        // the add-photo tile, the record tile or a deletable photo thumbnail.
        SimpleDraweeView imageView = (SimpleDraweeView) convertView.findViewById(R.id.item_img);
        View itemClose = convertView.findViewById(R.id.item_close);
        final String mediaPath = mediaPaths.get(position);
        if (mediaPath.equals(IMAGE)) {
            imageView.setImageURI(userCache.getResourceUri(R.mipmap.ic_add));
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPhotoPicker();
                }
            });
            //隐藏删除按钮
            itemClose.setVisibility(View.GONE);
        } else if (mediaPath.equals(VOICE)) {
            imageView.setImageURI(userCache.getResourceUri(R.mipmap.ic_voice));
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showRecordPopup();
                }
            });
            //隐藏删除按钮
            itemClose.setVisibility(View.GONE);
        } else {
            //显示图片和删除按钮
            final Uri uri = Uri.fromFile(new File(mediaPath));
            // Thumbnails are decoded at one fifth of the screen width. A 1080-pixel-wide screen
            // requests 216 x 216.
            int size = userCache.getScreenWidth() / 5;
            ImageLoader.loadImage(imageView, uri, size, size);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ContainerActivity) activity).openPhotoPager(getImagePaths(), position);
                }
            });
            //显示删除按钮
            itemClose.setVisibility(View.VISIBLE);
            itemClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The deletion waits for the animation to finish. By then position and
                    // mediaPath are the values captured when the cell was bound.
                    AnimationUtils2.animateDelete(v.findViewById(R.id.item_del), new AnimationUtils2.OnViewClickListener() {
                        @Override
                        public void onViewClick(View view) {
                            // Removing the entry and then rebuilding through updateImages puts the
                            // placeholders back in place. Cancelling afterwards stops any upload
                            // still running for that file.
                            mediaPaths.remove(position);
                            updateImages(getImagePaths());
                            QiniuUploader.getInstance().cancelUpload(mediaPath);
                        }
                    });
                }
            });
        }
    }

    /**
     * viewId is handed to the popup and comes back in onSelected, which is how one callback tells
     * community choices from type choices.
     */
    private void showOptionPicker(int viewId, String[] optionsItems) {
        SingleWheelPopup singleWheelPopup = new SingleWheelPopup(activity, viewId, optionsItems, this);
        singleWheelPopup.setAnimationStyle(R.style.PopupAnimation);
        singleWheelPopup.showAtLocation(viewHolder.itemView, Gravity.BOTTOM, 0, 0);
        singleWheelPopup.update();
    }

    @Override
    public void onClick(View view) {
        // Taps that Utils.isFastClick reports as too quick are ignored, which guards against
        // opening a popup or toggling playback twice.
        if (!Utils.isFastClick()) {
            if (activity instanceof BaseFragmentActivity) {
                ((BaseFragmentActivity) activity).hideKeyboard();
            }
            int id = view.getId();
            switch (id) {
                case R.id.feedback_community:
                    //选择小区
                    showOptionPicker(id, userCache.getCommunityNames());
                    break;
                case R.id.feedback_type:
                    //选择咨询或投诉类型
                    if (feedBackList == null) {
                        waitingForTypes = true;
                        if (type == 1009) {
                            presenter.loadComplaintTypes(activity);
                        } else {
                            presenter.loadConsultTypes(activity);
                        }
                    } else {
                        int size = feedBackList.size();
                        String[] strings = new String[size];
                        for (int i = 0; i < size; i++) {
                            // Picker items are the NAME of each category, in list order, and the
                            // chosen string is stored as selectedCategory.
                            strings[i] = feedBackList.get(i).NAME;
                        }
                        showOptionPicker(id, strings);
                    }
                    break;
                case R.id.voice_play:
                    // playState cycles like this: 1 (playing) pauses to 2, 2 resumes to 1, and 0
                    // (stopped) starts a fresh playback from the start of voicePath.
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
                            public void onProgress(int progress, int max, String timer) {
                                // Updates with max 0 are ignored. When progress reaches max the
                                // player is released and the state returns to 0, so the next tap
                                // replays from the start.
                                if (max != 0) {
                                    if (progress == max) {
                                        playState = 0;
                                        if (audioPlayer != null) {
                                            audioPlayer.release();
                                            audioPlayer = null;
                                        }
                                        voicePlayButton.setImageResource(R.mipmap.ic_play_start);
                                    }
                                    voiceTime.setText(timer);
                                    voiceSeekBar.setMax(max);
                                    voiceSeekBar.setProgress(progress);
                                }
                            }
                        });
                    }
                    break;
                case R.id.voice_del:
                    // Deleting the voice releases playback, hides the bar, clears voicePath and
                    // appends VOICE again, which works because no VOICE entry is present while a
                    // recording exists.
                    AnimationUtils2.animateDelete(view, new AnimationUtils2.OnViewClickListener() {
                        @Override
                        public void onViewClick(View view) {
                            if (audioPlayer != null) {
                                audioPlayer.release();
                                audioPlayer = null;
                            }
                            playState = 0;
                            voiceLayout.setVisibility(View.GONE);
                            voicePath = null;
                            //添加录音项
                            mediaPaths.add(VOICE);
                            photoAdapter.notifyDataSetChanged();
                        }
                    });
                    break;
            }
        }
    }

    @Override
    public void onRecordComplete(final String path, int time) {
        // The state changes below only happen when the file exists. Otherwise the grid is left
        // unchanged while voicePath still holds the reported path.
        edited = true;
        voicePath = path;

        if (new File(voicePath).exists()) {
            //添加语音文件,将占位图片删除掉
            mediaPaths.remove(mediaPaths.size() - 1);
            photoAdapter.notifyDataSetChanged();
            voiceLayout.setVisibility(View.VISIBLE);
            voicePlayButton.setImageResource(R.mipmap.ic_play_start);
            voiceSeekBar.setProgress(0);
            voiceTime.setText("00:00/" + DateUtils.formatMinutesSeconds(time));

            // Posted so the container is measured first. The progress overlay is then sized to the
            // container's current width and height.
            voiceLayout.post(new Runnable() {
                @Override
                public void run() {
                    final TextView view = viewHolder.getView(R.id.voice_progress);
                    View containerView = (View) view.getParent();
                    view.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                    layoutParams.width = containerView.getWidth();
                    layoutParams.height = containerView.getHeight();
                    view.setLayoutParams(layoutParams);
                    // The path is stored as the tag so upload updates for any other file can be
                    // told apart.
                    view.setTag(path);
                    final ClipDrawable clip = (ClipDrawable) view.getBackground();
                    QiniuUploader.getInstance().upload(activity, path, new UploadCallback() {
                        @Override
                        public void onUploadUpdate(String filePath, int progress, String key) {
                            if (view != null && view.getVisibility() == View.VISIBLE) {
                                if (filePath.equals(view.getTag())) {
                                    // Progress and ClipDrawable level share the 0–10000 scale. The
                                    // overlay shrinks as the upload advances: progress 2500 gives
                                    // level 7500, and 10000 or more hides it.
                                    if (progress >= 10000) {
                                        clip.setLevel(0);
                                        view.setVisibility(View.GONE);
                                    } else {
                                        clip.setLevel(10000 - progress);
                                    }
                                } else {
                                    // An update for a different file hides the overlay instead of
                                    // showing that file's progress.
                                    view.setVisibility(View.GONE);
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags past 0 are handled. With a live player playback seeks to that position.
        // Without one the bar is pushed to its maximum, because SeekBar clamps the value to max.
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
    public void onSelected(int id, String value) {
        // Both pickers count as edits, so any selection makes back navigation go through
        // interceptBack's checks.
        edited = true;
        switch (id) {
            case R.id.feedback_community:
                communityView.setText(value);
                break;
            case R.id.feedback_type:
                selectedCategory = value;
                // Switches the type text from its prompt colour to the normal text colour once a
                // real category has been chosen.
                typeView.setTextColor(Color.parseColor("#323232"));
                typeView.setText(value);
                break;
        }
    }

    @Override
    public void openConsultDetail(int id) {
        // The form activity is finished before the detail page starts, so going back from the
        // detail page does not return to the form. The id is passed as a string.
        activity.finish();
        Intent intent = new Intent(context, ConsultDetailActivity.class);
        intent.putExtra("intent_data", id + "");
        startActivity(intent);
    }

    @Override
    public void openComplaintDetail(int id) {
        activity.finish();
        Intent intent = new Intent(context, ComplaintDetailsActivity.class);
        intent.putExtra("intent_data", id + "");
        startActivity(intent);
    }

    @Override
    public void onConsultTypesLoaded(FeedBackBeanList data) {
        feedBackList = data;
        if (waitingForTypes) {
            waitingForTypes = false;
            // The 100 ms delay lets this callback finish before the picker is reopened through a
            // click on the type field.
            typeView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    typeView.performClick();
                }
            }, 100);
        }
    }

    @Override
    public void onConsultTypesFailed(String msg) {
        // A failed load only shows a toast. Clearing waitingForTypes means a later successful load
        // will not open the picker by surprise.
        ToastUtils.showShort(userCache.getString(R.string.service_out_of_time));
        if (waitingForTypes) {
            waitingForTypes = false;
        }
    }

    @Override
    public void onComplaintTypesLoaded(FeedBackBeanList data) {
        // Same flow as the consultation callback, used when the complaint list is the one
        // requested.
        feedBackList = data;
        if (waitingForTypes) {
            waitingForTypes = false;
            typeView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    typeView.performClick();
                }
            }, 100);
        }
    }

    @Override
    public void onComplaintTypesFailed(String msg) {
        // Same handling as the consultation failure: toast, then stop waiting.
        ToastUtils.showShort(userCache.getString(R.string.service_out_of_time));
        if (waitingForTypes) {
            waitingForTypes = false;
        }
    }

    /**
     * 是否拦截返回操作
     */
    @Override
    public boolean interceptBack() {
        // An untouched page closes straight away. Otherwise the checks below run in order, and the
        // first one that matches shows the exit dialog and consumes the back action.
        if (!edited) {
            return false;
        } else if (!isViewEmpty(communityView)) {
            showExitDialog();
            return true;
        } else {
            if (type == 1008) {
                if (!TextUtils.isEmpty(selectedCategory)) {
                    showExitDialog();
                    return true;
                } else if (!isViewEmpty(viewHolder.getView(R.id.feedback_phone))) {
                    showExitDialog();
                    return true;
                } else if (isViewEmpty(contentEdit)) {
                    showExitDialog();
                    return true;
                } else if (getImagePaths().size() > 0) {
                    showExitDialog();
                    return true;
                }
            } else if (type == 1009) {
                if (TextUtils.isEmpty(selectedCategory)) {
                    showExitDialog();
                    return true;
                } else if (!isViewEmpty(viewHolder.getView(R.id.feedback_phone))) {
                    showExitDialog();
                    return true;
                } else if (!isViewEmpty(contentEdit)) {
                    showExitDialog();
                    return true;
                } else if (getImagePaths().size() > 0) {
                    showExitDialog();
                    return true;
                } else if (voiceLayout.getVisibility() == View.VISIBLE) {
                    showExitDialog();
                    return true;
                }
            }
        }
        // When none of the checks match, the decision is left to the base fragment.
        return super.interceptBack();
    }
}
