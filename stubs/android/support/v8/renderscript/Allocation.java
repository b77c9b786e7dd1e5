// Stand-in for the RenderScript support library's Allocation, which no package registry serves.
// It holds a copy of a bitmap's pixels as ARGB ints (as Bitmap.getPixels gives them) in plain
// Java memory.
package android.support.v8.renderscript;

import android.graphics.Bitmap;

public class Allocation {
    final int mWidth;
    final int mHeight;
    final int[] mPixels;

    private Allocation(int width, int height, int[] pixels) {
        mWidth = width;
        mHeight = height;
        mPixels = pixels;
    }

    public static Allocation createFromBitmap(RenderScript rs, Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        return new Allocation(width, height, pixels);
    }

    public void copyTo(Bitmap bitmap) {
        if (bitmap.getWidth() != mWidth || bitmap.getHeight() != mHeight) {
            throw new IllegalArgumentException("bitmap size differs from the allocation's");
        }
        bitmap.setPixels(mPixels, 0, mWidth, 0, 0, mWidth, mHeight);
    }
}
