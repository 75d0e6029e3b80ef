package cn.ralvitor.ecalendar.tools.dream;

import android.app.Activity;

import cn.ralvitor.ecalendar.manager.DreamDbManager;

/**
 * Opens the dream database ahead of the first query, off the main thread.
 */
public class DreamDataLoader {

	public void load(final Activity activity, final int dreamId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				DreamDbManager.getInstance(activity);
			}
		}).start();
	}
}
