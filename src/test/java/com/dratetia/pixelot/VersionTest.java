/*
 * Checks how VersionManager settles on FREE, PAID or UNKNOWN from IabHelper's test answers and its
 * cached preference, and how the toolbar's upgrade item and the ad banner follow. Each test
 * launches MainActivity through TestApp.launch, while shadows record ad view calls and tracker
 * hits in AppShadows. settle idles the other loopers and the main looper twice so answers passed
 * between them arrive. unpaid clears billing answers and recorded calls before and after each
 * test.
 */
package com.dratetia.pixelot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.dratetia.pixelot.google.IabHelper;
import com.dratetia.pixelot.google.Purchase;
import com.dratetia.pixelot.managers.VersionManager;
import com.dratetia.pixelot.managers.VersionManager.Version;

import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The free and paid versions, decided by billing (the stand-in) from the app's own start. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppShadows.TrackerShadow.class, AppShadows.AdViewShadow.class, AppShadows.AssetsShadow.class})
public class VersionTest {
    private static final long DAY = 86400000L;
    // The tests pass it as the owned item (third answer) or the bought item (fourth answer).
    private static final Purchase PREMIUM = new Purchase(BlurApplication.SKU_PREMIUM);

    // Running it both before and after keeps answers and records from leaking between tests.
    @Before
    @After
    public void unpaid() {
        IabHelper.resetTestAnswers();
        AppShadows.reset();
    }

    @Test
    public void freeAtStartOffersUpgradeAndShowsTheBannerWithTheActivity() {
        ActivityController<MainActivity> controller = TestApp.launch();
        MainActivity activity = controller.get();
        settle();
        assertEquals(Version.FREE, activity.mVersionManager.getVersion());
        assertTrue(upgradeShown(activity));
        assertBanner(activity, View.VISIBLE);
        assertTrue(AppShadows.sAdCalls.contains("load"));
        assertTrue(AppShadows.sHits.contains("screenview:Home"));

        AppShadows.sAdCalls.clear();
        // The banner follows the activity: pause, resume, then pause and destroy at the end, with
        // no call for stop.
        controller.pause().resume();
        activity.finish();
        controller.pause().stop().destroy();
        assertEquals(Arrays.asList("pause", "resume", "pause", "destroy"), AppShadows.sAdCalls);
    }

    @Test
    public void ownedPremiumIsPaidAtStart() {
        IabHelper.setTestAnswers(true, true, PREMIUM, null);
        MainActivity activity = TestApp.launch().get();
        settle();
        assertEquals(Version.PAID, activity.mVersionManager.getVersion());
        assertFalse(upgradeShown(activity));
        assertBanner(activity, View.GONE);
    }

    @Test
    public void upgradeStaysUnpaidUntilBillingAnswersPremium() {
        ActivityController<MainActivity> first = TestApp.launch();
        MainActivity activity = first.get();
        settle();
        clickMenu(activity, R.id.menuUpgrade);
        // With no purchase answered, the version is UNKNOWN, the upgrade item hides, yet the
        // banner stays.
        assertEquals(Version.UNKNOWN, activity.mVersionManager.getVersion());
        assertFalse(upgradeShown(activity));
        assertBanner(activity, View.VISIBLE);
        assertTrue(AppShadows.sHits.contains("event:upgrade/goToIab/menu"));
        activity.finish();
        first.pause().stop().destroy();

        // The next start asks billing again.
        MainActivity next = TestApp.launch().get();
        settle();
        assertEquals(Version.FREE, next.mVersionManager.getVersion());
        assertTrue(upgradeShown(next));

        // From now on a purchase answers premium.
        IabHelper.setTestAnswers(true, true, null, PREMIUM);
        clickMenu(next, R.id.menuUpgrade);
        assertEquals(Version.PAID, next.mVersionManager.getVersion());
        assertFalse(upgradeShown(next));
        assertBanner(next, View.GONE);
    }

