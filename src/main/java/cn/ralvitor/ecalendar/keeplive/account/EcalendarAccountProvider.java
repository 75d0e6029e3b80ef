/*
 * Gives the sync account a content authority while storing nothing. Every query, type lookup and
 * insert answers null, and every delete and update reports 0 rows.
 */
package cn.ralvitor.ecalendar.keeplive.account;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/** The sync account's provider: it holds no data; the sync only notifies its address. */
public class EcalendarAccountProvider extends ContentProvider {

    public static final String AUTHORITY = "cn.ralvitor.ecalendar.account.provider";
    /**
     * Built from AUTHORITY alone, so it has no path and names the whole provider.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    @Override
    public boolean onCreate() {
        // Returning true reports that the provider started; there is nothing to open.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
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
