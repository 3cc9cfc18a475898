/*
 * Shows one complaint, identified by the id passed in the intent, together with its message thread
 * and a box for sending replies. A header view holding the complaint text, a horizontal strip of
 * comma-separated photos and an optional voice recording is added to the reply ListView, so all of
 * it scrolls together. onStart asks the presenter for the detail. onDetailSuccess copies the
 * messages and binds the views, and a successful reply clears the box and requests the detail
 * again. The play button walks a three-value playState. A first play runs on a pool thread that
 * either plays a cached file or streams the URL and then downloads it into the cache. onStart and
 * onStop connect and disconnect the app-indexing client, and onStop also stops playback.
 */
package com.rendanix.aoyuandata.ui.personal.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.rendanix.aoyuandata.R;
import com.rendanix.aoyuandata.adapter.list.AdapterViewHolder;
import com.rendanix.aoyuandata.adapter.list.BaseGridAdapter;
import com.rendanix.aoyuandata.adapter.HeaderFooterAdapter;
import com.rendanix.aoyuandata.adapter.ItemEventListener;
import com.rendanix.aoyuandata.adapter.ViewHolder;
import com.rendanix.aoyuandata.base.BaseActivity;
import com.rendanix.aoyuandata.bean.personal.ComplaintDetailBean;
import com.rendanix.aoyuandata.common.executor.ThreadPoolManager;
import com.rendanix.aoyuandata.common.audio.AudioPlayer;
import com.rendanix.aoyuandata.common.files.FileUtils;
import com.rendanix.aoyuandata.common.images.ImageLoader;
import com.rendanix.aoyuandata.common.util.toast.ToastUtils;
import com.rendanix.aoyuandata.ui.personal.contract.ComplaintDetailContract;
import com.rendanix.aoyuandata.ui.personal.presenter.ComplaintDetailPresenter;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.JsonObject;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import me.iwf.photopicker.PhotoPagerActivity;

/**
 * 投诉详情
 */

