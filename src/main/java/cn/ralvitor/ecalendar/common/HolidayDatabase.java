/*
 * Singleton access to one SQLite database with three tables: per-day holiday status rows,
 * key/value update info and national holiday entries. getInstance creates it once from the
 * application context and opens a writable handle at once, which runs the nested helper's create
 * or upgrade step. Every read and write uses that single handle. Callers can batch inserts with
 * beginTransaction, setTransactionSuccessful and endTransaction in that order, as with
 * SQLiteDatabase itself. The nested column classes supply table and column names, and their
 * columns arrays fix the order that index-based cursor reads depend on.
 */
package cn.ralvitor.ecalendar.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.ralvitor.ecalendar.refactoring.gson.bean.HolidayBean;
import cn.ralvitor.ecalendar.refactoring.gson.bean.NationalHolidayBean;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class HolidayDatabase {

	private Context context;

	private static HolidayDatabase instance = null;

	private DatabaseHelper dbHelper = null;

	private SQLiteDatabase database = null;

	public static HolidayDatabase getInstance(Context c) {
		if (instance == null) {
			// The application context is kept, so the long-lived singleton holds no Activity.
			instance = new HolidayDatabase(c.getApplicationContext());
		}
		return instance;
	}

	private HolidayDatabase(Context c) {
		this.dbHelper = new DatabaseHelper(c);
		// Opening the database here runs DatabaseHelper.onCreate or onUpgrade on first use, so
		// every later method can assume the tables exist.
		database = dbHelper.getWritableDatabase();
		this.context = c;
	}

	public void beginTransaction() {
		database.beginTransaction();
	}

	public void setTransactionSuccessful() {
		database.setTransactionSuccessful();
	}

	public void endTransaction() {
		database.endTransaction();
	}

	/**
	 * holidayItem.date is packed as year*10000 + month*100 + day. Dividing by 10000 gives the
	 * year, (date/100)%100 gives the month and date%100 gives the day.
	 */
	public long insertHoliday(HolidayBean holidayItem, String fromWhere) {
		ContentValues values = new ContentValues();
		values.put(HolidayColumns.HOLIDAY_YEAR, holidayItem.date / 10000);
		values.put(HolidayColumns.HOLIDAY_MONTH, (holidayItem.date / 100) % 100);
		values.put(HolidayColumns.HOLIDAY_DATE, holidayItem.date % 100);
		values.put(HolidayColumns.HOLIDAY_STATUS, holidayItem.status);
		values.put(HolidayColumns.HOLIDAY_FROM_WHERE, fromWhere);
		// The data column is declared not null, so an empty string is stored instead of leaving it
		// out.
		values.put(HolidayColumns.HOLIDAY_DATA, "");

		return database.insert(HolidayColumns.TABLE_NAME, null, values);
	}

	public int deleteHolidays() {
		// Autoincrement ids start at 1, so "id > -1" matches every row; this clears the table and
		// returns the number of rows deleted.
		String whereClause = "id>?";
		String[] whereArgs = { "-1" };
		return database.delete(HolidayColumns.TABLE_NAME, whereClause, whereArgs);
	}

	/**
	 * Works as an upsert: rows whose key matches are updated, and a row is inserted only when none
	 * changed. LIKE makes % and _ in the key act as wildcards and ignores ASCII case. The value is
	 * written to both value columns.
	 */
	public void saveUpdateInfo(String key, String value) {
		ContentValues values = new ContentValues();
		values.put(UpdateInfoColumns.UPDATE_INFO_KEY, key);
		values.put(UpdateInfoColumns.UPDATE_INFO_VALUE, value);
		values.put(UpdateInfoColumns.UPDATE_INFO_VALUE658, value);
		String whereClause = UpdateInfoColumns.UPDATE_INFO_KEY + " LIKE ? ";
		String[] whereArgs = { key };
		int updateNum = database.update(UpdateInfoColumns.TABLE_NAME, values, whereClause, whereArgs);
		if (updateNum <= 0) {
			database.insert(UpdateInfoColumns.TABLE_NAME, null, values);
		}
	}

	/**
	 * Returns -1 when no row matches, when the handle is null or when the query throws. If several
	 * rows match, the first cursor row wins.
	 */
	public int getHolidayStatus(int year, int month, int day, String fromWhere) {
		int status = -1;
		Cursor cursor = null;
		try {
			if (database == null) {
				cursor = null;
			} else {
				cursor = database.query(HolidayColumns.TABLE_NAME, new String[] { HolidayColumns.HOLIDAY_STATUS },
						HolidayColumns.HOLIDAY_YEAR + " = ? AND " + HolidayColumns.HOLIDAY_MONTH + " = ? AND " + HolidayColumns.HOLIDAY_DATE
								+ " = ? AND " + HolidayColumns.HOLIDAY_FROM_WHERE + " = ?", new String[] { year + "", month + "", day + "",
								fromWhere }, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					status = cursor.getInt(0);
				}
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return status;
	}

	/**
	 * Reads the row with key "update" and takes column index 3, which is value658 in
	 * UpdateInfoColumns.columns. Returns 0 when there is no such row or the query fails.
	 */
	public long getUpdateTime() {
		Cursor cursor = null;
		long update = 0;
		try {
			if (database == null) {
				cursor = null;
			} else {
				cursor = database.query(UpdateInfoColumns.TABLE_NAME, UpdateInfoColumns.columns,
						UpdateInfoColumns.UPDATE_INFO_KEY + " like ? ", new String[] { "update" }, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					update = cursor.getLong(3);
				}
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return update;
	}

	private class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, __DATABASE_NAME, null, __DATABASE_VERSION);
		}

		/**
		 * Every statement uses "if not exists", so onUpgrade can call this to add any missing
		 * tables without touching existing ones.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("create table if not exists "
					+ HolidayColumns.TABLE_NAME
					+ " (id integer primary key autoincrement, "
					+ HolidayColumns.HOLIDAY_YEAR
					+ " text not null, "
					+ HolidayColumns.HOLIDAY_MONTH
					+ " long not null,"
					+ HolidayColumns.HOLIDAY_DATE
					+ " text not null,"
					+ HolidayColumns.HOLIDAY_STATUS
					+ " text not null,"
					+ HolidayColumns.HOLIDAY_FROM_WHERE
					+ " text not null,"
					+ HolidayColumns.HOLIDAY_DATA + " text not null );");
			db.execSQL("create table if not exists " + UpdateInfoColumns.TABLE_NAME
					+ " (id integer primary key autoincrement, " + UpdateInfoColumns.UPDATE_INFO_KEY + " text not null,"
					+ UpdateInfoColumns.UPDATE_INFO_VALUE + " text not null," + UpdateInfoColumns.UPDATE_INFO_VALUE658 + " text);");
			db.execSQL("create table if not exists " + NationalHolidayColumns.TABLE_NAME
					+ "( id integer primary key autoincrement," + NationalHolidayColumns.HOLIDAY_DATE + " text not null, "
					+ NationalHolidayColumns.HOLIDAY_NAME + " text not null, " + NationalHolidayColumns.HOLIDAY_FANGJIA + " text, "
					+ NationalHolidayColumns.HOLIDAY_TIAOXIU + " text, " + NationalHolidayColumns.HOLIDAY_FROMWHERE + " text not null,"
					+ NationalHolidayColumns.HOLIDAY_NUM_OF_DAYS + " integer )");
		}

		/**
		 * The empty override replaces SQLiteOpenHelper's default, which throws on a downgrade; the
		 * existing schema is simply kept.
		 */
		@Override
		public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Creating missing tables comes first. Then for old versions below 2, value658 is
			// added to updateInfo. If updateInfo was just created with that column, the ALTER
			// fails as a duplicate column, and the exception is ignored.
			onCreate(db);
			if (oldVersion < 2) {
				try {
					String sql = "ALTER TABLE " + UpdateInfoColumns.TABLE_NAME + " ADD COLUMN "
							+ UpdateInfoColumns.UPDATE_INFO_VALUE658 + " text ;";
					db.execSQL(sql);
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade with the old version on the next
	 * open.
	 */
	private static final int __DATABASE_VERSION = 2;

	private static final String __DATABASE_NAME = "serverData.db";

	static class HolidayColumns {

		protected HolidayColumns() {
		}

		public static final String TABLE_NAME = "holiday";

		public static final String HOLIDAY_YEAR = "year";

		public static final String HOLIDAY_MONTH = "month";

		public static final String HOLIDAY_DATE = "date";

		public static final String HOLIDAY_STATUS = "status";

		public static final String HOLIDAY_FROM_WHERE = "fromWhere";

		public static final String HOLIDAY_DATA = "data";
	}

	static class UpdateInfoColumns {

		protected UpdateInfoColumns() {
		}

		public static final String TABLE_NAME = "updateInfo";

		/**
		 * The order matters: getUpdateTime reads value658 by its index 3.
		 */
		public static final String[] columns = { "id", UpdateInfoColumns.UPDATE_INFO_KEY, UpdateInfoColumns.UPDATE_INFO_VALUE,
				UpdateInfoColumns.UPDATE_INFO_VALUE658 };

		public static final String UPDATE_INFO_KEY = "key";

		public static final String UPDATE_INFO_VALUE = "value";

		public static final String UPDATE_INFO_VALUE658 = "value658";
	}

	public static class NationalHolidayColumns {

		protected NationalHolidayColumns() {
		}

		public static final String TABLE_NAME = "nationalHoliday";

		public static final String[] columns = { "id", NationalHolidayColumns.HOLIDAY_DATE, NationalHolidayColumns.HOLIDAY_NAME,
				NationalHolidayColumns.HOLIDAY_FANGJIA, NationalHolidayColumns.HOLIDAY_TIAOXIU, NationalHolidayColumns.HOLIDAY_FROMWHERE,
				NationalHolidayColumns.HOLIDAY_NUM_OF_DAYS };

		public static final String HOLIDAY_DATE = "date";

		public static final String HOLIDAY_NAME = "name";

		public static final String HOLIDAY_FANGJIA = "fangjia";

		public static final String HOLIDAY_TIAOXIU = "tiaoxiu";

		public static final String HOLIDAY_FROMWHERE = "fromWhere";

		public static final String HOLIDAY_NUM_OF_DAYS = "days";
	}

	public long insertNationalHoliday(NationalHolidayBean holidayItem, String fromWhere) {
		ContentValues values = new ContentValues();
		values.put(NationalHolidayColumns.HOLIDAY_DATE, holidayItem.date);
		values.put(NationalHolidayColumns.HOLIDAY_NAME, holidayItem.name);
		values.put(NationalHolidayColumns.HOLIDAY_FANGJIA, holidayItem.fangjiaStr);
		values.put(NationalHolidayColumns.HOLIDAY_TIAOXIU, holidayItem.tiaoxiuStr);
		values.put(NationalHolidayColumns.HOLIDAY_FROMWHERE, fromWhere);
		values.put(NationalHolidayColumns.HOLIDAY_NUM_OF_DAYS, holidayItem.totalDays);
		return database.insert(NationalHolidayColumns.TABLE_NAME, null, values);
	}

	public void deleteNationalHolidays() {
		// Passing a null where clause deletes all rows, whatever their fromWhere.
		database.delete(NationalHolidayColumns.TABLE_NAME, null, null);
	}

	/**
	 * Returns an open cursor that the caller must close. "id > 0" matches all rows, so only
	 * fromWhere filters.
	 */
	public Cursor queryNationalHolidays(String fromWhere) {
		String selection = "id > ? and " + NationalHolidayColumns.HOLIDAY_FROMWHERE + " = ?";
		String[] whereArgs = new String[] { "0", fromWhere };
		return database.query(NationalHolidayColumns.TABLE_NAME, NationalHolidayColumns.columns, selection, whereArgs, null, null, null);
	}
}
