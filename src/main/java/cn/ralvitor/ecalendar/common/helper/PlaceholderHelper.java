/*
 * Holds one static method with an empty body, so calls have no effect.
 */
package cn.ralvitor.ecalendar.common.helper;

import android.content.Context;

public class PlaceholderHelper {
    public static void placeholder(Context context, String placeholder){
    }
}
