/*
 * Manages the SQLite file ECSettingsV2.db under ThemeColors.dataDirPath, which holds the
 * use_history and myday_cover tables, through a singleton. getInstance returns null while external
 * storage is not mounted, and builds a fresh instance when the file has disappeared. Callers must
 * handle a null manager, and recordUseHistory does nothing if the database could not be opened.
 */
package cn.ralvitor.ecalendar.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.ralvitor.ecalendar.common.ThemeColors;

import java.io.File;

public class SettingsDbManager
{
	private class SettingsDbHelper extends SQLiteOpenHelper
	{
		SettingsDbHelper(Context context)
		{
			super(context, ThemeColors.dataDirPath + "ECSettingsV2.db", null, 7);
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			db.execSQL("create table if not exists use_history(id integer primary key autoincrement, version_name text not null , version_code integer,date long not null );");
			db.execSQL("create table if not exists myday_cover(id integer primary key autoincrement, partid long ,start long,end long,image text,text text,url text,time long,data text,isalwaysshow INTEGER DEFAULT 1);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			// Both create statements use if not exists, so upgrading to version 7 only adds
			// missing tables and keeps existing rows and columns.
			onCreate(db);
		}

		/**
		 * Overridden so that opening a file with a higher version does not throw, as the default
		 * SQLiteOpenHelper implementation does.
		 */
		@Override
		public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
		}
	}

	private SettingsDbHelper helper = null;
	private SQLiteDatabase database;
	private Context context;
	public static SettingsDbManager sInstance;

	private SettingsDbManager(Context context)
	{
		this.context = context;
		if (helper == null)
		{
			helper = new SettingsDbHelper(this.context);
		}
		if(database==null){
        	try{
        		database = helper.getWritableDatabase();
        	}catch(Exception e){
        		// A failed open leaves database null; close and recordUseHistory both check for
        		// that.
        		database = null;
        	}
		}
	}

	public static SettingsDbManager getInstance(Context context)
	{
		if (!ShareIconManager.isSdCardMounted())
		{
			return null;
		}
		File dbFile = new File(ThemeColors.dataDirPath + "ECSettingsV2.db");
		if (!dbFile.exists()) {
            // A deleted file drops the old instance, so the constructor reopens the file and
            // recreates the tables.
            sInstance = null;
        }
		if (sInstance == null) {
            sInstance = new SettingsDbManager(context);
        }

		return sInstance;
	}

	public void close()
	{
		if (database != null && database.isOpen())
		{
			database.close();
			database = null;
		}
	}

	public static void releaseInstance()
	{
		if (sInstance != null)
		{
			sInstance.close();
			sInstance = null;
		}
	}

	public void recordUseHistory(String version_name, String version_code)
	{
		if (database != null && database.isOpen())
		{
			ContentValues values = new ContentValues();
			values.put("version_name", version_name);
			values.put("version_code", version_code);
			values.put("date", System.currentTimeMillis());

			// Upsert keyed on version_code: a matching row gets its name and date refreshed, and a
			// row is inserted only when none matched.
			int count = database.update("use_history", values, "version_code=?", new String[] { version_code + "" });
			if (count < 1)
				database.insert("use_history", null, values);

		}
	}
}
