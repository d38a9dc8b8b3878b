/*
 * Launches the app through its launcher intent and checks where it goes. With no guide flag stored
 * it stays on GuideActivity with three image pages, and only the last page shows the two buttons.
 * With the "isGuide" flag in "NewGuide" it finishes and routes to MainActivity when a "token" is
 * stored in "yunjiantool", and to LoginActivity when none is. Robolectric gives each test a fresh
 * application, so the preferences hold only what that test writes.
 */
package com.rendatra.yunjiantool;

import static com.rendatra.yunjiantool.AppDriver.launch;
import static com.rendatra.yunjiantool.AppDriver.nextStarted;
import static com.rendatra.yunjiantool.AppDriver.prefs;
import static com.rendatra.yunjiantool.AppDriver.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: the guide pages, and where the launch goes once they have been seen. */
@RunWith(RobolectricTestRunner.class)
public class GuideStartTest {

    /**
     * Selects the page first, then takes that index's fragment from the adapter and returns its
     * view; the caller looks up the image and the two buttons inside it.
     */
    private static View page(Activity guide, int index) {
        ViewPager pager = guide.findViewById(R.id.vp_guide);
        pager.setCurrentItem(index);
        Fragment fragment = ((FragmentPagerAdapter) pager.getAdapter()).getItem(index);
        return fragment.getView();
    }

    @Test
    public void firstLaunchShowsTheThreeGuidePages() {
        Activity guide = launch();

        assertTrue(guide instanceof GuideActivity);
        assertFalse(guide.isFinishing());
        // With no flag stored, the guide must neither finish nor start another activity on launch.
        assertNull(shadowOf(guide.getApplication()).getNextStartedActivity());
        int[] art = {R.mipmap.guide1, R.mipmap.guide2, R.mipmap.guide3};
        for (int i = 0; i < 3; i++) {
            View page = page(guide, i);
            ImageView image = page.findViewById(R.id.iv_guide);
            assertEquals(art[i], shadowOf(image.getDrawable()).getCreatedFromResId());
            // Only the third page (index 2) shows tv_tg and tv_ljty; pages 0 and 1 must have both
            // GONE.
            int buttons = i == 2 ? View.VISIBLE : View.GONE;
            assertEquals(buttons, page.findViewById(R.id.tv_tg).getVisibility());
            assertEquals(buttons, page.findViewById(R.id.tv_ljty).getVisibility());
        }
    }

    @Test
    public void storedGuideWithTokenOpensMain() {
        prefs("NewGuide").edit().putBoolean("isGuide", true).commit();
        prefs("yunjiantool").edit().putString("token", "t").commit();

        assertTrue(launch().isFinishing());
        assertEquals(MainActivity.class, nextStarted());
    }

    @Test
    public void storedGuideWithoutTokenOpensLogin() {
        prefs("NewGuide").edit().putBoolean("isGuide", true).commit();

        assertTrue(launch().isFinishing());
        assertEquals(LoginActivity.class, nextStarted());
    }

    @Test
    public void guide3ButtonsStoreTheFlagAndRoute() {
        // In this half no token has been written yet, so tapping tv_tg has to lead to
        // LoginActivity.
        Activity guide = launch();
        tap(page(guide, 2).findViewById(R.id.tv_tg));
        assertTrue(prefs("NewGuide").getBoolean("isGuide", false));
        assertEquals(LoginActivity.class, nextStarted());
        assertTrue(guide.isFinishing());

        // Clearing the flag makes the next launch show the guide again, and the stored token now
        // sends tv_ljty to MainActivity, so both buttons store the flag and route on the token.
        prefs("NewGuide").edit().clear().commit();
        prefs("yunjiantool").edit().putString("token", "t").commit();
        guide = launch();
        tap(page(guide, 2).findViewById(R.id.tv_ljty));
        assertTrue(prefs("NewGuide").getBoolean("isGuide", false));
        assertEquals(MainActivity.class, nextStarted());
        assertTrue(guide.isFinishing());
    }
}
