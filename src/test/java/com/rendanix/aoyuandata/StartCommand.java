/*
 * Runs the app from its launcher activity against the StandInServer and walks through up to four
 * screens. For each screen it prints the activity class and the visible texts to standard output,
 * and it asserts nothing. After each screen it waits, and on a guide screen it jumps the ViewPager
 * to its last page and taps every child. It then builds whichever activity was started next with
 * that intent, and it stops early when nothing was started or the intent has no component.
 */
package com.rendanix.aoyuandata;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

/**
 * The README's start command: launches the app from the manifest's launcher against the stand-in server and
 * follows it through its own code, printing each activity shown and its visible texts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartCommand {

    @Test
    public void start() {
        AppTestSupport.server();
        // The package manager resolves the manifest's launcher activity, so the walk begins where
        // a normal launch would.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = Robolectric.buildActivity(launchClass(launch), launch)
                .setup().get();
        for (int step = 0; step < 4 && activity != null; step++) {
            // Long enough for a delayed start of the next screen to fire before the texts are read
            // and the next intent is looked up.
            AppTestSupport.settle(2600);
            print(activity);
            ViewPager pager = find(activity.getWindow().getDecorView(), ViewPager.class);
            // Matched by simple class name; every child of the pager is clicked, so whichever page
            // reacts to a click is covered.
            if (activity.getClass().getSimpleName().equals("GuideActivity") && pager != null) {
                pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
                AppTestSupport.settle(300);
                for (int i = 0; i < pager.getChildCount(); i++) {
                    pager.getChildAt(i).performClick();
                }
            }
            Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
            // An intent without a component cannot be built as an activity, so it ends the walk.
            activity = next == null || next.getComponent() == null ? null : Robolectric.buildActivity(launchClass(next), next).setup().get();
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> launchClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void print(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("SHOWN: " + activity.getClass().getName());
        System.out.println("TEXTS: " + texts);
    }

    private static void collect(View view, List<String> texts) {
        // Hidden and gone views are skipped together with all of their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and edit texts are TextViews too, so their non-empty texts are printed as well.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static <T> T find(View view, Class<T> type) {
        // Depth-first search that returns the first match in child order; the starting view itself
        // can be the match.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
