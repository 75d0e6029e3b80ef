/*
 * Shows one tab of a paged feed list: pages are requested on a background thread, the JSON reply
 * is parsed into LifeItem rows, and the results are handed to the main-thread MessageHandler by
 * message code (1 replaces the first page, 2 appends a page, 3 reports failure, 8 shows the cached
 * list, 4 records visible rows, 6 hides the refresh tip). Loading waits until both the view exists
 * and the fragment is visible to the user. resetAndLoad restarts at page 1, and scrolling to the
 * end advances page while isLoading blocks overlapping requests. The items list is shared with the
 * adapter. EventBus events remove rows or update their counters, and idle scrolls start or stop
 * autoplay of a fully visible video card.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.log.Logger;
import cn.ralvitor.ecalendar.DividerItemDecoration;
import cn.ralvitor.ecalendar.event.CommentStatusEvent;
import cn.ralvitor.ecalendar.event.FeedSourceBean;
import cn.ralvitor.ecalendar.event.ProfileSlot;
import cn.ralvitor.ecalendar.event.TabChangeEvent;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppSettings;
import cn.ralvitor.ecalendar.common.ETBaseRecyclerView;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.MyLinearLayoutManager;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.common.api.ApiUrls;
import cn.ralvitor.ecalendar.common.customviews.PullToRefreshRelativeLayout;
import cn.ralvitor.ecalendar.common.helper.RootChecker;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.MainDataPagerView.CardScrollCallback;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.NetworkManager;
import cn.ralvitor.ecalendar.module.main.AppInfoManager;
import cn.ralvitor.ecalendar.module.main.component.model.GridPosition;
import cn.ralvitor.ecalendar.module.main.component.widget.RefreshableFragment;
import cn.ralvitor.ecalendar.module.video.VideoManager;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.sync.SyncPrefs;
import cn.ralvitor.ecalendar.tools.life.bean.LifeItemBean;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LifeTabFragment extends Fragment implements View.OnClickListener, RefreshableFragment,
		LifeRecVideoCard.StatusListener {
	protected final int tabTypeOne = 1;
	protected final int tabTypeTwo = 2;
	protected final int tabTypeThree = 3;
	protected final int tabTypeFour = 4;
	protected final int tabTypeFive = 5;
	protected final int tabTypeSix = 6;
	protected final int tabTypeEight = 8;

	/**
	 * Passed to the adapter in createAdapter, which runs during onCreate, so setAdapterType only
	 * takes effect when called before that.
	 */
	private int adapterType;
	protected Activity activity;
	protected ETBaseRecyclerView recyclerView;
	private LinearLayout noDataLayout;
	protected ArrayList<LifeItem> items = new ArrayList<>();
	private TextView noDataText;
	private LoadingView loadingView;
	private PullToRefreshRelativeLayout refreshLayout;
	/**
	 * Set from the reply's hasMore; 1 lets an idle scroll at the last row request the next page
	 * and shows the adapter's loading footer.
	 */
	protected int hasMore = 0;
	/**
	 * The reply's incrby value, shown by the adapter as the refresh count after a pull refresh.
	 */
	protected int increment = 0;
	private int customTagLayout = 0;
	protected boolean isLoading = false;
	protected LifeRecAdapter adapter;
	/**
	 * Updated on every scroll and compared with the last index of items when scrolling stops, to
	 * decide whether to page.
	 */
	protected int lastVisiblePosition = 0;
	private MyLinearLayoutManager layoutManager;
	/**
	 * 1-based page index. parseResponse reads it to choose between replacing and appending, and a
	 * failed request rolls it back by one when it is above 1.
	 */
	protected int page = 1;
	/**
	 * When non-empty, loadData passes this text to parseResponse as if it were a reply, instead of
	 * making a request.
	 */
	private String searchKeyword;
	private boolean forceRefresh;
	protected View rootView;
	protected SyncPrefs syncHelper;
	protected AppSettings settingsManager;
	protected MessageHandler handler = new MessageHandler();
	private int tabId = -1;
	private boolean viewReady = false;
	private boolean visibleToUser = false;
	private CardScrollCallback scrollListener;
	/**
	 * Marks that the next first-page result comes from a refresh, so the handler shows the refresh
	 * count tip and then schedules it to hide.
	 */
	private boolean pullRefreshing = false;
	/**
	 * Consumed by requestPage only for tab 1, where it adds is_cus_tag=1 to the request and is
	 * then cleared.
	 */
	private boolean resetPending = false;
	/**
	 * Lets loadData reload once even though items is already filled; loadData clears it again.
	 */
	boolean skipNextLoad;
	/**
	 * Tab 32 shows cachedItems through loadCache instead of requesting pages, and its refresh only
	 * hides the header.
	 */
	private boolean isSpecialTab = false;
	private ArrayList<LifeItem> cachedItems;
	/**
	 * 0 marks a default tab. Any other value puts a placeholder row of type 22 at index 0 and
	 * suppresses the no-data layout.
	 */
	private int tabType = 0;
	/**
	 * Sent as the text parameter when non-empty; reload sets it and a successful first page clears
	 * it.
	 */
	private String keyword = "";
	private String tabKey;
	/**
	 * Time of the last successful first-page parse, used by sendVisibilityEvent to judge tab 1 as
	 * fresh or stale.
	 */
	private long lastRefreshTime = 0;
	private int tabIndex;
	private LifeRecVideoCard playingCard;
	/**
	 * Adapter position of the card in playingCard, or -1 when nothing plays; it lets
	 * checkVideoVisibility skip restarting the same card.
	 */
	private int playingPosition = -1;

	public LifeTabFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	/**
	 * The arguments are read back by readArguments in onCreate, so a fragment built without them
	 * keeps tabId at -1 and never loads.
	 */
	public static LifeTabFragment newInstance(int tabId, int tabIndex) {
		LifeTabFragment f = new LifeTabFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("tab_id", tabId);
		bundle.putInt("tab_index", tabIndex);
		f.setArguments(bundle);
		return f;
	}

	public void setSearch(String searchKeyword, boolean isForce) {
		this.searchKeyword = searchKeyword;
		this.forceRefresh = isForce;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The root view is inflated once here rather than in onCreateView, so views and adapter
		// survive view recreation; onCreateView detaches it from any previous parent before
		// returning it.
		rootView = LayoutInflater.from(activity).inflate(R.layout.more_tags_main_data_view, null);
		syncHelper = SyncPrefs.getInstance(activity);
		settingsManager = AppSettings.getInstance(activity);
		// readArguments must run before initViews because createAdapter uses tabKey, tabIndex,
		// tabId and tabType.
		readArguments();
		initViews();
		// Registered for the fragment's lifetime; onDestroy unregisters.
		de.greenrobot.event.EventBus.getDefault().register(this);
	}

	private void readArguments() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			tabId = bundle.getInt("tab_id");
			// tabKey is compared with FeedSourceBean.key in onEvent, so only deletions aimed at
			// this tab touch its lists.
			tabKey = FeedSourceBean.KEY_PREFIX + tabId;
			tabIndex = bundle.getInt("tab_index");
			isSpecialTab = tabId == 32;
			if (tabId == 99) {
				tabType = 1;
			} else if (tabId == 73) {
				tabType = 3;
			} else if (tabId == 72) {
				tabType = 4;
			}
		}
	}

	/**
	 * This can be called before onCreateView; loadData then does nothing until viewReady is set,
	 * and onCreateView calls it again.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (getUserVisibleHint()) {
			visibleToUser = true;
			loadData();
			sendVisibilityEvent();
		} else {
			visibleToUser = false;
			stopVideo();
		}
	}

	/**
	 * Only tab 1 with a recorded refresh can be reported stale: refreshed 90 seconds ago gives
	 * 90000 >= 60000, so STALE; 30 seconds ago gives FRESH. Every other case posts FRESH.
	 */
	public void sendVisibilityEvent() {
		if (viewReady && visibleToUser) {
			TabChangeEvent event = new TabChangeEvent();
			if(lastRefreshTime > 0 && tabId == 1){
				if (System.currentTimeMillis() - lastRefreshTime >= 60 * 1000) {
					event.state = TabChangeEvent.STATE_STALE;
				} else {
					event.state = TabChangeEvent.STATE_FRESH;
				}
			}else{
				event.state = TabChangeEvent.STATE_FRESH;
			}
			 de.greenrobot.event.EventBus.getDefault().post(event);
		}
	}

	public void setSkipNextLoad(boolean skip) {
		skipNextLoad = skip;
	}

	/**
	 * Runs only once the view is ready, the tab is visible and tabId was set. An already filled
	 * list is kept unless skipNextLoad asks for one forced reload.
	 */
	protected void loadData() {
		if (viewReady && visibleToUser && tabId != -1) {
			if (skipNextLoad) {
				skipNextLoad = false;
			} else {
				if (items.size() > 0) {
					return;
				}
			}
			if (isSpecialTab) {
				loadCache();
			} else {
				if (TextUtils.isEmpty(searchKeyword)) {
					loadingView.showLoading();
					noDataLayout.setVisibility(View.GONE);
					// For non-default tabs the placeholder row is shown after a 400 ms delay
					// before the first page arrives; for default tabs this list stays empty, so
					// only the request runs.
					final ArrayList<LifeItem> cacheItems = new ArrayList<>();
					if (tabType != 0) {
						cacheItems.add(0, buildPlaceholderItem());
					}
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (cacheItems.size() > 0) {
								items.clear();
								items.addAll(cacheItems);
								loadingView.hideLoading();
								noDataLayout.setVisibility(View.GONE);
								adapter.setItems(items);
								adapter.notifyDataSetChanged();
							}
							resetAndLoad();
						}
					}, 400);
				} else {
					// The keyword branch skips the network; a parse exception is reported through
					// message 3 like a failed request.
					loadingView.hideLoading();
					try {
						parseResponse(searchKeyword, forceRefresh);
					} catch (Exception e) {
						e.printStackTrace();
						handler.obtainMessage(3).sendToTarget();
					}
				}
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView != null && rootView.getParent() != null) {
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}
		// Setting viewReady before loadData lets a tab that was already visible start loading as
		// soon as its view is created.
		viewReady = true;
		loadData();
		return rootView;
	}

	protected void initViews() {
		refreshLayout = (PullToRefreshRelativeLayout) rootView.findViewById(R.id.refresh_rl);
		refreshLayout.setTextColorType(0);
		refreshLayout.setOnRefreshListener(new PullToRefreshRelativeLayout.RelativeLayoutRefreshListener() {

			@Override
			public void onRefreshCancelled() {

			}

			@Override
			public void onRefresh() {
				// A refresh started while a request runs is ignored; the header then hides when
				// that request's result reaches the handler.
				if (isLoading)
					return;
				if (isSpecialTab) {
					// The special tab has nothing to fetch, so its header is hidden straight away.
					if (refreshLayout.isRefreshing()) {
						refreshLayout.hideHeader();
					}
				} else {
					pullRefreshing = true;
					resetPending = true;
					resetAndLoad();
				}
			}
		});
		recyclerView = (ETBaseRecyclerView) rootView.findViewById(R.id.recyclerView);
		recyclerView.setHasFixedSize(true);
		recyclerView.addItemDecoration(new DividerItemDecoration(activity, 1,
				R.drawable.recycler_list_divider));
		layoutManager = new MyLinearLayoutManager(activity);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					adjustLayout();
					checkVideoVisibility();
					// Example: with 20 items, last visible position 19 and hasMore 1, page goes
					// from 1 to 2 and page 2 is requested. resetPending is also set here, so tab 1
					// page requests carry is_cus_tag as well.
					if (lastVisiblePosition >= items.size() - 1 && hasMore == 1 && !isLoading) {
						resetPending = true;
						page++;
						requestPage(page);
					}
				}
				if (scrollListener != null) {
					scrollListener.onScrollStateChanged(recyclerView, newState);
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
			}
		});
		// Vertical scroll deltas are forwarded so the host can move its own layout along with the
		// list.
		recyclerView.setOnUpDownScrollListener(new ETBaseRecyclerView.OnUpDownScrollListener() {
			@Override
			public void onUpDownScroll(int deltaY) {
				if (scrollListener != null) {
					scrollListener.onPageScrolled(deltaY);
				}
			}
		});
		refreshLayout.setRecyclerView(layoutManager);
		noDataLayout = (LinearLayout) rootView.findViewById(R.id.ll_no_data);
		noDataLayout.setOnClickListener(this);
		noDataText = (TextView) rootView.findViewById(R.id.tv_nodata);
		loadingView = (LoadingView) rootView.findViewById(R.id.loadingView);
		loadingView.setAutoAnim(false);
		// Built after the recycler view exists; later data arrives through adapter.setItems with
		// the shared items list.
		adapter = createAdapter();
		recyclerView.setAdapter(adapter);
	}

	/**
	 * Public so the adapter can be replaced; it reads the fields filled by readArguments and
	 * setAdapterType.
	 */
	public LifeRecAdapter createAdapter() {
		return new LifeRecAdapter(activity, this, tabKey, tabIndex, tabId + "", tabType, adapterType);
	}

	@Override
	public void onRefreshAdapter() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean isDefaultTab() {
		return tabType == 0;
	}

	@Override
	public void onTabHidden() {

	}

	@Override
	public void refreshAdapter() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
			adapter.animateTipHide();
		}
	}
	@Override
	public void onTabShown() {
		if (adapter != null) {
			adapter.trackPageView();
		}
	}

	@Override
	public void removeAdItems(boolean isShowRefresh) {
		// With isShowRefresh, rows whose bean source is "gdt" are removed in place. Otherwise the
		// whole list is reloaded from page 1.
		if (items == null || items.isEmpty()) {
			return;
		}
		if (isShowRefresh) {
			List<LifeItem> tempItems = new ArrayList<>();
			for (LifeItem lifeItem : items) {
				if (lifeItem != null && lifeItem.data instanceof LifeItemBean
						&& StringUtils.isEqual("gdt", ((LifeItemBean) lifeItem.data).source)) {
					tempItems.add(lifeItem);
				}
			}
			if (!tempItems.isEmpty()) {
				items.removeAll(tempItems);
				adapter.notifyDataSetChanged();
			}
		} else {
			resetAndLoad();
		}
	}

	/**
	 * Posting through the handler keeps list changes on the handler's thread; the handler copies
	 * cachedItems into items rather than sharing the list.
	 */
	private void loadCache() {
		if (cachedItems == null) {
			cachedItems = new ArrayList<LifeItem>();
		}
		handler.obtainMessage(8, cachedItems).sendToTarget();
	}

	/**
	 * Copies the given rows, so later changes to the caller's list do not reach cachedItems.
	 */
	public void setCachedItems(ArrayList<LifeItem> items) {
		if (cachedItems == null) {
			cachedItems = new ArrayList<LifeItem>();
		}
		cachedItems.clear();
		cachedItems.addAll(items);
	}

	public void setAdapterType(int type) {
		adapterType = type;
	}

	/**
	 * Returns at once while another request runs. When offline it hides the header, posts
	 * ProfileSlot and reports failure through message 3 without touching the network.
	 */
	public void requestPage(final int pageIndex) {
		if (isLoading)
			return;
		if (!CalendarUtils.isNetworkAvailable(activity)) {
			if (refreshLayout.isRefreshing()) {
				refreshLayout.hideHeader();
			}
			de.greenrobot.event.EventBus.getDefault().post(new ProfileSlot());
			handler.obtainMessage(3).sendToTarget();
			isLoading = false;
			return;
		}

		// Resetting the map entry on page 1 allows the last-read marker to be placed once more
		// when later pages of this cycle arrive.
		if (pageIndex == 1) {
			LifeTabFragment2.tabLoadedMap.put(tabId + "", false);
		}

		// Set before the background task starts, so a second call made before the task runs is
		// rejected; both exit paths of the task clear it.
		isLoading = true;
		ApplicationManager.getInstance().runInBackground(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject locationJson = settingsManager.getLocationDetails();
					settingsManager.getCustomPairSecond();
					Hashtable<String, String> pairs = new Hashtable<String, String>();
					pairs.put("app_key", "YOUR_APP_KEY");
					pairs.put("app_ts", System.currentTimeMillis() + "");
					pairs.put("acctk", syncHelper.getSyncPassword());
					pairs.put("up", "android");
					pairs.put("auth_token", CalendarUtils.getAuthToken());
					pairs.put("uid", syncHelper.getSyncAccount());
					pairs.put("device", syncHelper.getChannel());
					pairs.put("lat", locationJson.optString("lat", ""));
					pairs.put("lon", locationJson.optString("lon", ""));
					pairs.put("platform", "android");
					pairs.put("page", pageIndex + "");
					pairs.put("tab_id", tabId + "");
					if (!TextUtils.isEmpty(keyword)) {
						pairs.put("text", keyword);
					}

					pairs.put("is_all_tab", "0");
					pairs.put("timeline_version", "v3");
					pairs.put("local_svc_version",
							activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode + "");
					pairs.put("cal", settingsManager.getSettingEightyTwo() == 1 ? "full" : "half");
					// The appends give "1,4,", and deleting the last comma leaves "1,4" as the nc
					// value.
					StringBuilder nc = new StringBuilder();
					nc.append("1");
					nc.append(",");
					nc.append("4");
					nc.append(",");
					if (nc.length() <= 0) {
						nc.append("0");
					} else {
						nc.deleteCharAt(nc.lastIndexOf(","));
					}
					pairs.put("nc", nc.toString());
					// resetPending is cleared only here, so for tabs other than 1 it stays set
					// without effect.
					if (tabId == 1 && resetPending) {
						pairs.put("is_cus_tag", "1");
						resetPending = false;// reset
					}
					// Reports how many items AdLayoutUtils has recorded as viewed, and this tab's
					// click count or 0 when none was stored.
					pairs.put("c_pv", AdLayoutUtils.getViewedItems().size() + "");
					if (LifeTabFragment2.clickCounts.containsKey(tabId + "")) {
						pairs.put("c_click", LifeTabFragment2.clickCounts.get(tabId + "") + "");
					} else {
						pairs.put("c_click", "0");
					}
					pairs.put("carrier", CalendarUtils.getCarrier(ApplicationManager.appContext) + "");
					pairs.put("network", CalendarUtils.getNetworkType(ApplicationManager.appContext) + "");
					pairs.put("sim_count", CalendarUtils.getSimCount(ApplicationManager.appContext) + "");
					pairs.put("root", RootChecker.isRooted() ? String.valueOf(1) : String.valueOf(0));
					pairs.put("dev_debug", CalendarUtils.getDevDebugFlag() + "");
					// The parameters are signed before the GET so the request carries the
					// signature returned by getSign.
					NetworkManager.signParams(ApplicationManager.appContext, pairs);
					String sign = NetworkManager.getSign();
					String response = NetworkManager.getInstance().doGet(ApiUrls.LIFE_TIMELINE, pairs, sign);
					// ProfileSlot is posted after each completed network attempt, whether it
					// succeeds or fails.
					de.greenrobot.event.EventBus.getDefault().post(new ProfileSlot());
					parseResponse(response, true);
					isLoading = false;
				} catch (Exception e) {
					e.printStackTrace();
					de.greenrobot.event.EventBus.getDefault().post(new ProfileSlot());
					handler.obtainMessage(3).sendToTarget();
					isLoading = false;
				}
			}
		});
	}

	/**
	 * Synchronized because it runs on the background thread for requests and on the calling thread
	 * for keyword parsing. Anything but a non-empty reply with status 1000 and a data object ends
	 * in message 3. clear is true for fresh requests; when false, some sources and ad rows are
	 * filtered out.
	 */
	private synchronized void parseResponse(String response, boolean clear) throws Exception {
		if (!TextUtils.isEmpty(response)) {
			JSONObject jsonObject = new JSONObject(response);
			int status = jsonObject.optInt("status");
			if (status == 1000) {
				ArrayList<LifeItem> innerItems = new ArrayList<LifeItem>();
				JSONObject dataJo = jsonObject.optJSONObject("data");
				if (dataJo != null) {
					// Only a cleared first page counts as a refresh; for tab 1 it also announces
					// the fresh state at once.
					if (page == 1 && clear) {
						lastRefreshTime = System.currentTimeMillis();
						if (tabId == 1) {
							TabChangeEvent event = new TabChangeEvent();
							event.state = TabChangeEvent.STATE_FRESH;
							de.greenrobot.event.EventBus.getDefault().post(event);
						}
					}
					JSONArray temps = dataJo.optJSONArray("list");
					hasMore = dataJo.optInt("hasMore");
					increment = dataJo.optInt("incrby", 0);
					String contactScheme = dataJo.optString("contact_scheme");

					if (clear) {
						// Read only on cleared parses, so a keyword parse with clear false keeps
						// the previous value.
						customTagLayout = dataJo.optInt("cus_tag_layout");
					}
					if (temps != null && temps.length() > 0) {
						for (int i = 0, count = temps.length(); i < count; i++) {
							LifeItemBean bean = new LifeItemBean();
							bean.tabId = tabId;
							bean.contactScheme = contactScheme;
							bean.parse(temps.optJSONObject(i));
							// Without clear, rows from the giftGold and small_video_region sources
							// are dropped.
							if (!clear && TextUtils.equals(bean.source, "giftGold")) {
								continue;
							}
							if (!clear && TextUtils.equals(bean.source, "small_video_region")) {
								continue;
							}
							LifeItem item = new LifeItem();
							item.data = bean;
							// On pages after the first, the first bean with a last-read flag and
							// time gets the marker, and the map entry then blocks any further
							// marker until page 1 is requested again.
							if (page > 1 && bean.lastReadFlag == 1 && bean.lastReadTime != 0 && !TextUtils.isEmpty(tabId + "")
									&& !LifeTabFragment2.tabLoadedMap.get(tabId + "")) {
								bean.showLastRead = true;
								LifeTabFragment2.tabLoadedMap.put(tabId + "", true);
							}
							// cardType selects the adapter view type; card types without a case
							// are dropped via continue before being added.
							switch (bean.cardType) {
							case 111:
								item.type = 6;
								break;
							case 116:
								item.type = 10;
								break;
							case 100:
							case 112:
								item.type = 11;
								break;
							case 114:
								item.type = 17;
								break;
							case 102:
								item.type = 8;
								break;
							case 105:
								item.type = 9;
								applyPvCount(bean);
								break;
							case 101:
								item.type = 7;
								// Card 101 from the gdt source with a matching adPlatform uses
								// view type 21 instead of 7.
								if (bean.source.equals("gdt")
										&& (bean.adPlatform.contains("kuaima") || bean.adPlatform.contains("toutiao") || bean.adPlatform.contains("baidu"))) {
									item.type = 21;
								}
								break;
							case 115:
								item.type = 15;
								break;
							case 117:
								item.type = 18;
								break;
							case 121:
								item.type = 23;
								break;
							default:
								// unsupported card types are skipped
								continue;
							}
							// gdt rows are kept only when sync is not valid and ads are not
							// blocked; on parses without clear, rows whose adPlatform contains
							// kuaima are also left out.
							if (bean.source.equals("gdt")) {
								if (!AppInfoManager.getInstance().isSyncValid() && !CalendarUtils.isAdBlocked()) {
									if (clear) {
										innerItems.add(item);
									} else {
										if (!bean.adPlatform.contains("kuaima")) {
											innerItems.add(item);
										}
									}
								}
							} else {
								innerItems.add(item);
							}
						}
					}
					// The page field, not the clear flag, decides between replacing through
					// message 1 and appending through message 2; the placeholder leads only a
					// first page.
					if (page == 1) {
						if (tabType != 0) {
							innerItems.add(0, buildPlaceholderItem());
						}
						handler.obtainMessage(1, innerItems).sendToTarget();
					} else {
						handler.obtainMessage(2, innerItems).sendToTarget();
					}

				} else {
					handler.obtainMessage(3).sendToTarget();
				}
			} else {
				handler.obtainMessage(3).sendToTarget();
			}
		} else {
			handler.obtainMessage(3).sendToTarget();
		}
	}

	@Override
	public void onClick(View view) {
		if (view == noDataLayout) {
			// Tapping the no-data layout retries from page 1, except on the special tab whose data
			// comes from the cache.
			if (!isSpecialTab) {
				loadingView.showLoading();
				noDataLayout.setVisibility(View.GONE);
				resetAndLoad();
			}
		}
	}

	private LifeItem buildPlaceholderItem() {
		LifeItem item = new LifeItem();
		item.type = 22;
		return item;
	}

	/**
	 * Records the rows visible between the status bar plus 86 dp and the screen height; failures
	 * are only printed.
	 */
	private void adjustLayout() {
		try {
			int top = CalendarUtils.getStatusBarHeight(activity) + CalendarUtils.dipToPx(activity, 86.0F);
			int bottom = ThemeColors.screenHeight;
			AdLayoutUtils.recordVisibleItems(recyclerView, top, bottom);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A stored count of 0 or less leaves the bean's pvCount as parsed.
	 */
	private void applyPvCount(LifeItemBean bean) {
		int count = CalendarDatabase.getInstance(activity).findIdByOtherData(bean.dataId + "");
		if (count > 0) {
			bean.pvCount = count;
		}
	}

	/**
	 * Created when the fragment is constructed, so it uses that thread's Looper; every view and
	 * list change from a background request goes through it.
	 */
	protected class MessageHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// A successful first page ends any keyword search, so the next refresh requests
				// the plain timeline.
				keyword = "";
				if (refreshLayout.isRefreshing()) {
					refreshLayout.hideHeader();
				}
				loadingView.hideLoading();
				if (pullRefreshing) {
					pullRefreshing = false;
					adapter.setRefreshCount(increment);
					// Any pending hide from an earlier refresh is dropped, so the tip stays for a
					// full 1.5 seconds after this result.
					if (hasMessages(6)) {
						removeMessages(6);
					}
					sendEmptyMessageDelayed(6, 1500);
				}
				ArrayList<LifeItem> innerItems = (ArrayList<LifeItem>) msg.obj;
				// A null list keeps the previous items; an empty list clears them and, on default
				// tabs, shows the no-data text.
				if (innerItems != null) {
					items.clear();
					items.addAll(innerItems);
				}
				if (items.size() > 0) {
					noDataLayout.setVisibility(View.GONE);
					adapter.setItems(items);
					adapter.notifyDataSetChanged();
					if (hasMore == 1) {
						adapter.setLoadingStatus(View.VISIBLE);
					} else {
						adapter.setLoadingStatus(View.GONE);
					}
				} else {
					if (tabType == 0) {
						noDataText.setText(R.string.noData);
						noDataLayout.setVisibility(View.VISIBLE);
					}
				}
				// Visible rows are recorded 500 ms later, once the list has had time to lay out.
				sendEmptyMessageDelayed(4, 500);
				break;
			// Shows the cached rows for the special tab; paging stays off because the footer is
			// hidden.
			case 8: {
				ArrayList<LifeItem> newItems = (ArrayList<LifeItem>) msg.obj;
				items.clear();
				items.addAll(newItems);
				loadingView.hideLoading();
				if (items.size() > 0) {
					noDataLayout.setVisibility(View.GONE);
					adapter.setItems(items);
					adapter.notifyDataSetChanged();
					adapter.setLoadingStatus(View.GONE);
				} else {
					noDataText.setText(R.string.noData);
					noDataLayout.setVisibility(View.VISIBLE);
				}
				sendEmptyMessageDelayed(4, 500);
				break;
			}
			// Appends a later page and updates the footer from hasMore.
			case 2:
				ArrayList<LifeItem> nextItems = (ArrayList<LifeItem>) msg.obj;
				items.addAll(nextItems);
				adapter.setItems(items);
				adapter.notifyDataSetChanged();
				if (hasMore == 1) {
					adapter.setLoadingStatus(View.VISIBLE);
				} else {
					adapter.setLoadingStatus(View.GONE);
				}
				if (refreshLayout.isRefreshing()) {
					refreshLayout.hideHeader();
				}
				loadingView.hideLoading();
				noDataLayout.setVisibility(View.GONE);
				break;
			case 6:
				adapter.animateTipHide();
				break;
			case 4:
				adjustLayout();
				break;
			// With rows already shown, only a toast appears and page steps back: a failed page 3
			// sets page to 2, so the next scroll to the end asks for page 3 again.
			case 3:
				if (refreshLayout.isRefreshing()) {
					refreshLayout.hideHeader();
				}
				loadingView.hideLoading();
				if (items.size() > 0) {
					CalendarUtils.showToast(activity,
							ApplicationManager.appContext.getString(R.string.load_failed));
					noDataLayout.setVisibility(View.GONE);
					if (page > 1) {
						page = page - 1;
					}
				} else {
					if (tabType == 0) {
						noDataText.setText(R.string.getDataFailed2);
						noDataLayout.setVisibility(View.VISIBLE);
					}
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Every full reload funnels through here, so the reply is parsed as page 1 and replaces the
	 * list.
	 */
	private void resetAndLoad() {
		page = 1;
		requestPage(page);
	}

	public void onFragmentResume() {

	}

	public void onFragmentDestroy() {

	}

	/**
	 * Clears any search keyword and reloads, marking the load as a refresh so the count tip
	 * appears.
	 */
	@Override
	public void onRefreshRequested(boolean showOnTop) {
		refreshWithKeyword("", showOnTop);
	}

	@Override
	public void scrollToTop() {
		if (recyclerView != null) {
			recyclerView.scrollToPosition(0);
			stopVideo();
		}
	}

	/**
	 * Scrolls to the top so the updated row is in view; adapter exceptions are only printed.
	 */
	public void forwardFirst(int year, int month, int day) {
		try {
			scrollToTop();
			adapter.updateAlmanac(year, month, day);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void forwardItemChanged(int adcode) {
		try {
			scrollToTop();
			adapter.updateAstro(adcode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void refreshWithKeyword(String keyword, boolean showOnTop) {
		reload(keyword, showOnTop, true);
	}

	/**
	 * Ignored while a request is running. The special tab only hides the header after 200 ms. With
	 * refreshHeader the header animation is started and the load is left to the refresh layout;
	 * otherwise resetAndLoad runs directly.
	 */
	public void reload(String keyword, boolean refreshHeader, boolean requestAfterRefresh) {
		try {
			if (isLoading)
				return;
			recyclerView.scrollToPosition(0);
			if (isSpecialTab) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (refreshLayout.isRefreshing()) {
							refreshLayout.hideHeader();
						}
						de.greenrobot.event.EventBus.getDefault().post(new ProfileSlot());
					}
				}, 200);
			} else {
				pullRefreshing = requestAfterRefresh;
				resetPending = true;
				this.keyword = keyword;
				if (refreshHeader) {
					refreshLayout.startRefresh();
				} else {
					resetAndLoad();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on the posting thread. For the special tab the row is removed from cachedItems as well
	 * as items, because handler message 8 keeps them as separate lists.
	 */
	public void onEvent(FeedSourceBean bean) {
		if(!bean.key.equals(tabKey)){
			return;
		}
		if (isSpecialTab) {
			if (cachedItems != null && bean.position > -1 && cachedItems.size() > bean.position) {
				cachedItems.remove(bean.position);
				if (cachedItems.size() <= 0) {
					noDataText.setText(R.string.noData);
					noDataLayout.setVisibility(View.VISIBLE);
				}
			}
		}
		if (bean.position > -1 && items.size() > bean.position) {
			items.remove(bean.position);
			adapter.notifyDataSetChanged();
			if (bean.showToast) {
				CalendarUtils.showToast(activity, R.string.str_del_item_toast);
			}
		}
	}

	/**
	 * Only action 1 is handled: the first row whose bean id matches postId gets its like, comment,
	 * collect and share values and the loop stops. Rows with null data are skipped.
	 */
	public void onEventMainThread(CommentStatusEvent event) {
		try {
			if (event == null || event.postId <= 0) {
				return;
			}
			if (event.action == 1) {
				int size = items.size();
				for (int i = 0; i < size; i++) {
					LifeItemBean bean = (LifeItemBean) items.get(i).data;
					if (bean != null && bean.id == event.postId) {
						bean.isLiked = event.hasPraised == 1;
						bean.likeCount = event.praiseNum;
						bean.commentCount = event.commentNum;
						bean.isCollected = event.isCollected == 1;
						bean.collectCount = event.collectCount;
						bean.shareCount = event.shareCount;
						adapter.notifyDataSetChanged();
						return;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Updates the astrology row from the x value unless y is 2.
	 */
	public void onEventMainThread(GridPosition position) {
		if (position != null && adapter != null && position.y != 2) {
			adapter.updateAstro(position.x);
		}
	}

	@Override
	public void onDestroy() {
		if (adapter != null) {
			adapter.startAstro();
		}
		onFragmentDestroy();
		super.onDestroy();
		// Unregistering after super.onDestroy still pairs with the register call in onCreate.
		de.greenrobot.event.EventBus.getDefault().unregister(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		onFragmentResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		stopVideo();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 0 is forwarded to the adapter's almanac date update.
		if (requestCode == 0) {
			adapter.updateAlmanacDate(requestCode, resultCode);
		}
	}

	public void setScrollListener(CardScrollCallback listener) {
		scrollListener = listener;
	}

	/**
	 * Has no effect before initViews has created the layout manager.
	 */
	public void setCanScroll(boolean canScroll) {
		if (layoutManager != null) {
			layoutManager.setScrollEnabled(canScroll);
		}
	}

	/**
	 * Only when autoplay is enabled: scans the attached children for the first one fully inside
	 * its bounds whose tag is a LifeRecVideoCard. The card already playing at that position is
	 * left alone, another card is asked to play, and if no such child is found the current video
	 * stops. For first 4 and last 6, three children are checked.
	 */
	private void checkVideoVisibility() {
		if (!isAdded() || getActivity() == null) {
			return;
		}
		try {
			if (VideoManager.getInstance().otherAutoPlayOpen == false) {
				return;
			}
			boolean fullCovered = false;
			int firstItemPos = layoutManager.findFirstVisibleItemPosition();
			int lastItemPos = layoutManager.findLastVisibleItemPosition();
			int itemCount = lastItemPos - firstItemPos + 1;
			for (int i = 0; i < itemCount; i++) {
				View childView = recyclerView.getChildAt(i);
				if (childView != null) {
					Rect rect = new Rect();
					childView.getLocalVisibleRect(rect);
					int viewHeight = childView.getHeight();
					if (rect.top == 0 && rect.bottom == viewHeight && childView.getTag() != null
							&& childView.getTag() instanceof LifeRecVideoCard) {
						int childPos = recyclerView.getChildViewHolder(childView).getAdapterPosition();
						if (playingPosition == childPos) {
							return;
						}
						LifeRecVideoCard temp = (LifeRecVideoCard) childView.getTag();
						if (temp != null) {
							playingCard = temp;
							playingCard.setStatusListener(this);
							boolean started = playingCard.tryPlayFirst();
							if (started) {
								playingPosition = childPos;
							}
							fullCovered = true;
							break;
						}
						fullCovered = true;
					}
				}
			}
			if (fullCovered == false) {
				stopVideo();
			}
		} catch (Exception e) {
			Logger.error(e.getMessage());
		}
	}

	/**
	 * Does nothing when autoplay is off or the fragment is detached; otherwise stops the current
	 * card and forgets its position.
	 */
	private void stopVideo() {
		try {
			if (!isAdded() || getActivity() == null) {
				return;
			}
			if (VideoManager.getInstance().otherAutoPlayOpen == false) {
				return;
			}
			if (playingCard != null) {
				playingCard.stopVideo();
				playingPosition = -1;
				playingCard = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called by the card when its video stops, so the next idle scroll can start a card again.
	 */
	@Override
	public void onVideoStopped() {
		playingPosition = -1;
		playingCard = null;
	}
}
