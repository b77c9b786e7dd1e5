/*
 * These tests open a picture through TestApp.openShared and then drive MainActivity's Blur screen.
 * They click views and menu items, and they dispatch touches whose image pixels are turned into
 * view coordinates with BlurImageView.convertToImageViewCoordinates. Afterwards they check the
 * pixels of the bitmap held by BlurService's BitmapHolder, or the state of the BrushManager, the
 * text layers and the controls. A touch or menu item can start work off the main thread, so such
 * steps are followed by done(), which waits until TestApp.working reports no work, before anything
 * is asserted. The field a holds the activity under test, and a test reassigns it when it opens
 * another picture.
 */
package com.dratetia.pixelot;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.dratetia.pixelot.model.TextLayer;
import com.dratetia.pixelot.task.RenderBitmap;
import com.dratetia.pixelot.views.BlurImageView;

import it.sephiroth.android.library.exif2.ExifInterface;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The Blur screen's tools, driven through its controls and touches on the image. */
@RunWith(RobolectricTestRunner.class)
public class BlurToolsTest {
    /**
     * Expected colour of a block whose columns are half black and half white, as a 10px block of
     * stripes() is.
     */
    private static final int GREY = 0xff7f7f7f;
    /**
     * The activity under test. Every helper below reaches views and services through it, so a test
     * must set it before calling any of them.
     */
    private MainActivity a;

