/*
 * Requests each URL given to setUrls through NetworkManager in the background and retries once
 * when the code is not 200; all results are discarded. setUrls must be called before execute.
 */
package cn.ralvitor.ecalendar.custom.ad.download;

import android.os.AsyncTask;

import cn.ralvitor.ecalendar.manager.NetworkManager;

import java.util.ArrayList;

public class PrefetchTask extends AsyncTask<Void, Void, Void> {
	ArrayList<String> urls;

	@Override
	protected Void doInBackground(Void... params) {
		return fetchUrls(params);
	}

	public void setUrls(ArrayList<String> urls) {
		this.urls = urls;
	}

	protected Void fetchUrls(Void... params) {
		for (int i = 0; i < urls.size(); i++) {
			String url = urls.get(i);
			int code = NetworkManager.getInstance().requestUrl(url);
			if (code != 200) {
				NetworkManager.getInstance().requestUrl(url);
			}
		}
		return null;
	}

}
