/*
 * Shows one public repair order chosen by an index. The presenter loads it on every onStart and on
 * pull-to-refresh. showDetail splits the attachments into photo and audio URLs, rebuilds the
 * header with the order code, body text and a photo strip, and merges the order's steps and
 * messages into one timeline sorted newest first. The play button moves between stopped, playing
 * and paused. A fresh start runs on a pool thread that plays a cached file if it is valid, or else
 * streams the URL and then downloads it into the cache. Progress callbacks are passed to the UI
 * thread to drive the seek bar and to reset the state at the end of the track.
 */
package com.rendanix.aoyuandata.ui.personal.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.rendanix.aoyuandata.R;
import com.rendanix.aoyuandata.adapter.HeaderFooterAdapter;
import com.rendanix.aoyuandata.adapter.ItemEventListener;
import com.rendanix.aoyuandata.adapter.ViewHolder;
import com.rendanix.aoyuandata.base.BaseFragment;
import com.rendanix.aoyuandata.bean.personal.PlanBean;
import com.rendanix.aoyuandata.bean.personal.PublicRepairDetailBean;
import com.rendanix.aoyuandata.common.layout.HeaderLayout;
import com.rendanix.aoyuandata.common.audio.AudioPlayer;
import com.rendanix.aoyuandata.common.executor.ThreadPoolManager;
import com.rendanix.aoyuandata.common.dates.DateUtils;
import com.rendanix.aoyuandata.common.files.FileUtils;
import com.rendanix.aoyuandata.common.images.ImageLoader;
import com.rendanix.aoyuandata.common.widget.RefreshLoadView;
import com.rendanix.aoyuandata.ui.property.contract.PublicRepairDetailContract;
import com.rendanix.aoyuandata.ui.property.presenter.PublicRepairDetailPresenter;
import com.facebook.drawee.view.SimpleDraweeView;
import com.trello.rxlifecycle.LifecycleTransformer;
import com.trello.rxlifecycle.android.FragmentEvent;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import me.iwf.photopicker.PhotoPagerActivity;

public class RepairDetailFragment extends BaseFragment implements View.OnClickListener, ItemEventListener, RefreshLoadView.RefreshListener, PublicRepairDetailContract.PublicRepairDetailListener {

    /**
     * Read from the arguments in initListener; it selects the order to load and names the audio
     * cache file.
     */
    private int index;
    private PublicRepairDetailPresenter presenter;
    private RecyclerView photoRecycler;
    private HeaderFooterAdapter photoAdapter;
    /**
     * The same list object is shared with photoAdapter and the photo pager intent, so showDetail
     * clears and refills it in place.
     */
    private ArrayList<String> photoUrls = new ArrayList<>();
    private List<String> audioUrls = new ArrayList<>();

    private RecyclerView planRecycler;
    private HeaderFooterAdapter planAdapter;
    /**
     * Backing list of planAdapter; it holds steps and messages together, in the order set by
     * showDetail.
     */
    private List<PlanBean> planList = new ArrayList<>();
    /**
     * Must be set before addHeaderView runs, because that method reads the order code and content
     * from it.
     */
    private PublicRepairDetailBean detail;
    private TextView bodyText;
    private RelativeLayout voiceLayout;
    private ImageButton playButton;
    private SeekBar voiceSeekBar;
    private TextView voiceTimeText;
    /**
     * Obtained from AudioPlayer.getInstance on a fresh start, and set to null when a track ends or
     * the view is destroyed.
     */
    private AudioPlayer mediaPlayer;
    /**
     * The last URL in audioUrls, chosen by togglePlay and used by playCached and downloadAudio.
     */
    private String audioUrl;
    private TextView orderNumberText;
    // 0 = stopped, 1 = playing, 2 = paused
    private int playState = 0;

    public static RepairDetailFragment newInstance(int index) {
        Bundle bundle = new Bundle();
        // Stored under intent_index, the key that initListener reads back.
        bundle.putInt("intent_index", index);
        RepairDetailFragment fragment = new RepairDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_recycleview, null);
        return view;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {
        // The presenter is given a lifecycle transformer for FragmentEvent.STOP, and the load is
        // issued again from onStart each time.
        LifecycleTransformer transformer = bindLifecycle(FragmentEvent.STOP);
        presenter = new PublicRepairDetailPresenter(this, transformer);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, not only the first, so the detail is fetched again after returning
        // from another screen.
        presenter.loadRepairDetail(activity, index);
    }

