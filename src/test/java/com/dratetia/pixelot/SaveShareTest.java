/*
 * Drives the save and share screens end to end. A picture is written into a temporary Pictures
 * folder, shared to MainActivity by a FileProvider content Uri, and the tests then tap menu items
 * and buttons and check the file written to Pixelot/Photo.jpg, the current screen of the flow and
 * the intents started. settle runs held background work and advances the main looper between
 * steps; SaveRulesTest reuses it.
 */
package com.dratetia.pixelot;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import it.sephiroth.android.library.exif2.ExifInterface;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SaveShareTest {
    /**
     * Opaque blue for generated pictures; compared with near because JPEG shifts colours slightly.
     */
    static final int BLUE = 0xff2040c0;
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    File pictures;
    /**
     * Where each test expects saving to write: the Pixelot folder under Pictures, with a name
     * derived from a "Photo" original.
     */
    File saved;

    @Before
    public void setUp() throws Exception {
        pictures = TestApp.storage(tmp.getRoot());
        saved = new File(pictures, "Pixelot/Photo.jpg");
    }

    /** Writes a 400x300 blue picture. */
    static File picture(File folder, String name) throws Exception {
        File file = new File(folder, name);
        folder.mkdirs();
        Files.copy(TestApp.image(name, 400, 300, BLUE).toPath(), file.toPath());
        return file;
    }

    /** Shares the file to the app as a gallery does: by a content Uri that names it. */
    static MainActivity open(File file) {
        // Must come before the activity is built so that onCreate's AsyncTask work waits for
        // waitFor.
        TestApp.deferBackgroundWork();
        TestApp.grantStorage();
        // storage cleared the provider's cached roots, so this Uri resolves under the temporary
        // folder.
        Uri uri = FileProvider.getUriForFile(RuntimeEnvironment.getApplication(), "com.dratetia.pixelot.provider", file);
        Intent intent = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, uri);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        TestApp.waitForBlur(activity);
        return activity;
    }

    /** Runs pending work and lets a second of screen time pass (delayed posts, animations). */
    static void settle() {
        // The first wait runs what is pending, the one-second idle fires delayed posts and
        // animations, and the second wait runs work those posts started.
        TestApp.waitFor(() -> true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestApp.waitFor(() -> true);
    }

    static void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static boolean near(int expected, int actual) {
        // Compares each 8-bit channel, blue, green, red and alpha for shifts 0, 8, 16 and 24,
        // allowing a difference of at most 8. For example, 0xff2040c0 against 0xff2247c0 differs
        // by 7 in green and counts as near.
        for (int shift = 0; shift < 32; shift += 8) {
            if (Math.abs((expected >> shift & 0xff) - (actual >> shift & 0xff)) > 8) {
                return false;
            }
        }
        return true;
    }

    /**
     * Counts near-white pixels, which is how the tests detect drawn text on a blue picture.
     */
    static int whites(Bitmap bitmap) {
        int n = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                n += near(0xffffffff, bitmap.getPixel(x, y)) ? 1 : 0;
            }
        }
        return n;
    }

    /** The Uri sent to the share chooser. */
    static Uri shared(MainActivity activity) {
        // The next started activity must be a chooser wrapping a jpeg ACTION_SEND; its stream
        // extra is returned.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        return send.getParcelableExtra(Intent.EXTRA_STREAM);
    }

    @Test
    public void saveScreenPrefillsShowsPreviewChecksAndOverwrites() throws Exception {
        // A one-byte file already at the target, so saving under the same name first warns about
        // overwriting; its length stays 1 until a real write.
        saved.getParentFile().mkdirs();
        Files.write(saved.toPath(), new byte[]{1});
        MainActivity activity = open(picture(pictures, "Photo.PNG"));
        shadowOf(activity).clickMenuItem(R.id.saveButton);
        TextView save = activity.findViewById(R.id.save);
        TextView name = activity.findViewById(R.id.name);
        // Save stays disabled until the preview work has settled.
        assertFalse(save.isEnabled());
        settle();
        assertTrue(save.isEnabled());
        // "Photo.PNG" is prefilled as "Photo.jpg", and the folder as Pixelot.
        assertEquals("Photo.jpg", name.getText().toString());
        assertEquals(saved.getParent(), text(activity, R.id.currentFolder));
        View screen = activity.mContainerView.getChildAt(0);
        Bitmap preview = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.preview)).getDrawable()).getBitmap();
        // The preview fills the screen's height and is at least as wide, so it covers the screen.
        assertEquals(screen.getHeight(), preview.getHeight());
        assertTrue(preview.getWidth() >= screen.getWidth());
        assertTrue(near(BLUE, preview.getPixel(5, 5)));

        int error = activity.getResources().getColor(R.color.colorTextError);
        // Each bad name turns the field the error colour, shows an end drawable (index 2 of the
        // compound drawables) and disables Save.
        for (String bad : new String[]{"", " ", "a/b"}) {
            name.setText(bad);
            assertEquals(error, name.getCurrentTextColor());
            assertNotNull(name.getCompoundDrawables()[2]);
            assertFalse(save.isEnabled());
        }
        name.setText("Photo.jpg");
        assertTrue(save.isEnabled());
        // The first click on an existing name only shows the overwrite note and relabels the
        // button.
        save.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.overwriteNote).getVisibility());
        assertEquals("Overwrite", save.getText().toString());
        // Setting the text again, even to the same value, resets the button to Save.
        name.setText("Photo.jpg");
        assertEquals("Save", save.getText().toString());
        save.performClick();
        assertEquals(1, saved.length()); // a changed name only warns again
        // A second click straight after the warning writes, replacing the byte with a 400-wide
        // JPEG, and returns to Blur.
        save.performClick();
        settle();
        assertTrue(TestApp.screen(activity) instanceof App.Blur);
        assertEquals(400, BitmapFactory.decodeFile(saved.getPath()).getWidth());

        // A folder inside a file can neither be made nor written.
        activity.mFileManager.setCurrentSaveFolder(new File(saved, "in-a-file").getPath());
        // Reopening the save screen marks the folder as in error and keeps Save off; Cancel
        // returns to Blur.
        shadowOf(activity).clickMenuItem(R.id.saveButton);
        settle();
        TextView folder = activity.findViewById(R.id.currentFolder);
        assertEquals(error, folder.getCurrentTextColor());
        assertNotNull(folder.getCompoundDrawables()[2]);
        assertFalse(save.isEnabled());
        click(activity, R.id.cancel);
        assertTrue(TestApp.screen(activity) instanceof App.Blur);
    }

    @Test
    public void savingDrawsTextCopiesExifScansAndLeavesPictureUnchanged() throws Exception {
        // Make, orientation 6 and pixel width are written into the original's EXIF.
        File original = picture(pictures, "Photo.jpeg");
        ExifInterface exif = new ExifInterface();
        exif.setTag(exif.buildTag(ExifInterface.TAG_MAKE, "Pixcam"));
        exif.setTag(exif.buildTag(ExifInterface.TAG_ORIENTATION, (short) 6));
        exif.setTag(exif.buildTag(ExifInterface.TAG_PIXEL_X_DIMENSION, 400));
        exif.writeExif(original.getAbsolutePath());
        MainActivity activity = open(original); // orientation 6 turns it upright: 300x400

        // A text layer, typed where the picture's centre is tapped in Text mode.
        click(activity, R.id.modeText);
        View image = activity.findViewById(R.id.blurImageView);
        // A down and up at the view's centre in Text mode starts a text layer there.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            image.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, image.getWidth() / 2f, image.getHeight() / 2f, 0));
        }
        TextView input = activity.findViewById(R.id.textInput);
        input.setText("WWW");
        // Done on the keyboard commits the typed text.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        shadowOf(activity).clickMenuItem(R.id.saveButton);
        settle();
        // Copying EXIF is switched on before saving.
        click(activity, R.id.copyExif);
        click(activity, R.id.save);

        Bitmap bitmap = BitmapFactory.decodeFile(saved.getPath());
        // The saved image is upright 300x400, blue at the corner, with more than 100 white pixels
        // from the text.
        assertEquals(300, bitmap.getWidth());
        assertEquals(400, bitmap.getHeight());
        assertTrue(near(BLUE, bitmap.getPixel(5, 5)));
        assertTrue(whites(bitmap) > 100);
        ExifInterface read = new ExifInterface();
        read.readExif(saved.getPath(), 63);
        assertTrue(read.getTagStringValue(ExifInterface.TAG_MAKE).startsWith("Pixcam"));
        // Make is carried over, but orientation and pixel width are not, since the saved pixels
        // are already upright.
        assertNull(read.getTag(ExifInterface.TAG_ORIENTATION));
        assertNull(read.getTag(ExifInterface.TAG_PIXEL_X_DIMENSION));
        // The saved path is handed to the media scanner and exactly one toast confirms it.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getPath()));
        assertEquals("Image saved", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
        assertTrue(TestApp.screen(activity) instanceof App.Blur);
        // After saving, nothing counts as changed and the text layer is merged into the held
        // bitmap: no layers, yet white pixels remain.
        assertFalse(activity.mBlurService.isActiveChanges());
        assertEquals(0, activity.mBlurService.mBitmapHolder.getLayerCount());
        assertTrue(whites(activity.mBlurService.mBitmapHolder.getBitmap()) > 100);
    }

    @Test
    public void writeFailureShowsTheReasonGivesControlsBackAndSharesNothing() throws Exception {
        // A directory at the file's path makes the write fail.
        saved.mkdirs(); // a folder where the file goes
        MainActivity activity = open(picture(pictures, "Photo.jpg"));
        shadowOf(activity).clickMenuItem(R.id.shareButton);
        settle();
        // Something already exists at the path, so the first click warns and the second tries to
        // write.
        click(activity, R.id.save);
        click(activity, R.id.save);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Could not save", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().contains(saved.getPath()));
        // On failure the Save screen stays, every control is enabled again and no chooser is
        // started.
        assertTrue(TestApp.screen(activity) instanceof App.Save);
        for (int id : new int[]{R.id.name, R.id.choose, R.id.save, R.id.cancel}) {
            assertTrue(activity.findViewById(id).isEnabled());
        }
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void shareSavesFirstOnlyWhenChangedSinceTheLastSave() throws Exception {
        MainActivity activity = open(picture(pictures, "Photo.jpg"));
        shadowOf(activity).clickMenuItem(R.id.shareButton);
        settle();
        // In share mode the button reads Share and a note explains that saving comes first.
        assertEquals("Share", text(activity, R.id.save));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.forShareNote).getVisibility());
        click(activity, R.id.save);
        assertTrue(TestApp.screen(activity) instanceof App.Blur);
        // The shared Uri is a file Uri of the saved picture.
        assertEquals(Uri.fromFile(saved), shared(activity));

        // Nothing changed since the save, so Share goes straight to the chooser with the same
        // file, without the save screen.
        shadowOf(activity).clickMenuItem(R.id.shareButton);
        assertEquals(Uri.fromFile(saved), shared(activity));
        assertTrue(TestApp.screen(activity) instanceof App.Blur);

        shadowOf(activity).clickMenuItem(R.id.rotateButton); // a change since the last save
        settle();
        shadowOf(activity).clickMenuItem(R.id.shareButton);
        settle();
        // After the change, Share opens the save screen and starts nothing.
        assertTrue(TestApp.screen(activity) instanceof App.Save);
        assertEquals("Share", text(activity, R.id.save));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // another picture opened: Share saves it first instead of handing out the earlier file
        Uri other = FileProvider.getUriForFile(activity, "com.dratetia.pixelot.provider", picture(pictures, "Other.jpg"));
        // The new picture is loaded into the same activity.
        activity.onNewIntent(new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, other));
        TestApp.waitForBlur(activity);
        shadowOf(activity).clickMenuItem(R.id.shareButton);
        settle();
        assertTrue(TestApp.screen(activity) instanceof App.Save);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
