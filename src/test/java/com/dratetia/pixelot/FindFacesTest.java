/*
 * Runs the Blur screen's face finder under Robolectric with a shadow FaceDetector that returns
 * whatever faces the test has queued, so the test decides what is found. The shadow records the
 * size and face limit it was built with. It fills the caller's Face array by reflection from a
 * static list, which the test clears and refills before each click on the find-faces item. After
 * each click the test compares the holder's bitmap with a copy taken earlier, for no faces, a weak
 * and a strong face, undo, and a smooth blur that runs past the image edge.
 */
package com.dratetia.pixelot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.media.FaceDetector;
import android.widget.Spinner;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Find faces, with a detector that reports the faces a device would find. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FindFacesTest.ShadowFaceDetector.class)
public class FindFacesTest {

    @Implements(FaceDetector.class)
    public static class ShadowFaceDetector {
        /** Each face: mid point x, y, eye distance, confidence, on the detector's copy. */
        static final List<float[]> sFaces = new ArrayList<>();
        /**
         * Last constructor arguments as "WxH for N"; the test uses it to check that the detector
         * ran on a half-size copy (2048x600 became 1024x300) with room for 10 faces.
         */
        static String sCreated;
        /**
         * Face's declared constructor takes its owning FaceDetector, so the real object is handed
         * to it.
         */
        @RealObject FaceDetector mReal;

        /**
         * Runs in place of the real constructor body and only records its arguments.
         */
        @Implementation
        protected void __constructor__(int width, int height, int maxFaces) {
            sCreated = width + "x" + height + " for " + maxFaces;
        }

        /**
         * Ignores the bitmap and builds one Face per queued entry, copying its four floats into
         * Face's fields, then returns the count as the real method does; more than faces.length
         * entries would throw ArrayIndexOutOfBoundsException.
         */
        @Implementation
        protected int findFaces(Bitmap bitmap, FaceDetector.Face[] faces) throws ReflectiveOperationException {
            Constructor<FaceDetector.Face> make = FaceDetector.Face.class.getDeclaredConstructor(FaceDetector.class);
            make.setAccessible(true);
            for (int i = 0; i < sFaces.size(); i++) {
                faces[i] = make.newInstance(mReal);
                String[] fields = {"mMidPointX", "mMidPointY", "mEyesDist", "mConfidence"};
                for (int f = 0; f < 4; f++) {
                    ReflectionHelpers.setField(faces[i], fields[f], sFaces.get(i)[f]);
                }
            }
            return sFaces.size();
        }
    }

    @Test
    public void findFacesPixelatesACircleAroundEachLikelyFace() {
        // The list is static, so faces left by an earlier test are cleared first.
        ShadowFaceDetector.sFaces.clear();
        // Alternating black and white pixels: any averaging over a block changes a pixel's colour,
        // so a changed pixel shows where the blur reached.
        int[] stripes = new int[2048 * 600];
        for (int i = 0; i < stripes.length; i++) {
            stripes[i] = i % 2 == 0 ? 0xff000000 : 0xffffffff;
        }
        MainActivity a = TestApp.openShared(TestApp.write("faces.png",
                Bitmap.createBitmap(stripes, 2048, 600, Bitmap.Config.ARGB_8888)));
        BitmapHolder h = a.mBlurService.mBitmapHolder;
        Bitmap before = BlurMenuTest.copy(a);

        BlurMenuTest.click(a, R.id.beginFindFaces);
        // With no faces the click only shows a toast: nothing goes to undo and every pixel is
        // unchanged.
        assertEquals("No faces found", ShadowToast.getTextOfLatestToast());
        assertEquals("1024x300 for 10", ShadowFaceDetector.sCreated);
        assertFalse(h.hasActiveChanges());
        assertTrue(BlurMenuTest.same(before, h.getBitmap()));

        // at half scale: a circle 76 px wide on the copy is 152 px wide around (200, 200) in the
        // image, pixelated in whole 30 px blocks (x and y 120 to 299)
        ShadowFaceDetector.sFaces.add(new float[] {100, 100, 40, 0.5f});
        // Confidence 0.1 is skipped: only one face is counted, and (800, 400), this face's
        // midpoint doubled, is left unchanged below.
        ShadowFaceDetector.sFaces.add(new float[] {400, 200, 40, 0.1f});
        BlurMenuTest.click(a, R.id.beginFindFaces);
        assertEquals("Faces blurred: 1", ShadowToast.getTextOfLatestToast());
        assertTrue(h.hasActiveChanges());
        Bitmap after = h.getBitmap();
        // Each point lies within 76 px of (200, 200); for example (200, 268) is 68 px below it.
        for (int[] inside : new int[][] {{200, 200}, {200, 268}, {132, 200}}) {
            assertNotEquals(before.getPixel(inside[0], inside[1]), after.getPixel(inside[0], inside[1]));
        }
        // (200, 116) is 84 px above the centre and above row 120; (302, 200) is past column 299.
        for (int[] outside : new int[][] {{200, 116}, {302, 200}, {800, 400}}) {
            assertEquals(before.getPixel(outside[0], outside[1]), after.getPixel(outside[0], outside[1]));
        }

        // Undo brings back every pixel of the copy taken before.
        BlurMenuTest.click(a, R.id.undoButton);
        assertTrue(BlurMenuTest.same(before, h.getBitmap()));

        // Smooth blur chosen, one face whose circle (radius 76 around (60, 300)) reaches past the
        // left edge: the circle is blurred, and nothing farther from it than the blur's radius, 5
        ((Spinner) a.mContainerView.findViewById(R.id.blockShape)).setSelection(4);
        // Runs the app's pending work so the new shape is in use before the next click.
        TestApp.waitFor(() -> true);
        ShadowFaceDetector.sFaces.clear();
        // (30, 150) on the half-size copy is (60, 300) in the image.
        ShadowFaceDetector.sFaces.add(new float[] {30, 150, 40, 0.5f});
        BlurMenuTest.click(a, R.id.beginFindFaces);
        assertEquals("Faces blurred: 1", ShadowToast.getTextOfLatestToast());
        after = h.getBitmap();
        assertNotEquals(before.getPixel(60, 300), after.getPixel(60, 300));
        // (1, 300) is 59 px left of the centre, so the circle is blurred right up to the image's
        // left edge.
        assertNotEquals(before.getPixel(1, 300), after.getPixel(1, 300));
        // Scans a 300 by 300 square around the face; points more than 76 + 5 + 1 px from the
        // centre must be unchanged, which leaves one pixel of margin.
        for (int x = 0; x < 300; x++) {
            for (int y = 150; y < 450; y++) {
                if (Math.hypot(x - 60, y - 300) > 76 + 5 + 1) {
                    assertEquals(x + "," + y, before.getPixel(x, y), after.getPixel(x, y));
                }
            }
        }
    }
}
