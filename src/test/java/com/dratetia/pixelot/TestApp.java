package com.dratetia.pixelot;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import android.support.v4.content.FileProvider;

import com.dratetia.pixelot.events.WorkStatusChangeEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Starts the app as Android does and waits for its background work, shared by the tests.
 */
final class TestApp {
    private TestApp() {
    }

    private static final Queue<Runnable> sBackgroundWork = new ConcurrentLinkedQueue<>();

    /**
     * Holds the app's AsyncTask work until waitFor runs it, so that work started in onCreate ends
     * after the activity is resumed and its views attached, as on a device.
     */
    static void deferBackgroundWork() {
        sBackgroundWork.clear();
        ShadowPausedAsyncTask.overrideExecutor(sBackgroundWork::add);
    }

    /** Runs the held background work and the main looper until the condition holds. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Runnable work; (work = sBackgroundWork.poll()) != null; ) {
                work.run();
                shadowOf(Looper.getMainLooper()).idle();
            }
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static void grantStorage() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The launcher start, with storage access granted. */
    static ActivityController<MainActivity> launch() {
        deferBackgroundWork();
        grantStorage();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** Starts the app with the image shared to it and waits for the Blur screen. */
    static MainActivity openShared(File image) {
        deferBackgroundWork();
        grantStorage();
        Intent intent = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        waitForBlur(activity);
        return activity;
    }

    /** Waits for the Blur screen with the session's work done. */
    static void waitForBlur(MainActivity activity) {
        waitFor(() -> screen(activity) instanceof App.Blur && !working(activity));
    }

    /**
     * Points both external storage folders at root (Robolectric's two differ) and clears the
     * FileProvider's cached roots; returns root's Pictures folder.
     */
    static File storage(File root) throws Exception {
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(root.toPath());
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        return new File(root, Environment.DIRECTORY_PICTURES);
    }

    /** Whether the editing session's last work status says work is running. */
    static boolean working(MainActivity activity) {
        WorkStatusChangeEvent status = activity.mBlurService.produceWorkStatusChangeEvent();
        return status != null && status.isRunning();
    }

    static Object screen(MainActivity activity) {
        return activity.mFlow.getBackstack().current().getScreen();
    }

    /** Writes an image of one colour, PNG or JPEG by its name. */
    static File image(String name, int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return write(name, bitmap);
    }

    static File write(String name, Bitmap bitmap) {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return file;
    }
}
