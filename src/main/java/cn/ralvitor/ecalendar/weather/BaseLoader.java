/*
 * Abstract base whose constructor takes a Context and keeps nothing.
 */
package cn.ralvitor.ecalendar.weather;

import android.content.Context;

public abstract class BaseLoader {

	public BaseLoader(Context context) {}

}
