package cn.ralvitor.ecalendar.manager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.tools.dream.DreamInfoRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The dream interpretation database, table dream (id, name, type, content): the downloaded
 * package (downloadDir/dream.db) when there is one, else the copy of the package the app ships
 * (assets/dream.db).
 */
public class DreamDbManager {
    private static final String FILE_NAME = "dream.db";
    private static DreamDbManager instance;
    private SQLiteDatabase database;

    private DreamDbManager(Context context) {
        File file = packageFile();
        if (!file.isFile()) {
            file = shippedCopy(context);
            if (file != null) {
                // the shipped package counts as a downloaded one of its version
                AppPreferences.getInstance(context).setDreamDatabaseVercode(DreamInfoRequest.SHIPPED_VERSION);
            }
        }
        if (file != null && file.isFile()) {
            database = SQLiteDatabase.openDatabase(file.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
        }
    }

    public static synchronized DreamDbManager getInstance(Context context) {
        if (instance == null || instance.database == null || !instance.database.isOpen()) {
            instance = new DreamDbManager(context.getApplicationContext());
        }
        return instance;
    }

    private static File packageFile() {
        return new File(ThemeColors.downloadDir, FILE_NAME);
    }

    /** The shipped package copied to the app's databases folder once. */
    private static File shippedCopy(Context context) {
        File file = context.getDatabasePath(FILE_NAME);
        if (file.isFile()) {
            return file;
        }
        file.getParentFile().mkdirs();
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getAssets().open(FILE_NAME);
            out = new FileOutputStream(file);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return file;
        } catch (Exception e) {
            file.delete();
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception ignored) {
            }
        }
    }

    /** A package is at hand: downloaded, or the shipped one already copied. */
    public static boolean isDatabaseReady() {
        Context context = ApplicationManager.appContext;
        return packageFile().isFile() || (context != null && context.getDatabasePath(FILE_NAME).isFile());
    }

    /** id (0) and name (1) of the dreams whose name matches the LIKE pattern. */
    public Cursor search(String pattern) {
        if (database == null) {
            return null;
        }
        return database.query("dream", new String[]{"id", "name"}, "name like ?", new String[]{pattern},
                null, null, "id");
    }

    /** id (0), name (1), type (2) and content (3) of one dream. */
    public Cursor queryDream(int id) {
        if (database == null) {
            return null;
        }
        return database.query("dream", new String[]{"id", "name", "type", "content"}, "id=?",
                new String[]{String.valueOf(id)}, null, null, null);
    }

    public synchronized void close() {
        if (database != null) {
            database.close();
            database = null;
        }
    }
}
