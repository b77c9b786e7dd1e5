/*
 * Drives the Blur screen of a shared image through its toolbar menu and by touch, then checks the
 * bitmap in the BlurService's holder, its layers and which menu items are enabled. click and touch
 * wait until TestApp reports no work running, so each assertion sees a finished edit. copy
 * snapshots the holder's bitmap and same compares two images pixel by pixel. pattern builds an
 * image in which every pixel differs, so a wrong turn or mirror shows up as a mismatch.
 */
package com.dratetia.pixelot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import com.dratetia.pixelot.events.SaveCompleteEvent;
import com.dratetia.pixelot.model.TextLayer;
import com.dratetia.pixelot.views.BlurImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.IntBinaryOperator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The Blur screen's menu: undo, rotate, flips, scale down, revert, and which items are enabled. */
@RunWith(RobolectricTestRunner.class)
public class BlurMenuTest {

    /** Picks the item from the toolbar's own menu (false when it is disabled) and waits for the work. */
    static boolean click(MainActivity a, int id) {
        boolean done = a.mToolbar.getMenu().performIdentifierAction(id, 0);
        TestApp.waitFor(() -> !TestApp.working(a));
        return done;
    }

    /** Touches the image at the given bitmap points: down at the first, up at the last. */
    static void touch(MainActivity a, float... xy) {
        BlurImageView view = a.findViewById(R.id.blurImageView);
        for (int i = 0; i < xy.length; i += 2) {
            PointF p = new PointF();
            // Points are given in bitmap pixels and converted to view coordinates, so a touch
            // lands on the same image spot whatever the view's scale.
            view.convertToImageViewCoordinates(new PointF(xy[i], xy[i + 1]), p);
            // The first pair is the down, the last the up, and any between are moves. So 8 values
            // give DOWN, MOVE, MOVE, UP, and 4 values naming one point twice give a tap. 2 values
            // alone would send only a DOWN.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i + 2 < xy.length ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, p.x, p.y, 0));
        }
        TestApp.waitFor(() -> !TestApp.working(a));
    }

    static Bitmap copy(MainActivity a) {
        // The copy is immutable, so later edits to the holder's bitmap leave the snapshot as it
        // was.
        return a.mBlurService.mBitmapHolder.getBitmap().copy(Bitmap.Config.ARGB_8888, false);
    }

    static boolean same(Bitmap x, Bitmap y) {
        // Equal widths plus equal pixel counts imply equal heights, so one width check is enough.
        return x.getWidth() == y.getWidth() && Arrays.equals(pixels(x), pixels(y));
    }

