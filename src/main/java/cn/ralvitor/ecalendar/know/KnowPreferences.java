/*
 * Stores one integer status per item id in the shared-preferences file ECalendarPreferences_know,
 * keyed by the id written as a decimal string. For example, id 42 uses key "42". getStatus returns
 * -1 for any id never saved.
 */
package cn.ralvitor.ecalendar.know;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import cn.ralvitor.ecalendar.common.ApplicationManager;

public class KnowPreferences {
    SharedPreferences pres;
    private String purchasedListKey="KEY_PURCHASED_LIST";
    private KnowPreferences(Context context) {
        // MODE_MULTI_PROCESS is used from API 11 on so that writes from another process are
        // reloaded when the file is read.
        pres = context.getSharedPreferences("ECalendarPreferences_know", (Build.VERSION.SDK_INT >= 11 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE));
    }

    public static KnowPreferences getInstance(Context context) {
        // A null context falls back to the application context. Each call builds a new wrapper,
        // but the platform hands back the same preferences object for a given file name.
        if(context==null) return new KnowPreferences(ApplicationManager.appContext);
        return new KnowPreferences(context.getApplicationContext());
    }

    public void saveStatus(long id, int status){
        pres.edit().putInt(id+"", status).apply();
    }

    public int getStatus(long id){
        return pres.getInt(id+"", -1);
    }

    public void clearAll(){
        // apply writes to disk asynchronously; the in-memory values are cleared at once.
        pres.edit().clear().apply();
    }

}
