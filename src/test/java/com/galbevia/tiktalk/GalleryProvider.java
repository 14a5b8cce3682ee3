package com.galbevia.tiktalk;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The device's gallery: one PNG picture and its MediaStore DATA path, a cloud picture with no
 * local path, and a picture whose bytes can't be read. The bytes are served through the resolver,
 * since closing a provider's file descriptor needs java.io opened.
 */
public class GalleryProvider extends ContentProvider {
    public static final Uri PICTURE = Uri.parse("content://com.galbevia.tiktalk.gallery/images/1");
    public static final String PATH = "/sdcard/DCIM/pic.png";
    public static final Uri NO_PATH = Uri.parse("content://com.galbevia.tiktalk.gallery/images/2");
    public static final Uri BROKEN = Uri.parse("content://com.galbevia.tiktalk.gallery/images/3");

    public static void install() {
        Robolectric.setupContentProvider(GalleryProvider.class, PICTURE.getAuthority());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(AppTest.context().getContentResolver()).registerInputStreamSupplier(PICTURE,
                () -> new ByteArrayInputStream(png.toByteArray()));
    }

    /**
     * Picks the picture with no path, then the one that can't be read: each is refused with its
     * toast and closes the wait dialog.
     */
    public static void refusesBadPictures(Activity activity, Runnable select) {
        for (Uri picture : new Uri[]{NO_PATH, BROKEN}) {
            select.run();
            shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(),
                    Activity.RESULT_OK, new Intent().setData(picture));
            assertEquals(picture == NO_PATH ? "Please try again." : "Size of image is very big",
                    ShadowToast.getTextOfLatestToast());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
        MatrixCursor cursor = new MatrixCursor(columns);
        Object[] row = new Object[columns.length];
        for (int i = 0; i < columns.length; i++)
            row[i] = !MediaStore.MediaColumns.DATA.equals(columns[i]) ? 0
                    : uri.equals(NO_PATH) ? null : uri.equals(BROKEN) ? "/sdcard/DCIM/broken.png" : PATH;
        cursor.addRow(row);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "image/png";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