    @Override
    public void initListener(View view) {
        index = getArguments().getInt("intent_index");
        initHeader();
        RefreshLoadView refreshLoadView = viewHolder.getView(R.id.refreshload_view);
        refreshLoadView.setRefreshListener(this, true, false);
        planRecycler = viewHolder.getView(R.id.recyclerview);
        planRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        planAdapter = new HeaderFooterAdapter(activity, planList, R.layout.item_repair_plan);
        planAdapter.setItemEventListener(this, false, true, false);
        planRecycler.setAdapter(planAdapter);
    }

    private void initHeader() {
        HeaderLayout headerLayout = viewHolder.getView(R.id.title_bar);
        headerLayout.setTitle("", R.mipmap.ic_back, "");

        headerLayout.setLeftListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Back closes the whole hosting activity.
                activity.finish();
            }
        });
    }

    @Override
    public void onPermissionResult(int request, String permission, boolean granted) {

    }

    @Override
    public void showDetail(PublicRepairDetailBean data) {
        detail = data;
        // The three lists are cleared first, so a reload replaces their contents instead of
        // appending to them.
        photoUrls.clear();
        audioUrls.clear();
        planList.clear();
        if (data.attachments != null) {
            for (PublicRepairDetailBean.AttachmentsBean bean : data.attachments) {
                // Attachment type 1 goes to photos and type 2 to audio; other types and empty URLs
                // are dropped.
                if (bean.type == 1 && !TextUtils.isEmpty(bean.url)) {
                    photoUrls.add(bean.url);
                }
                if (bean.type == 2 && !TextUtils.isEmpty(bean.url)) {
                    audioUrls.add(bean.url);
                }
            }
        }
        // Called after detail is assigned and the URL lists are filled, because the header reads
        // both.
        addHeaderView();
        // steps and msgs are read without a null check, so both must be present in the response.
        for (int i = 0; i < data.steps.size(); i++) {
            PlanBean bean = new PlanBean();
            bean.time = data.steps.get(i).stepTime;
            bean.code = data.steps.get(i).stepCode;
            bean.id = data.steps.get(i).stepId;
            bean.order = data.steps.get(i).stepOrder;
            bean.titile = data.steps.get(i).stepTitile;
            bean.content = data.steps.get(i).stepDesc;
            planList.add(bean);
        }
        for (int i = 0; i < data.msgs.size(); i++) {
            PlanBean bean = new PlanBean();
            bean.time = data.msgs.get(i).msgTime;
            bean.content = data.msgs.get(i).msgContent;
            bean.order = data.msgs.get(i).msgOrder;
            bean.id = data.msgs.get(i).msgId;
            // Message entries get an empty title, so their timeline rows show only the time and
            // content.
            bean.titile = "";
            planList.add(bean);
        }
        // newest first; entries with the same time are sorted by descending order
        Collections.sort(planList, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return comparePlans((PlanBean) o1, (PlanBean) o2);
            }

            public int comparePlans(PlanBean o1, PlanBean o2) {
                // For example, times 200 and 100 put the 200 entry first; two entries at time 150
                // with orders 3 and 1 put order 3 first.
                if (o1.time < o2.time) {
                    return 1;
                } else if (o1.time == o2.time) {
                    if (o1.order < o2.order) {
                        return 1;
                    } else if (o1.order > o2.order) {
                        return -1;
                    } else {
                        return 0;
                    }
                } else {
                    return -1;
                }
            }
        });
        // One full refresh covers both the cleared list and the re-sorted list.
        planAdapter.notifyDataSetChanged();
    }

    private void addHeaderView() {
        // The adapter keeps only its first header, so a reload binds into that one.
        View headView = planAdapter.getHeaderView() != null ? planAdapter.getHeaderView()
                : LayoutInflater.from(getContext()).inflate(R.layout.layout_public_repair_head, null, false);
        // The view fields are reassigned from the current header on each call, so they point into
        // the header that is reused.
        bodyText = (TextView) headView.findViewById(R.id.tv_repair_body);
        voiceLayout = (RelativeLayout) headView.findViewById(R.id.layout_record_play);
        playButton = (ImageButton) headView.findViewById(R.id.maintenance_voice_play);
        voiceSeekBar = (SeekBar) headView.findViewById(R.id.maintenance_voice_seekbar);
        voiceTimeText = (TextView) headView.findViewById(R.id.maintenance_voice_time);
        orderNumberText = (TextView) headView.findViewById(R.id.tv_order_number);
        View photoPartingLine=headView.findViewById(R.id.parting_line_photo);
        View voicePartingLine=headView.findViewById(R.id.parting_line_voice);
        photoRecycler = (RecyclerView) headView.findViewById(R.id.recyclerview_photo);
        photoRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        photoRecycler.setHasFixedSize(true);
        photoRecycler.setItemAnimator(null);
        // A new photo adapter is made on each call, but over the same photoUrls list, so it shows
        // the refreshed URLs.
        photoAdapter = new HeaderFooterAdapter(getActivity(), photoUrls, R.layout.item_consult_photo);
        photoAdapter.setItemEventListener(new ItemEventListener() {
            @Override
            public void onItemBound(ViewHolder holder, final int position) {
                SimpleDraweeView photoView = (SimpleDraweeView) holder.getView(R.id.photo_view);
                // Thumbnails come from photoUrls at the bound position, the same list the pager
                // receives.
                ImageLoader.loadThumbnail(photoView, photoUrls.get(position));
            }

            @Override
            public void onItemEvent(int event, int position, View view, Object data) {
                // Event 2 opens the full-screen pager at the tapped photo and passes it the whole
                // URL list.
                if (event == 2) {
                    Intent intent = new Intent(activity, PhotoPagerActivity.class);
                    intent.putStringArrayListExtra("photos", photoUrls);
                    intent.putExtra("current_item", position);
                    startActivity(intent);
                }
            }
        }, true, true, false);
        photoRecycler.setAdapter(photoAdapter);
        playButton.setOnClickListener(this);
        orderNumberText.setText(detail.publicRepairsCode);
        bodyText.setText(detail.content);
        // The voice section and its divider are shown only when at least one audio URL was found;
        // the photo divider needs at least one photo.
        if (audioUrls.size() > 0) {
            voiceLayout.setVisibility(View.VISIBLE);
            voicePartingLine.setVisibility(View.VISIBLE);
        }
        if (photoUrls.size()>0){
            photoPartingLine.setVisibility(View.VISIBLE);
        }
        planAdapter.addHeader(headView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.maintenance_voice_play:
                togglePlay();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh repeats the load that onStart issues; showDetail then rebuilds
        // everything from the new data.
        presenter.loadRepairDetail(activity, index);
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onItemBound(ViewHolder holder, int position) {
        // position indexes planList directly. The newest entry, index 0, gets the record icon, the
        // highlight colours and no connector above it. The last entry hides the connector below,
        // so a list with one entry hides both.
        ImageView lineView = holder.getView(R.id.img_repair_line);
        View topView = holder.getView(R.id.view_0);
        View bottomView = holder.getView(R.id.view_1);
        TextView titleText = holder.getView(R.id.tv_repair_title);
        TextView timeText = holder.getView(R.id.tv_submit_time);
        titleText.setText(planList.get(position).titile);

        timeText.setText(DateUtils.formatTimestamp(planList.get(position).time));
        holder.setText(R.id.tv_schedule, planList.get(position).content);
        if (position == 0) {
            lineView.setImageResource(R.mipmap.ic_repairs_records);
            topView.setVisibility(View.INVISIBLE);
            titleText.setTextColor(getResources().getColor(R.color.text_price_new));
            timeText.setTextColor(getResources().getColor(R.color.text_price_new));
        } else {
            lineView.setImageResource(R.drawable.shape_timeline);
            topView.setVisibility(View.VISIBLE);
            titleText.setTextColor(getResources().getColor(R.color.text_price_old));
            timeText.setTextColor(getResources().getColor(R.color.text_price_old));
        }
        if (position == planList.size() - 1) {
            bottomView.setVisibility(View.INVISIBLE);
        } else {
            bottomView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemEvent(int event, int position, View view, Object data) {

    }

    private void togglePlay() {
        // Nothing happens without audio; otherwise the last audio URL is the one played.
        if (audioUrls == null || audioUrls.size() < 1) {
            return;
        } else {
            audioUrl = audioUrls.get(audioUrls.size() - 1);
        }
        // Tapping while playing pauses, and tapping while paused resumes the same player; any
        // other state starts again from the beginning.
        if (playState == 1) {
            playState = 2;
            playButton.setImageResource(R.mipmap.ic_play_start);
            if (mediaPlayer != null) {
                mediaPlayer.pause();
            }
        } else if (playState == 2) {
            playState = 1;
            playButton.setImageResource(R.mipmap.ic_play_stop);
            if (mediaPlayer != null) {
                mediaPlayer.resume();
            }
        } else {
            playState = 1;
            playButton.setImageResource(R.mipmap.ic_play_stop);
            // The seek bar is reset to 0, and the cache lookup and any download run on a pool
            // thread rather than on the UI thread.
            voiceSeekBar.setProgress(0);
            mediaPlayer = AudioPlayer.getInstance();
            ThreadPoolManager.getPool().execute(new Runnable() {
                @Override
                public void run() {
                    playCached();
                }
            });
        }
    }

    /**
     * 播放远程文件
     */
    private void playRemote(String url) {
        // Streaming starts before the download below; both calls run on the pool thread that
        // called playCached.
        mediaPlayer.playUrl(url, new AudioPlayer.PlayerProgressListener() {
            @Override
            public void onProgress(final int position, final int duration, final String totalTime) {
                // Progress may arrive off the UI thread, so the view updates are posted with
                // runOnUiThread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Callbacks with duration 0 are ignored. When position equals duration the
                        // track is over, so the player is released, the state goes back to 0 and
                        // the icon back to play, and then the final time and progress are shown.
                        if (duration != 0) {
                            if (position == duration) {
                                playState = 0;
                                if (mediaPlayer != null) {
                                    mediaPlayer.release();
                                    mediaPlayer = null;
                                }
                                playButton.setImageResource(R.mipmap.ic_play_start);
                            }
                            voiceTimeText.setText(totalTime);
                            voiceSeekBar.setMax(duration);
                            voiceSeekBar.setProgress(position);
                        }
                    }
                });
            }
        });
        downloadAudio();
    }

    private void downloadAudio() {
        try {
            // Uses the audioUrl field set by togglePlay, not a parameter; any exception is printed
            // and ignored, and playback goes on as before.
            URL audioUrl1 = new URL(audioUrl);
            HttpURLConnection conn = (HttpURLConnection) audioUrl1.openConnection();
            conn.connect();
            BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
            // The file is named after the order index, inside the app cache directory.
            FileUtils.writeStreamToFile(bis, activity.getCacheDir().getAbsolutePath(), index + "");
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void playCached() {
        // The lookup uses the index as the file name; when FileUtils.isFileValid rejects the file,
        // the audio is streamed and downloaded instead.
        String path = activity.getCacheDir().getAbsolutePath() + index + "";
        if (!FileUtils.isFileValid(new File(path))) {
            playRemote(audioUrl);
            return;
        }
        mediaPlayer.playFile(path, new AudioPlayer.PlayerProgressListener() {
            @Override
            public void onProgress(final int position, final int duration, final String totalTime) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (duration != 0) {
                            // The same end-of-track handling as for streaming: equal position and
                            // duration resets to stopped and frees the player.
                            if (position == duration) {
                                playState = 0;
                                if (mediaPlayer != null) {
                                    mediaPlayer.release();
                                    mediaPlayer = null;
                                }
                                playButton.setImageResource(R.mipmap.ic_play_start);
                            }
                            voiceTimeText.setText(totalTime);
                            voiceSeekBar.setMax(duration);
                            voiceSeekBar.setProgress(position);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Releasing the player and resetting the state to 0 means a recreated view starts stopped,
        // with no player left over.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        playState = 0;
        super.onDestroyView();
    }
}
