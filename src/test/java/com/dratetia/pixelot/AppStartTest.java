/*
 * Checks that the app starts on Home and that every screen can be reached and built. The first
 * test reads the toolbar and the Home list. The second opens a shared image, sends Flow to each
 * screen in turn, and uses assertScreen to check the view shown and that its injected and bound
 * fields were filled in.
 */
package com.dratetia.pixelot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;

import butterknife.InjectView;

import com.dratetia.pixelot.views.AboutView;
import com.dratetia.pixelot.views.BlurView;
import com.dratetia.pixelot.views.ChooseFolderView;
import com.dratetia.pixelot.views.HomeView;
import com.dratetia.pixelot.views.LoadingView;
import com.dratetia.pixelot.views.SaveView;

import java.lang.reflect.Field;

import javax.inject.Inject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void opensOnHomeWithTitleMenuAndIntroCard() {
        MainActivity activity = TestApp.launch().get();

        assertTrue(TestApp.screen(activity) instanceof App.Home);
        assertEquals(activity.getString(R.string.app_name), activity.mToolbar.getTitle().toString());
        Menu menu = activity.mToolbar.getMenu();
        assertTrue(menu.findItem(R.id.aboutMenu).isVisible());
        RecyclerView list = activity.mContainerView.findViewById(R.id.list);
        // The list may have no rows right after launch, so the test waits for a first child before
        // looking inside it for the gallery view.
        TestApp.waitFor(() -> list.getChildCount() > 0);
        assertNotNull(list.getChildAt(0).findViewById(R.id.gallery));
    }

    @Test
    public void eachScreenOpensInflatedAndInjected() throws Exception {
        MainActivity activity = TestApp.openShared(TestApp.image("screens.png", 60, 40, 0xff884422));
        assertScreen(activity, BlurView.class);

        // screens and views are paired by index: going to screens[i] must show a views[i].
        Object[] screens = {new App.Save(false), new App.ChooseFolder(false), new App.About(),
                new App.Loading(), new App.Home()};
        Class<?>[] views = {SaveView.class, ChooseFolderView.class, AboutView.class, LoadingView.class,
                HomeView.class};
        for (int i = 0; i < screens.length; i++) {
            activity.mFlow.goTo(screens[i]);
            TestApp.waitFor(() -> true);
            assertScreen(activity, views[i]);
        }
    }

    /** The screen's view is of its layout's root type, with every injected and bound field set. */
    private static void assertScreen(MainActivity activity, Class<?> viewClass) throws Exception {
        assertEquals(1, activity.mContainerView.getChildCount());
        View view = activity.mContainerView.getChildAt(0);
        // The classes are compared for equality, so a subclass of the expected view fails.
        assertEquals(viewClass, view.getClass());
        // Only fields declared on the view class itself are checked, not inherited ones. The
        // slideAwayArea binding is left out of the check, so it may be null.
        for (Field field : viewClass.getDeclaredFields()) {
            InjectView bound = field.getAnnotation(InjectView.class);
            if (field.isAnnotationPresent(Inject.class) || (bound != null && bound.value() != R.id.slideAwayArea)) {
                field.setAccessible(true);
                assertNotNull(viewClass.getSimpleName() + "." + field.getName(), field.get(view));
            }
        }
    }
}
