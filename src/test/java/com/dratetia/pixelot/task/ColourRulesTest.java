/*
 * Checks colour rules. SampleImage builds a palette from a bitmap region and is run synchronously
 * through doInBackground. BlurService derives nine brush colours from a chosen colour, and they
 * are read back through BrushManager.
 */
package com.dratetia.pixelot.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.dratetia.pixelot.BlurApplication;
import com.dratetia.pixelot.BlurService;
import com.dratetia.pixelot.managers.BrushManager;
import com.dratetia.pixelot.model.Polygon;
import com.dratetia.pixelot.model.TaskData;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ColourRulesTest {
    @Test
    public void samplingBinsColoursAndOrdersThemByCount() {
        Bitmap b = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        int[] rows = {Color.rgb(101, 150, 200), Color.rgb(108, 151, 209), Color.WHITE, Color.BLACK};
        // Rows 0–3 hold the first colour, rows 4–5 the second, rows 6–8 white and row 9 black,
        // giving counts of 40, 20, 30 and 10 pixels.
        int[] rowsOf = {0, 0, 0, 0, 1, 1, 2, 2, 2, 3};
        for (int y = 0; y < 10; y++) {
            for (int x = 0; x < 10; x++) {
                b.setPixel(x, y, rows[rowsOf[y]]);
            }
        }
        TaskData data = new TaskData();
        data.bitmap = b;
        data.polygon = new Polygon(new float[]{0, 10, 10, 0}, new float[]{0, 0, 10, 10}, 4);
        // The first two colours fall into one bin of 60 pixels, which ranks ahead of white's 30
        // and black's 10; each entry is the bin's colour, not any pixel's exact colour.
        assertEquals(Arrays.asList(Color.rgb(105, 148, 205), Color.rgb(255, 252, 255), Color.rgb(5, 4, 5)),
                new SampleImage(null).doInBackground(data));
        // colours counted the same number of times all enter the palette
        b.eraseColor(Color.BLACK);
        for (int x = 0; x < 5; x++) {
            for (int y = 0; y < 10; y++) {
                b.setPixel(x, y, Color.WHITE);
            }
        }
        // Half white and half black gives 50 pixels each, so the tie keeps both colours.
        assertEquals(2, new SampleImage(null).doInBackground(data).size());
    }

    @Test
    public void nineColourCandidatesGrowLighterAndNeverPass255() {
        BlurApplication app = (BlurApplication) RuntimeEnvironment.getApplication();
        BlurService service = app.get(BlurService.class);
        BrushManager brushes = app.get(BrushManager.class);
        service.updateSelectedColors(Color.rgb(100, 150, 200));
        // Candidate 8 lies 17 above the chosen colour in each channel.
        assertEquals(Color.rgb(117, 167, 217), brushes.getColors()[8]);
        for (int color : new int[]{Color.rgb(250, 10, 10), Color.rgb(254, 254, 253), Color.rgb(0, 240, 0)}) {
            service.updateSelectedColors(color);
            int[] candidates = brushes.getColors();
            assertEquals(color, candidates[0]);
            for (int i = 1; i < 9; i++) {
                // Shifts 0, 8 and 16 pick blue, green and red; a channel that ran past 255 would
                // wrap to a small value and fail the nondecreasing check.
                for (int shift = 0; shift <= 16; shift += 8) {
                    int channel = candidates[i] >> shift & 0xff;
                    assertTrue(channel >= (candidates[i - 1] >> shift & 0xff));
                    assertTrue(channel <= (color >> shift & 0xff) + 20);
                }
                assertEquals(0xff, Color.alpha(candidates[i]));
            }
        }
    }
}
