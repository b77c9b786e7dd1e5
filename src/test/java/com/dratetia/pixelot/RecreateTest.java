/*
 * Checks that MainActivity, recreated after its saved state went through a Parcel, gets back the
 * screen stack, the Save form's fields, the folder being browsed and the unsaved edit. The test
 * shares an image, rotates it, opens Share's Save form, fills it in, opens Choose folder and moves
 * to the parent folder. parcelSavedState() then makes the next save pass the Bundle through a
 * Parcel and empties the app's own state bundle. After recreate() the test checks the browsed
 * folder, that Back gives the share-mode form with its values, and that the rotated bitmap and its
 * changes remain.
 */
package com.dratetia.pixelot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application.ActivityLifecycleCallbacks;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RecreateTest {
    @Test
    public void recreatedActivityKeepsScreensFormFolderAndEdits() {
        // 40x30, so the rotation shows as 30x40 at the end.
        File image = TestApp.image("kept.png", 40, 30, 0xff336699);
        TestApp.deferBackgroundWork();
        TestApp.grantStorage();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_SEND).setType("image/png")
                        .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image))).setup();
        MainActivity activity = controller.get();
        TestApp.waitForBlur(activity);

        // An unsaved edit, then Share: the Save form in share mode, filled in, then Choose folder.
        shadowOf(activity).clickMenuItem(R.id.rotateButton);
        shadowOf(activity).clickMenuItem(R.id.shareButton);
        // Waits until the name field exists and is enabled before filling the form.
        TestApp.waitFor(() -> activity.findViewById(R.id.name) != null && activity.findViewById(R.id.name).isEnabled());
        ((EditText) activity.findViewById(R.id.name)).setText("kept.jpg");
        ((CheckBox) activity.findViewById(R.id.copyExif)).setChecked(true);
        // The form's folder, checked again after Back.
        String saveFolder = text(activity, R.id.currentFolder);
        activity.findViewById(R.id.choose).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // Waits until Choose folder shows the form's folder.
        TestApp.waitFor(() -> saveFolder.equals(text(activity, R.id.currentFolder)));
        // Browses the parent folder ("..", the first row).
        ((ListView) activity.findViewById(R.id.list)).performItemClick(null, 0, 0);
        // The parent path the browser should show after the click on "..".
        String browsed = new File(saveFolder).getParent();
        TestApp.waitFor(() -> browsed.equals(text(activity, R.id.currentFolder)));

        // Registered before recreate(), so it acts on the save that recreate() makes.
        parcelSavedState();
        controller.recreate();
        MainActivity again = controller.get();
        TestApp.waitFor(() -> browsed.equals(text(again, R.id.currentFolder)));
        assertTrue(TestApp.screen(again) instanceof App.ChooseFolder);
        // The Choose folder screen's parent is still the Save form in share mode.
        assertTrue(((App.ChooseFolder) TestApp.screen(again)).getParent().provideForShare());

        // Back leads to the Save form, still for sharing.
        again.onBackPressed();
        TestApp.waitFor(() -> again.findViewById(R.id.name) != null && again.findViewById(R.id.name).isEnabled());
        assertEquals("kept.jpg", text(again, R.id.name));
        assertEquals(saveFolder, text(again, R.id.currentFolder));
        assertTrue(((CheckBox) again.findViewById(R.id.copyExif)).isChecked());
        // The note shown only for sharing is still visible.
        assertEquals(View.VISIBLE, again.findViewById(R.id.forShareNote).getVisibility());

        // The session keeps the rotated picture and its unsaved change.
        Bitmap bitmap = again.mBlurService.mBitmapHolder.getBitmap();
        // The rotation turned 40x30 into 30x40.
        assertEquals(30, bitmap.getWidth());
        assertEquals(40, bitmap.getHeight());
        assertTrue(again.mBlurService.isActiveChanges());
    }

    /**
     * Sends the saved state through a Parcel and empties the app's state bundle, as when the process
     * comes back: screens and form state then return only through what MainActivity saved.
     */
    private static void parcelSavedState() {
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityPostSaveInstanceState(Activity activity, Bundle outState) {
                // setDataPosition(0) rewinds the parcel before the read; the test's class loader
                // is passed so the app's Parcelable classes can be loaded.
                Parcel parcel = Parcel.obtain();
                outState.writeToParcel(parcel, 0);
                parcel.setDataPosition(0);
                Bundle copy = parcel.readBundle(RecreateTest.class.getClassLoader());
                parcel.recycle();
                // Swaps the contents of outState for the copy, so restoring sees only objects read
                // back from the Parcel.
                outState.clear();
                outState.putAll(copy);
                ((MainActivity) activity).mStateManager.getBundle().clear();
            }

            // Only the post-save hook does work; the other callbacks are empty.
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

            public void onActivityStarted(Activity activity) {}

            public void onActivityResumed(Activity activity) {}

            public void onActivityPaused(Activity activity) {}

            public void onActivityStopped(Activity activity) {}

            public void onActivityDestroyed(Activity activity) {}
        });
    }

    /**
     * Gives null when the view is missing or is not a TextView, so waitFor conditions such as
     * browsed.equals(...) keep waiting instead of throwing.
     */
    private static String text(MainActivity activity, int id) {
        View view = activity.findViewById(id);
        return view instanceof TextView ? ((TextView) view).getText().toString() : null;
    }
}
