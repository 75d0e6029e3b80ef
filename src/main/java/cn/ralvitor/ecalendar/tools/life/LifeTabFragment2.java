/*
 * Hosts a row of content channels, each shown as a child fragment in a ViewPager driven by a
 * TabPageIndicator. On creation it parses the tab list saved in the local cache, then requests a
 * fresh list on a background thread after 600 ms, or at once when there is no cache. Parsed tab
 * lists reach the main thread as handler messages, which rebuild the pages in populatePages. The
 * fragment times how long each tab stays selected and reports page views and channel exits through
 * AdEventTracker, pausing and resuming that timing with the fragment lifecycle. EventBus events
 * and public methods let the host select tabs, refresh children and show an alert banner.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.log.Logger;
import cn.ralvitor.ecalendar.ScrollControl;
import cn.ralvitor.ecalendar.bean.AdDex24Bean;
import cn.ralvitor.ecalendar.bean.AdListBean;
import cn.ralvitor.ecalendar.event.FeedSourceBean;
import cn.ralvitor.ecalendar.event.IndexBean;
import cn.ralvitor.ecalendar.event.NoteSlot;
import cn.ralvitor.ecalendar.event.TabChangeEvent;
import cn.ralvitor.ecalendar.event.TextHolder;
import cn.ralvitor.ecalendar.MainDataPagerView.CardScrollCallback;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.AlertBannerHelper;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.AppSettings;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.common.api.ApiUrls;
import cn.ralvitor.ecalendar.common.helper.RootChecker;
import cn.ralvitor.ecalendar.common.net.ApiRequest;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.manager.AppModeState;
import cn.ralvitor.ecalendar.manager.CacheManager;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.ChannelManager;
import cn.ralvitor.ecalendar.manager.NetworkManager;
import cn.ralvitor.ecalendar.module.main.component.widget.RefreshableFragment;
import cn.ralvitor.ecalendar.module.main.fragment.PicFragment;
import cn.ralvitor.ecalendar.module.video.VideoManager;
import cn.ralvitor.ecalendar.module.video.ui.VideoListFragment;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.sync.SyncPrefs;
import cn.ralvitor.ecalendar.tools.life.bean.LifeTab;
import cn.ralvitor.ecalendar.tools.tag.ChannelManageActivity;
import cn.ralvitor.ecalendar.view.viewpagerindicator.TabPageIndicator;
import cn.psea.sdk.PeacockManager;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class LifeTabFragment2 extends Fragment implements View.OnClickListener, ChannelManager.HandlerCallback{
	/**
	 * Used as the request tag when pending ApiRequest calls are cancelled in onDestroy.
	 */
	private static final String TAG = "cn.ralvitor.ecalendar.tools.life.q";
	private View rootView ;
	/**
	 * Items handed to the tab with id 32; parseTabsJson keeps that tab only when this list is
	 * non-null and non-empty, and otherwise sets hideTools.
	 */
	private ArrayList<LifeItem> extraItems;
	private LoadingView loadingView;
	private TabPageIndicator tabIndicator;
	private ViewPager viewPager;
	private TextView moreButton;
	private LifeFragmentPagerAdapter pagerAdapter;
	/**
	 * Rebuilt by populatePages from tabs, so index i here matches tabs index i; several methods
	 * index both lists with the same pager position.
	 */
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * True when the last parsed list came from the network and false when it came from the cache;
	 * passed on to setSearch of the selected child.
	 */
	private boolean saveTabs;
	private List<LifeTab> tabs = new ArrayList<LifeTab>();
	private SyncPrefs accountManager;
	private AppSettings configManager;
	/**
	 * Full response JSON given to the selected LifeTabFragment; left empty when the cached
	 * response was saved for a different tab_id than the one now wanted.
	 */
	private String fragmentData = "";
	private String searchText = "";
	/**
	 * Id of the tab to select, kept as a string and compared with each LifeTab id converted to
	 * text.
	 */
	private String tabId = "1";
	private CardScrollCallback callback;
	/**
	 * Keeps requestTabs to one network request at a time; it is reset on both the success and the
	 * failure path of the background task.
	 */
	private boolean requesting = false;
	private ChannelManager.ChannelHandler handler = new ChannelManager.ChannelHandler(this);
	private Activity activity;
	/**
	 * Set once a cached list was parsed, so requestTabs does not show the loading view over tabs
	 * that are already on screen.
	 */
	private boolean hasCache = false;
	/**
	 * Sent to ChannelManageActivity; true when the server listed tab 32 but there were no extra
	 * items to show in it.
	 */
	private boolean hideTools = false;
	private String fromJson;
	/**
	 * Matched against IndexBean.total, passed to child fragments and added as "from" to tracking
	 * events.
	 */
	private int sourceType;
    private boolean firstPageReported = false;
	/* 每个标签的加载状况，true表示加载过了，false表示还没有加载 */
	public static HashMap<String, Boolean> tabLoadedMap = new HashMap<String, Boolean>();
	
	/* Map里key是String的标签id,value是点击这个标签进去的次数 */
	public static Hashtable<String, Integer> clickCounts = new Hashtable<String, Integer>();
	/**
	 * Cleared together with the other static maps in clearStaticCaches.
	 */
	public static Hashtable<String, Integer> pageViewCounts = new Hashtable<String, Integer>();
    private boolean hidden = false;
    /**
     * Set by the root touch listener and consumed by the indicator's onPageSelected, so only
     * selections that follow a touch report a page view there.
     */
    private boolean userTouched = false;
    private boolean paused = false;
    /**
     * Start of the current tab's visit in milliseconds from System.nanoTime, which is monotonic;
     * -1 together with currentIndex -1 means no visit is being timed.
     */
    private long tabStartTime = -1;
    private int currentIndex = -1;
	
	/**
	 * Reuses child fragments by tab id when populatePages rebuilds the pages. The map holds its
	 * Integer keys weakly, so an entry lasts only while its boxed key stays reachable; ids from
	 * -128 to 127 box to the shared Integer cache and stay, while larger ids can drop out and get
	 * a new fragment.
	 */
	private class FragmentCache {
		private WeakHashMap<Integer, Fragment> fragmentMap = new WeakHashMap<Integer, Fragment>();

		public FragmentCache() {
		}

		public Fragment getFragment(int tabId) {
			return fragmentMap.get(tabId);
		}

		public void putFragment(int tabId, Fragment f) {
			fragmentMap.put(tabId, f);
		}
	}

	/**
	 * Assigned only at the end of onCreate, after loadTabs, so the handler messages that reach
	 * populatePages have to be handled after onCreate returns.
	 */
	private FragmentCache fragmentCache = null;

    /**
     * Makes callback.onReachBottom fire at most once for this instance.
     */
    private boolean callbackSent = false;
    private boolean resumedOnce = false;

    /**
     * Tracks onShow and onHide so that each one acts only on a real change; showTabAlert also
     * refuses to run while this is false.
     */
    private boolean shown = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this.getActivity();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
		// The view is inflated here without a parent so that onCreateView can hand out the same
		// instance every time.
		rootView = activity.getLayoutInflater().inflate(R.layout.layout_life_more_tags_content, null);
		settings = AppPreferences.getInstance(activity);

		Intent data = activity.getIntent();
		if (data != null) {
			// A tab_id extra in the launching intent picks the first tab; if it is missing or
			// empty the stored "s_video_tab" flag chooses between the video tab 101 and tab 1.
			tabId = data.getStringExtra("tab_id");
		}
		if (StringUtils.isEmptyOrNull(tabId)) {
			if (AppPreferences.getInstance(activity).getBoolean("s_video_tab", false)) {
				tabId = "101";
			} else {
				tabId = "1";
			}
		}
		// initViews must come before loadTabs, because parsing and requesting use loadingView, the
		// pager adapter and the account and settings singletons set up there.
		initViews();
		loadTabs();
		fragmentCache = new FragmentCache();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The same rootView is returned on every call, and Android throws when a view that already
		// has a parent is added again, so it is detached from its old container first.
		if (rootView != null && rootView.getParent() != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			parent.removeView(rootView);
		}
		return rootView;
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig); 
		// On a configuration change every refreshable child gets onTabHidden.
		if(this.fragments != null){
			int count = fragments.size();
			for(int i = 0; i< count; i++){
				Fragment fragment = fragments.get(i);
				if(fragment instanceof RefreshableFragment){
					((RefreshableFragment)fragment).onTabHidden();
				}
			}
		}
	}
	public void setCallback(CardScrollCallback callback) {
		this.callback = callback;
	}

	private void loadTabs() {
			loadCachedTabs(); //加载已经缓存的东西，如果有的话
	}

	/**
	 * Selects the tab whose id equals id, falling back to position 0 when no tab matches; with tab
	 * ids [1, 101, 5] and id "5" it picks position 2. It then passes any search keyword on, lets a
	 * video child recheck its visible items, and forwards date extras from the activity intent for
	 * tabs 99 and 73. Exceptions, including a failed cast to LifeTabFragment, are caught and
	 * printed.
	 */
	public void selectTab(String id, String searchText, boolean type) {
		try{
			this.searchText = searchText;
			this.tabId = id;
			int pos = 0;
			if (tabs != null && tabs.size() > 0) {
				for (int i = 0; i < tabs.size(); i++) {
					LifeTab tab = tabs.get(i);
					if (tabId.equals(tab.id + "")) {
						pos = i;
						break;
					}
				}
			}
			if(viewPager != null){
				viewPager.setCurrentItem(pos, false);
			}
			
			if (!TextUtils.isEmpty(this.searchText) && fragments.size() > pos) {
				LifeTabFragment fragment = (LifeTabFragment) fragments.get(pos);
				if(fragment != null){
					fragment.refreshWithKeyword(this.searchText, false);
				}
			}
			if (fragments.size() > pos) {
				Fragment fragment = fragments.get(pos);
				try {
					if (fragment instanceof VideoListFragment) {
						((VideoListFragment) fragment).checkVisibleItems(type);
						return;
					}
				} catch (Exception e) {
					ThrowableExtension.printStackTrace(e);
				}
				if (!(fragment instanceof LifeTabFragment)) {
					return;
				}
				LifeTabFragment lifeTabFragment = (LifeTabFragment) fragment;
				if (tabId.equals("99")) {
					// A year of 0 means the intent carried no date, so nothing is forwarded.
					int year = activity.getIntent().getIntExtra("year", 0);
					int month = activity.getIntent().getIntExtra("month", 0);
					int date = activity.getIntent().getIntExtra("date", 0);
					if (year != 0) {
						lifeTabFragment.forwardFirst(year, month, date);
					}
				}else if (tabId.equals("73")) {
					int month = activity.getIntent().getIntExtra("month", 0);
					int date = activity.getIntent().getIntExtra("date", 0);
					if (month > 0 && date > 0) {
						lifeTabFragment.forwardItemChanged(CalendarUtils.getMonthDayKey(month, date));
					}
				}
			}
		}catch(Exception e){
			ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * A network response parsed before the extra items arrived is kept in pendingResponse; parsing
	 * it again here lets tab 32 be placed first now that items exist. The finally block clears it,
	 * so it is parsed again at most once.
	 */
	public void setExtraItems(ArrayList<LifeItem> extraItems) {
		this.extraItems = extraItems;
		if (!TextUtils.isEmpty(pendingResponse)) {
			try {
				parseTabsJson(pendingResponse, true);
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
			} finally {
				pendingResponse = "";
			}
		}
	}

	/**
	 * Holds the raw JSON of the latest network parse; it is written inside parseTabsJson whenever
	 * saveTabs is true.
	 */
	private String pendingResponse;

	private AppPreferences settings;

	private void initViews() {
		// tabs相关的控件初始
		accountManager = SyncPrefs.getInstance(activity);
		configManager = AppSettings.getInstance(activity);
		loadingView = (LoadingView) rootView.findViewById(R.id.loadingView);
		tabIndicator = (TabPageIndicator) rootView.findViewById(R.id.indicator);
		tabIndicator.setIsAverageView(false);
		tabIndicator.setIndicatorWidthSelfAdaption(true);
		tabIndicator.setTextSize(16);
		tabIndicator.setSelectTextSize(18);
		tabIndicator.setOnTabReselectedListener(new TabPageIndicator.OnTabReselectedListener() {
			
			@Override
			public void onTabReselected(int arg0) {
				// Tapping the tab that is already selected asks its child to refresh, passing true
				// for a tap on the indicator.
				if(callback != null) callback.onPageScrolled(viewPager.getCurrentItem());
				refreshCurrentPage(true);
			}
			
			@Override
			public void onTabChanged(int position) {
				// The bounds check protects against positions that are out of range for the
				// current tab list.
				if (tabs != null && tabs.size() > position && position >= 0) {
					AdEventTracker.trackEvent("tab_change", tabs.get(position).id
							,28,0,"-3."+(position+1),"");
					onTabSwitched(position);
				}
			}
		});
		moreButton = (TextView) rootView.findViewById(R.id.tv_more);
		moreButton.setOnClickListener(this);
		viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                if (pagerAdapter != null) {
					Fragment fragment = pagerAdapter.getItem(i);
					if (fragment instanceof RefreshableFragment) {
						EventBus.getDefault().post(new TabChangeEvent(((RefreshableFragment) fragment).isDefaultTab() ? TabChangeEvent.STATE_AT_TOP : TabChangeEvent.STATE_NOT_AT_TOP));
					}
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
		pagerAdapter = new LifeFragmentPagerAdapter(getChildFragmentManager());
		pagerAdapter.setPageCallback(callback);
		viewPager.setAdapter(pagerAdapter);
		tabIndicator.setViewPager(viewPager);
		tabIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				if(userTouched){
					userTouched = false;
					if (tabs != null && tabs.size() > position && position >= 0) {
						AdEventTracker.trackEvent("page_view", tabs.get(position).id
								,28,0,"",fromJson);
						// For source type 5 a second page_view is sent with id -1 and the tab id
						// put into the JSON as "category".
						if(sourceType == 5){
							try {
								JSONObject jsonObject = new JSONObject();
								jsonObject.put("category", tabs.get(position).id);
								AdEventTracker.trackEvent("page_view", -1L
										,28,0,"",jsonObject.toString());
							} catch (Exception e) {
								Logger.e(e.getMessage());
							}
						}

						// Relies on fragments lining up with tabs, which populatePages keeps by
						// building both from the same list.
						Fragment fragment = fragments.get(position);
						if(fragment instanceof RefreshableFragment){
							((RefreshableFragment)fragment).onTabShown();
						}
						onTabSwitched(position);
					}
					if(callback != null) callback.onPageScrolled(viewPager.getCurrentItem());
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		((RelativeLayout)rootView.findViewById(R.id.rl_root)).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				userTouched = true;
				// Returning false only records the touch; the event still goes on to the views
				// underneath.
				return false;
			}
		});
	}

	/**
	 * Ends the previous tab's visit and starts timing the new one, only when the position really
	 * changes. Example: tab 0 selected at 1000 ms and tab 2 selected at 4500 ms gives a
	 * channel_exit for tab 0 with use_time_ms 3500 and label "-3.1", then timing restarts at 4500
	 * for position 2.
	 */
	private void onTabSwitched(int position) {
		try {
			if (currentIndex != position) {
				reportTabExit();
				currentIndex = position;
				tabStartTime = System.nanoTime() / 1000000;
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
    }

	/**
	 * Sends nothing unless a visit is being timed and its length is above zero; the tracked id and
	 * the "-3.n" label come from the position, counted from 1.
	 */
	private void reportTabExit() {
		try {
			if (currentIndex != -1 && tabStartTime != -1) {
				JSONObject jsonObject = new JSONObject();
				long duration = System.nanoTime() / 1000000 - tabStartTime;
				if (duration > 0) {
					jsonObject.put("use_time_ms", duration);
					jsonObject.put("from", sourceType);
					AdEventTracker.trackEvent("channel_exit", tabs.get(currentIndex).id,
							28, 0, "-3." + (currentIndex + 1), jsonObject.toString());
				}
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * Redraws the indicator and asks every refreshable child to refresh its adapter.
	 */
	public void refreshChildren(){
		tabIndicator.notifyDataSetChanged();
		if(fragments != null && fragments.size() > 0){
			for(Fragment fragment : fragments){
				if(fragment instanceof RefreshableFragment){
					((RefreshableFragment)fragment).refreshAdapter();
				}
			}
		}
	}

	/* 请求回来的时候调用这个方法 */
	private void populatePages() {
		try {
			tabLoadedMap.clear();
			fragments.clear();
			int select = 0;
			for (int i = 0, count = tabs.size(); i < count; i++) {
				LifeTab tab = tabs.get(i);
				tabLoadedMap.put(tab.id + "", false);
				Fragment fragment;
				if (fragmentCache.getFragment(tab.id) != null ) {
					fragment = fragmentCache.getFragment(tab.id);
					if(fragmentCache.getFragment(tab.id) instanceof LifeTabFragment){
						((LifeTabFragment)fragmentCache.getFragment(tab.id)).setSkipNextLoad(true);
					}
				} else {
					if (tab.id == 71) {
						fragment = PicFragment.instantiate(activity, PicFragment.class.getName());
					}else if(tab.id == 101){
						fragment = VideoListFragment.instantiate(activity, VideoListFragment.class.getName());
						try{
							Bundle bundle = new Bundle();
							bundle.putInt("video_from",sourceType);
							fragment.setArguments(bundle);
						}catch(Exception e){
							ThrowableExtension.printStackTrace(e);
						}
					}else if(!TextUtils.isEmpty(tab.url)){
						fragment = UrlTabFragment.newInstance(tab.id, tab.url,i);
					} else {
						fragment = LifeTabFragment.newInstance(tab.id,i);
						if(tab.id == 32 && extraItems!= null && extraItems.size() > 0){
							((LifeTabFragment)fragment).setCachedItems(extraItems);
						}
						((LifeTabFragment)fragment).setAdapterType(sourceType);
					}
					
					fragmentCache.putFragment(tab.id, fragment);
				}
				
				fragments.add(fragment);
				
				if (tabId.equals(tab.id + "")) {
					select = i;
				}
			}
			// Only the selected child receives the stored response, and only when it is a
			// LifeTabFragment.
			if (!TextUtils.isEmpty(fragmentData)) {
				Fragment fragment = fragments.get(select);
				if (fragment instanceof LifeTabFragment) {
					((LifeTabFragment) fragment).setSearch(fragmentData, saveTabs);
				}
			}
			pagerAdapter.setTabs(tabs);
			pagerAdapter.setFragments(fragments);
			tabIndicator.notifyDataSetChanged();
			// Visit timing restarts at the selected page, because the earlier currentIndex may
			// point into a list that has changed.
			currentIndex = select;
			tabStartTime = System.nanoTime() / 1000000;
			viewPager.setCurrentItem(select, false);

			// The first page view is reported here just once; later ones come from tab selections
			// and resumeTracking.
			if(!firstPageReported){
				// 统计
				firstPageReported = true;
				AdEventTracker.trackEvent("page_view", tabs.get(select).id
						,28,0,"",fromJson);
				Fragment fragment = fragments.get(select);
				if(fragment instanceof RefreshableFragment){
					((RefreshableFragment)fragment).onTabShown();
				}
			}
			
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	// 开始请求ｔａｂｓ
	private void requestTabs(final int needSave) {
		if (requesting) {
			return;
		}
		if(!hasCache){
			loadingView.setVisibility(View.VISIBLE);
		}
		requesting = true;
		ApplicationManager.getInstance().runInBackground(new Runnable() {
			@Override
			public void run() {
				try {
					Hashtable<String, String> ht = new Hashtable<String, String>();
					ht.put("app_key", "YOUR_APP_KEY");
					ht.put("app_ts", System.currentTimeMillis() + "");
					ht.put("acctk", accountManager.getSyncPassword());
					ht.put("up", "android");
					ht.put("auth_token", CalendarUtils.getAuthToken());
					ht.put("uid", accountManager.getSyncAccount());
					ht.put("device", accountManager.getChannel());
					ht.put("platform", "android");
					ht.put("page", "" + needSave);
					ht.put("tab_id", tabId);
					ht.put("is_all_tab", "1");
					ht.put("timeline_version", "v3");
					if (!TextUtils.isEmpty(searchText)) {
						ht.put("text", searchText);
					}
					ht.put("local_svc_version", "" + activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode);
					ht.put("cal", configManager.getSettingEightyTwo()==1? "full":"half");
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
					ht.put("nc", nc.toString());
					
					ht.put("c_pv", AdLayoutUtils.getViewedList().size()+"");
					if(clickCounts.containsKey(tabId)){
						ht.put("c_click", clickCounts.get(tabId)+"");
					}
					else{
						ht.put("c_click", "0");
					}

					ht.put("carrier", CalendarUtils.getCarrier(ApplicationManager.appContext)+"");
					ht.put("network", CalendarUtils.getNetworkType(ApplicationManager.appContext)+"");
					ht.put("sim_count", CalendarUtils.getSimCount(ApplicationManager.appContext)+"");
                    ht.put("root", RootChecker.isRooted() ? String.valueOf(1): String.valueOf(0));
                    ht.put("dev_debug", String.valueOf(CalendarUtils.getDevDebugFlag()));

					NetworkManager.addCommonParams(ApplicationManager.appContext, ht);
					String sign = NetworkManager.getSign();

					
					String json = NetworkManager.getInstance().doGet(ApiUrls.LIFE_TABS_URL, ht, sign);
					parseTabsJson(json, true);
					requesting = false;
				} catch (Exception e) {
					ThrowableExtension.printStackTrace(e);
					handler.obtainMessage(2).sendToTarget();
					requesting = false;
				}
			}
		});

	}

	/**
	 * Column 2 of the first cache row holds the saved response JSON. On a hit the cached tabs are
	 * parsed, and message 3 is posted with a 600 ms delay to fetch fresh tabs from the network. On
	 * a miss or a failure the request starts at once with the loading view shown.
	 */
	private void loadCachedTabs() {
		boolean loadCache = false; //尝试去加载缓存
		try {
			String json = "";
			Cursor returnCursor = CacheManager.getInstance(activity).queryCache("LifeMoreTagsContentFragment_V5");
			if (returnCursor != null) {
				if (returnCursor.moveToFirst()) {
					json = returnCursor.getString(2);
				}
				returnCursor.close();
			}
			if (!TextUtils.isEmpty(json)) {
				hasCache = true;
				parseTabsJson(json, false);
				loadCache = true;
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
			// A parse failure after hasCache was set puts it back to false, so the coming request
			// shows the loading view.
			hasCache = false;
		}
		if(loadCache){
			handler.sendEmptyMessageDelayed(3, 600);
		}else{
			requestTabs(1);
		}
	}

	/**
	 * Passes isTabIndicatorClicked to the current child when it is refreshable; a position beyond
	 * the fragment list does nothing.
	 */
	public void refreshCurrentPage(boolean isTabIndicatorClicked) {
		try{
			if (fragments.size() > viewPager.getCurrentItem()) {
				Fragment fragment = fragments.get(viewPager.getCurrentItem());
				if(fragment instanceof RefreshableFragment){
					((RefreshableFragment)fragment).onRefreshRequested(isTabIndicatorClicked);
				}
			}
		}catch(Exception e){
			ThrowableExtension.printStackTrace(e);
		}
	}
	
	/**
	 * Scrolls every refreshable child back to the top.
	 */
	public void notifyChildrenUpdate(){
		try{
			if(this.fragments != null && fragments.size() > 0){
				for(Fragment fragment : fragments){
					if(fragment instanceof RefreshableFragment){
						((RefreshableFragment)fragment).scrollToTop();
					}
				}
			}
		}catch(Exception e){
			ThrowableExtension.printStackTrace(e);
		}
	}
	/**
	 * Synchronized because it is called from the request's background thread and from the main
	 * thread through loadCachedTabs and setExtraItems. Only status 1000 with a "data" object
	 * counts as success; everything else posts message 2. Tabs are dropped when their name matches
	 * one of three string resources or their id is 99, 70 or 72. Example: ids [1, 32, 70, 101]
	 * with three extra items give [32, 1, 101], and with no extra items give [1, 101] and set
	 * hideTools.
	 */
	private synchronized void parseTabsJson(String json, boolean saveTabs) throws Exception {
		if (TextUtils.isEmpty(json)) {
			handler.obtainMessage(2).sendToTarget();
		} else {
			// Reset on each parse, so hideTools reflects only the latest tab list.
			hideTools = false;
			JSONObject object = new JSONObject(json);
			if (object.optInt("status") == 1000) {
				JSONObject tabJson = object.optJSONObject("data");
				if (tabJson != null) {
					List<LifeTab> newTabs = new ArrayList<LifeTab>();
					this.saveTabs = saveTabs;
					// A network response is cached with the current tab_id written into it, so a
					// later cache load can tell which tab the stored response was for.
					if (saveTabs == true) {
						pendingResponse = json;
						object.put("tab_id", tabId); //默认是第一个标签或者是视频标签
						this.fragmentData = object.toString();
						CacheManager.getInstance(activity).saveCache("LifeMoreTagsContentFragment_V5", object.toString(), System.currentTimeMillis());
					} else {
						String id = object.optString("tab_id", "");
						if (tabId.equals(id)) {
							this.fragmentData = json;
						} else {
							this.fragmentData = "";
						}
					}
					JSONArray array = tabJson.optJSONArray("tab");
					if (array != null) {
						for (int i = 0; i < array.length(); i++) {
							LifeTab tab = new LifeTab();
							tab.parseJson(array.optJSONObject(i));
							if (!(StringUtils.isEqual(tab.name, getString(R.string.icon3))
									|| StringUtils.isEqual(tab.name, getString(R.string.fortune))
									|| StringUtils.isEqual(tab.name, getString(R.string.note_5))
									|| tab.id == 99 || tab.id == 70 || tab.id == 72)) {
								if (tab.id == 32) {
									if (extraItems == null) {
										hideTools = true;
									} else{
										if (extraItems.size() == 0) {
											hideTools = true;
										} else {
											//在标签数组头插入这个ite
											newTabs.add(0, tab);
										}
									}

								} else {
									newTabs.add(tab);
								}
							}
						}
					}
					// A network list is posted even when it is empty, while a cached list is
					// posted only when it has at least one tab.
					if (saveTabs) {
						handler.obtainMessage(1, newTabs).sendToTarget();
					} else {
						if (newTabs.size() > 0) {
							handler.obtainMessage(1, newTabs).sendToTarget();
						} 
					}
				} else {
					handler.obtainMessage(2).sendToTarget();
				}
			} else {
				handler.obtainMessage(2).sendToTarget();
			}
		}
	}

	@Override
	public void handlerMessage(Message msg) {
		if (isDetached() || getActivity() == null) {
            return;
        }
		switch (msg.what) {
		case 1:
			tabs.clear();
			tabs.addAll((List<LifeTab>) msg.obj);
			loadingView.hideLoading();
			searchText = "";
			removeVideoTab();
			populatePages();
			break;
		case 2:
			loadingView.hideLoading();
			removeVideoTab();
			populatePages();
			break;
		case 3:
			requestTabs(1);
			break;
		default:
			break;
		}
	}
	
	/**
	 * While video is disabled, removes the first tab with id 101 from the list before the pages
	 * are built.
	 */
	private void removeVideoTab(){
		try {
			if (!VideoManager.getInstance().videoEnabled) {
				if (tabs != null && !tabs.isEmpty()) {
					LifeTab lifeTab = null;
					for (LifeTab tab : tabs) {
						if (tab.id == 101) {
							lifeTab = tab;
							break;
						}
					}
					tabs.remove(lifeTab);
				}
			}
		}catch (Exception e){
			ThrowableExtension.printStackTrace(e);
		}
	}
	/**
	 * Handles only events whose total equals this fragment's source type. A position other than -1
	 * becomes the wanted tab id; offset 1 selects that tab among the loaded ones, and any other
	 * offset requests the list again with the new tab id.
	 */
	public void onEventMainThread(IndexBean indexBean) {
		if(indexBean == null || indexBean.total != sourceType){
			return;
		}
		if(indexBean.position != -1){
			tabId = indexBean.position + "";
		}
		if(indexBean.offset == 1){
			for(int i = 0; i < tabs.size(); i++){
				if(tabs.get(i).id == indexBean.position){
					viewPager.setCurrentItem(i, false);
					break;
				}
			}
		}else{
			requestTabs(1);
		}
		
	}
	public void onEventMainThread(TextHolder holder) {
		if(holder == null){
			return;
		}
		// Events whose text starts with the foot video tab prefix are ignored; other text events
		// refresh the current page as if its tab had been tapped.
		if(holder.text.startsWith(FeedSourceBean.FROM_FOOT_VIDEO_TAB)){
			return;
		}
		refreshCurrentPage(true);
	}
	public void onEventMainThread(NoteSlot item){
		if(null == item){
			return ;
		}
		showTabAlert();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
        EventBus.getDefault().unregister(this);
        ApiRequest.cancelRequest(TAG,activity);
	}

    @Override
    public void onResume() {
        super.onResume();
        if(!hidden){
            resumeTracking();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
        if(this.hidden){
            pauseTracking();
        }else{
            resumeTracking();
        }
    }

	@Override
	public void onPause() {
		if(!hidden){
			pauseTracking();
		}
		super.onPause();
	}

    /**
     * Reports the running visit and resets both markers to -1, which tells resumeTracking to start
     * a new visit.
     */
    private void pauseTracking() {
        paused = true;
        reportTabExit();
        currentIndex = -1;
        tabStartTime = -1;
    }

    /**
     * Starts timing at the pager's current item only when no visit is running. After the first
     * page view has been reported it reports the current tab again and tells its child it is
     * shown, then refreshes tab 1 and checks for an alert.
     */
    private void resumeTracking() {
        paused = false;
        try {
            if (currentIndex == -1 && tabStartTime == -1) {
                currentIndex = viewPager.getCurrentItem();
                tabStartTime = System.nanoTime() / 1000000;
            }
        }catch (Exception e){
            ThrowableExtension.printStackTrace(e);
        }
        if(firstPageReported) {
            int position = viewPager.getCurrentItem();
            if (tabs != null && position >= 0 && tabs.size() > position) {
                AdEventTracker.trackEvent("page_view", tabs.get(position).id
                        , 28, 0, "", fromJson);
                Fragment fragment = fragments.get(position);
                if (fragment instanceof RefreshableFragment) {
                    ((RefreshableFragment)fragment).onTabShown();
                }
            }
        }
		refreshCurrentList();
        showTabAlert();
	}

    /**
     * Does nothing while paused. When the current tab has id 1, its child, cast to
     * LifeTabFragment, sends a visibility event.
     */
    public void refreshCurrentList(){
        try {
            if (paused) {
                //do not refresh when not on foreground
                return;
            }
            int position = viewPager.getCurrentItem();
            if (tabs != null && position >= 0 && position < tabs.size() && position < fragments.size()) {
                LifeTab tab = tabs.get(position);
                if (tab.id == 1) {
                    LifeTabFragment fragment = (LifeTabFragment) fragments.get(position);
                    if (fragment != null) {
                        fragment.sendVisibilityEvent();
                    }
                }
            }
        }catch (Exception e){
            ThrowableExtension.printStackTrace(e);
        }
    }

	@Override
	public void onClick(View v) {
		if (v == moreButton && viewPager.getCurrentItem()<tabs.size()) {
			Intent i = new Intent(activity, ChannelManageActivity.class);
			i.putExtra("tag_id",tabs.get(viewPager.getCurrentItem()).id);
			i.putExtra("hidenTools",hideTools);
			i.putExtra("from",sourceType);
			activity.startActivity(i);
			activity.overridePendingTransition(R.anim.dialog_enter_anim, R.anim.dialog_exit_anim);
		}
	}

	/**
	 * Runs once per change to shown. On every show it checks for an alert, refreshes the adapters
	 * of refreshable children and reports a view; callback.onReachBottom fires only on the first
	 * show of this instance.
	 */
	public void onShow()
    {
        if(shown)return;
        shown = true;

		showTabAlert();
        if (!callbackSent) {
            callbackSent = true;
            if (callback != null) {
                callback.onReachBottom();
            }
        }

        if(this.fragments != null){
            int count = fragments.size();
            for(int i = 0; i< count; i++){
                Fragment fragment = fragments.get(i);
                if(fragment instanceof RefreshableFragment){
                    ((RefreshableFragment)fragment).onRefreshAdapter();
                }
            }
        }
        reportViewStat();
    }

    /**
     * Clearing shown lets the next onShow run again.
     */
    public void onHide()
    {
        if (!shown)
        {
            return;
        }

        shown = false;

        if(!resumedOnce)
        {
            resumedOnce = true;
        }

    }

	/**
	 * Keeps the source type and stores {"from":"<type>"} as fromJson for tracking, so a type of 5
	 * gives {"from":"5"}. If building the JSON fails, fromJson keeps its previous value.
	 */
	public void setSourceType(int sourceType) {
		this.sourceType = sourceType;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("from", String.valueOf(this.sourceType));
            fromJson = jsonObject.toString();
        } catch (Exception e) {
        }
	}

	/**
	 * Shows a banner only while resumed and shown. The first ad in the list for the
	 * "toutiao_tab_alert" key is used, unless settings.isHomeImageShow returns true for its ad id.
	 */
	private boolean showTabAlert() {
		if (paused || !shown)
			return false;
		String jsonData = PeacockManager.getInstance(activity, ThemeColors.PEACOCK_KEY).getCommonADJSONData(activity,
				39, "toutiao_tab_alert");
		if (!TextUtils.isEmpty(jsonData)) {
			AdListBean listBean = AdListBean.parse(jsonData, settings);
			if (listBean != null && listBean.adList != null && listBean.adList.size() > 0) {
				AdDex24Bean bean = listBean.adList.get(0);
				if (bean != null) {
					if (settings.isHomeImageShow(bean.adId)){
						return false;
					}else {
						return showAlert(bean);
					}
				}
			}
		}
		return false;
	}

	/**
	 * Returns false when there is no activity, when the fragment is detached, or when AppModeState
	 * reports it is visible; otherwise it shows the banner with mode 2 and returns true.
	 */
	private boolean showAlert(AdDex24Bean bean) {
		try {
			if (activity == null || this.isDetached())
				return false;
			if(AppModeState.getInstance().getVisible()){
				return false;
			}
			new AlertBannerHelper(activity).show(bean,2);
			return true;
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		return false;
	}
	
	private void reportViewStat(){
		AdEventTracker.trackEvent("view",-105L , 28,0,"","");
	}

	/**
	 * Resets the static maps that every instance of this class shares.
	 */
	public static void clearStaticCaches(){
		tabLoadedMap.clear();
		clickCounts.clear();
		pageViewCounts.clear();
	}

    /**
     * Applies only when the current tab has id 1, passing refresh to setCanScroll of its
     * LifeTabFragment.
     */
    public void setCurrentRefreshing(boolean refresh) {
        if (viewPager == null || fragments == null) {
            return;
        }
		try{
			int position = viewPager.getCurrentItem();
			if (tabs != null && position >= 0 && position < tabs.size() && position < fragments.size()) {
				LifeTab tab = tabs.get(position);
				if (tab.id == 1) {
					LifeTabFragment fragment = (LifeTabFragment) fragments.get(position);
					if (fragment != null) {
						fragment.setCanScroll(refresh);
					}
				}
			}
		}catch (Exception e){
			ThrowableExtension.printStackTrace(e);
		}

    }

    /**
     * Passes refresh to removeAdItems of each refreshable child that is added to its host.
     */
    public void setChildrenRefreshing(boolean refresh) {
        if (fragments == null) {
            return;
        }
		int count = fragments.size();
		for (int i = 0; i < count; i++) {
			Fragment fragment = fragments.get(i);
			if (fragment != null && fragment.isAdded() && fragment instanceof RefreshableFragment) {
				((RefreshableFragment) fragment).removeAdItems(refresh);
			}
		}
	}

	/**
	 * Always returns null.
	 */
	public ScrollControl getHeaderAd() {
		return null;
	}
}