    /** 200x100, columns alternating black (even x) and white: a pixelated block turns GREY. */
    private static File stripes() {
        Bitmap b = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 100; y++) {
                // Even x is black and odd x is white, so each row of a block of even width holds
                // as many of each.
                b.setPixel(x, y, x % 2 == 0 ? Color.BLACK : Color.WHITE);
            }
        }
        return TestApp.write("stripes.png", b);
    }

    private <T extends View> T view(int id) {
        // Searches only the activity's container view. The generic return type saves a cast at
        // each call.
        return a.mContainerView.findViewById(id);
    }

    private Bitmap bitmap() {
        return a.mBlurService.mBitmapHolder.getBitmap();
    }

    private void idle() {
        // Calls TestApp.waitFor with a condition that already holds. Used after clicks whose
        // result is not background work.
        TestApp.waitFor(() -> true);
    }

    private void done() {
        // Waits until TestApp.working no longer reports work for the activity, such as a
        // pixelation started by a trace.
        TestApp.waitFor(() -> !TestApp.working(a));
    }

    private void menu(int id) {
        // Clicks the menu item through Robolectric's activity shadow, then waits for any work it
        // started.
        shadowOf(a).clickMenuItem(id);
        done();
    }

    private void click(int id) {
        view(id).performClick();
        idle();
    }

    private void touch(int action, float x, float y) {
        // Sends a one-pointer event at view coordinates, with zero times and no meta state.
        // Callers pass view pixels, either converted from image pixels or computed directly, as
        // the zoom test does.
        view(R.id.blurImageView).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** Touches the image at these image pixels (x, y pairs): down at the first, up at the last. */
    private void trace(float... xy) {
        BlurImageView v = view(R.id.blurImageView);
        PointF p = new PointF();
        // Walks the x, y pairs. An odd number of values would read xy[i + 1] past the end of the
        // array.
        for (int i = 0; i < xy.length; i += 2) {
            v.convertToImageViewCoordinates(new PointF(xy[i], xy[i + 1]), p);
            // The first pair is sent as DOWN, the last as UP and any others as MOVE. For a tap
            // such as trace(15, 15, 15, 15), i = 2 gives i + 2 = 4, which is not below 4, so the
            // second pair is UP and no MOVE is sent.
            touch(i == 0 ? ACTION_DOWN : i + 2 < xy.length ? ACTION_MOVE : ACTION_UP, p.x, p.y);
        }
    }

    private void box(float left, float top, float right, float bottom) {
        // Visits the four corners clockwise from the top-left and ends at the top-left again, so
        // the traced path is closed.
        trace(left, top, right, top, right, bottom, left, bottom, left, top);
    }

    /** Lets the preference thread finish its queued loads and saves, and the main thread apply them. */
    private void prefsDone() throws Exception {
        // BlurService keeps its Handler private, so reflection is the only way to reach the looper
        // of the preference thread.
        Field f = BlurService.class.getDeclaredField("mHandler");
        f.setAccessible(true);
        // Runs everything queued on that thread. The following idle() then lets the main thread
        // apply what was posted back.
        shadowOf(((Handler) f.get(a.mBlurService)).getLooper()).idle();
        idle();
    }

    @Test
    public void tracedRegionIsPixelatedUndoableAndATapPixelatesOneBlock() {
        a = TestApp.openShared(stripes());
        // Traces the region 40..160 x 20..80. A ProgressDialog shows while the pixelation runs and
        // is dismissed once done() returns.
        box(40, 20, 160, 80);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        done();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(GREY, bitmap().getPixel(100, 50));
        // (159, 79) lies at the box's lower-right corner and is still grey, while (20, 10) lies
        // outside the box and keeps its black.
        assertEquals(GREY, bitmap().getPixel(159, 79));
        assertEquals(Color.BLACK, bitmap().getPixel(20, 10));
        assertTrue(a.mBlurService.isActiveChanges());

        menu(R.id.undoButton);
        assertEquals(Color.BLACK, bitmap().getPixel(100, 50));

        // A tap at (15, 15) pixelates only the 10px block that contains it, 10..19 x 10..19. So
        // (10, 19) turns grey, while (20, 10) to its right and (9, 10), an odd and therefore white
        // column to its left, keep their colours.
        trace(15, 15, 15, 15);
        done();
        assertEquals(GREY, bitmap().getPixel(10, 19));
        assertEquals(Color.BLACK, bitmap().getPixel(20, 10));
        assertEquals(Color.WHITE, bitmap().getPixel(9, 10));
    }

    @Test
    public void gaussianShapeBlursTheRegionWithDeterminateProgress() {
        a = TestApp.openShared(stripes());
        ((Spinner) view(R.id.blockShape)).setSelection(4);
        idle();
        // Spinner position 4, the Gaussian entry, is stored as shape 5. Shape values run one above
        // positions here, as position 1 gives shape 2 in another test.
        assertEquals(5, a.mBrushManager.getShape());
        box(40, 20, 160, 80);
        // Checked before done(), while the Gaussian work is still running.
        assertTrue(a.mBlurService.produceWorkStatusChangeEvent().isDeterminate());
        done();
        // The blur averages the stripes, so both an even and an odd column end within 10 of 127 in
        // red. (161, 50), an odd column just outside the box, stays white.
        assertEquals(127, Color.red(bitmap().getPixel(100, 50)), 10);
        assertEquals(127, Color.red(bitmap().getPixel(101, 50)), 10);
        assertEquals(Color.BLACK, bitmap().getPixel(20, 10));
        assertEquals(Color.WHITE, bitmap().getPixel(161, 50));
    }

    @Test
    public void brushControlsListShapesAndStepSizesPerShape() {
        a = TestApp.openShared(stripes());
        Spinner shapes = view(R.id.blockShape);
        int[] names = {R.string.shapeSquare, R.string.shapeTriangle, R.string.shapeStrips,
                R.string.shapeHexagon, R.string.shapeGaussian};
        assertEquals(5, shapes.getCount());
        for (int i = 0; i < 5; i++) {
            View row = shapes.getAdapter().getDropDownView(i, null, shapes);
            // Each dropdown row shows the shape's name and a preview image, in the order of names.
            assertEquals(a.getString(names[i]), ((TextView) row.findViewById(R.id.title)).getText());
            assertTrue(((ImageView) row.findViewById(R.id.preview)).getDrawable() != null);
        }
        SeekBar bar = view(R.id.blockSize);
        TextView label = view(R.id.blockSizeLabel);
        // For the square shape the bar has a maximum of 10 and starts at 10px. One DPAD_RIGHT step
        // raises the size to 20px, and the label follows.
        assertEquals(10, bar.getMax());
        assertEquals("10px", label.getText().toString());
        bar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals(20, a.mBrushManager.getBlockSize());
        assertEquals("20px", label.getText().toString());

        // Choosing the Gaussian shape swaps the bar's range and size: a maximum of 4 and 5px.
        shapes.setSelection(4);
        idle();
        assertEquals(4, bar.getMax());
        assertEquals("5px", label.getText().toString());
        // Six presses are more than the bar's 4 steps, so the bar stops at its end, which is 25px.
        for (int i = 0; i < 6; i++) {
            bar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        }
        assertEquals(25, a.mBrushManager.getBlockSize());
        assertEquals("25px", label.getText().toString());

        // Back on the triangle (position 1, shape 2), the size returns to the 20px set before the
        // Gaussian was chosen, so the Gaussian's 25px does not carry over.
        shapes.setSelection(1);
        idle();
        assertEquals(2, a.mBrushManager.getShape());
        assertEquals(10, bar.getMax());
        assertEquals("20px", label.getText().toString());
    }

    @Test
    public void chosenShapeIsTheShapeOfTheNextImage() throws Exception {
        a = TestApp.openShared(stripes());
        // Finishes the preference loads started by opening the picture before the shape is
        // changed.
        prefsDone();
        ((Spinner) view(R.id.blockShape)).setSelection(2);
        idle();
        // the next shared image opens a new activity over this one, which Android pauses
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
        a = TestApp.openShared(TestApp.image("next.png", 60, 60, Color.BLUE));
        // The next activity loads its shape on the preference thread, so that thread has to finish
        // before the brush and spinner are checked.
        prefsDone();
        assertEquals(3, a.mBrushManager.getShape());
        assertEquals(2, ((Spinner) view(R.id.blockShape)).getSelectedItemPosition());
    }

    @Test
    public void coloursSampleCustomAndNone() {
        int colorA = Color.rgb(100, 150, 200);
        int colorB = Color.rgb(10, 200, 30);
        Bitmap b = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        b.eraseColor(colorA);
        // Columns 145..199 take colour B and the rest stay colour A, so the sampled box 100..180
        // holds about 45 columns of A to 36 of B.
        for (int x = 145; x < 200; x++) {
            for (int y = 0; y < 100; y++) {
                b.setPixel(x, y, colorB);
            }
        }
        a = TestApp.openShared(TestApp.write("ab.png", b));

        // Colour sampling turns the next trace into a colour pick, and Blur mode stays disabled
        // until the pick is done.
        menu(R.id.colorSample);
        assertFalse(view(R.id.modeBlur).isEnabled());
        box(100, 10, 180, 90);
        done();
        assertEquals(a.getString(R.string.toast_selected_most_common_color), ShadowToast.getTextOfLatestToast());
        assertEquals(Color.rgb(105, 148, 205), a.mBrushManager.getColors()[0]);
        assertTrue(view(R.id.modeBlur).isEnabled());

        menu(R.id.colorCustom);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        int first = a.mBrushManager.getColors()[0];
        // The custom dialog opens with the current first palette colour shown as the old colour.
        assertEquals(first, ((ColorDrawable) dialog.findViewById(R.id.ambilwarna_oldColor).getBackground()).getColor());
        View satVal = dialog.findViewById(R.id.ambilwarna_viewSatBri);
        // A touch at 90% of the width and half the height of the saturation-brightness square
        // picks a new colour, which must differ from the old one.
        satVal.dispatchTouchEvent(MotionEvent.obtain(0, 0, ACTION_DOWN, satVal.getWidth() * 0.9f, satVal.getHeight() * 0.5f, 0));
        int chosen = ((ColorDrawable) dialog.findViewById(R.id.ambilwarna_newColor).getBackground()).getColor();
        assertNotEquals(first, chosen);
        // Confirming builds a 9-colour palette from the choice. colors[0] is the chosen colour,
        // blue never falls from one entry to the next, and the red of the last entry is 17 above
        // the chosen red, within 1.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        int[] colors = a.mBrushManager.getColors();
        assertEquals(chosen, colors[0]);
        for (int i = 1; i < 9; i++) {
            assertTrue(Color.blue(colors[i]) >= Color.blue(colors[i - 1]));
        }
        assertEquals(Color.red(chosen) + 17, Color.red(colors[8]), 1);
        box(10, 10, 90, 90);
        done();
        // A block inside the box takes one of the first two palette colours.
        assertTrue(Arrays.asList(colors[0], colors[1]).contains(bitmap().getPixel(50, 50)));

        menu(R.id.colorNone);
        // With no colour chosen, the last palette entry is white.
        assertEquals(Color.WHITE, a.mBrushManager.getColors()[8]);
        // The box 141..149 x 41..49 lies in the 10px block 140..149, whose columns 140..144 are
        // colour A and 145..149 colour B. Five of each average to (55, 175, 115), that is (100 +
        // 10) / 2, (150 + 200) / 2 and (200 + 30) / 2.
        box(141, 41, 149, 49);
        done();
        assertEquals(Color.rgb(55, 175, 115), bitmap().getPixel(142, 45));
    }

    @Test
    public void undoRegionRestoresOriginalPixelsAlignedWithFlipRotationAndScale() throws Exception {
        int[] quadrant = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
        Bitmap b = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 100; y++) {
                // Builds a 10px checkerboard. The coloured cells take their quadrant's colour,
                // with x / 100 picking left or right and y / 50 picking top or bottom, and the
                // other cells are black, so a restore that is misaligned or mirrored changes
                // pixels.
                boolean cell = (x / 10 + y / 10) % 2 == 0;
                b.setPixel(x, y, cell ? quadrant[x / 100 + 2 * (y / 50)] : Color.BLACK);
            }
        }
        a = TestApp.openShared(TestApp.write("quadrants.png", b));
        // These menu items run in this order, each waiting for its work. Afterwards the picture is
        // 50 wide: the 200x100 original turned to 100x200 and then scaled to half.
        menu(R.id.flipHorizontalButton);
        menu(R.id.revertButton);
        menu(R.id.flipVerticalButton);
        menu(R.id.rotateButton);
        menu(R.id.scaleButton);
        assertEquals(50, bitmap().getWidth());
        pixelateThenUndoRegion();

        // Still in Undo mode: the whole picture comes back first. Then a flip made while the
        // picture is turned, which mirrors the other axis of the original.
        box(0, 0, 49, 99);
        done();
        menu(R.id.flipHorizontalButton);
        // Switches back to Blur mode, because the helper selects Undo mode itself before it
        // pixelates again.
        click(R.id.modeBlur);
        pixelateThenUndoRegion();

        // A JPEG that its EXIF orientation turns, opened from a file Uri: shown 100x200.
        File turned = TestApp.write("turned.jpg", b);
        ExifInterface exif = new ExifInterface();
        exif.setTag(exif.buildTag(ExifInterface.TAG_ORIENTATION, (short) 8));
        exif.writeExif(turned.getAbsolutePath());
        // Delivers the file as a new share intent to the same activity. TestApp.waitForBlur then
        // waits until the new picture is shown.
        a.onNewIntent(new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(turned)));
        TestApp.waitForBlur(a);
        assertEquals(100, bitmap().getWidth());
        click(R.id.modeBlur);
        pixelateThenUndoRegion();
    }

    /** Pixelates the picture's left 50x100 part, then traces the left of that in Undo mode. */
    private void pixelateThenUndoRegion() {
        // An immutable copy of the pixels taken before pixelating, which the Undo result is
        // compared with.
        Bitmap before = bitmap().copy(Bitmap.Config.ARGB_8888, false);
        box(0, 0, 49, 99);
        done();
        // (45, 50) changed, so the pixelation reached the right side of the region.
        assertNotEquals(before.getPixel(45, 50), bitmap().getPixel(45, 50));

        click(R.id.modeUndo);
        // The Undo trace is 0..30 wide. Only x 1..28 and y 1..97 are compared, which keeps a
        // margin from the traced edges.
        box(0, 0, 30, 99);
        done();
        for (int x = 1; x < 29; x++) {
            for (int y = 1; y < 98; y++) {
                assertEquals(x + "," + y, before.getPixel(x, y), bitmap().getPixel(x, y));
            }
        }
        // (45, 50), which lies outside the Undo box, keeps its pixelation.
        assertNotEquals(before.getPixel(45, 50), bitmap().getPixel(45, 50));
    }

    /** The centre of the bounds of the pure white pixels in rows top to bottom, and their count. */
    private static float[] whites(Bitmap b, float top, float bottom) {
        // The bounds start inverted. With no white pixel, the result is therefore (width / 2,
        // height / 2) with a count of 0.
        int left = b.getWidth();
        int right = 0;
        int first = b.getHeight();
        int last = 0;
        int n = 0;
        for (int x = 0; x < b.getWidth(); x++) {
            // Scans rows from top, cut down to an int, up to but not including bottom.
            for (int y = (int) top; y < bottom; y++) {
                if (b.getPixel(x, y) == Color.WHITE) {
                    n++;
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    first = Math.min(first, y);
                    last = Math.max(last, y);
                }
            }
        }
        return new float[]{(left + right) / 2f, (first + last) / 2f, n};
    }

    @Test
    public void textLayerAddEditMoveDeleteWithUndo() throws Exception {
        a = TestApp.openShared(TestApp.image("text.png", 200, 100, 0xff336699));
        click(R.id.modeText);
        EditText input = view(R.id.textInput);
        // A tap in Text mode opens the text input and its size control at that point.
        trace(100, 50, 100, 50);
        assertEquals(View.VISIBLE, input.getVisibility());
        assertEquals(View.VISIBLE, view(R.id.textSize).getVisibility());
        input.setText("Hi");
        // Done commits the text as one TextLayer centred on the tap, with white text and a black
        // border.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        BitmapHolder holder = a.mBlurService.mBitmapHolder;
        assertEquals(1, holder.getLayerCount());
        TextLayer layer = (TextLayer) holder.getLayer(0);
        PointF center = new PointF();
        layer.getCenterPointF(center);
        assertEquals(100, center.x, 1);
        assertEquals(50, center.y, 1);
        assertEquals(Color.WHITE, layer.getTextPaint().getColor());
        assertEquals(Color.BLACK, layer.getTextBorderPaint().getColor());
        assertTrue(a.mBlurService.isActiveChanges());
        // drawn without the text-mode highlight, the text shows where a save puts it
        click(R.id.modeBlur);
        BlurImageView image = view(R.id.blurImageView);
        Bitmap shot = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        // Draws the view into a bitmap just as the screen shows it.
        image.draw(new Canvas(shot));
        PointF top = new PointF();
        PointF bottom = new PointF();
        image.convertToImageViewCoordinates(new PointF(0, 1), top);
        image.convertToImageViewCoordinates(new PointF(0, 99), bottom);
        int dark = 0;
        // Counts near-black pixels, those whose channel sum is below 60, between the image's rows
        // 1 and 99 on screen. The black border must show along with the white text.
        for (int x = 0; x < shot.getWidth(); x++) {
            for (int y = (int) top.y; y < bottom.y; y++) {
                int p = shot.getPixel(x, y);
                dark += Color.red(p) + Color.green(p) + Color.blue(p) < 60 ? 1 : 0;
            }
        }
        float[] shown = whites(shot, top.y, bottom.y);
        assertTrue(shown[2] > 50 && dark > 50);
        Bitmap rendered = bitmap().copy(Bitmap.Config.ARGB_8888, true);
        // Renders the layers into a copy of the picture. The centre of the white text there,
        // mapped to the screen, must match the centre drawn on screen within 2px.
        RenderBitmap.renderBitmap(holder, rendered);
        float[] saved = whites(rendered, 0, 100);
        PointF savedOnScreen = new PointF();
        image.convertToImageViewCoordinates(new PointF(saved[0], saved[1]), savedOnScreen);
        assertEquals(savedOnScreen.x, shown[0], 2);
        assertEquals(savedOnScreen.y, shown[1], 2);
        click(R.id.modeText);

        // Tapping the existing text reopens it with its current text for editing.
        trace(100, 50, 100, 50);
        assertEquals("Hi", input.getText().toString());
        input.setText("Yo");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        assertEquals("Yo", layer.getText());

        // A drag from the text's centre by (30, 10) moves its centre to (130, 60).
        trace(100, 50, 115, 55, 130, 60);
        layer.getCenterPointF(center);
        assertEquals(130, center.x, 1);
        assertEquals(60, center.y, 1);
        // Undo reverses one change at a time: first the move, then the edit.
        menu(R.id.undoButton);
        layer.getCenterPointF(center);
        assertEquals(100, center.x, 1);
        menu(R.id.undoButton);
        assertEquals("Hi", layer.getText());

        trace(100, 50, 100, 50);
        // Delete removes the layer and toasts, and Undo brings the layer back.
        click(R.id.delete);
        assertEquals(0, holder.getLayerCount());
        assertEquals(a.getString(R.string.layer_deleted), ShadowToast.getTextOfLatestToast());
        menu(R.id.undoButton);
        assertEquals(1, holder.getLayerCount());

        trace(100, 50, 100, 50);
        // Committing blank text removes the layer.
        input.setText(" ");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        assertEquals(0, holder.getLayerCount());

        // a tap where two texts overlap picks the one drawn on top, the later one
        for (String text : new String[]{"AAAA", "BB"}) {
            // AAAA is placed at x 60 and BB at x 160. BB is then dragged onto AAAA at 60, and a
            // tap at 60 opens BB.
            float x = text.length() == 4 ? 60 : 160;
            trace(x, 50, x, 50);
            input.setText(text);
            input.onEditorAction(EditorInfo.IME_ACTION_DONE);
            idle();
        }
        trace(160, 50, 110, 50, 60, 50);
        trace(60, 50, 60, 50);
        assertEquals("BB", input.getText().toString());
        // Commits BB unchanged to close the input before saving.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();

        // a save draws the texts into the picture; Undo of their moves and edits then does nothing
        TestApp.storage(new File(a.getFilesDir(), "storage"));
        shadowOf(a).clickMenuItem(R.id.saveButton);
        SaveShareTest.settle();
        ((TextView) a.findViewById(R.id.name)).setText("text");
        SaveShareTest.click(a, R.id.save);
        // Saving draws the layers into the picture and leaves none, and two Undos do not bring
        // them back.
        assertEquals(0, holder.getLayerCount());
        menu(R.id.undoButton);
        menu(R.id.undoButton);
        assertEquals(0, holder.getLayerCount());
    }

    private MotionEvent fingers(int action, float y, float... xs) {
        // Builds one event with a finger for each x, all on row y, with pointer ids from 0 and
        // pressure and size set to 1.
        int n = xs.length;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = y;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        return MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Two fingers around (x, y) spread past the touch slop to 240 px apart, then to 480: twice the size. */
    private void pinch(View image, float x, float y) {
        // Pointer index 1 shifted into the action marks the second finger for POINTER_DOWN and
        // POINTER_UP.
        int secondFinger = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        image.dispatchTouchEvent(fingers(ACTION_DOWN, y, x - 90));
        image.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_DOWN | secondFinger, y, x - 90, x + 90));
        // Going from 180 to 240 apart passes the touch slop. Going from 240 to 480 then doubles
        // the scale.
        image.dispatchTouchEvent(fingers(ACTION_MOVE, y, x - 120, x + 120));
        image.dispatchTouchEvent(fingers(ACTION_MOVE, y, x - 240, x + 240));
        image.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_UP | secondFinger, y, x - 240, x + 240));
        image.dispatchTouchEvent(fingers(ACTION_UP, y, x - 240));
    }

    @Test
    public void zoomPinchAndPanKeepTouchesOnTheRightPixels() {
        a = TestApp.openShared(stripes());
        BlurImageView image = view(R.id.blurImageView);
        PointF topLeft = new PointF();
        image.convertToImageViewCoordinates(new PointF(0, 0), topLeft);
        // View pixels per image pixel before zooming, taken as the view's width over the picture's
        // 200 columns.
        float unzoomed = image.getWidth() / 200f;
        click(R.id.modeZoom);
        float f = 160;
        // The pinch about (160, 160) doubles the zoom and keeps that point fixed on screen.
        pinch(image, f, f);
        // then a drag pans by (40, 30)
        touch(ACTION_DOWN, 100, 100);
        touch(ACTION_MOVE, 140, 130);
        touch(ACTION_UP, 140, 130);
        idle();

        // a traced box around image pixels 72..88 x 32..48, placed as the zoomed, panned screen shows them
        click(R.id.modeBlur);
        float[] corners = {72, 32, 88, 32, 88, 48, 72, 48, 72, 32};
        for (int i = 0; i < corners.length; i += 2) {
            // A point at unzoomed position s moves to f + 2 (s - f) under the pinch and is then
            // shifted by the pan. With topLeft.x 0 and unzoomed 2, image x 72 lands at 160 + 2
            // (144 - 160) + 40 = 168.
            float vx = f + 2 * (topLeft.x + corners[i] * unzoomed - f) + 40;
            float vy = f + 2 * (topLeft.y + corners[i + 1] * unzoomed - f) + 30;
            touch(i == 0 ? ACTION_DOWN : i + 2 < corners.length ? ACTION_MOVE : ACTION_UP, vx, vy);
        }
        done();
        // The box pixelates the 10px blocks 70..89 x 30..49, so the corners (70, 30) and (89, 49)
        // are grey. (69, 40), an odd column, stays white, and (80, 50), just below the box, stays
        // black.
        assertEquals(GREY, bitmap().getPixel(70, 30));
        assertEquals(GREY, bitmap().getPixel(89, 49));
        assertEquals(Color.WHITE, bitmap().getPixel(69, 40));
        assertEquals(Color.BLACK, bitmap().getPixel(80, 50));

        // a second pinch, about the picture's middle as the panned screen shows it, keeps it there
        click(R.id.modeZoom);
        PointF middle = new PointF();
        // The screen point of the picture's middle after the first zoom and pan, used as the
        // centre of the second pinch.
        image.convertToImageViewCoordinates(new PointF(100, 50), middle);
        pinch(image, middle.x, middle.y);
        PointF after = new PointF();
        image.convertToImageViewCoordinates(new PointF(100, 50), after);
        assertEquals(middle.x, after.x, 1);
        assertEquals(middle.y, after.y, 1);

        // a pan stops where half the view still shows the image
        touch(ACTION_DOWN, 100, 100);
        // A drag of 1000px to the right would move the image off screen. The pan stops with the
        // image's left edge at the middle of the view.
        touch(ACTION_MOVE, 1100, 100);
        touch(ACTION_UP, 1100, 100);
        image.convertToImageViewCoordinates(new PointF(0, 0), topLeft);
        assertEquals(image.getWidth() / 2f, topLeft.x, 0.01);
    }

    @Test
    public void modeButtonsSelectToolsAndFollowWork() {
        a = TestApp.openShared(stripes());
        TextView help = view(R.id.modeHelp);
        assertTrue(((RadioButton) view(R.id.modeBlur)).isChecked());
        assertEquals(a.getString(R.string.toast_blur), help.getText());
        int[][] modes = {{R.id.modeUndo, R.string.toast_begin_undo}, {R.id.modeZoom, R.string.toast_zoom},
                {R.id.modeText, R.string.toast_input_text}, {R.id.modeBlur, R.string.toast_blur}};
        for (int[] mode : modes) {
            click(mode[0]);
            // Each mode button swaps the help text for that mode.
            assertEquals(a.getString(mode[1]), help.getText());
        }
        box(40, 20, 60, 40);
        // Undo mode stays disabled while the pixelation runs and is enabled again when the work
        // ends.
        assertFalse(view(R.id.modeUndo).isEnabled());
        done();
        assertTrue(view(R.id.modeUndo).isEnabled());
        click(R.id.modeZoom);
        // Colour sampling started from Zoom mode disables Zoom. Choosing no colour re-enables it
        // and leaves Blur selected.
        menu(R.id.colorSample);
        assertFalse(view(R.id.modeZoom).isEnabled());
        menu(R.id.colorNone);
        assertTrue(view(R.id.modeZoom).isEnabled());
        assertTrue(((RadioButton) view(R.id.modeBlur)).isChecked());
    }
}
