/*
 * Records up to three minutes of audio, plays it back with a seek bar and hands the finished file
 * to a listener. A single integer state drives everything: 0 initial, 1 recording, 2 recorded, 3
 * playing, 4 paused, and every click handler branches on it. A self-rescheduling handler counts
 * recording seconds while the state is 1 and stops the recorder at 180. Recorder and player
 * callbacks move the state back to 2, and dismiss cancels the timer and stops any recorder or
 * player still held.
 */
package com.rendanix.aoyuandata.pop;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.rendanix.aoyuandata.R;
import com.rendanix.aoyuandata.common.audio.AudioPlayer;
import com.rendanix.aoyuandata.common.audio.AudioRecorder;
import com.rendanix.aoyuandata.common.util.Utils;
import com.rendanix.aoyuandata.common.dates.DateUtils;
import com.rendanix.aoyuandata.common.util.toast.Logger;
import com.rendanix.aoyuandata.common.util.toast.ToastUtils;

import java.io.File;

public class RecordPopup extends PopupWindow implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private int state = 0;//0初始化状态，1开始录音，2录音结束，3开始播放，4暂停播放
    private SeekBar seekBar;
    private TextView timeText;
    private TextView infoText;
    private ImageView playButton, startButton;
    private TextView completeText;
    private Context context;
    private OnRecordCompleteListener listener;
    private String filePath;
    private AudioRecorder recorder;
    private AudioPlayer player;
    /**
     * Seconds recorded in the current take; reset on each new start and passed to the listener as
     * the length.
     */
    private int elapsedSeconds = 0;
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Any state other than recording ends the timer chain, because no further message is
            // posted.
            if (state != 1) return;
            ++elapsedSeconds;
            String time = DateUtils.formatMinutesSeconds(elapsedSeconds);
            timeText.setText(time + "/03:00");
            seekBar.setMax(180);
            seekBar.setProgress(elapsedSeconds);
            if (elapsedSeconds < 180) {
                // The dot count cycles 1, 2, 3, 0, so second 5 shows one dot and second 8 shows
                // none.
                int i = elapsedSeconds % 4;
                StringBuilder builder = new StringBuilder();
                builder.append("正在录音中");
                for (int j = 0; j < i; j++) {
                    builder.append(".");
                }
                infoText.setText(builder);
                // Re-posting itself once a second keeps the count going until the state changes or
                // 180 is reached.
                timerHandler.sendEmptyMessageDelayed(0, 1000);
            } else {
                infoText.setText("点击重新录音");
                // At 180 seconds the state becomes 2 and the recorder is stopped.
                state = 2;
                if (recorder != null)
                    recorder.stop();
            }
        }
    };

    public interface OnRecordCompleteListener {
        void onRecordComplete(String filePath, int elapsedSeconds);
    }

    @SuppressLint("ClickableViewAccessibility")
    public RecordPopup(Activity context, OnRecordCompleteListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;

        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.popwindow_record, null);
        seekBar = (SeekBar) view.findViewById(R.id.record_sebarbar);
        seekBar.setOnSeekBarChangeListener(this);
        // Starts non-interactive; dragging only becomes possible once playback begins.
        setSeekBarEnabled(false);

        seekBar.setThumb(this.context.getResources().getDrawable(R.drawable.touming));

        timeText = (TextView) view.findViewById(R.id.record_time);
        infoText = (TextView) view.findViewById(R.id.record_info_show);
        playButton = (ImageView) view.findViewById(R.id.record_play);
        startButton = (ImageView) view.findViewById(R.id.record_start);
        completeText = (TextView) view.findViewById(R.id.record_complete);
        playButton.setOnClickListener(this);
        startButton.setOnClickListener(this);
        completeText.setOnClickListener(this);

        ViewFlipper flipper = new ViewFlipper(context);
        flipper.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        flipper.addView(view);
        flipper.setFlipInterval(6000000);

        setContentView(flipper);

        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        // Focusable with a transparent background drawable so the full-screen popup takes input
        // and can be dismissed by the platform's outside and back handling.
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        update();
    }

    /**
     * Disabled means a hidden thumb and a touch listener that consumes every event, so the user
     * cannot drag; enabled restores the slider thumb and removes that listener. Both reset
     * progress to 0.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setSeekBarEnabled(boolean enabled) {
        if (enabled) {
            Drawable thumb = context.getResources().getDrawable(R.mipmap.ic_seekbar_slider);
            seekBar.setThumb(thumb);
            seekBar.setOnTouchListener(null);
        } else {
            Drawable thumb = context.getResources().getDrawable(R.drawable.touming);
            seekBar.setThumb(thumb);
            seekBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }
        seekBar.setProgress(0);
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat clicks are dropped so a double tap cannot toggle the state twice.
        if (Utils.isFastClick())
            return;

        switch (v.getId()) {
            case R.id.record_play://播放按钮被点击
                // Play toggles between playing and paused; from state 2 it starts playback of the
                // recorded file, and in states 0 and 1 it does nothing.
                if (state == 3) {
                    state = 4;
                    playButton.setImageResource(R.mipmap.ic_play_start);
                    if (player != null)
                        player.pause();
                } else if (state == 4) {
                    state = 3;
                    playButton.setImageResource(R.mipmap.ic_play_stop);
                    if (player != null)
                        player.resume();
                } else if (state == 2) {
                    state = 3;
                    playButton.setImageResource(R.mipmap.ic_play_stop);
                    setSeekBarEnabled(true);

                    player = AudioPlayer.getInstance();
                    player.playFile(filePath, new AudioPlayer.PlayerProgressListener() {
                        @Override
                        public void onProgress(int currentPosition, int totleLength, String time) {
                            // A zero length is skipped so the seek bar never gets a max of 0.
                            if (totleLength == 0) {
                                return;
                            }
                            // Reaching the end returns to state 2 and drops the player, so the
                            // next play click starts playback from the beginning.
                            if (currentPosition == totleLength) {
                                state = 2;
                                if (player != null) {
                                    player.stop();
                                    player = null;
                                }
                                playButton.setImageResource(R.mipmap.ic_play_start);
                            }
                            timeText.setText(time);
                            seekBar.setMax(totleLength);
                            seekBar.setProgress(currentPosition);
                        }
                    });
                }
                break;
            case R.id.record_complete://完成按钮被点击
                // Completing is refused while recording so the listener never gets a file still
                // being written.
                if (state == 1) {
                    ToastUtils.showLong("正在录音中,请先停止");
                    return;
                }

                // The listener is called only when a new take has finished and its file exists;
                // the popup closes either way.
                if (listener != null && !TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
                    listener.onRecordComplete(filePath, elapsedSeconds);
                }
                dismiss();
                break;
            case R.id.record_start://录音按钮被点击
                // Fetched lazily because onFinish clears the field, so each new take sets the
                // output directory again.
                if (recorder == null)
                    recorder = AudioRecorder.getInstance().setOutputDir(context.getExternalCacheDir().getAbsolutePath());
                if (state == 1) {
                    // A stop click before 2 seconds is ignored; when it is honoured, the state
                    // changes in onFinish.
                    if (elapsedSeconds >= 2) {
                        if (recorder != null) {
                            recorder.stop();
                        }
                    }
                } else {
                    // Stops playback of the previous take before recording over it.
                    if ((state == 3 || state == 4) && player != null) {
                        player.stop();
                    }
                    infoText.setText("正在录音中");
                    elapsedSeconds = 0;
                    state = 1;
                    playButton.setImageResource(R.mipmap.ic_play_start);
                    startButton.setImageResource(R.mipmap.ic_record_stop);
                    playButton.setAlpha(0.6f);
                    completeText.setAlpha(0.6f);
                    // Clearing the path means the complete button cannot return the old take until
                    // this one finishes.
                    filePath = "";
                    setSeekBarEnabled(false);
                    // Removing pending ticks first prevents two timer chains from counting at
                    // once.
                    timerHandler.removeMessages(0);
                    timerHandler.sendEmptyMessageDelayed(0, 1000);
                    recorder.start(new AudioRecorder.OnFinishListener() {
                        @Override
                        public void onFinish(String outputFile) {
                            Logger.info("===============录音结束===================");
                            // Moving to state 2 ends the timer chain at its next tick and enables
                            // playback of outputFile.
                            state = 2;
                            infoText.setText("点击重新录音");
                            filePath = outputFile;
                            startButton.setImageResource(R.mipmap.ic_record_start);
                            playButton.setAlpha(1f);
                            completeText.setAlpha(1f);
                            seekBar.setProgress(0);
                            // Shows 00:00 against the recorded length, for example 00:00/00:42
                            // after a 42 second take.
                            timeText.setText("00:00/" + DateUtils.formatMinutesSeconds(elapsedSeconds));
                            recorder = null;
                        }
                    });
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void dismiss() {
        // Pending timer messages are cleared so no tick touches the views after the popup is gone.
        if (timerHandler != null)
            timerHandler.removeCallbacksAndMessages(null);
        // Stop failures are only logged, so the window is still dismissed.
        try {
            if (recorder != null) {
                recorder.stop();
            }
            if (player != null) {
                player.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.dismiss();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags matter; progress set by the playback callback must not seek the player
        // back into itself.
        if (fromUser) {
            if (player != null)
                player.seekTo(progress);
            else
                seekBar.setProgress(Integer.MAX_VALUE);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void showAsDropDown(View anchor) {
        // Only on API level 24 is the height set explicitly, to the screen height minus the
        // anchor's visible bottom edge, for example 1920 - 400 = 1520.
        if (Build.VERSION.SDK_INT == 24) {
            Rect rect = new Rect();
            anchor.getGlobalVisibleRect(rect);

            int h = anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom;

            setHeight(h);

        }

        super.showAsDropDown(anchor);
    }
}
