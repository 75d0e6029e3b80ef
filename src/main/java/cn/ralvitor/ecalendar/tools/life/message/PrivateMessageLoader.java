/*
 * Fetches one page of private messages over the network and copies the result into the
 * PrivateMessageInfoBean passed to the constructor, which the caller reads when the listener
 * fires. A FullListener must be set first; loadPage does nothing without it or without info. On
 * success or error the outcome is signalled by onFailure, onPause or onCancel, followed by
 * onStart.
 */
package cn.ralvitor.ecalendar.tools.life.message;

import android.content.Context;

import cn.ralvitor.ecalendar.bean.net.PrivateMessageInfoBean;
import cn.ralvitor.ecalendar.common.api.ApiUrls;
import cn.ralvitor.ecalendar.common.net.ApiRequest;
import cn.ralvitor.ecalendar.common.net.Callbacks;
import cn.ralvitor.ecalendar.common.net.NetResponse;
import cn.ralvitor.ecalendar.manager.NetworkManager;
import cn.ralvitor.ecalendar.sync.SyncPrefs;

import com.android.volley.VolleyError;

import java.util.HashMap;

public class PrivateMessageLoader extends Callbacks {

	private Context context;
	private PrivateMessageInfoBean info;
	private Callbacks.FullListener callback;

	public PrivateMessageLoader(Context context, PrivateMessageInfoBean info) {
		this.context = context;
		this.info = info;
	}

	public void setCallback(Callbacks.FullListener callback) {
		this.callback = callback;
	}

	public void loadPage(final int page, long uuid, long cursor) {
		if (this.callback == null || this.info == null) {
			return;
		}
		HashMap<String, String> js = new HashMap<>();
		js.put("uid", SyncPrefs.getInstance(context).getSyncAccount());
		js.put("uuid", "" + uuid);
		js.put("page", "" + page);
		js.put("count", "20");
		// The cursor is sent only from page 2 onward and only when it is non-negative; the page
		// size is fixed at 20.
		if(cursor > -1 && page > 1){
			js.put("cursor", "" + cursor);
		}
		NetworkManager.addCommonParams(context, js);
		ApiRequest.getJson(this.label, context, ApiUrls.PRIVATE_MESSAGE_LIST_URL, js, PrivateMessageInfoBean.class,
				new ApiRequest.ObjectListener() {
					@Override
					public void onSuccess(NetResponse response) {
						handleSuccess((PrivateMessageInfoBean) response);
					}

					@Override
					public void onCacheHit(NetResponse response) {
						handleCache((PrivateMessageInfoBean) response);
					}

					@Override
					public void onError(VolleyError error) {
						// On a network error the listener gets onCancel with the page, then
						// onStart; info is left unchanged.
						callback.onCancel(page);
						callback.onStart();
					}

					public void handleCache(PrivateMessageInfoBean response) {

					}

					public void handleSuccess(PrivateMessageInfoBean response) {
						// page and status are written even when the response status is not 1000.
						info.page = page;
						info.status = response.status;
						if (response.status == 1000 && response.data != null) {
							info.data.hasMore = response.data.hasMore;
							info.data.nextCursor = response.data.nextCursor;
							info.data.shield = response.data.shield;
							// The list is cleared rather than appended to, so info holds only the
							// latest page; otherInfo is refreshed only on page 1.
							info.data.list.clear();
							if (page == 1) {
								info.data.otherInfo = response.data.otherInfo;
							}
							// A non-empty page calls onFailure(null) and an empty one
							// onPause(null), so the listener tells them apart by which method
							// runs.
							if (response.data.list.size() > 0) {
								info.data.list.addAll(response.data.list);
								callback.onFailure(null);
							} else {
								callback.onPause(null);
							}
						} else {
							callback.onCancel(page);
						}
						callback.onStart();
					}

				});
	}
}
