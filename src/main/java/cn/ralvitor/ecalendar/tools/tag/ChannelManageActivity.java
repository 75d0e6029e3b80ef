/*
 * Lets the user manage a grid of followed and unfollowed channels, then reports the resulting tab
 * order to a server and to other screens. The channel list is shown from a local cache first and
 * then replaced by a network reply; `parseChannels` refills the two lists that the adapter holds.
 * Adding or removing a channel sends a follow or cancel request. Leaving the page, or a sort
 * change, uploads the followed order only when it differs from the last loaded or uploaded
 * snapshot. Worker threads hand results to `handlerMessage` through the handler, which updates the
 * views and posts an `IndexBean` over EventBus.
 */
package cn.ralvitor.ecalendar.tools.tag;

import de.greenrobot.event.EventBus;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.ralvitor.ecalendar.bean.ToolItemBean;
import cn.ralvitor.ecalendar.event.IndexBean;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.api.ApiUrls;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.manager.CacheManager;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.ChannelManager;
import cn.ralvitor.ecalendar.manager.NetworkManager;
import cn.ralvitor.ecalendar.module.video.VideoManager;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.tag.helper.ChannelTouchCallback;
import cn.ralvitor.ecalendar.tools.tag.helper.CustomGridLayoutManager;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelManageActivity extends EFragmentActivity implements View.OnClickListener, ChannelManager.HandlerCallback,
		ChannelAdapter.ChannelActionListener {
	/**
	 * The key that makes channel 70 available. No setting of this build carries one, so channel 70
	 * is left out of both channel lists.
	 */
	static final String SPECIAL_CHANNEL_KEY = "";


	private Context context;
	private RelativeLayout rootLayout;
	private ImageView closeButton;
	private LoadingView loadingView;
	private RecyclerView recyclerView;
	private ChannelAdapter adapter;

	/**
	 * These two list objects are handed to the adapter in `initViews` and are then refilled in
	 * place, so the adapter sees new contents after `notifyDataSetChanged`; assigning new lists
	 * here would leave the adapter on the old ones.
	 */
	private List<ToolItemBean> followedTabs;
	private List<ToolItemBean> unfollowedTabs;

	/**
	 * Stays 0 when the intent has no "tag_id" extra; it is updated when a channel is tapped and is
	 * sent out as `IndexBean.position`.
	 */
	private int selectedTagId;
	/**
	 * Key under which the raw channel-list reply is stored and read back.
	 */
	private String cacheKey = "tab_channel";
	/**
	 * Comma-separated followed order as last loaded or uploaded; `saveAndExit` compares it with
	 * the current order to decide whether an upload is needed.
	 */
	private String savedTabsSnapshot = "";
	/**
	 * Value of the "from" extra, or -1 when it is absent; it is echoed back as `IndexBean.total`.
	 */
	private int fromSource;
	/**
	 * Set by add and remove, and cleared only after a successful sort upload; while it is set,
	 * tapping a channel goes through `saveAndExit` instead of posting directly.
	 */
	private boolean edited = false;
	/**
	 * When true, tab 32 is dropped from both lists during parsing.
	 */
	private boolean hideTools = false;

	/**
	 * Worker threads reach the UI only through this handler, which dispatches to `handlerMessage`.
	 */
	private ChannelManager.ChannelHandler handler = new ChannelManager.ChannelHandler(this);

	final int MSG_UPDATE = 1;
	final int MSG_SHOW_LOADING = 2;
	final int MSG_HIDE_LOADING = 3;
	final int MSG_SORT_FAILED = 4;
	final int MSG_SORT_RESULT = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupStatusBar();
		context = getApplicationContext();
		setContentView(R.layout.activity_channel_manager);

		selectedTagId = getIntent().getIntExtra("tag_id", selectedTagId);
		hideTools = getIntent().getBooleanExtra("hidenTools", false);
		fromSource = getIntent().getIntExtra("from", -1);
		initViews();
	}

	private void setupStatusBar() {
		int version = Build.VERSION.SDK_INT;
		// From API 21 the status bar is drawn in `gray3`; older versions only get a translucent
		// status bar.
		if (version >= 21) {
			Window window = getWindow();

			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(R.color.gray3));
		} else {
			Window window = getWindow();
			WindowManager.LayoutParams params = window.getAttributes();
			params.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			window.setAttributes(params);
		}
	}

	private void initViews() {
		followedTabs = new ArrayList<>();
		unfollowedTabs = new ArrayList<>();
		rootLayout = findViewById(R.id.ll_root);
		setupRootView(rootLayout);
		closeButton = findViewById(R.id.iv_close);
		loadingView = findViewById(R.id.loadingView);
		recyclerView = findViewById(R.id.recyclerView);

		closeButton.setOnClickListener(this);
		// Four columns; the span lookup below decides how many of them each item takes.
		CustomGridLayoutManager layoutManager = new CustomGridLayoutManager(this, 4);
		layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				// channel items take one cell, everything else spans the full row
				int viewType = adapter.getItemViewType(position);
				// View types 1 and 3 take one cell, so four channels fit per row, while every
				// other type fills the whole row of 4.
				return viewType == 1 || viewType == 3 ? 1 : 4;
			}
		});
		ChannelTouchCallback touchCallback = new ChannelTouchCallback();
		ItemTouchHelper itemTouchHelper = new ItemTouchHelper(touchCallback);
		itemTouchHelper.attachToRecyclerView(recyclerView);
		adapter = new ChannelAdapter(this, itemTouchHelper, followedTabs, unfollowedTabs, selectedTagId);
		recyclerView.setAdapter(adapter);
		recyclerView.setLayoutManager(layoutManager);
		adapter.setOnChannelClickListener(new ChannelAdapter.OnChannelClickListener() {
			@Override
			public void onChannelClick(View v, int position) {
				// The tapped position is used as an index into `followedTabs`.
				selectedTagId = followedTabs.get(position).id;
				// After edits, the order is uploaded first and the page closes once the reply
				// arrives, posting an `IndexBean` with offset 0 only on success; without edits, an
				// offset 1 bean is posted and the page closes at once.
				if (edited) {
					saveAndExit(1);
				} else {
					IndexBean bean = new IndexBean();
					bean.offset = 1;
					bean.position = selectedTagId;
					bean.total = fromSource;
					EventBus.getDefault().post(bean);
					closeActivity();
				}

			}
		});

		// The cache fills the screen immediately, and the network reply, if any, then overwrites
		// the same lists.
		loadCachedChannels();
		fetchChannels();
	}

	private void loadCachedChannels() {
		String json = null;
		Cursor cursor = CacheManager.getInstance(context).queryCache(cacheKey);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				// Column 2 of the cache row holds the stored JSON text.
				json = cursor.getString(2);
			}
			cursor.close();
		}
		if (!TextUtils.isEmpty(json)) {
			parseChannels(json);
		}
	}

	private void fetchChannels() {
		new Thread() {
			@Override
			public void run() {
				// Loading is shown here and hidden in `finally`, so it is hidden again even when
				// the request throws.
				handler.sendEmptyMessage(MSG_SHOW_LOADING);
				try {
					Hashtable<String, String> hashtable = new Hashtable();
					NetworkManager.addCommonParams(ApplicationManager.appContext, hashtable);
					final String result = NetworkManager.getInstance().doGet(ApiUrls.URL_CHANNEL_LIST, hashtable);
					// Only non-empty replies are parsed and cached, so a failed request keeps the
					// cached list on screen. The parse runs on the UI thread, as the adapter reads
					// the lists it refills.
					if (!TextUtils.isEmpty(result)) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								parseChannels(result);
							}
						});
						CacheManager.getInstance(context).saveCache(cacheKey, result, System.currentTimeMillis());
					}
				} catch (Exception e) {
					ThrowableExtension.printStackTrace(e);
				} finally {
					handler.sendEmptyMessage(MSG_HIDE_LOADING);
				}
			}
		}.start();
	}

	/**
	 * Runs on the UI thread, for the cache and for the network reply. Both lists are cleared
	 * first, so a status other than 1000 or a parse error leaves them empty or partly filled, and
	 * MSG_UPDATE is still sent.
	 */
	private synchronized void parseChannels(String json) {
		try {
			followedTabs.clear();
			unfollowedTabs.clear();
			JSONObject jsonResult = new JSONObject(json);
			// A missing status reads as 0; only 1000 leads to parsing.
			int status = jsonResult.optInt("status", 0);
			if (status == 1000) {
				JSONObject data = jsonResult.getJSONObject("data");
				JSONArray followTabsArr = data.optJSONArray("follow_tabs");
				int total;
				int i = 0;
				if (followTabsArr != null) {
					total = followTabsArr.length();
				} else {
					total = 0;
				}
				// When "follow_tabs" is missing, `total` is 0 and the loop is skipped.
				while (i < total) {
					JSONObject jsonObject = followTabsArr.getJSONObject(i);
					ToolItemBean toolItem = new ToolItemBean();
					toolItem.fromJson(jsonObject);
					// some tabs are never shown in the followed list
					if (StringUtils.isEqual(toolItem.name,getString(R.string.icon3))
							|| StringUtils.isEqual(toolItem.name, getString(R.string.fortune))
							|| StringUtils.isEqual(toolItem.name, getString(R.string.note_5))
							|| toolItem.id == 99
							|| toolItem.id == 70
							|| toolItem.id == 72
							|| (!VideoManager.getInstance().videoOpen && toolItem.id == 101)) {

					} else {
						if (hideTools && toolItem.id == 32){

						} else {
							// Tab 32 is moved to the front, so a reply order of [5, 32, 7] becomes
							// [32, 5, 7].
							if (toolItem.id == 32) {
								followedTabs.add(0, toolItem);
							} else {
								followedTabs.add(toolItem);
							}
						}
					}
					i++;
				}
				JSONArray unfollowTabsArr = data.optJSONArray("un_follow_tabs");
				int size = unfollowTabsArr != null ? unfollowTabsArr.length() : 0;
				for (i = 0; i < size; i++) {
					JSONObject jsonObject = unfollowTabsArr.getJSONObject(i);
					ToolItemBean toolItem = new ToolItemBean();
					toolItem.fromJson(jsonObject);
					if (toolItem.id == 70 && TextUtils.isEmpty(SPECIAL_CHANNEL_KEY)) {
						continue;
					}
					if (hideTools && toolItem.id == 32){

					} else {
						// Unfollowed items keep the reply order, with no name filtering.
						unfollowedTabs.add(toolItem);
					}
				}
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		} finally {
			// Sent from `finally`, so the adapter refresh and the snapshot reset also happen after
			// a failed parse.
			Message msg = handler.obtainMessage();
			msg.what = MSG_UPDATE;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Joins the followed ids with commas, with tab 32 moved to the end: followed [32, 5, 7] gives
	 * "5,7,32". An empty list gives an empty string.
	 */
	private String buildTabsString() {
		StringBuffer sb = new StringBuffer();
		boolean shouldAddMore = false;
		for (int i = 0; followedTabs != null && i < followedTabs.size(); i++) {
			ToolItemBean toolItem = followedTabs.get(i);
			if (toolItem.id == 32) {
				shouldAddMore = true;
			} else {
				sb.append(toolItem.id);
				sb.append(",");
			}
		}
		// tab 32 is always sent last
		if (shouldAddMore) {
			sb.append("32");
			sb.append(",");
		}
		if (sb.length() > 0) {
			// Removes the trailing comma left by the last append.
			sb.deleteCharAt(sb.lastIndexOf(","));
		}
		return sb.toString();
	}

	@Override
	public void onClick(View v) {
		// The close button takes the same path as the back key.
		if (v == closeButton) {
			saveAndExit(1);
		}
	}

	@Override
	public boolean isSwipeBackEnabled() {
		// Swipe-back is off, so leaving the page goes through the back key or close button and
		// therefore through `saveAndExit`.
		return false;
	}

	@Override
	public void onAddChannel(ToolItemBean toolItem) {
		// The follow request's reply is not read; only the loading view is toggled around it.
		edited = true;
		subscribeChannel(toolItem);
	}

	@Override
	public void onRemoveChannel(ToolItemBean toolItem) {
		edited = true;
		unsubscribeChannel(toolItem);
	}

	@Override
	public void onSortChanged() {
		// Flag 0 uploads a changed order but keeps the page open.
		saveAndExit(0);
	}

	private void subscribeChannel(final ToolItemBean toolItem) {
		Executors.newCachedThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				handler.sendEmptyMessage(MSG_SHOW_LOADING);
				try {
					Hashtable hashtable = new Hashtable();
					NetworkManager.addCommonParams(ApplicationManager.appContext , hashtable);
					// The channel id and the action form the path, for example
					// `URL_CHANNEL_FOLLOW/12/add`.
					NetworkManager.getInstance().doGet(ApiUrls.URL_CHANNEL_FOLLOW + "/"+toolItem.id+"/add", hashtable);

				} catch (Exception e) {
					ThrowableExtension.printStackTrace(e);
				} finally {
					handler.sendEmptyMessage(MSG_HIDE_LOADING);
				}
			}
		});
	}

	private void unsubscribeChannel(final ToolItemBean toolItem) {
		Executors.newCachedThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				handler.sendEmptyMessage(MSG_SHOW_LOADING);
				try {
					Hashtable hashtable = new Hashtable();
					NetworkManager.addCommonParams(ApplicationManager.appContext , hashtable);
					// Same as `subscribeChannel`, but with the "cancel" action.
					NetworkManager.getInstance().doGet(ApiUrls.URL_CHANNEL_FOLLOW + "/"+toolItem.id+"/cancel", hashtable);

				} catch (Exception e) {
					ThrowableExtension.printStackTrace(e);
				} finally {
					handler.sendEmptyMessage(MSG_HIDE_LOADING);
				}
			}
		});
	}

	private void uploadTabs(final int flag) {
		// Only a closing upload shows the loading view; a sort-change upload runs without it.
		if (flag == 1) {
			handler.sendEmptyMessage(MSG_SHOW_LOADING);
		}
		Executors.newCachedThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				try {
					Hashtable<String, String> hashtable = new Hashtable();
					String tabs = buildTabsString();
					// With an empty order nothing is sent and no result message follows, so a flag
					// 1 call does not close the page.
					if (TextUtils.isEmpty(tabs)) {
						return;
					}
					NetworkManager.addCommonParams(ApplicationManager.appContext, hashtable);
					JSONObject jsonObject = new JSONObject();
					try {
						// The body sent is, for example, {"tabs":"5,7,32"}.
						jsonObject.put("tabs", tabs);
						CalendarUtils.log("ChannelManageActivity zhangsan:"+tabs);
					} catch (JSONException e) {
						ThrowableExtension.printStackTrace(e);
					}
					String result = NetworkManager.getInstance().doPostBody(ApiUrls.URL_CHANNEL_SORT, hashtable, jsonObject.toString());

					CalendarUtils.log("ChannelManageActivity result:"+result);

					// The raw reply and the caller's flag go to the UI thread, where
					// `MSG_SORT_RESULT` decides between success and failure.
					Message msg = handler.obtainMessage();
					msg.what = MSG_SORT_RESULT;
					msg.obj = result;
					msg.arg1 = flag;
					handler.sendMessage(msg);
				} catch (Exception e) {
					ThrowableExtension.printStackTrace(e);
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here, so the page closes only through `saveAndExit`.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			saveAndExit(1);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Uploads the tab order if it changed; a flag of 1 also closes the page afterwards.
	 */
	private void saveAndExit(int flag) {
		// Uploads only when the order differs from the snapshot: for example, a snapshot of
		// "5,7,32" against a current "7,5,32". An unchanged order with flag 0 does nothing.
		if (!savedTabsSnapshot.equals(buildTabsString())) {
			uploadTabs(flag);
		} else if (flag == 1) {
			closeActivity();
		}
	}

	public void closeActivity() {
		close();
		// The dialog animations replace the default transition once the page closes.
		overridePendingTransition(R.anim.dialog_enter_anim, R.anim.dialog_exit_anim);
	}

	@Override
	public void handlerMessage(Message msg) {
		// Messages that arrive after finishing are ignored, so views are not touched on a closing
		// page.
		if (isFinishing()) {
			return;
		}
		switch (msg.what) {
			case MSG_UPDATE:
				loadingView.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
				// The snapshot is retaken after every list refresh, so a freshly loaded order does
				// not count as a change.
				savedTabsSnapshot = buildTabsString();
				break;
			case MSG_SHOW_LOADING:
				loadingView.setVisibility(View.VISIBLE);
				break;
			case MSG_HIDE_LOADING:
				loadingView.setVisibility(View.GONE);
				break;
			case MSG_SORT_FAILED:
				CalendarUtils.showToast(context, R.string.life_manage_sort_failed);
				break;
			case MSG_SORT_RESULT:
				loadingView.setVisibility(View.GONE);
				int from = msg.arg1;
				boolean result = false;
				String resultString = (String) msg.obj;
				if (!TextUtils.isEmpty(resultString)) {
					JSONObject object = null;
					try {
						object = new JSONObject(resultString);
						// Success needs a non-empty reply with status 1000; it posts offset 0 with
						// the selected tag, resets the snapshot and clears `edited`.
						if (object.optInt("status") == 1000) {
							result = true;
							IndexBean bean = new IndexBean();
							bean.offset = 0;
							bean.position = selectedTagId;
							bean.total = fromSource;
							EventBus.getDefault().post(bean);
							savedTabsSnapshot = buildTabsString();
							edited = false;
						}
					} catch (JSONException e) {
						ThrowableExtension.printStackTrace(e);
					}
				}
				// With flag 1 the page closes whether or not the upload succeeded, showing a toast
				// on failure; with flag 0 it stays open and a failure is silent.
				if (from == 1) {
					if (!result) {
						CalendarUtils.showToast(context, R.string.channel_sort_failed);
					}
					closeActivity();
				}
				break;
		}
	}
}