    static int[] pixels(Bitmap b) {
        int[] p = new int[b.getWidth() * b.getHeight()];
        b.getPixels(p, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return p;
    }

    /** An image whose every pixel differs, so any turn or mirror shows. */
    static File pattern(String name) {
        Bitmap b = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 20; y++) {
                // Red is 6x, green is 12y and blue is xy mod 256, so red and green alone tell
                // every position apart. For example, x=3, y=2 gives 0xff121806.
                b.setPixel(x, y, 0xff000000 | x * 6 << 16 | y * 12 << 8 | x * y & 255);
            }
        }
        return TestApp.write(name, b);
    }

    private static void type(MainActivity a, String text) {
        EditText input = a.findViewById(R.id.textInput);
        input.setText(text);
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        TestApp.waitFor(() -> true);
    }

    @Test
    public void undoRevertsEachKindOfEditAndShowsIt() {
        MainActivity a = TestApp.openShared(pattern("undo.png"));
        BitmapHolder h = a.mBlurService.mBitmapHolder;
        // states starts with the loaded image. Each bitmap edit below appends one snapshot, six in
        // all.
        List<Bitmap> states = new ArrayList<>(Arrays.asList(copy(a)));
        touch(a, 5, 5, 35, 5, 35, 15, 5, 15); // a traced region pixelated
        states.add(copy(a));
        for (int id : new int[] {R.id.rotateButton, R.id.flipHorizontalButton, R.id.flipVerticalButton, R.id.scaleButton}) {
            click(a, id);
            states.add(copy(a));
        }
        assertFalse(same(states.get(0), states.get(1)));
        a.findViewById(R.id.modeText).performClick();
        TestApp.waitFor(() -> true);
        touch(a, 5, 5, 5, 5); // text added, moved, changed, then deleted
        type(a, "A");
        TextLayer layer = (TextLayer) h.getLayer(0);
        // A drag from 5,5 to 5,17 moves the text. The taps at its new place then select it, first
        // for the change to B and later for the delete.
        touch(a, 5, 5, 5, 17, 5, 17);
        touch(a, 5, 17, 5, 17);
        type(a, "B");
        touch(a, 5, 17, 5, 17);
        a.findViewById(R.id.delete).performClick();
        assertEquals(0, h.getLayerCount());

        // Undo runs backwards through the delete, the change to B, the move and the add, each
        // checked by text, centre or layer count.
        click(a, R.id.undoButton);
        assertSame(layer, h.getLayer(0));
        assertEquals("B", layer.getText());
        click(a, R.id.undoButton);
        assertEquals("A", layer.getText());
        PointF centre = new PointF();
        layer.getCenterPointF(centre);
        assertEquals(17, centre.y, 0.5);
        click(a, R.id.undoButton);
        layer.getCenterPointF(centre);
        assertEquals(5, centre.y, 0.5);
        click(a, R.id.undoButton);
        assertEquals(0, h.getLayerCount());
        // Starting at index 4, the first bitmap undo takes back the scale and must give the
        // snapshot taken just before it, and so on back to the loaded image. The view's drawable
        // is checked too, against the holder's bitmap scaled to the shown size.
        for (int i = states.size() - 2; i >= 0; i--) {
            assertTrue(click(a, R.id.undoButton));
            assertTrue(same(h.getBitmap(), states.get(i)));
            Bitmap shown = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.blurImageView)).getDrawable()).getBitmap();
            assertTrue(same(Bitmap.createScaledBitmap(h.getBitmap(), shown.getWidth(), shown.getHeight(), true), shown));
        }
        // Nothing is left to undo, so the item is disabled and click returns false.
        assertFalse(click(a, R.id.undoButton));
    }

    private static Bitmap edit(MainActivity a, int id, int width, int height, IntBinaryOperator from) {
        // Clearing the flag first means the later isActiveChanges check proves that this edit set
        // it.
        a.mBlurService.mBitmapHolder.setActiveChanges(false);
        click(a, id);
        Bitmap b = a.mBlurService.mBitmapHolder.getBitmap();
        assertTrue(a.mBlurService.isActiveChanges());
        assertEquals(width + "x" + height, b.getWidth() + "x" + b.getHeight());
        for (int x = 0; from != null && x < width; x++) {
            for (int y = 0; y < height; y++) {
                assertEquals(from.applyAsInt(x, y), b.getPixel(x, y));
            }
        }
        return b.copy(Bitmap.Config.ARGB_8888, false);
    }

    @Test
    public void rotateFlipsAndScaleDownChangeTheImageAndNeedOne() {
        MainActivity a = TestApp.openShared(pattern("turn.png"));
        Bitmap s = copy(a);
        // A clockwise quarter turn: 40x20 becomes 20x40, and new (x, y) comes from old (y, 19 -
        // x), so new (0, 0) is the old bottom-left pixel (0, 19).
        Bitmap r = edit(a, R.id.rotateButton, 20, 40, (x, y) -> s.getPixel(y, 19 - x));
        Bitmap f = edit(a, R.id.flipHorizontalButton, 20, 40, (x, y) -> r.getPixel(19 - x, y));
        edit(a, R.id.flipVerticalButton, 20, 40, (x, y) -> f.getPixel(x, 39 - y));
        // Scaling down halves each side, from 20x40 to 10x20, and the holder then reports a sample
        // size of 2. Pixels are not compared here.
        edit(a, R.id.scaleButton, 10, 20, null);
        assertEquals(2, a.mBlurService.mBitmapHolder.getSampleSize());

        // With the service ended there is no image, so the rotate ends in an error dialog and the
        // app returns to Home.
        a.mBlurService.end();
        click(a, R.id.rotateButton);
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Error", shadowOf(error).getTitle().toString());
        assertEquals("No image loaded", shadowOf(error).getMessage().toString());
        assertTrue(TestApp.screen(a) instanceof App.Home);
    }

    @Test
    public void revertReloadsTheOriginalAndForgetsTheLastSave() {
        MainActivity a = TestApp.openShared(pattern("revert.png"));
        BitmapHolder h = a.mBlurService.mBitmapHolder;
        Bitmap original = copy(a);
        click(a, R.id.rotateButton);
        // what saving the turned image reports
        a.mBus.post(new SaveCompleteEvent(true, Uri.parse("file:///saved.jpg"), false, null));
        click(a, R.id.flipHorizontalButton);
        assertTrue(click(a, R.id.revertButton));
        assertTrue(same(h.getBitmap(), original));
        assertFalse(h.hasActiveChanges() || h.canUndo() || h.isFlippedHorizontal() || h.getRotation() != 0);
        // Share after the revert opens the Save screen, even though a save was reported before the
        // revert.
        click(a, R.id.shareButton);
        assertTrue(TestApp.screen(a) instanceof App.Save);
    }

    private static List<Boolean> undoRevertSave(Menu m) {
        return Arrays.asList(m.findItem(R.id.undoButton).isEnabled(), m.findItem(R.id.revertButton).isEnabled(),
                m.findItem(R.id.saveButton).isEnabled());
    }

    @Test
    public void menuFollowsWorkChangesAndUndoHistory() {
        MainActivity a = TestApp.openShared(TestApp.image("menu.png", 40, 20, 0xff336699));
        Menu m = a.mToolbar.getMenu();
        // Each list is undo, revert and save enabled. On a freshly opened image only save is on.
        assertEquals(Arrays.asList(false, false, true), undoRevertSave(m));
        click(a, R.id.rotateButton);
        assertEquals(Arrays.asList(true, true, true), undoRevertSave(m));
        click(a, R.id.undoButton);
        assertEquals(Arrays.asList(false, true, true), undoRevertSave(m));

        // Called on the menu without waiting, so the state while revert runs can be seen: every
        // item is disabled and a progress dialog stays up until the work ends.
        m.performIdentifierAction(R.id.revertButton, 0);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < m.size(); i++) {
            assertFalse(m.getItem(i).isEnabled());
        }
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        TestApp.waitFor(() -> !TestApp.working(a));
        assertFalse(progress.isShowing());
        assertEquals(Arrays.asList(false, false, true), undoRevertSave(m));
    }
}