    @Test
    public void failedSetupIgnoresBillingAndFailedInventoryLeavesVersionUnknown() {
        IabHelper.setTestAnswers(false, true, PREMIUM, PREMIUM);
        ActivityController<MainActivity> first = TestApp.launch();
        MainActivity activity = first.get();
        settle();
        assertEquals(Version.UNKNOWN, activity.mVersionManager.getVersion());
        // After a failed setup, results are not handled, and a purchase flow leaves the version
        // UNKNOWN.
        assertFalse(activity.mIabHelperManager.onActivityResult(12345, Activity.RESULT_OK, new Intent()));
        activity.mIabHelperManager.beginPurchaseFlow(activity, "test");
        settle();
        assertEquals(Version.UNKNOWN, activity.mVersionManager.getVersion());
        activity.finish();
        first.pause().stop().destroy();

        // Setup works but the inventory query fails: still UNKNOWN, and no upgrade is offered.
        IabHelper.setTestAnswers(true, false, PREMIUM, null);
        MainActivity next = TestApp.launch().get();
        settle();
        assertEquals(Version.UNKNOWN, next.mVersionManager.getVersion());
        assertFalse(upgradeShown(next));
    }

    @Test
    public void cacheKeepsFreeADayAndPaidAWeekAndNeverLowersPaid() {
        MainActivity activity = TestApp.launch().get();
        settle();
        VersionManager versions = activity.mVersionManager;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // Stored now, whatever an earlier start left in the cache.
        versions.setVersion(Version.FREE);
        settle();
        // Key "e" holds the cache's expiry time: FREE lasts one day from now, within a minute.
        assertEquals(System.currentTimeMillis() + DAY, prefs.getLong("e", 0), 60000);
        assertEquals(Version.FREE, reread(versions));
        // An expiry one millisecond in the past makes the cache ignored, so a reread gives
        // UNKNOWN.
        prefs.edit().putLong("e", System.currentTimeMillis() - 1).commit();
        assertEquals(Version.UNKNOWN, reread(versions));

        IabHelper.setTestAnswers(true, true, null, PREMIUM);
        activity.mIabHelperManager.beginPurchaseFlow(activity, "test");
        versions.setVersion(Version.UNKNOWN);
        settle();
        // After the premium purchase the expiry is a week ahead, and the UNKNOWN set just before
        // does not lower PAID.
        assertEquals(System.currentTimeMillis() + 7 * DAY, prefs.getLong("e", 0), 60000);
        assertEquals(Version.PAID, reread(versions));
        // With the cache emptied, a reread finds nothing and gives UNKNOWN.
        prefs.edit().clear().commit();
        assertEquals(Version.UNKNOWN, reread(versions));
    }

    /** Reads the cached version again, as at a start. */
    private static Version reread(VersionManager versions) {
        // The cache is read on a worker, so settle must run before getVersion shows it.
        versions.initAsync();
        settle();
        return versions.getVersion();
    }

    /** Lets the version worker thread and the main looper (with a little time) run dry. */
    private static void settle() {
        // Two rounds let work the worker posts to the main looper, and work posted back in turn,
        // both finish.
        for (int round = 0; round < 2; round++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper != Looper.getMainLooper()) {
                    shadowOf(looper).idle();
                }
            }
            TestApp.waitFor(() -> true);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static void clickMenu(MainActivity activity, int id) {
        // Runs the item's action as a tap would.
        activity.mToolbar.getMenu().performIdentifierAction(id, 0);
        settle();
    }

    private static boolean upgradeShown(MainActivity activity) {
        return activity.mToolbar.getMenu().findItem(R.id.menuUpgrade).isVisible();
    }

    private static void assertBanner(MainActivity activity, int visibility) {
        // The banner and its divider always share visibility.
        assertEquals(visibility, activity.findViewById(R.id.adView).getVisibility());
        assertEquals(visibility, activity.findViewById(R.id.divider).getVisibility());
    }
}
