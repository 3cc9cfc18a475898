/*
 * Drives the start screens with Robolectric. After StartPageActivity's delay, a fresh install is
 * expected to open GuideActivity, and once guide_type is true it should open MainActivity
 * directly. Pressing back and destroying the start page during the delay must open neither screen.
 * settle runs the looper far enough for the delayed move to come due.
 */
package com.rendanix.aoyuandata;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.rendanix.aoyuandata.common.util.Prefs;
import com.rendanix.aoyuandata.ui.MainActivity;
import com.rendanix.aoyuandata.ui.home.HomeFragment;
import com.rendanix.aoyuandata.ui.loading.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.rendanix.aoyuandata.AppTestSupport.*;
import static com.rendanix.aoyuandata.account.AccountTest.*;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

/** Start path: start page, the guide on a first launch, then the main screen on its Home tab. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void setUp() {
        server();
    }

    @Test
    public void firstLaunchShowsTheGuideThenHome() {
        open(StartPageActivity.class);
        settle(2200);
        ViewPager pager = (ViewPager) start(GuideActivity.class, next(GuideActivity.class)).findViewById(R.id.viewpage);
        // Jumps to the last guide page without animation, then clicks every attached page so the
        // one that leads on gets tapped.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        settle(100);
        for (int i = 0; i < pager.getChildCount(); i++) pager.getChildAt(i).performClick();
        MainActivity m = start(MainActivity.class, next(MainActivity.class));
        // The main screen's first fragment has to be the Home tab's.
        assertTrue(m.getSupportFragmentManager().getFragments().get(0) instanceof HomeFragment);
    }

    @Test
    public void secondLaunchGoesStraightHome() {
        // Marks the guide as seen before the start page reads the preference.
        Prefs.putBoolean("guide_type", true);
        open(StartPageActivity.class);
        settle(2200);
        next(MainActivity.class);
    }

    @Test
    public void backDuringTheDelayOpensNothingLater() {
        ActivityController<StartPageActivity> start = Robolectric.buildActivity(StartPageActivity.class).setup();
        // Back is pressed and the activity destroyed while the delay is still pending; the delay
        // is then allowed to pass.
        start.get().onBackPressed();
        start.pause().stop().destroy();
        settle(2200);
        // Drains every intent started on the application, so a late guide or main screen would be
        // caught.
        for (Intent i; (i = shadowOf(getApplication()).getNextStartedActivity()) != null; )
            assertNull(i.getComponent()); // permission requests only, no guide or main screen
    }
}
