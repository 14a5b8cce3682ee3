package com.galbevia.tiktalk.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.IOException;
import java.io.InputStream;

/**
 * Small helpers shared by the screens.
 */
public class Utils {

    /**
     * Upper-cases the first letter of each space-separated word and leaves the rest as given,
     * so "new delhi" becomes "New Delhi".
     */
    public static String toTitleCase(String input) {
        StringBuilder sb = new StringBuilder(input.length());
        boolean nextUpper = true;
        for (char c : input.toCharArray()) {
            if (c == ' ') {
                nextUpper = true;
                sb.append(c);
            } else if (nextUpper) {
                sb.append(Character.toUpperCase(c));
                nextUpper = false;
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Shows msg in a dialog with an OK button.
     */
    public static void showDialog(Context context, String msg) {
        new MaterialDialog.Builder(context)
                .content(msg)
                .positiveText("OK")
                .show();
    }

    /**
     * Loads the picture at photoUri with its longer side at most maxSide, turned upright by its
     * MediaStore orientation. Throws IOException when the picture cannot be opened or decoded.
     */
    public static Bitmap getCorrectlyOrientedImage(Context context, Uri photoUri, int maxSide)
            throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        InputStream is = open(context, photoUri);
        BitmapFactory.decodeStream(is, null, bounds);
        is.close();

        int longer = Math.max(bounds.outWidth, bounds.outHeight);
        int sampleSize = 1;
        while (longer / (sampleSize * 2) >= maxSide) {
            sampleSize *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        is = open(context, photoUri);
        Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
        is.close();
        if (bitmap == null) {
            throw new IOException("Cannot decode " + photoUri);
        }

        Matrix matrix = new Matrix();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int side = Math.max(width, height);
        if (side > maxSide) {
            float scale = (float) maxSide / side;
            matrix.postScale(scale, scale);
        }
        int orientation = getOrientation(context, photoUri);
        if (orientation != 0) {
            matrix.postRotate(orientation);
        }
        if (matrix.isIdentity()) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    private static InputStream open(Context context, Uri uri) throws IOException {
        InputStream is = context.getContentResolver().openInputStream(uri);
        if (is == null) {
            throw new IOException("Cannot open " + uri);
        }
        return is;
    }

    /**
     * The picture's rotation in degrees from the MediaStore, or 0 when it has none.
     */
    private static int getOrientation(Context context, Uri photoUri) {
        Cursor cursor = context.getContentResolver().query(photoUri,
                new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);
        if (cursor == null) {
            return 0;
        }
        int orientation = 0;
        if (cursor.moveToFirst()) {
            orientation = cursor.getInt(0);
        }
        cursor.close();
        return orientation;
    }
}
