/*
 * Loads one page of payment records, ten per page, and merges it into a caller-owned
 * WalletPaymentRecordListBean, reporting each stage through a FullListener. The shared recordList
 * is changed in place, so the caller sees new rows without any return value. Page 1 replaces the
 * rows and later pages append to them. Every reply or error ends with listener.onStart(), and
 * loadPage does nothing unless both the list and the listener are non-null.
 */
package cn.ralvitor.ecalendar.tools.wallet;

import android.content.Context;

import cn.ralvitor.ecalendar.bean.net.WalletPaymentRecordListBean;
import cn.ralvitor.ecalendar.common.api.ApiUrls;
import cn.ralvitor.ecalendar.common.net.ApiRequest;
import cn.ralvitor.ecalendar.common.net.Callbacks;
import cn.ralvitor.ecalendar.common.net.NetResponse;
import cn.ralvitor.ecalendar.manager.NetworkManager;

import com.android.volley.VolleyError;

import java.util.HashMap;

public class PaymentRecordLoader extends Callbacks {

	private WalletPaymentRecordListBean recordList;
	private Context context;
	private FullListener listener;

	/**
	 * Package-private; the bean passed here is the one every later page writes into, and its data
	 * and list must be non-null for a successful reply.
	 */
	PaymentRecordLoader(Context context, WalletPaymentRecordListBean b, FullListener l) {
		this.context = context;
		this.recordList = b;
		this.listener = l;
	}

	public void loadPage(final int page) {
		if (recordList == null || listener == null) {
			return;
		}

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("page_index", page + "");
		params.put("page_size", "10");

		NetworkManager.addCommonParams(context, params);

		// onSuccess(null) is the first signal of each load and fires before the request is sent.
		listener.onSuccess(null);

		ApiRequest.getJson(label, context, ApiUrls.WALLET_PAYMENT_RECORD_LIST, params,
				WalletPaymentRecordListBean.class, new ApiRequest.ObjectListener() {

					@Override
					public void onSuccess(NetResponse response) {
						WalletPaymentRecordListBean bean = (WalletPaymentRecordListBean) response;
						handleSuccess(bean);
					}

					@Override
					public void onCacheHit(NetResponse response) {
						WalletPaymentRecordListBean bean = (WalletPaymentRecordListBean) response;
						handleCache(bean);
					}

					@Override
					public void onError(VolleyError err) {
						// Errors are told apart by page: page 1 reports onCancel, any later page
						// reports onProgress, and onStart follows either way.
						if (page == 1) {
							listener.onCancel(null);
						} else {
							listener.onProgress(null);
						}
						listener.onStart();
					}

					public void handleSuccess(WalletPaymentRecordListBean bean) {
						// Paging fields are copied even when the page turns out empty, so hasMore
						// is always brought up to date on a status-1000 reply.
						if (bean.status == 1000) {
							recordList.data.offset = bean.data.offset;
							recordList.data.total_page = bean.data.total_page;
							recordList.data.limit = bean.data.limit;
							// hasMore is 1 while pages remain: with total_page 3, page 2 gives 1
							// and page 3 gives 0.
							recordList.data.hasMore = recordList.data.total_page > page ? 1 : 0;

							// An empty page keeps the existing rows and reports onPause on page 1
							// or onResume on later pages.
							if (bean.data.list.size() > 0) {
								if (page == 1) {
									// Page 1 clears first so a reload does not duplicate rows
									// already shown.
									recordList.data.list.clear();
									recordList.data.list.addAll(bean.data.list);
									listener.onFailure(null);
								} else {
									recordList.data.list.addAll(bean.data.list);
									listener.onRetry(null);
								}
							} else if (page == 1) {
								listener.onPause(null);
							} else {
								listener.onResume(null);
							}
						} else {
							// A reply with any status other than 1000 is reported the same way as
							// a network error.
							if (page == 1) {
								listener.onCancel(null);
							} else {
								listener.onProgress(null);
							}
						}
						listener.onStart();
					}

					public void handleCache(WalletPaymentRecordListBean bean) {
					}
				});

	}

}
