/*
 * Runs the birthday import end to end: a fake contacts provider is registered under the contacts
 * authority, the settings screens are reached through the mine tab, and the import from contacts
 * runs twice. Afterwards each contact's name must appear in exactly one birthday row (sub_catid
 * 1003). The finally block deletes those rows because the database outlives the test.
 */
package cn.ralvitor.ecalendar.manager;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.settings.AccountAndDataActivity;
import cn.ralvitor.ecalendar.settings.ImportBirthdayActivity;
import cn.ralvitor.ecalendar.settings.SettingsActivity;
import cn.ralvitor.ecalendar.sync.MineTab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Importing the contacts' birthdays from the account and data settings: a second import adds no copies. */
@RunWith(RobolectricTestRunner.class)
public class ImportBirthdayJobTest {

    /** The phone's contacts: one birthday with a year, one without. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor takes whatever projection the app asks for, so each two-value row assumes
            // it requests two columns, the name first and the birthday second; the uri, selection
            // and order are ignored.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] {"生日甲", "1990-05-20"});
            cursor.addRow(new Object[] {"生日乙", "--08-01"});
            return cursor;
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
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void importingTwiceKeepsOneOfEachBirthday() throws Exception {
        // Must come before the screens open, so that the import's contacts query reaches this
        // provider.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        SettingsActivity hub = MineTab.tap(MineTab.open(), R.id.mine_setting_txt, SettingsActivity.class);
        AccountAndDataActivity data = MineTab.tap(hub, R.id.text_settings_account_data, AccountAndDataActivity.class);
        CalendarDatabase db = CalendarDatabase.getInstance(data);
        try {
            importAll(data);
            importAll(data);
            assertEquals(1, count(db, "生日甲"));
            assertEquals(1, count(db, "生日乙"));
        } finally {
            db.getDatabase().delete("ecalendarTableData", "title=? OR title=?", new String[] {"生日甲", "生日乙"});
        }
    }

    private static void importAll(AccountAndDataActivity data) throws Exception {
        MineTab.tap(data.findViewById(R.id.linearLayout_import_birthday));
        // The dialog's first item, 从通讯录导入.
        find((ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).performItemClick(null, 0, 0);
        ImportBirthdayActivity screen = MineTab.next(ImportBirthdayActivity.class);
        // 全部导入
        find((ViewGroup) screen.getWindow().getDecorView(), Button.class).performClick();
        // Finishing the screen lets the second import open a fresh one through the same path.
        screen.finish();
    }

    private static int count(CalendarDatabase db, String title) {
        // Only birthday rows are counted, so a row with the same title in another category would
        // not be.
        Cursor c = db.getDatabase().query("ecalendarTableData", new String[] {"id"},
                "title=? AND sub_catid=1003", new String[] {title}, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    /**
     * Depth-first search in child order: each child is checked before its own descendants, and the
     * first view of the type found is returned, or null when none matches.
     */
    private static <T extends View> T find(ViewGroup group, Class<T> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            // Only view groups are descended into; a plain view ends that branch.
            T found = child instanceof ViewGroup ? find((ViewGroup) child, type) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
