/*
 * Checks how the Blur screen is left. Back and Up both ask "Discard changes?" once the image has
 * an unsaved edit, and otherwise go straight Home and release the bitmap. Each test opens a small
 * shared image, acts on it, then idles the main looper so dialogs and screen changes take effect
 * before it asserts. The last test posts ErrorEvents on the app's bus: a non-fatal error only
 * shows its dialog, and a fatal one also returns Home.
 */
package com.dratetia.pixelot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.dratetia.pixelot.events.ErrorEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Leaving the Blur screen with Back or Up, and the error dialog. */
@RunWith(RobolectricTestRunner.class)
public class LeavingAndErrorsTest {

    /**
     * Opens the app on a 40x20 single-colour image shared to it.
     */
    private static MainActivity open() {
        return TestApp.openShared(TestApp.image("leave.png", 40, 20, 0xff336699));
    }

    /**
     * Taps the toolbar's Up item, then runs the queued main-thread work so its effect can be
     * checked.
     */
    private static void up(MainActivity a) {
        shadowOf(a).clickMenuItem(android.R.id.home);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Gives the latest alert dialog only while it is still showing, so a dismissed dialog reads as
     * null.
     */
    private static AlertDialog prompt() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /**
     * Clicks a button of the showing dialog; throws NullPointerException if none is showing.
     */
    private static void answer(int button) {
        prompt().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void unsavedChangesAskBeforeLeaving() {
        MainActivity a = open();
        // A rotation counts as an unsaved change.
        BlurMenuTest.click(a, R.id.rotateButton);
        a.onBackPressed();
        AlertDialog first = prompt();
        assertEquals("Discard changes?", shadowOf(first).getTitle().toString());
        // The negative button keeps the Blur screen and its loaded image.
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(TestApp.screen(a) instanceof App.Blur);
        assertNotNull(a.mBlurService.mBitmapHolder.getBitmap());

        up(a);
        // Up must open a new dialog, not find the earlier one still showing.
        assertNotSame(first, prompt());
        // The positive button discards the edit, releases the bitmap and goes Home.
        answer(AlertDialog.BUTTON_POSITIVE);
        assertNull(a.mBlurService.mBitmapHolder.getBitmap());
        assertTrue(TestApp.screen(a) instanceof App.Home);
    }

    @Test
    public void backWithoutUnsavedChangesEndsAtOnce() {
        MainActivity a = open();
        a.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(prompt());
        assertNull(a.mBlurService.mBitmapHolder.getBitmap());
        assertTrue(TestApp.screen(a) instanceof App.Home);
    }

    @Test
    public void upWithoutUnsavedChangesEndsAtOnce() {
        MainActivity a = open();
        up(a);
        assertNull(prompt());
        assertNull(a.mBlurService.mBitmapHolder.getBitmap());
        assertTrue(TestApp.screen(a) instanceof App.Home);
    }

    @Test
    public void errorsShowTheirDialogAndFatalOnesLeaveTheScreen() {
        MainActivity a = open();
        // The last argument marks the error fatal; with false the Blur screen stays.
        a.mBus.post(new ErrorEvent(R.string.could_not_save, "Disk full", false));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Could not save", shadowOf(prompt()).getTitle().toString());
        assertEquals("Disk full", shadowOf(prompt()).getMessage().toString());
        assertTrue(TestApp.screen(a) instanceof App.Blur);

        a.mBus.post(new ErrorEvent(R.string.error_title, "Out of memory", true));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Out of memory", shadowOf(prompt()).getMessage().toString());
        assertTrue(TestApp.screen(a) instanceof App.Home);
    }
}
