/*
 * Checks FileManager's rules for the save name and save folder, and SaveController's name check
 * and preview scaling, under Robolectric. Each test first points external storage at a fresh
 * temporary folder through TestApp.storage, so FileManager finds an empty Pictures folder. The
 * third test opens a shared image, opens the save screen from the menu and reads the screen's
 * controller by reflection.
 */
package com.dratetia.pixelot;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;

import com.dratetia.pixelot.controller.SaveController;
import com.dratetia.pixelot.managers.FileManager;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SaveRulesTest {
    /**
     * A new folder for each test; it stands in for external storage, so tests never see one
     * another's files.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void saveNameComesFromTheOriginalAndTheFolderIsStored() throws Exception {
        TestApp.storage(tmp.getRoot());
        FileManager files = new FileManager(app);
        // Pairs of original name and expected save name: jpeg, PNG and JpG endings become .jpg and
        // keep the base name's case, gif and txt names are kept, and only the last extension
        // counts, so "f.jpeg.png" gives "f.jpeg.jpg".
        String[][] names = {{"a.jpeg", "a.jpg"}, {"B.PNG", "B.jpg"}, {"c.JpG", "c.jpg"}, {"d.gif", "d.gif"},
                {"e.png.txt", "e.png.txt"}, {"f.jpeg.png", "f.jpeg.jpg"}};
        for (String[] name : names) {
            files.setOriginalFileName(name[0]);
            // Clearing the save name makes getSaveFileName derive it from the original name set
            // just before.
            files.setSaveFileName(null);
            assertEquals(name[1], files.getSaveFileName());
        }
        assertEquals(files.getDefaultFolder(), files.getCurrentSaveFolder());
        files.setCurrentSaveFolder("/chosen");
        // A second FileManager reports the chosen folder, so setCurrentSaveFolder stores it beyond
        // the instance.
        assertEquals("/chosen", new FileManager(app).getCurrentSaveFolder());
    }

    @Test
    public void defaultFolderIsPixelotOrPicturesWhenPixelotCannotBeUsed() throws Exception {
        File pictures = TestApp.storage(tmp.getRoot());
        File pixelot = new File(pictures, "Pixelot");
        FileManager files = new FileManager(app);
        assertEquals(pixelot.getPath(), files.getDefaultFolder());
        assertTrue(pixelot.isDirectory());

        pixelot.delete(); // a dangling link in its place: Pixelot cannot be made
        // The link points below a plain file, so it can never resolve; reset makes FileManager
        // work out the default folder again.
        Files.createSymbolicLink(pixelot.toPath(), new File(tmp.newFile(), "x").toPath());
        files.reset();
        assertEquals(pictures.getPath(), files.getDefaultFolder());

        pixelot.delete(); // a file in its place
        pixelot.createNewFile();
        files.reset();
        assertEquals(pictures.getPath(), files.getDefaultFolder());
    }

    @Test
    public void saveControllerChecksNamesAndScalesThePreviewToCover() {
        // A 400x200 image, so its width is twice its height.
        MainActivity activity = TestApp.openShared(TestApp.image("p.png", 400, 200, 0xff102030));
        shadowOf(activity).clickMenuItem(R.id.saveButton);
        SaveShareTest.settle();
        // The save screen is the container's first child; its controller sits in a private field.
        SaveController save = ReflectionHelpers.getField(activity.mContainerView.getChildAt(0), "mController");
        // Empty, blank and slash-containing names are rejected, while a name with a leading space
        // but other text passes.
        for (String bad : new String[]{"", " \t", "/", "a/"}) {
            save.setSaveFileName(bad);
            assertFalse(bad, save.isFileNameOK());
        }
        save.setSaveFileName(" my photo.jpg");
        assertTrue(save.isFileNameOK());

        // Each row is box width and height, then expected preview width and height. The preview
        // keeps 2:1 and covers the box: 100x100 needs height 100, so width 200; 100x10 needs width
        // 100, giving height 50; 800x400 fits exactly, so the image is enlarged.
        int[][] boxes = {{100, 100, 200, 100}, {100, 10, 100, 50}, {800, 400, 800, 400}};
        for (int[] box : boxes) {
            Bitmap preview = save.getScaledBitmap(box[0], box[1]);
            assertEquals(box[2], preview.getWidth());
            assertEquals(box[3], preview.getHeight());
            assertEquals(0xff102030, preview.getPixel(preview.getWidth() / 2, preview.getHeight() / 2));
        }
        // A zero-width box yields no preview.
        assertNull(save.getScaledBitmap(0, 100));
    }
}
