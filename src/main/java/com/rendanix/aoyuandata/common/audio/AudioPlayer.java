/*
 * Keeps at most one MediaPlayer: each play call releases the previous player and its listener
 * before preparing the new source asynchronously. Once prepared it starts, and a ticker on the
 * main handler reports position, duration and an mm:ss/mm:ss text every 200 ms while playing.
 * pause and stop cancel the ticker; a stopped player must be prepared again, which resume does,
 * leaving the prepared callback to restart playback.
 */
package com.rendanix.aoyuandata.common.audio;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import java.util.Locale;

/**
 * Plays one sound at a time (a file or a URL) and reports its progress on the main thread;
 * at the end it reports the full length as the position.
 */
public class AudioPlayer {

    public interface PlayerProgressListener {
        void onProgress(int current, int total, String timeText);
    }

    private static AudioPlayer instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private PlayerProgressListener listener;
    private boolean stopped;

    /**
     * Re-posts itself only while playing, so it ends on its own after pause or completion.
     */
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            if (player != null && player.isPlaying()) {
                report(player.getCurrentPosition(), player.getDuration());
                handler.postDelayed(this, 200);
            }
        }
    };

    public static synchronized AudioPlayer getInstance() {
        if (instance == null) instance = new AudioPlayer();
        return instance;
    }

    public void playFile(String path, PlayerProgressListener listener) {
        start(path, listener);
    }

    public void playUrl(String url, PlayerProgressListener listener) {
        start(url, listener);
    }

    private synchronized void start(String source, PlayerProgressListener progressListener) {
        // Releasing first frees the old native player and drops the old listener, so it hears
        // nothing about the new sound.
        release();
        listener = progressListener;
        player = new MediaPlayer();
        stopped = false;
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                handler.post(ticker);
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                handler.removeCallbacks(ticker);
                report(mp.getDuration(), mp.getDuration());
            }
        });
        try {
            player.setDataSource(source);
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            // On a bad source the new player is released at once and no progress is ever reported.
            release();
        }
    }

    private void report(int current, int total) {
        if (listener != null) listener.onProgress(current, total, format(current) + "/" + format(total));
    }

    private static String format(int millis) {
        int seconds = millis / 1000;
        // Minutes are not capped at 59: 3725000 ms is 3725 s, shown as 62:05.
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public void pause() {
        handler.removeCallbacks(ticker);
        if (player != null && player.isPlaying()) player.pause();
    }

    public void resume() {
        if (player != null && !player.isPlaying()) {
            // After stop, MediaPlayer needs preparing before it can start; the prepared listener
            // set in start then starts playback and the ticker.
            if (stopped) {
                stopped = false;
                player.prepareAsync();
                return;
            }
            player.start();
            handler.post(ticker);
        }
    }

    public void seekTo(int millis) {
        if (player != null) player.seekTo(millis);
    }

    public void stop() {
        handler.removeCallbacks(ticker);
        if (player != null && player.isPlaying()) {
            player.stop();
            // stopped is set only when something was playing, so stopping a paused player leaves
            // it paused and resumable with start.
            stopped = true;
        }
    }

    public synchronized void release() {
        handler.removeCallbacks(ticker);
        if (player != null) {
            player.release();
            player = null;
        }
        listener = null;
    }
}
