/*
 * Tests the rules for loading an image: orientation taken from EXIF or from MediaStore, a default
 * block size chosen from the longest side, and a fresh start that keeps the EXIF tags. Test photos
 * are 40x20 JPEGs with four coloured quarters and written EXIF tags. quarters() reads back the
 * colour of each quarter, so a rotation or a mirror shows up as a reordered string. share() hands
 * a running activity another image, waits until the brush shape read from preferences matches, and
 * then waits for Blur.
 */
package com.dratetia.pixelot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.dratetia.pixelot.model.TextLayer;
import com.dratetia.pixelot.task.LoadScaleAndRotateBitmapHelper;

import it.sephiroth.android.library.exif2.ExifInterface;

import java.io.File;
import java.io.FileInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoadRulesTest {

    /** A 40x20 JPEG from "PixCam" with red, green, blue and white quarters (top left, top right, bottom left, bottom right). */
    private static File photo(String name, int orientation) throws Exception {
        // Paints the quarters: i % 2 picks the column offset (0 or 20) and i / 2 the row offset (0
        // or 10); for example i = 3 paints x 20 to 39, y 10 to 19 white.
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.WHITE};
        for (int i = 0; i < 4; i++) {
            for (int x = 0; x < 20; x++) {
                for (int y = 0; y < 10; y++) {
                    bitmap.setPixel(i % 2 * 20 + x, i / 2 * 10 + y, colors[i]);
                }
            }
        }
        // Builds the orientation and make tags and writes the bitmap as a JPEG at quality 95 with
        // them.
        ExifInterface exif = new ExifInterface();
        exif.setTag(exif.buildTag(ExifInterface.TAG_ORIENTATION, (short) orientation));
        exif.setTag(exif.buildTag(ExifInterface.TAG_MAKE, "PixCam"));
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        exif.writeExif(bitmap, file.getPath(), 95);
        return file;
    }

    /** The colours of the four quarters as the picture shows them: top left, top right, bottom left, bottom right. */
    private static String quarters(Bitmap bitmap) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            // Samples the centre of each quarter, at a quarter or three quarters of width and
            // height; for a 40x20 bitmap, i = 1 reads (30, 5).
            int c = bitmap.getPixel(bitmap.getWidth() * (1 + i % 2 * 2) / 4, bitmap.getHeight() * (1 + i / 2 * 2) / 4);
            // Each channel is cut at 128, so small shifts from JPEG compression still give one
            // letter; a pixel with no channel above 128 gives '?'.
            boolean r = Color.red(c) > 128, g = Color.green(c) > 128, b = Color.blue(c) > 128;
            s.append(r && g && b ? 'W' : r ? 'R' : g ? 'G' : b ? 'B' : '?');
        }
        return s.toString();
    }

    /**
     * Runs the loader by itself, outside the activity, with both a stream and a bitmap decoded
     * from the same file.
     */
    private static Bitmap load(Context context, Uri uri, File file) throws Exception {
        return new LoadScaleAndRotateBitmapHelper(context, uri, new FileInputStream(file),
                BitmapFactory.decodeFile(file.getPath()), () -> false, 0).load();
    }

    @Test
    public void exifOrientationAppliedWhenMediaStoreGivesNone() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The expected quarters for EXIF orientations 1 to 8; 2 mirrors left to right and gives
        // "GRWB". Orientations 5 to 8 turn the picture a quarter, so its width becomes 20 instead
        // of 40.
        String[] shown = {"RGBW", "GRWB", "WBGR", "BWRG", "RBGW", "BRWG", "WGBR", "GWRB"};
        for (int orientation = 1; orientation <= 8; orientation++) {
            File file = photo("o" + orientation + ".jpg", orientation);
            Bitmap bitmap = load(context, Uri.fromFile(file), file);
            assertEquals("orientation " + orientation, shown[orientation - 1] + (orientation < 5 ? 40 : 20),
                    quarters(bitmap) + bitmap.getWidth());
        }
        // MediaStore's orientation (degrees clockwise) wins over the EXIF one
        OpenImageTest.MediaStoreProvider media = Robolectric.setupContentProvider(OpenImageTest.MediaStoreProvider.class, "media");
        // The file says EXIF 8, but the MediaStore row says 90 degrees; "BRWG" is what EXIF 6
        // gives, so the EXIF value was not used.
        File file = photo("m.jpg", 8);
        assertEquals("BRWG", quarters(load(context, media.add("m.jpg", 0, 1, 90, file), file)));
    }

    /** A running app is handed another image, as a share would, once the saved shape is read (on the app's pref thread). */
    private static void share(MainActivity activity, File image, int shape) throws InterruptedException {
        // Idles the main looper up to 1000 times, 2 ms apart, until the shape read on the pref
        // thread matches, then waits for the Blur screen.
        activity.onNewIntent(new Intent(Intent.ACTION_SEND).setType("image/*").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image)));
        for (int i = 0; i < 1000 && activity.mBrushManager.getShape() != shape; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(2);
        }
        TestApp.waitForBlur(activity);
    }

    @Test
    public void defaultBlockSizeFollowsLongestSide() throws Exception {
        // Longest side 1001 gives block size 20; later, 2500 gives 30 and 10001 gives 100.
        MainActivity activity = TestApp.openShared(TestApp.image("wide.png", 1001, 10, Color.GRAY));
        assertEquals(20, activity.mBrushManager.getBlockSize());
        share(activity, TestApp.image("tall.png", 10, 2500, Color.GRAY), 1);
        assertEquals(30, activity.mBrushManager.getBlockSize());
        share(activity, TestApp.image("huge.jpg", 10001, 400, Color.GRAY), 1);
        assertEquals(100, activity.mBrushManager.getBlockSize());
        // the Gaussian shape, as the app keeps it
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt(BlurApplication.PREF_BLUR_TYPE, 5).commit();
        // With shape 5 stored, the same 2500 px image gets block size 5 instead of 30, so the
        // default depends on the shape as well.
        share(activity, TestApp.image("tall.png", 10, 2500, Color.GRAY), 5);
        assertEquals(5, activity.mBrushManager.getBlockSize());
    }

    @Test
    public void loadKeepsExifAndStartsClean() throws Exception {
        MainActivity activity = TestApp.openShared(photo("tags.jpg", 1));
        BitmapHolder holder = activity.mBlurService.mBitmapHolder;
        ExifInterface exif = new ExifInterface();
        // The make tag written by photo() is still in the holder after loading.
        exif.setTags(holder.getExifTagList());
        assertEquals("PixCam", exif.getTagStringValue(ExifInterface.TAG_MAKE).trim());
        // A rotation and an added text layer together make active changes.
        shadowOf(activity).clickMenuItem(R.id.rotateButton);
        holder.addLayer(new TextLayer());
        assertTrue(activity.mBlurService.isActiveChanges());
        // Loading the next image clears them: no active changes, no layers, and a mutable bitmap.
        share(activity, TestApp.image("next.png", 30, 20, Color.GRAY), 1);
        assertTrue(holder.getBitmap().isMutable());
        assertFalse(activity.mBlurService.isActiveChanges());
        assertEquals(0, holder.getLayerCount());
    }
}
