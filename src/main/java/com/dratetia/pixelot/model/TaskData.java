/*
 * Mutable holder of public fields for one task: a content resolver, a bitmap with its sample size,
 * rotation and flips, the source Uri, a polygon and a brush.
 */
package com.dratetia.pixelot.model;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.net.Uri;

public class TaskData {
    public ContentResolver contentResolver;

    public int originalBitmapSampleSize;
    public int originalBitmapRotation;
    public boolean originalBitmapFlippedVertical;
    public boolean originalBitmapFlippedHorizontal;
    public Bitmap bitmap;
    public Uri originalBitmapUri;
    public Polygon polygon;
    public Brush mBrush;
}
