package com.galbevia.tiktalk;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device's gallery: one PNG picture and its MediaStore DATA path. The picture's bytes are
 * served through the resolver, since closing a provider's file descriptor needs java.io opened.
 */
public class GalleryProvider extends ContentProvider {
    public static final Uri PICTURE = Uri.parse("content://com.galbevia.tiktalk.gallery/images/1");
    public static final String PATH = "/sdcard/DCIM/pic.png";

    public static void install() {
        Robolectric.setupContentProvider(GalleryProvider.class, PICTURE.getAuthority());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(AppTest.context().getContentResolver()).registerInputStreamSupplier(PICTURE,
                () -> new ByteArrayInputStream(png.toByteArray()));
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
            row[i] = MediaStore.MediaColumns.DATA.equals(columns[i]) ? PATH : 0;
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
