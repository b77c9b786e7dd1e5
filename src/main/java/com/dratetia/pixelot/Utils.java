package com.dratetia.pixelot;

import android.content.Context;
import android.graphics.Bitmap;

public class Utils {

    /**
     * The context must be an Injector, such as the ScopedContext a screen's views are inflated with.
     */
    public static void inject(Context context, Object object) {
        ((Injector) context).inject(object);
    }

    /**
     * A short description of a bitmap for the logs.
     */
    public static String describeBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return "null";
        }
        return "Bitmap@" + Integer.toHexString(System.identityHashCode(bitmap)) + "("
                + (bitmap.isRecycled() ? "recycled" : bitmap.getWidth() + "x" + bitmap.getHeight()) + ")";
    }
}
