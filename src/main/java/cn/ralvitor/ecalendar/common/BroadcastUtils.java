/*
 * Builds and sends broadcasts pinned to this app's package via setPackage, so only receivers
 * inside the app get them. The send methods return quietly on a null context or intent, and
 * sendBroadcastIntent replaces any package already set.
 */
package cn.ralvitor.ecalendar.common;

import android.content.Context;
import android.content.Intent;

public class BroadcastUtils {
    public static void sendBroadcastAction(Context context, String action) {
        if (context == null) return;
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    public static Intent createActionIntent(Context context, String action) {
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        return intent;
    }

    public static void sendBroadcastIntent(Context context, Intent intent) {
        if (context == null || intent == null) return;
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
