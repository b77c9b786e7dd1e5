package com.dratetia.pixelot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void opensOnHome() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity activity = controller.get();
        assertEquals("Pixelot", activity.mToolbar.getTitle().toString());
        assertNotNull(activity.mContainerView.getChildAt(0));
        System.out.println(activity.mContainerView.getChildAt(0));
    }

    @Test
    public void sharedImageOpensOnBlur() {
        MainActivity activity = TestApp.openShared(TestApp.image("a.png", 40, 30, 0xff336699));
        android.graphics.Bitmap bitmap = activity.mBlurService.mBitmapHolder.getBitmap();
        assertEquals(40, bitmap.getWidth());
        assertEquals(0xff336699, bitmap.getPixel(3, 3));
    }
}
