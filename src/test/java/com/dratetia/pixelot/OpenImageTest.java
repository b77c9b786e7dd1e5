/*
 * Tests several ways an image reaches the Blur screen: the Home gallery list, another gallery
 * app's pick, the camera, shares of one or more images, the storage permission flow, and an
 * unreadable file. A small ContentProvider under the "media" authority plays MediaStore, backed by
 * an in-memory SQLite files table. setUp registers it fresh for each test and records the current
 * time in seconds, so rows can be dated relative to it. The helpers wait for RecyclerView entries
 * and thumbnails by idling the main looper in 300 ms steps, and pixel() reads one pixel of the
 * loaded bitmap to tell which image opened.
 */
package com.dratetia.pixelot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OpenImageTest {

    /** The device's MediaStore: a files table whose rows point at image files. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Built in onCreate; each row keeps its image file's path in _data.
         */
        SQLiteDatabase mDb;

        @Override
        public boolean onCreate() {
            // create(null) gives an in-memory database that lives only as long as this provider.
            mDb = SQLiteDatabase.create(null);
            mDb.execSQL("create table files (_id integer primary key, _display_name text, date_modified integer,"
                    + " media_type integer, orientation integer, _data text)");
            return true;
        }

        /** Adds a row; returns its content uri. */
        Uri add(String name, long modified, int mediaType, Integer orientation, File file) {
            ContentValues row = new ContentValues();
            row.put("_display_name", name);
            row.put("date_modified", modified);
            row.put("media_type", mediaType);
            row.put("orientation", orientation);
            row.put("_data", file.getPath());
            return Uri.parse("content://media/external/file/" + mDb.insert("files", null, row));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            String id = uri.getLastPathSegment();
            // A uri ending in digits queries only that row and drops the caller's selection; other
            // uris use the caller's selection.
            return mDb.query("files", projection, id.matches("\\d+") ? "_id = " + id : selection, args, null, null, order);
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Looks up the row's _data path and opens that file read-only; the cursor is closed
            // once the descriptor is open.
            try (Cursor c = query(uri, new String[]{"_data"}, null, null, null)) {
                c.moveToFirst();
                return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
            }
        }

        @Override
        public String getType(Uri uri) {
            // Every uri reports PNG, even the row named clip.mp4.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private MediaStoreProvider mMedia;
    /**
     * Seconds since the epoch, the unit stored in date_modified.
     */
    private long mNow;

    @Before
    public void setUp() {
        mMedia = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        mNow = System.currentTimeMillis() / 1000;
    }

    /** Runs the app's work and lets time pass (Picasso delivers its thumbnails in delayed batches). */
    private static void waitFor(BooleanSupplier condition) {
        // Each try lets 300 ms of looper time pass before checking the condition.
        TestApp.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            return condition.getAsBoolean();
        });
    }

    /** The view of Home's list entry at the position. */
    private static View entry(MainActivity activity, int position, int id) {
        // Waits until the list has bound the position and its item holds the view; position 0 is
        // the entry with the gallery button.
        RecyclerView list = (RecyclerView) activity.mContainerView.findViewById(R.id.list);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null
                && list.findViewHolderForAdapterPosition(position).itemView.findViewById(id) != null);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }


    /**
     * Each test image is a single colour, so one pixel tells which image was opened.
     */
    private static int pixel(MainActivity activity) {
        return activity.mBlurService.mBitmapHolder.getBitmap().getPixel(5, 5);
    }

    /** Android starts the app with the intent. */
    private static ActivityController<MainActivity> start(Intent intent) {
        TestApp.deferBackgroundWork();
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    private static Intent send(File image) {
        // A single-image share of a file uri.
        return new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image));
    }

    @Test
    public void homeGalleryOpensTappedImage() {
        // Rows dated 7200 s and 121 s back show as "2 hours ago" and "2 minutes ago"; the video
        // row (media_type 3) is the newest.
        mMedia.add("old.png", mNow - 7200, 1, 0, TestApp.image("old.png", 40, 30, Color.BLUE));
        mMedia.add("clip.mp4", mNow, 3, 0, TestApp.image("clip.png", 40, 30, Color.GREEN));
        mMedia.add("new.png", mNow - 121, 1, 0, TestApp.image("new.png", 40, 30, Color.RED));
        MainActivity activity = TestApp.launch().get();
        ImageView thumbnail = (ImageView) entry(activity, 1, R.id.image);
        waitFor(() -> thumbnail.getDrawable() != null);
        RecyclerView list = (RecyclerView) activity.mContainerView.findViewById(R.id.list);
        // Three entries: the gallery entry and the two images, newest first; the video row is not
        // listed.
        assertEquals(3, list.getAdapter().getItemCount());
        // The thumbnail is half as wide as the list.
        assertEquals(list.getWidth() / 2, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth());
        assertEquals("2 minutes ago", ((TextView) entry(activity, 1, R.id.lastModified)).getText().toString());
        assertEquals("2 hours ago", ((TextView) entry(activity, 2, R.id.lastModified)).getText().toString());
        entry(activity, 1, R.id.touch).performClick();
        // A tap shows Loading first, then Blur once the image has been read.
        assertTrue(TestApp.screen(activity) instanceof App.Loading);
        TestApp.waitForBlur(activity);
        assertEquals(Color.RED, pixel(activity));
        assertEquals("new.png", activity.mFileManager.getOriginalFileName());
        // The save name keeps the base name but ends in .jpg.
        assertEquals("new.jpg", activity.mFileManager.getSaveFileName());
    }

    @Test
    public void otherGalleryAppPicksImage() {
        Uri picked = mMedia.add("picked.png", mNow, 1, 0, TestApp.image("picked.png", 30, 20, Color.GREEN));
        MainActivity activity = TestApp.launch().get();
        entry(activity, 0, R.id.gallery).performClick();
        Intent ask = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, ask.getAction());
        assertEquals("image/*", ask.getType());
        // Cancelling the picker leaves the app on Home.
        shadowOf(activity).receiveResult(ask, Activity.RESULT_CANCELED, null);
        assertTrue(TestApp.screen(activity) instanceof App.Home);
        entry(activity, 0, R.id.gallery).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(picked));
        TestApp.waitForBlur(activity);
        assertEquals(Color.GREEN, pixel(activity));
        assertEquals("picked.jpg", activity.mFileManager.getSaveFileName());
    }

    @Test
    public void cameraPhotoOpens() throws Exception {
        // Points the app's storage at a fresh temporary folder.
        TestApp.storage(RuntimeEnvironment.getTempDirectory().create("storage").toFile());
        MainActivity activity = TestApp.launch().get();
        View camera = activity.findViewById(R.id.fabCamera);
        // a file stands where the folder should be: no photo can be made
        File folder = new File(activity.mFileManager.getDefaultFolder());
        // Puts a plain file where the default folder is; both the delete and createNewFile must
        // succeed.
        assertTrue(folder.delete() && folder.createNewFile());
        camera.performClick();
        assertEquals(activity.getString(R.string.could_not_use_camera), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // With the path free again, the next tap starts the camera.
        folder.delete();
        camera.performClick();
        Intent ask = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, ask.getAction());
        Uri output = ask.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output is a content uri of the app's own provider, and the camera app gets write
        // access to it.
        assertEquals("content://com.dratetia.pixelot.provider/pictures/Pixelot/pixelotImage.jpg", output.toString());
        assertTrue((ask.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0);
        shadowOf(activity).receiveResult(ask, Activity.RESULT_CANCELED, null);
        assertTrue(TestApp.screen(activity) instanceof App.Home);
        // The photo is written to the uri from the earlier request, so the app must read the same
        // file, pixelotImage.jpg.
        camera.performClick();
        ask = shadowOf(activity).getNextStartedActivityForResult().intent;
        // the camera app writes its photo through the granted uri
        try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            photo.eraseColor(Color.WHITE);
            photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, null);
        TestApp.waitForBlur(activity);
        assertEquals(Color.WHITE, pixel(activity));
        assertEquals("pixelotImage.jpg", activity.mFileManager.getOriginalFileName());
    }

    @Test
    public void sharedImagesOpenOnce() {
        File first = TestApp.image("first.png", 30, 20, Color.RED);
        File second = TestApp.image("second.png", 30, 20, Color.GREEN);
        TestApp.grantStorage();
        // Two images shared at once: only the first opens, and a toast says only one image is
        // used.
        ActivityController<MainActivity> controller = start(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/png")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(Arrays.asList(Uri.fromFile(first), Uri.fromFile(second)))));
        MainActivity activity = controller.get();
        assertTrue(TestApp.screen(activity) instanceof App.Loading);
        assertEquals(activity.getString(R.string.toast_only_one_image), ShadowToast.getTextOfLatestToast());
        TestApp.waitForBlur(activity);
        assertEquals(Color.RED, pixel(activity));
        // A later share to the running activity replaces the image.
        controller.newIntent(send(TestApp.image("third.png", 30, 20, Color.BLUE)));
        assertTrue(TestApp.screen(activity) instanceof App.Loading);
        TestApp.waitForBlur(activity);
        assertEquals(Color.BLUE, pixel(activity));
        Bitmap shown = activity.mBlurService.mBitmapHolder.getBitmap();
        // After recreating, Blur shows the very same Bitmap object, not a fresh load of the
        // intent.
        activity = controller.recreate().get();
        TestApp.waitFor(() -> true);
        assertTrue(TestApp.screen(activity) instanceof App.Blur);
        assertSame(shown, activity.mBlurService.mBitmapHolder.getBitmap());
    }

    @Test
    public void storagePermissionDeniedThenGranted() {
        mMedia.add("a.png", mNow, 1, 0, TestApp.image("a.png", 30, 20, Color.RED));
        // Started without storage access, the app asks for WRITE_EXTERNAL_STORAGE.
        ActivityController<MainActivity> controller = start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        MainActivity activity = controller.get();
        ShadowActivity.PermissionsRequest ask = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, ask.requestedPermissions[0]);
        activity.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // After a denial, entry 1 is the retry card, which opens this app's settings page.
        entry(activity, 1, R.id.permissionRetry).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.dratetia.pixelot", settings.getDataString());
        // back from the settings, the app asks again and access is granted
        controller.pause().resume();
        // The arguments are read left to right, so the first is the old request and the second is
        // the new one made on resume.
        assertNotSame(ask, ask = shadowOf(activity).getLastRequestedPermission());
        TestApp.grantStorage();
        activity.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertNotNull(entry(activity, 1, R.id.touch));

        // another start, where storage is allowed on the settings page: Home shown again has no card
        controller.pause().stop().destroy();
        // Takes access away again, so the new activity starts without it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        controller = start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        MainActivity again = controller.get();
        ask = shadowOf(again).getLastRequestedPermission();
        again.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        entry(again, 1, R.id.permissionRetry).performClick();
        TestApp.grantStorage();
        controller.pause().resume();
        // Access granted in settings: resuming makes no new request, and the last request is still
        // the same object.
        assertSame(ask, shadowOf(again).getLastRequestedPermission());
        // A trip to About and back rebuilds Home, which now lists the image at position 1 instead
        // of the card.
        again.mToolbar.getMenu().performIdentifierAction(R.id.aboutMenu, 0);
        waitFor(() -> TestApp.screen(again) instanceof App.About);
        again.onBackPressed();
        waitFor(() -> TestApp.screen(again) instanceof App.Home);
        assertNotNull(entry(again, 1, R.id.touch));
    }

    @Test
    public void unreadableImageShowsErrorAndGoesHome() throws Exception {
        File broken = new File(RuntimeEnvironment.getApplication().getCacheDir(), "broken.png");
        // Text bytes under a .png name, so decoding fails.
        Files.write(broken.toPath(), "no image".getBytes());
        MainActivity activity = start(send(broken)).get();
        // The app returns Home and shows the could-not-load dialog.
        TestApp.waitFor(() -> TestApp.screen(activity) instanceof App.Home);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.could_not_load_image), shadowOf(dialog).getTitle().toString());
    }
}
