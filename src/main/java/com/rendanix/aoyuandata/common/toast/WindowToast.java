/*
 * Shows toasts by adding a view straight to the WindowManager as a toast-type window, without
 * going through the platform Toast queue. All instances share a static queue, handler and counter.
 * show enqueues a toast, and processQueue displays the head of the queue. After the toast's
 * duration, the hide step removes its view and dequeues it before the next processQueue run, so
 * toasts appear one at a time. The handler is created at class load, so the class must first be
 * touched on a thread that has a Looper.
 */
package com.rendanix.aoyuandata.common.toast;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicInteger;

public class WindowToast implements ToastApi {

    private Context context;
    private WindowManager windowManager;
    private View view;
    /**
     * Display time in milliseconds, set once setDuration has mapped the toast constants.
     */
    private long duration;
    private WindowManager.LayoutParams layoutParams;

    public static ToastApi makeText(Context c, String text, long duration) {
        return new WindowToast(c).setText2(text).setDuration(duration).setGravity(Gravity.CENTER, 0, 0);
    }

    public WindowToast(Context c) {
        context = c;
        windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.windowAnimations = android.R.style.Animation_Toast;
        layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        layoutParams.setTitle("Toast");
        // Not focusable and not touchable, so input passes through to the windows beneath.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;

        // centered by default
        layoutParams.gravity = Gravity.CENTER;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public ToastApi setGravity(int gravity, int xOffset, int yOffset) {
        int finalGravity = gravity;
        if (Build.VERSION.SDK_INT >= 14) {
            // Relative START and END gravity becomes left or right for the current layout
            // direction. The direction comes from the view's context when a view is set.
            finalGravity = Gravity.getAbsoluteGravity(gravity, (view != null ? view.getContext() : context).getResources().getConfiguration().getLayoutDirection());
        }

        layoutParams.gravity = finalGravity;
        // A FILL gravity on either axis also gets a weight of 1 on that axis.
        if ((finalGravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.FILL_HORIZONTAL) {
            layoutParams.horizontalWeight = 1.0f;
        }
        if ((finalGravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.FILL_VERTICAL) {
            layoutParams.verticalWeight = 1.0f;
        }
        layoutParams.y = yOffset;
        layoutParams.x = xOffset;
        return this;
    }

    @Override
    public ToastApi setDuration(long duration) {
        // Negative values, such as the -1 from ToastCompat, fall back to the short duration.
        if (duration < 0) {
            duration = Toast.LENGTH_SHORT;
        }

        // Toast.LENGTH_SHORT (0) becomes 2000 ms and LENGTH_LONG (1) becomes 3500 ms. Any other
        // value is taken as milliseconds, so 1500 stays 1500.
        if (duration == Toast.LENGTH_SHORT) {
            this.duration = 2000;
        } else if (duration == Toast.LENGTH_LONG) {
            this.duration = 3500;
        } else {
            this.duration = duration;
        }
        return this;
    }

    @Override
    public ToastApi setView(View view) {
        this.view = view;
        return this;
    }

    public ToastApi setText2(String message) {
        // Borrows the platform toast's default layout and writes the text into its message view.
        // If the platform returns no view, the current view is kept.
        View view = Toast.makeText(context, message, Toast.LENGTH_SHORT).getView();
        if (view != null) {
            TextView tv = (TextView)view.findViewById(android.R.id.message);
            tv.setText(message);
            setView(view);
        }
        return this;
    }

    @Override
    public void show() {
        // queued so that toasts are shown one after another
        queue.offer(this);
        // pendingCount works as a flag: 0 means no processQueue chain is scheduled, so only the
        // first show after the queue drains starts a new chain.
        if (pendingCount.get() == 0) {
            pendingCount.incrementAndGet();
            handler.post(processQueueRunnable);
        }
    }

    /**
     * A Handler created with no arguments binds to the Looper of the thread that loads the class.
     */
    private static Handler handler = new Handler();
    private static BlockingQueue<WindowToast> queue = new LinkedBlockingDeque<>();
    private static AtomicInteger pendingCount = new AtomicInteger(0);

    private final Runnable showRunnable = new Runnable() {

        @Override
        public void run() {
            addViewToWindow();
        }
    };

    private final Runnable hideRunnable = new Runnable() {

        @Override
        public void run() {
            removeViewFromWindow();
        }
    };

    private static final Runnable processQueueRunnable = new Runnable() {

        @Override
        public void run() {
            processQueue();
        }
    };

    // Helper methods
    private void addViewToWindow() {
        if (view != null) {
            // A non-null parent means the view is still attached, and WindowManager rejects adding
            // a view that is already attached.
            if (view.getParent() != null) {
                windowManager.removeView(view);
            }
            windowManager.addView(view, layoutParams);
        }
    }

    private void removeViewFromWindow() {
        if (view != null) {
            if (view.getParent() != null) {
                windowManager.removeView(view);
            }
            // Dropping the view stops this instance from being shown again.
            view = null;
        }
        // The queue head leaves only here, whether or not its view was attached.
        queue.poll();
    }

    private static void processQueue() {
        WindowToast windowToast = queue.peek();
        if (windowToast == null) {
            // The queue is empty, so clearing the flag lets the next show restart processing.
            pendingCount.decrementAndGet();
        } else {
            handler.post(windowToast.showRunnable);
            // Hiding and the next processQueue run share one delay. The hide step is posted first,
            // so it runs first, and the next peek sees the following toast.
            handler.postDelayed(windowToast.hideRunnable, windowToast.duration);
            handler.postDelayed(processQueueRunnable, windowToast.duration);
        }
    }
}
