/*
 * These tests drive the folder chooser reached from MainActivity's Save screen, using helpers from
 * SaveShareTest to open a picture, click views, read texts and let work settle. Each test starts
 * with a fresh temporary storage root whose Pixelot folder holds the subfolders b, A and c, and
 * with a picture already open. Rows are read by asking the list's adapter for each row view, and
 * taps pick a row by its name, so the tests follow the listed names rather than positions.
 */
package com.dratetia.pixelot;

import static com.dratetia.pixelot.SaveShareTest.click;
import static com.dratetia.pixelot.SaveShareTest.settle;
import static com.dratetia.pixelot.SaveShareTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChooseFolderTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    File pictures;
    File pixelot;
    MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // TestApp.storage sets the storage root and returns its pictures folder, which holds the
        // Pixelot folder the Save screen starts in.
        pictures = TestApp.storage(tmp.getRoot());
        pixelot = new File(pictures, "Pixelot");
        for (String name : new String[]{"b", "A", "c"}) {
            new File(pixelot, name).mkdirs();
        }
        activity = SaveShareTest.open(SaveShareTest.picture(pictures, "Photo.jpg"));
    }

    /** Opens the Save screen from the menu item and taps its folder button. */
    void chooseFolder(int menuItem) {
        // The menu item decides whether the Save screen saves or shares. The chooser is then
        // entered through that screen's choose button.
        shadowOf(activity).clickMenuItem(menuItem);
        settle();
        click(activity, R.id.choose);
        assertTrue(TestApp.screen(activity) instanceof App.ChooseFolder);
    }

    ListView list() {
        return activity.findViewById(R.id.list);
    }

    List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list().getCount(); i++) {
            // Asks the adapter for a new row view at each position, so rows that are off screen
            // are read as well.
            View row = list().getAdapter().getView(i, null, list());
            rows.add(((TextView) row.findViewById(R.id.name)).getText().toString());
        }
        return rows;
    }

    void tap(String row) {
        // A name that is not listed gives position -1.
        int position = rows().indexOf(row);
        list().performItemClick(null, position, position);
        settle();
    }

    int chooseIcon() {
        // The resource that built the choose button's icon: the check icon for a writable folder,
        // the error icon otherwise.
        return shadowOf(((ImageView) activity.findViewById(R.id.choose)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void listsEntersGoesUpAndChoosesAWritableFolder() {
        chooseFolder(R.id.shareButton);
        assertEquals(pixelot.getPath(), text(activity, R.id.currentFolder));
        // After the up entry, folders are listed ignoring case: A, b, c.
        assertEquals(Arrays.asList(".. (up)", "A", "b", "c"), rows());
        tap("b");
        assertEquals(new File(pixelot, "b").getPath(), text(activity, R.id.currentFolder));
        // b has no subfolders, so only the up entry is listed.
        assertEquals(Arrays.asList(".. (up)"), rows());
        tap(".. (up)");
        // Two ups go from Pixelot/b to the pictures folder.
        tap(".. (up)");
        assertEquals(pictures.getPath(), text(activity, R.id.currentFolder));
        click(activity, R.id.defaultFolder);
        assertEquals(pixelot.getPath(), text(activity, R.id.currentFolder));
        tap("A");
        assertEquals(R.drawable.ic_check_circle_black_48dp, chooseIcon());
        // Choosing returns to the Save screen, opened for sharing, with A as both the shown folder
        // and the file manager's save folder.
        click(activity, R.id.choose);
        String chosen = new File(pixelot, "A").getPath();
        assertTrue(TestApp.screen(activity) instanceof App.Save);
        assertEquals("Share", text(activity, R.id.save));
        assertEquals(chosen, text(activity, R.id.currentFolder));
        assertEquals(chosen, activity.mFileManager.getCurrentSaveFolder());
    }

    @Test
    public void missingFolderIsBrowsedFromItsNearestParentAndUnwritableOnlyToasts() {
        // /proc/self cannot be written, even by root.
        activity.mFileManager.setCurrentSaveFolder("/proc/self/missing/deeper");
        chooseFolder(R.id.saveButton);
        // A missing folder is shown from its nearest existing parent.
        assertEquals("/proc/self", text(activity, R.id.currentFolder));
        assertEquals(".. (up)", rows().get(0));
        assertEquals(R.drawable.ic_error_black_48dp, chooseIcon());
        // Choosing an unwritable folder only toasts: the screen stays and the save folder is
        // unchanged.
        click(activity, R.id.choose);
        assertEquals("This folder can't be written to", ShadowToast.getTextOfLatestToast());
        assertTrue(TestApp.screen(activity) instanceof App.ChooseFolder);
        assertEquals("/proc/self/missing/deeper", activity.mFileManager.getCurrentSaveFolder());
    }

    @Test
    public void newFolderRefusesSlashCreatesOrReportsAndBackClosesTheInput() {
        chooseFolder(R.id.saveButton);
        TextView input = activity.findViewById(R.id.newFolderInput);
        // The input stays disabled until the New folder button is clicked.
        assertFalse(input.isEnabled());
        click(activity, R.id.newFolder);
        assertTrue(input.isEnabled());
        input.append("a");
        // A typed slash is dropped, so a, / and b give ab.
        input.append("/");
        input.append("b");
        assertEquals("ab", input.getText().toString());
        // Done creates the folder under Pixelot and enters it.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        settle();
        File made = new File(pixelot, "ab");
        assertTrue(made.isDirectory());
        assertEquals(made.getPath(), text(activity, R.id.currentFolder));

        tap(".. (up)");
        click(activity, R.id.newFolder);
        input.setText("ab");
        // Creating ab a second time fails, and an alert names the folder.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        settle();
        assertEquals("Could not create the folder ab",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        click(activity, R.id.newFolder);
        input.setText("draft");
        InputMethodManager keyboard = activity.getSystemService(InputMethodManager.class);
        keyboard.showSoftInput(input, 0); // typed on the soft keyboard
        // Back with the input open only closes the input: the keyboard hides and the input is
        // cleared and disabled. A second Back returns to Save.
        activity.onBackPressed();
        settle();
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
        assertFalse(input.isEnabled());
        assertEquals("", input.getText().toString());
        assertTrue(TestApp.screen(activity) instanceof App.ChooseFolder);
        activity.onBackPressed();
        settle();
        assertTrue(TestApp.screen(activity) instanceof App.Save);
    }

    @Test
    public void leavingAndComingBackKeepsFolderListPositionAndInput() {
        File many = new File(pixelot, "many");
        // Forty folders, f10..f49, so the list can be scrolled to position 20.
        for (int i = 10; i < 50; i++) {
            new File(many, "f" + i).mkdirs();
        }
        chooseFolder(R.id.saveButton);
        tap("many");
        list().setSelection(20);
        click(activity, R.id.newFolder);
        ((TextView) activity.findViewById(R.id.newFolderInput)).setText("draft");
        // Leaves through the up button and returns with choose, which brings back the folder, list
        // position and draft input.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        settle();
        assertTrue(TestApp.screen(activity) instanceof App.Save);

        click(activity, R.id.choose);
        assertEquals(many.getPath(), text(activity, R.id.currentFolder));
        assertEquals(20, list().getFirstVisiblePosition());
        TextView input = activity.findViewById(R.id.newFolderInput);
        assertEquals("draft", input.getText().toString());
        assertTrue(input.isEnabled());

        // choosing or leaving before the list has loaded
        shadowOf(activity).clickMenuItem(android.R.id.home);
        settle();
        activity.findViewById(R.id.choose).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(TestApp.screen(activity) instanceof App.ChooseFolder);
        activity.findViewById(R.id.choose).performClick();
        activity.onBackPressed();
        settle();
        assertTrue(TestApp.screen(activity) instanceof App.Save);
        // Nothing was chosen, so the save folder is still Pixelot, even though the chooser last
        // showed many.
        assertEquals(pixelot.getPath(), activity.mFileManager.getCurrentSaveFolder());
    }
}
