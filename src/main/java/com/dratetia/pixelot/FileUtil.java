/*
 * Looks up the display name of the content a URI points to by querying for that one column, and
 * returns null when the query gives no cursor or no rows.
 */
package com.dratetia.pixelot;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Helpers for working with content URIs
 */
public class FileUtil {

	public static String getFilenameFromUri(ContentResolver contentResolver, Uri uri) {
		String[] proj = { MediaStore.Images.Media.DISPLAY_NAME };
		Cursor metaCursor = contentResolver.query(uri, proj, null, null, null);
		if (metaCursor != null) {
			try {
				if (metaCursor.getCount() > 0 && metaCursor.moveToFirst()) {
					return metaCursor.getString(0);
				}
			} finally {
				// Closing in finally frees the cursor on the return path and on any exception.
				metaCursor.close();
			}
		}

		return null;
	}
}
