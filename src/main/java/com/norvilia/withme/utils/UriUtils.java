/*
 * Turns an image Uri into a filesystem path. A file Uri gives its path directly. A media-provider
 * document Uri is first rewritten to the matching MediaStore images Uri, and any content Uri is
 * then queried for its DATA column. Other schemes, empty results and failed queries give null.
 */
package com.norvilia.withme.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public class UriUtils {

    /**
     * The file path behind a picked or captured image: file: URIs give their path, media
     * documents and content: URIs the MediaStore DATA column. null when there is none.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        // Only the media documents provider is rewritten. Documents from other providers go on to
        // the content query unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)
                && "com.android.providers.media.documents".equals(uri.getAuthority())) {
            // Document ids look like "image:42".
            String id = DocumentsContract.getDocumentId(uri);
            // The part after the first colon becomes the row id appended to the images table Uri,
            // so "image:42" becomes row 42. An id without a colon gives indexOf -1, and the whole
            // id is parsed.
            uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    Long.parseLong(id.substring(id.indexOf(':') + 1)));
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                // Only the first row is read. A null cursor or an empty result falls through to
                // null.
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The cursor is closed in finally, which also runs after the early return with a
                // path.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }
}
