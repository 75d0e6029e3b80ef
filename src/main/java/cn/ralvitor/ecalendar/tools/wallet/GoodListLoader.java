/*
 * Fetches the wallet goods list with the platform tag "ANDROID" plus the shared request
 * parameters. On a status-1000 reply it stores the user's credits and a two-decimal wallet balance
 * in AppPreferences, then hands the bean to the registered ExtendedListener through onFailure.
 * setCallback must be called before loadGoodList, because a null callback makes the load return at
 * once. Network errors and other statuses both reach the listener as onCancel(null), and cached
 * replies are ignored.
 */
package cn.ralvitor.ecalendar.tools.wallet;

import android.content.Context;

import cn.ralvitor.ecalendar.bean.net.WalletGoodListBean;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.api.ApiUrls;
import cn.ralvitor.ecalendar.common.net.ApiRequest;
import cn.ralvitor.ecalendar.common.net.Callbacks;
import cn.ralvitor.ecalendar.common.net.NetResponse;
import cn.ralvitor.ecalendar.manager.NetworkManager;

import com.android.volley.VolleyError;

import java.text.DecimalFormat;
import java.util.HashMap;

public class GoodListLoader extends Callbacks {

	/**
	 * Receives every outcome of a load; while it is null, loadGoodList sends no request.
	 */
	private ExtendedListener callback;

	public void setCallback(ExtendedListener l) {
		this.callback = l;
	}

	public void loadGoodList(final Context context) {
		if (callback == null) {
			return;
		}

		// Created once per load and captured by the response handler, so the balance is formatted
		// only after the reply arrives.
		final DecimalFormat df = new DecimalFormat("0.00");

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("up", "ANDROID");

		NetworkManager.addCommonParams(context, params);

		ApiRequest.getJson(label, context, ApiUrls.WALLET_GOOD_LIST, params,
				WalletGoodListBean.class, new ApiRequest.ObjectListener() {

					@Override
					public void onSuccess(NetResponse response) {
						WalletGoodListBean bean = (WalletGoodListBean) response;
						handleSuccess(bean);
					}

					@Override
					public void onCacheHit(NetResponse response) {
						WalletGoodListBean bean = (WalletGoodListBean) response;
						handleCache(bean);
					}

					@Override
					public void onError(VolleyError err) {
						callback.onCancel(null);
					}

					public void handleSuccess(WalletGoodListBean bean) {
						// Preferences are written before the listener is called, so the listener
						// already reads the new credits and balance.
						if (bean.status == 1000) {
							AppPreferences prefer = AppPreferences.getInstance(context);
							prefer.setUserTotalCredits(bean.data.credits);
							try {
								// A balance such as "12.5" is parsed and stored as "12.50"; a
								// value Float.parseFloat rejects, including null, falls into the
								// catch and is stored as received.
								float f = Float.parseFloat(bean.data.balance);
								String b = df.format(f);

								prefer.setUserWalletMoney(b);
							} catch (Exception e) {
								prefer.setUserWalletMoney(bean.data.balance);
							}
							callback.onFailure(bean);
						} else {
							callback.onCancel(null);
						}
					}

					// Cache hits leave both the preferences and the listener untouched.
					public void handleCache(WalletGoodListBean bean) {
					}
				});

	}

}
