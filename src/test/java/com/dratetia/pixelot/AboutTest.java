/*
 * Checks the About screen reached from Home's menu. It must show the bundled licence and record a
 * screen view hit, and showing it again must reuse the text without reading the asset again. A
 * failed read must show an error line instead. The shadows in @Config stand in for the analytics
 * Tracker, the ad banner and asset opening, and record what they see in static fields.
 */
package com.dratetia.pixelot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppShadows.TrackerShadow.class, AppShadows.AdViewShadow.class, AppShadows.AssetsShadow.class})
public class AboutTest {
    // The shadows' records are static and outlive a test, so they are cleared first. Without this,
    // the licence read count would carry over from the other test.
    @Before
    public void reset() {
        AppShadows.reset();
    }

    @Test
    public void aboutShowsTheLicenceAndAgainWithoutReadingItTwice() {
        MainActivity activity = TestApp.launch().get();
        TextView licence = openAbout(activity);
        assertEquals("About", activity.mToolbar.getTitle().toString());
        assertTrue(licence.getText().toString().contains("Apache License, Version 2.0"));
        assertTrue(licence.getText().toString().contains("license at http"));
        assertTrue(AppShadows.sHits.contains("screenview:About"));

        // Shown again, the same screen gets the text without a second read of the file.
        View about = activity.mContainerView.getChildAt(0);
        // Detaching and reattaching the view runs its attach path again. Blanking the text first
        // means any text found afterwards can only come from that second showing.
        activity.mContainerView.removeView(about);
        licence.setText("");
        activity.mContainerView.addView(about);
        TextView shown = licence;
        TestApp.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shown.length() > 0;
        });
        assertTrue(licence.getText().toString().contains("Apache License, Version 2.0"));
        // A single read across both showings shows the text was kept, not loaded again.
        assertEquals(1, AppShadows.sLicenceReads);
    }

    @Test
    public void unreadableLicenceShowsTheErrorLine() {
        AppShadows.sLicenceUnreadable = true;
        TextView licence = openAbout(TestApp.launch().get());
        assertEquals("[Error reading license file.]", licence.getText().toString());
    }

    /** Chooses About in Home's menu and waits, as time passes, for the licence text. */
    private static TextView openAbout(MainActivity activity) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        activity.mToolbar.getMenu().performIdentifierAction(R.id.aboutMenu, 0);
        TestApp.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            TextView licence = activity.findViewById(R.id.about_apache_license);
            return licence != null && licence.length() > 0;
        });
        return activity.findViewById(R.id.about_apache_license);
    }
}
