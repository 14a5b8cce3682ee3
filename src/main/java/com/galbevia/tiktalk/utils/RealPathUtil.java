package com.galbevia.tiktalk.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Finds the file path of a picture picked from the gallery, from the MediaStore DATA column.
 */
public class RealPathUtil {

    /**
     * Queries the picked Uri itself for its DATA column.
     */
    public static String getRealPathFromURI_BelowAPI11(Context context, Uri contentUri) {
        return queryData(context, contentUri, null, null);
    }

    /**
     * Queries the picked Uri itself for its DATA column.
     */
    public static String getRealPathFromURI_API11to18(Context context, Uri contentUri) {
        return queryData(context, contentUri, null, null);
    }

    /**
     * Reads the image id from a document Uri ("image:42") and looks up its DATA in the external
     * images table. Throws IllegalArgumentException when the Uri is not a document, so callers
     * can fall back to getRealPathFromURI_API11to18.
     */
    public static String getRealPathFromURI_API19(Context context, Uri uri) {
        String wholeId = DocumentsContract.getDocumentId(uri);
        String id = wholeId.split(":")[1];
        return queryData(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Images.Media._ID + "=?", new String[]{id});
    }

    /**
     * The DATA column of the first row the query returns, or null when there is no row.
     */
    private static String queryData(Context context, Uri uri, String selection, String[] args) {
        String[] column = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(uri, column, selection, args, null);
        String path = null;
        if (cursor.moveToFirst()) {
            path = cursor.getString(cursor.getColumnIndexOrThrow(column[0]));
        }
        cursor.close();
        return path;
    }
}
