/*
 * Persists one int under "TimeFromWeek2MonthNew" in the "GuidePreferences" file, reading 0 while
 * unset. getInstance builds a new object on every call, and the setter commits synchronously.
 */
package cn.ralvitor.ecalendar.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

public class GuidePreferences {
	private String prefName;
	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	Context context;

	public GuidePreferences(Context context) {
		prefName = "GuidePreferences";
		this.context = context;
		if(Build.VERSION.SDK_INT >= 11)
			preferences = context.getSharedPreferences(prefName, Context.MODE_MULTI_PROCESS);
		else
		preferences = context.getSharedPreferences(prefName,
				context.MODE_PRIVATE);
		editor = preferences.edit();
	}

	public static GuidePreferences getInstance(Context context) {
		// A null context falls back to ApplicationManager.appContext; otherwise the given
		// context's application context is used.
		if (context == null) {
			return new GuidePreferences(ApplicationManager.appContext);
		} else {
			return new GuidePreferences(context.getApplicationContext());
		}
	}

	public void setTimeFromWeekToMonth(int time) {
		editor.putInt("TimeFromWeek2MonthNew", time);
		editor.commit();
	}

	public int getTimeFromWeekToMonth() {
		return preferences.getInt("TimeFromWeek2MonthNew", 0);
	}

}
