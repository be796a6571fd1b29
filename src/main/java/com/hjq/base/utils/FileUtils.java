/*
 * Returns the path of a Uri that has no scheme or the file scheme directly. Any other Uri is
 * queried through the ContentResolver for the media DATA column. If the query yields nothing, the
 * Uri's own path is returned.
 */
package com.hjq.base.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Turns a picked content or file Uri into a file path for upload.
 */
public final class FileUtils {

    private FileUtils() {}

    public static String getRealPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (uri.getScheme() == null || ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } catch (IllegalArgumentException ignored) {
            // no DATA column for this provider
        }
        // Reached on a null or empty cursor or a missing column. For a content Uri this is the
        // Uri's path, not a file path.
        return uri.getPath();
    }
}
