package com.rendanix.aoyuandata.common.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

/**
 * Short view animations; the listener, when given, runs once the animation has ended.
 */
public class AnimationUtils2 {

    public interface OnViewClickListener {
        void onViewClick(View view);
    }

    private static Runnable end(final View view, final OnViewClickListener listener) {
        return new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onViewClick(view);
            }
        };
    }

    /** Press effect: shrinks the view a little and springs back, then calls the listener. */
    public static void animateClick(final View view, final OnViewClickListener listener) {
        view.animate().scaleX(0.85f).scaleY(0.85f).setDuration(80).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.animate().scaleX(1f).scaleY(1f).setDuration(80).withEndAction(end(view, listener));
            }
        });
    }

    /** Shrinks and fades the view out, restores it, then calls the listener. */
    public static void animateDelete(final View view, final OnViewClickListener listener) {
        view.animate().scaleX(0f).scaleY(0f).alpha(0f).setDuration(200).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.setScaleX(1f);
                view.setScaleY(1f);
                view.setAlpha(1f);
                end(view, listener).run();
            }
        });
    }

    /** Slides the view horizontally from fromX to toX widths of itself. */
    public static void animateView(View view, OnViewClickListener listener, float fromX, float toX) {
        view.setTranslationX(fromX * view.getWidth());
        view.animate().translationX(toX * view.getWidth()).setDuration(300).withEndAction(end(view, listener));
    }

    /** Fades the view out, then calls the listener. */
    public static void expandText(final View view, final OnViewClickListener listener) {
        view.animate().alpha(0f).setDuration(200).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.setAlpha(1f);
                end(view, listener).run();
            }
        });
    }

    /** Turns the view (an arrow) upside down; a second call, or clearAnimation, turns it back. */
    public static void rotate(View view, OnViewClickListener listener) {
        if (view.getAnimation() != null) {
            animateClose(view, listener);
        } else {
            animateOpen(view, listener);
        }
    }

    public static void animateOpen(View view, OnViewClickListener listener) {
        turn(view, 0, 180, true, listener);
    }

    public static void animateClose(View view, OnViewClickListener listener) {
        turn(view, 180, 0, false, listener);
    }

    private static void turn(final View view, float from, float to, boolean keep, final OnViewClickListener listener) {
        RotateAnimation animation = new RotateAnimation(from, to, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(200);
        animation.setFillAfter(keep);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (listener != null) listener.onViewClick(view);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(animation);
    }
}