public class ComplaintDetailsActivity extends BaseActivity implements View.OnClickListener,
        ItemEventListener, ComplaintDetailContract.ComplaintDetailView {
    private HeaderFooterAdapter photoAdapter;
    private BaseGridAdapter replyAdapter;
    /**
     * A copy of the loaded detail's message list, rebuilt on each successful load and read by
     * position in the reply adapter.
     */
    private List<ComplaintDetailBean.ComplantMsgListBean> messages;
    private EditText replyInput;
    private TextView sendButton;
    private View headerView, textDivider, photoDivider, recordDivider;
    private RecyclerView photoRecycler;
    private TextView consultDetailView;
    private ListView replyList;
    private ComplaintDetailPresenter presenter;
    /**
     * Taken from the intent extra. It is sent with every detail request and reply and is also used
     * as the name of the voice cache file.
     */
    private String complaintId;
    private RelativeLayout voiceLayout;   //投诉录音布局
    /**
     * Flips on each send tap and decides which of the two tap timestamps gets overwritten.
     */
    private boolean sendToggle;
    private ComplaintDetailBean detail;
    private ImageButton voicePlayButton;
    private SeekBar voiceSeekBar;
    private TextView voiceTimeView;
    private String voiceUrl;
    /**
     * Obtained on a fresh play. pause and resume are skipped while it is null, and it is set to
     * null when playback reaches its end.
     */
    private AudioPlayer voicePlayer;
    /**
     * The backing list shared with photoAdapter and handed to the photo pager; bindDetail refills
     * it in place instead of replacing it.
     */
    private ArrayList<String> photoUrls = new ArrayList<>();
    private GoogleApiClient apiClient;

    @Override
    public void initBundle() {
        setContentView(R.layout.activity_complaint_details);
        // The views looked up in initView depend on the layout set here.
        complaintId = getIntent().getStringExtra("intent_data");
    }

    @Override
    public void initView() {
        header = createHeader();
        header.setTitle("", R.mipmap.ic_titlebar_back);

        replyList = (ListView) findViewById(R.id.lv_complaint_reply);
        replyInput = (EditText) findViewById(R.id.et_reply);
        sendButton = (TextView) findViewById(R.id.tv_send);
        // Inflated without a parent and then added as the list header, so the complaint content
        // scrolls with the replies.
        headerView = getLayoutInflater().inflate(R.layout.header_complaint_detail, null, false);
        consultDetailView = (TextView) headerView.findViewById(R.id.tv_consult_detail);
        photoRecycler = (RecyclerView) headerView.findViewById(R.id.recyclerview_photo);

        photoRecycler.setLayoutManager(new LinearLayoutManager(this,
                LinearLayoutManager.HORIZONTAL, false));
        photoRecycler.setHasFixedSize(true);
        photoRecycler.setItemAnimator(null);
        photoAdapter = new HeaderFooterAdapter(this, photoUrls,
                R.layout.item_consult_photo);
        photoRecycler.setAdapter(photoAdapter);
        photoAdapter.setItemEventListener(this, true,
                true, false);
        // Added before setupReplyList sets the adapter; on older platform versions ListView
        // rejects headers added after an adapter is set.
        replyList.addHeaderView(headerView);

        voiceLayout = (RelativeLayout) headerView.findViewById(R.id.layout_record_play);
        voicePlayButton = (ImageButton) headerView.findViewById(R.id.maintenance_voice_play);
        voiceSeekBar = (SeekBar) headerView.findViewById(R.id.maintenance_voice_seekbar);
        voiceTimeView = (TextView) headerView.findViewById(R.id.maintenance_voice_time);
        textDivider = headerView.findViewById(R.id.view_divide_tv);
        photoDivider = headerView.findViewById(R.id.view_divide_photo);
        recordDivider = headerView.findViewById(R.id.view_divide_record);

        sendToggle = true;
        voicePlayButton.setOnClickListener(this);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A debounce that compares this tap with the previous one. Both times start at 0,
                // so with taps at 5000, 5400 and 7000 ms: the first sends (gap 5000), the second
                // is skipped (gap 400), and the third sends (gap 1600).
                if (sendToggle) {
                    firstTapTime = System.currentTimeMillis();
                } else {
                    secondTapTime = System.currentTimeMillis();
                }
                sendToggle = !sendToggle;
                if (Math.abs(firstTapTime - secondTapTime) > 1000) {
                    sendReply();
                }
            }
        });

        setupReplyInput();
    }

    private void setupReplyInput() {
        // Together with setSingleLine(false) and horizontal scrolling turned off, this keeps three
        // wrapping lines while the keyboard still offers a send action.
        replyInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        replyInput.setSingleLine(false);
        replyInput.setLines(3);
        replyInput.setHorizontallyScrolling(false);
        replyInput.setImeOptions(EditorInfo.IME_ACTION_SEND);
        replyInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_SEND) {
                    sendReply();
                }
                // Returning false leaves the event unconsumed, so the editor's default handling
                // still runs after the send.
                return false;
            }
        });
    }

    private void sendReply() {
        // The emptiness test uses the untrimmed text, while the content sent below is trimmed.
        if (TextUtils.isEmpty(replyInput.getText())) {
            ToastUtils.showShort("");
        } else {
            // The reply is stamped with the device's local time, in the pattern year-month-day
            // hour:minute:second.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            JsonObject replyJson = new JsonObject();
            replyJson.addProperty("complantId", complaintId);
            replyJson.addProperty("msgContent", replyInput.getText().toString().trim());
            replyJson.addProperty("msgType", "0");
            replyJson.addProperty("operTime", dateFormat.format(new Date()));
            replyJson.addProperty("operUser", userCache.getUser().getUserName());
            replyJson.addProperty("operUserRole", "0");
            presenter.sendComplaintReply(this, replyJson);
        }
    }

    @Override
    public void initData() {
        // The presenter created here is used later by requestDetail from onStart and by sendReply.
        presenter = new ComplaintDetailPresenter(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // apiClient is built in onCreate, so it already exists by the time onStart runs.
        apiClient.connect();
        // Reloads on every start, so coming back from the photo pager or another screen shows the
        // latest thread.
        requestDetail();
        AppIndex.AppIndexApi.start(apiClient, buildAppIndexAction());
    }

    private void requestDetail() {
        JsonObject complaintDetail = new JsonObject();
        complaintDetail.addProperty("complantId", complaintId);
        presenter.loadComplaintDetail(this, complaintDetail);
    }

    @Override
    public void onPermissionResult(int requestCode, String tag, boolean isCreate) {

    }

    @Override
    public void onItemBound(ViewHolder holder, int position) {
        // Uses the same position to index photoUrls, the list the adapter was built on.
        ImageLoader.loadThumbnail((SimpleDraweeView) holder.getView(R.id.photo_view), photoUrls.get(position));
    }

    @Override
    public void onItemEvent(int eventType, int position, View view, Object data) {
        // Only event type 2 is acted on: it opens the photo pager with the full URL list, starting
        // at the tapped photo.
        if (eventType == 2) {
            Intent intent = new Intent(this, PhotoPagerActivity.class);
            intent.putStringArrayListExtra("photos", photoUrls);
            intent.putExtra("current_item", position);
            startActivity(intent);
        }
    }

    private long firstTapTime = 0, secondTapTime = 0;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.maintenance_voice_play:
                toggleVoicePlayback();
                break;
        }
    }

    /**
     * toggleVoicePlayback moves the state 0→1, 1→2 and 2→1. A progress callback at the end of the
     * track sets it to 0, and so does onStop.
     */
    private int playState = 0;   //语音播放的状态值为0代表没播放，2为暂停播放，1为正在播放

    @Override
    public void onDetailSuccess(ComplaintDetailBean detail) {
        this.detail = detail;
        // Must come before bindDetail, because setupReplyList reads the messages list that this
        // builds.
        collectMessages();
        bindDetail();
    }

    private void bindDetail() {
        if (detail.complantContent == null || detail.complantContent.isEmpty()) {
            textDivider.setVisibility(View.GONE);
        } else {
            consultDetailView.setText(detail.complantContent);
        }
        if (detail.complantImgUrl == null || detail.complantImgUrl.trim().isEmpty()) {
            photoRecycler.setVisibility(View.GONE);
            photoDivider.setVisibility(View.GONE);
        } else {
            // The trimmed string is split on commas, so "a.jpg,b.jpg" gives two photos;
            // String.split drops trailing empty pieces, so a trailing comma adds none.
            String[] imgUrls = detail.complantImgUrl.trim().split(",");
            // Clearing first stops the reload after a reply from duplicating photos.
            photoUrls.clear();
            photoUrls.addAll(Arrays.asList(imgUrls));
        }
        if (detail.complantVoiceUrl == null || detail.complantVoiceUrl.trim().isEmpty()) {
            voiceLayout.setVisibility(View.GONE);
            recordDivider.setVisibility(View.GONE);
        } else {
            voiceLayout.setVisibility(View.VISIBLE);
        }
        // setupReplyList is called only when the detail has a message list.
        if (detail.complantMsgList != null) {
            List<ComplaintDetailBean.ComplantMsgListBean> dataList = detail.complantMsgList;
            setupReplyList();
        }
    }

    private void toggleVoicePlayback() {
        // Reads the URL from the loaded detail, so this depends on onDetailSuccess having already
        // run.
        voiceUrl = detail.complantVoiceUrl;
        if (playState == 1) {
            playState = 2;
            voicePlayButton.setImageResource(R.mipmap.ic_play_start);
            if (voicePlayer != null) {
                voicePlayer.pause();
            }
        } else if (playState == 2) {
            playState = 1;
            voicePlayButton.setImageResource(R.mipmap.ic_play_stop);
            if (voicePlayer != null) {
                voicePlayer.resume();
            }
        } else {
            playState = 1;
            voicePlayButton.setImageResource(R.mipmap.ic_play_stop);
            voiceSeekBar.setProgress(0);
            voicePlayer = AudioPlayer.getInstance();
            voicePlayer = AudioPlayer.getInstance();
            // The fresh-play branch runs off the main thread because it may stream and download
            // over the network. The progress callbacks switch back with runOnUiThread before
            // touching any views.
            ThreadPoolManager.getPool().execute(new Runnable() {
                @Override
                public void run() {
                    playCachedVoice();
                }
            });
        }
    }

    private void playVoice(String url) {
        // Streams from the URL. Then, on this same background thread, downloadVoice writes the
        // file into the cache so the next fresh play can use it.
        voicePlayer.playUrl(url, new AudioPlayer.PlayerProgressListener() {
            @Override
            public void onProgress(final int currentPosition, final int duration, final String playTime) {
                //音频总长度为0时不更新播放状态
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (duration != 0) {
                            //判断流媒体音频的播放是否为播完进度条
                            if (currentPosition == duration) {
                                // Releasing and clearing the player here means the next tap takes
                                // the fresh-play branch and fetches the instance again.
                                playState = 0;
                                if (voicePlayer != null) {
                                    voicePlayer.release();
                                    voicePlayer = null;
                                }
                                voicePlayButton.setImageResource(R.mipmap.ic_play_start);
                            }
                            voiceTimeView.setText(playTime);
                            // Max and progress both come from the same callback, so the bar fills
                            // in proportion to how much has played.
                            voiceSeekBar.setMax(duration);
                            voiceSeekBar.setProgress(currentPosition);
                        }
                    }
                });
            }
        });
        downloadVoice();
    }

    private void downloadVoice() {
        try {
            // Any failure is printed and swallowed; the stream keeps playing, and a later fresh
            // play streams again because no valid file exists.
            URL url = new URL(voiceUrl);
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.connect();
            FileUtils.writeStreamToFile(new BufferedInputStream(httpURLConnection.getInputStream()),
                    getCacheDir().getAbsolutePath(), complaintId + "");
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void playCachedVoice() {
        // When this file is missing or not valid, playback falls back to streaming; otherwise the
        // local file is played with the same end-of-track handling as the stream.
        String path = getCacheDir().getAbsolutePath() + complaintId + "";
        if (!FileUtils.isFileValid(new File(path))) {
            playVoice(voiceUrl);
        } else {
            voicePlayer.playFile(path, new AudioPlayer.PlayerProgressListener() {
                @Override
                public void onProgress(final int currentPosition, final int duration, final String playTime) {
                    //音频总长度为0时不更新播放状态
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (duration != 0) {
                                //判断流媒体音频的播放是否为播完进度条
                                if (currentPosition == duration) {
                                    playState = 0;
                                    if (voicePlayer != null) {
                                        voicePlayer.release();
                                        voicePlayer = null;
                                    }
                                    voicePlayButton.setImageResource(R.mipmap.ic_play_start);
                                }
                                voiceTimeView.setText(playTime);
                                voiceSeekBar.setMax(duration);
                                voiceSeekBar.setProgress(currentPosition);
                            }
                        }
                    });
                }
            });
        }
    }

    private void setupReplyList() {
        replyAdapter = new BaseGridAdapter(this, R.layout.item_complaint_reply) {
            @Override
            protected void convert(AdapterViewHolder viewHolder, Object data) {
                // The row position indexes messages, which is the same list addAll gave the
                // adapter, so the two stay aligned.
                int position = viewHolder.getPosition();
                ComplaintDetailBean.ComplantMsgListBean listBean = messages.get(position);
                String createBy = listBean.createdBy;
                // An 11-character creator keeps its first 3 and last 4 characters, for example
                // "12345678901" becomes "123****8901". Rows whose role is "0" show an empty name.
                if (!TextUtils.isEmpty(createBy) && createBy.length() == 11) {
                    String createByStr = createBy.substring(0, 3) + "****" + createBy.substring(7, createBy.length());
                    viewHolder.setText(R.id.tv_chat_part, listBean.createdRole.equals("0") ? "" : createByStr);
                } else {
                    viewHolder.setText(R.id.tv_chat_part, listBean.createdRole.equals("0") ? "" : createBy);
                }

                viewHolder.setText(R.id.tv_chat_date, listBean.createdDate);
                viewHolder.setText(R.id.tv_chat_detail, listBean.msgContent);
            }
        };
        replyList.setAdapter(replyAdapter);
        // Clearing before addAll means only the current messages list ends up in the adapter.
        replyAdapter.clear();
        replyAdapter.addAll(messages);
    }

    private void collectMessages() {
        // A new list is made on every load, so messages never carries over entries from a previous
        // detail.
        messages = new ArrayList<>();
        if (detail.complantMsgList != null) {
            for (int i = 0; i < detail.complantMsgList.size(); i++) {
                messages.add(detail.complantMsgList.get(i));
            }
        }
    }

    @Override
    public void onReplySuccess() {
        // Clears the box, then reloads the whole detail so the new message shows up in the thread.
        replyInput.setText("");
        requestDetail();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The indexing action is ended before the client is disconnected further down.
        AppIndex.AppIndexApi.end(apiClient, buildAppIndexAction());
        if (voicePlayer != null) {
            voicePlayer.release();
        }
        // Resetting to 0 sends the next tap down the fresh-play branch, which fetches the player
        // again.
        playState = 0;
        voicePlayButton.setImageResource(R.mipmap.ic_play_start);
        apiClient.disconnect();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built here rather than in the init hooks; onStart and onStop both use it without a null
        // check.
        apiClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    /**
     * 构建 App Indexing 的页面浏览动作
     */
    public Action buildAppIndexAction() {
        // start and end each build this same action, so both calls describe one page view.
        Thing object = new Thing.Builder()
                .setName("ComplaintDetails Page")
                .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
                .build();
        return new Action.Builder(Action.TYPE_VIEW)
                .setObject(object)
                .setActionStatus("http://schema.org/CompletedActionStatus").build();
    }

}
