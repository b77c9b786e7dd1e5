/*
 * Mutable holder of public fields grouping one task's inputs: points, brush, bitmap, a content
 * resolver and the source image's URI, sample size and rotation.
 */
package com.dratetia.pixelot;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.net.Uri;

import com.dratetia.pixelot.model.Brush;

import java.util.List;

public class TaskData {
    public List<PointF> points;

    public Brush mBrush;

    public Bitmap bitmap;


    public ContentResolver contentResolver;

    public Uri originalBitmapUri;
    public int originalBitmapSampleSize;
    public int originalBitmapRotation;
}
