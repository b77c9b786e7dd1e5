/*
 * Exercises BitmapHolder's undo history on tiny 4x2 bitmaps. Each test records flips, bitmap
 * copies taken before a blur, added layers or rotations, then undoes them one by one and checks
 * pixel colours, layer count, the flip flag and the recorded angle. holding builds a holder filled
 * with one colour.
 */
package com.dratetia.pixelot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.dratetia.pixelot.model.TextLayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** BitmapHolder's undo history and the rotation it records. */
@RunWith(RobolectricTestRunner.class)
public class UndoHistoryTest {
    private static final int RED = 0xffff0000;
    private static final int BLUE = 0xff0000ff;

    private static BitmapHolder holding(int color) {
        Bitmap b = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        BitmapHolder h = new BitmapHolder();
        h.setBitmap(b);
        return h;
    }

    @Test
    public void undoIsLastInFirstOutAndRestoresBitmapStates() {
        BitmapHolder h = holding(RED);
        h.flipHorizontal();
        // The copy is taken before the erase to BLUE, which plays the part of a blur, so undoing
        // it brings RED back.
        h.saveBitmapBeforeBlur(h.getBitmap());
        h.getBitmap().eraseColor(BLUE);
        h.addLayer(new TextLayer());

        // Undo runs last in, first out: the layer, then the bitmap, then the flip.
        h.undo();
        assertEquals(0, h.getLayerCount());
        assertEquals(BLUE, h.getBitmap().getPixel(0, 0));
        h.undo();
        assertEquals(RED, h.getBitmap().getPixel(0, 0));
        assertTrue(h.isFlippedHorizontal());
        h.undo();
        assertFalse(h.isFlippedHorizontal() || h.canUndo());
    }

    @Test
    public void keepsFiveBitmapStatesDroppingTheOldestWithTheStatesBeforeIt() {
        BitmapHolder h = holding(0xff000000);
        TextLayer first = new TextLayer();
        h.addLayer(first);
        // Six rounds each record the bitmap and then paint the next colour, 1 to 6; the second
        // layer is added after the first record. The sixth bitmap state pushes out the one holding
        // colour 0, together with the first layer's adding before it.
        for (int color = 0xff000000; color < 0xff000006; color++) {
            h.saveBitmapBeforeBlur(h.getBitmap());
            h.getBitmap().eraseColor(color + 1);
            if (color == 0xff000000) {
                h.addLayer(new TextLayer());
            }
        }
        // kept: the second layer's adding, then the states holding colours 1 to 5
        for (int color = 0xff000005; color > 0xff000000; color--) {
            h.undo();
            assertEquals(color, h.getBitmap().getPixel(0, 0));
        }
        // Five bitmap undos leave both layers in place.
        assertEquals(2, h.getLayerCount());
        // This last undo removes the second layer; the first layer cannot be undone any more.
        h.undo();
        assertFalse(h.canUndo());
        assertSame(first, h.getLayer(0));
        assertEquals(1, h.getLayerCount());
    }

    /** The image's first pixel sits where a clockwise turn by the recorded angle puts it. */
    private static void assertRotation(BitmapHolder h, int degrees) {
        assertEquals(degrees, h.getRotation());
        Bitmap b = h.getBitmap();
        // RED starts at (0,0); a clockwise turn moves it top-right at 90, bottom-right at 180 and
        // bottom-left at 270, on the turned bitmap's own size.
        int x = degrees == 90 || degrees == 180 ? b.getWidth() - 1 : 0;
        int y = degrees >= 180 ? b.getHeight() - 1 : 0;
        assertEquals(RED, b.getPixel(x, y));
    }

    @Test
    public void recordedRotationStaysTrueThroughTurnsAndTheirUndos() {
        BitmapHolder h = holding(BLUE);
        h.getBitmap().setPixel(0, 0, RED);
        // Nine turns pass 360, checking that the angle wraps to 0 and goes on to 90.
        for (int turns = 1; turns <= 9; turns++) {
            h.rotateBitmap();
            assertRotation(h, turns * 90 % 360);
        }
        // Undoing every turn walks the angle back down to 0, each undo restoring the one before.
        for (int turns = 8; turns >= 0; turns--) {
            h.undo();
            assertRotation(h, turns * 90 % 360);
        }
    }
}
