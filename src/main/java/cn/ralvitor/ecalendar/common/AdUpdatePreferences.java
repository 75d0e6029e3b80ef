/*
 * Stores two strings, under the keys AdHasUpdateDate and AdHasStartAlarmManager, in the
 * shared-preferences file "MyPreferencesJustAdUpdate". getInstance keeps one object built on the
 * application context, the setters commit synchronously, and the getters return "" while nothing
 * is stored.
 */
package cn.ralvitor.ecalendar.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

public class AdUpdatePreferences {
	private static AdUpdatePreferences instance;
	private String prefName;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;

	public AdUpdatePreferences(Context context) {
		prefName = "MyPreferencesJustAdUpdate";
		// From API 11 the file opens in multi-process mode; older systems fall back to private
		// mode.
		if (Build.VERSION.SDK_INT >= 11)
			preferences = context.getSharedPreferences(prefName, Context.MODE_MULTI_PROCESS);
		else
			preferences = context.getSharedPreferences(prefName,
					context.MODE_PRIVATE);
		editor = preferences.edit();
	}

	/**
	 * The first call creates the instance, and the context given on later calls is ignored.
	 */
	public static AdUpdatePreferences getInstance(Context context) {
		if (instance == null) {
			instance = new AdUpdatePreferences(context.getApplicationContext());
		}
		return instance;
	}
	
	public void setAdUpdateDate(String date){
		editor.putString("AdHasUpdateDate", date);
		editor.commit();
	}
	public String getAdUpdateDate(){
		return preferences.getString("AdHasUpdateDate", "");
	}
	public void setAdStartAlarmDate(String date){
		editor.putString("AdHasStartAlarmManager", date);
		editor.commit();
	}
	public String getAdStartAlarmDate(){
		return preferences.getString("AdHasStartAlarmManager", "");
	}
}
