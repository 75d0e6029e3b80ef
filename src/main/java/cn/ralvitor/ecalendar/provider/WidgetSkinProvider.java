/*
 * Serves image files to other apps by using a content URI's path directly as a file path and
 * opening that file read only. The path is whatever follows the authority, so CONTENT_PREFIX +
 * "/dir/a.png" opens /dir/a.png. openFile and getType both judge the file only by its extension.
 * The query, insert, delete and update methods answer with null or 0, so the provider holds no
 * rows.
 */
package cn.ralvitor.ecalendar.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Hands the widgets' skin and note images to the launcher: from Android 7 a file URI may not
 * leave the app, so the widgets point at CONTENT_PREFIX + the image's absolute path instead.
 * Images only, read only.
 */
public class WidgetSkinProvider extends ContentProvider {
    public static final String AUTHORITY = "cn.ralvitor.ecalendar.play.widgetskin";
    public static final String CONTENT_PREFIX = "content://" + AUTHORITY;

    @Override
    public boolean onCreate() {
        // Nothing to set up; returning true reports that the provider loaded.
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String path = uri.getPath();
        // A URI with no path, a name that does not end in an image extension, or any ".." in the
        // path is refused before any file is opened. The mode argument is ignored, so a write
        // request still gets a read-only descriptor.
        if (path == null || !isImage(path) || path.contains("..")) {
            throw new FileNotFoundException(String.valueOf(uri));
        }
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    static boolean isImage(String path) {
        // The name is lower-cased first, so "A.PNG" and "a.png" both pass; only the ending counts.
        String p = path.toLowerCase();
        return p.endsWith(".png") || p.endsWith(".jpg") || p.endsWith(".jpeg") || p.endsWith(".webp");
    }

    @Override
    public String getType(Uri uri) {
        String p = String.valueOf(uri.getPath()).toLowerCase();
        // Anything that is neither .png nor .webp is reported as image/jpeg, including .jpg, .jpeg
        // and any other name.
        return p.endsWith(".png") ? "image/png" : p.endsWith(".webp") ? "image/webp" : "image/jpeg";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
