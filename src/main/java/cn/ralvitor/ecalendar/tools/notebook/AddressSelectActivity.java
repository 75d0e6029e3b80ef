/*
 * Lets the user pick a place: it asks for location permission, locates the device, then queries a
 * paged place-search service by keyword and hands the chosen place back to the caller through
 * setResult. Location callbacks and background search results all post to messageHandler, which
 * updates the list, the loading views and the header text. searchResult is the one list shared by
 * the adapter, the handler and the scroll listener. Page 1 replaces its contents, later pages
 * append, and pageIndex holds the next page to fetch. Typing schedules a delayed re-search, the
 * keyboard search key searches at once, and scrolling to the end fetches the next page.
 */
package cn.ralvitor.ecalendar.tools.notebook;

import cn.ralvitor.ecalendar.common.WifiInfoHelper;
import cn.ralvitor.ecalendar.common.AppSettings;
import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.PermissionChecker;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.CityBean;
import cn.ralvitor.ecalendar.bean.PoiBean;
import cn.ralvitor.ecalendar.bean.PoiListBean;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.LoadingViewBottom;
import cn.ralvitor.ecalendar.common.LocationHelper;
import cn.ralvitor.ecalendar.common.api.ApiUrls;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.feature.PermissionCallback;
import cn.ralvitor.ecalendar.feature.PermissionUtils;
import cn.ralvitor.ecalendar.weather.PoiSearchLoader;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.NetworkManager;
import cn.ralvitor.ecalendar.play.R;

import java.util.Hashtable;
import java.util.List;

public class AddressSelectActivity extends EFragmentActivity implements View.OnClickListener {
	private Context context;
	private LinearLayout myAddressLayout, noAddressLayout, curInputLayout;
	private ListView searchListView;
	private LoadingViewBottom loadingViewBottom;
	private LoadingView loadingView;
	private Button deleteButton;
	private EditText addressEdit;
	private TextView userAddressText, userInputText;
	private PlaceAdapter resultAdapter;
	/**
	 * Strings filled by the latest location callback and sent with every search and every returned
	 * result; they stay empty until a location arrives.
	 */
	private String latitude = "", longitude="", locationName = "", cityKey = "";
	/**
	 * Shared result list; total is written by the background search and compared with pageIndex to
	 * decide whether another page exists.
	 */
	private PoiListBean searchResult = new PoiListBean();
	private ETIconButtonTextView backButton;
	/**
	 * From the life_flag extra: 0 shows the current-location row and lets the typed-text row
	 * expand, any other value shows the no-address row instead.
	 */
	private int lifeFlag = 0;
	private LinearLayout noPermissionLayout;
	private LinearLayout setPermissionLayout;

	/**
	 * Reset to 1 for each new query and advanced after every non-empty page while still below
	 * searchResult.total.
	 */
	private int pageIndex = 1;
	/**
	 * One past the last visible list row, counting header and footer, updated in onScroll; for
	 * example first row 12 with 10 visible gives 22.
	 */
	private int visibleEnd = 0;
	/**
	 * Keeps the scroll listener from starting a second page request; cleared when there is no
	 * network and when a search returns or throws.
	 */
	private boolean isLoading = false;
	private Animation expandAnimation, collapseAnimation;
	/**
	 * From the address_flag extra; 0 or 2 versus any other value picks the header label and the
	 * flag returned by the no-address row.
	 */
	private int addressFlag=0;
	/**
	 * Lets onResume start locating once the user grants permission from the system settings page.
	 */
	private boolean hasPermission = true;

	/**
	 * what codes handled by messageHandler; the literals 2, 3 and 4 are also used there for
	 * location found, location failed and search finished without new rows.
	 */
	private final int msgDisplayResults = 1000;
	private final int msgAppendResults = 5;
	private final int msgStartSearch = 6;
	private final int msgHideLoadingBottom = 7;
	private final int msgSearchAgain = 8;
	private final int msgShowLoadingBottom = 9;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_select);
		context = this;
		lifeFlag = getIntent().getIntExtra("life_flag", 0);
		addressFlag=getIntent().getIntExtra("address_flag", 0);
		initViews();
		// Without both permissions the no-permission panel shows and locating starts only in the
		// grant callback, so a denial leaves the panel up until onResume finds the permission
		// granted.
		if(!hasLocationPermission()){
			noPermissionLayout.setVisibility(View.VISIBLE);
			hasPermission=false;
			//申请权限
			PermissionUtils.requestPermissions(this, new PermissionCallback() {
				@Override
				public void onResult(boolean granted) {
					if(granted){
						//权限通过
						hasPermission=true;
						noPermissionLayout.setVisibility(View.GONE);
						loadingView.showLoading();
						LocationHelper.getInstance(context).requestLocation(getClass().getName(), locationListener);
					}
				}
			}, Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION);

		}else{
			hasPermission=true;
			noPermissionLayout.setVisibility(View.GONE);
			loadingView.showLoading();
			LocationHelper.getInstance(context).requestLocation(getClass().getName(), locationListener);
		}
	}

	private void initViews() {
		RelativeLayout rl_root = (RelativeLayout) findViewById(R.id.rl_root);
		setupRootView(rl_root);
		// Header row inflated without a parent; it holds the current-location and no-address rows
		// and scrolls with the results.
		View listviewHeadView = LayoutInflater.from(context).inflate(R.layout.address_select_head, null);
		loadingView = (LoadingView) findViewById(R.id.loadingView);
		loadingView.setClicklistener(new LoadingView.LoadingClickListener() {

			@Override
			public void onRetry() {
				loadingView.showLoading();
				LocationHelper.getInstance(context).requestLocation(getClass().getName(), locationListener);
			}
		});
		backButton = (ETIconButtonTextView) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		addressEdit = (EditText) findViewById(R.id.edit_address);
		addressEdit.setOnEditorActionListener(editorActionListener);
		addressEdit.addTextChangedListener(textWatcher);
		userAddressText = (TextView) listviewHeadView.findViewById(R.id.text_address_user);
		deleteButton = (Button) findViewById(R.id.button_delete_position);
		deleteButton.setOnClickListener(this);
		myAddressLayout = (LinearLayout) listviewHeadView.findViewById(R.id.ll_my_address);
		myAddressLayout.setOnClickListener(this);
		noAddressLayout = (LinearLayout) listviewHeadView.findViewById(R.id.ll_no_address);
		noAddressLayout.setOnClickListener(this);

		TextView textAddressShow = (TextView) listviewHeadView.findViewById(R.id.tv_address_icon);
		if(addressFlag==0||addressFlag==2) {
			textAddressShow.setText(R.string.city_no_address);
		} else {
			textAddressShow.setText(R.string.show_address);
		}

		curInputLayout = (LinearLayout) findViewById(R.id.ll_cur_input);
		curInputLayout.setOnClickListener(this);
		curInputLayout.setVisibility(View.GONE);
		userInputText = (TextView) findViewById(R.id.tv_user_input);
		loadingViewBottom = new LoadingViewBottom(this);
		// 8 is View.GONE; the footer spinner stays hidden until a page reports that more pages
		// exist.
		loadingViewBottom.setLoadingVisibility(8);
		searchListView = (ListView) findViewById(R.id.listView_search_adress);
		// Header and footer are added before setAdapter, which older Android versions require.
		searchListView.addHeaderView(listviewHeadView);
		searchListView.addFooterView(loadingViewBottom);
		searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CalendarUtils.hideSoftKeyboard(addressEdit);
				// List positions count the header, so with one header a tap at position 3 maps to
				// result 2; header and footer taps fall outside the range and are ignored.
				position -= searchListView.getHeaderViewsCount();
				if (position < 0 || position >= searchResult.pois.size()) {
					return;
				}
				PoiBean place = searchResult.pois.get(position);
				Intent intent = new Intent();
				intent.putExtra("address_flag", 2);
				intent.putExtra("name", place.name);
				intent.putExtra("address", place.address);
				intent.putExtra("cityKey", cityKey);
				// A zero coordinate from the service is replaced by the device's own location
				// string.
				intent.putExtra("lat", place.lat == 0.0 ? latitude : place.lat + "");
				intent.putExtra("lon", place.lng == 0.0 ? longitude : place.lng + "");
				setResult(RESULT_OK, intent);
				close();
			}
		});

		searchListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fetches the next page when scrolling stops with visibleEnd at or past the result
				// count, no request running and pageIndex below total; with 20 results and 22 rows
				// in all, reaching the bottom gives visibleEnd 22.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleEnd >= searchResult.pois.size() && !isLoading && pageIndex < searchResult.total) {
					isLoading = true;
					// pageIndex was already advanced by the previous search, so this asks for the
					// following page of the same trimmed text.
					searchPlaces(addressEdit.getText().toString().trim());
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				visibleEnd = firstVisibleItem + visibleItemCount;
			}
		});

		resultAdapter = new PlaceAdapter();
		resultAdapter.setData(searchResult);
		searchListView.setAdapter(resultAdapter);

		if (lifeFlag == 0) {
			myAddressLayout.setVisibility(View.VISIBLE);
			noAddressLayout.setVisibility(View.GONE);
		} else {
			myAddressLayout.setVisibility(View.GONE);
			noAddressLayout.setVisibility(View.VISIBLE);
		}

		// These must be found here because onCreate shows or hides noPermissionLayout right after
		// initViews returns.
		noPermissionLayout = (LinearLayout) findViewById(R.id.ll_no_permission);
		setPermissionLayout = (LinearLayout) findViewById(R.id.ll_set_permission);
		setPermissionLayout.setOnClickListener(this);

		CalendarUtils.applyTitleTheme(backButton,this);
		TextView tv_title=(TextView)findViewById(R.id.tv_title);
		CalendarUtils.applyTitleTheme(tv_title,this);
	}

	/**
	 * 判断是否有定位权限
	 */
	public boolean hasLocationPermission() {
		// Both fine and coarse location must be granted; if the check throws, the method returns
		// true and locating is attempted anyway.
		try {
			return PermissionChecker.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)==PermissionChecker.PERMISSION_GRANTED
					&& PermissionChecker.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)==PermissionChecker.PERMISSION_GRANTED;
		} catch (Exception e) {
			com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		// The keyboard is hidden before handling any click.
		CalendarUtils.hideSoftKeyboard(addressEdit);
		if (v == backButton) {
			close();
		} else if (v == myAddressLayout) {
			// With a known location name the current location is returned with an empty address;
			// without one the tap just asks for a location again.
			if (!TextUtils.isEmpty(locationName)) {
				Intent intent = new Intent();
				intent.putExtra("address_flag", 2);
				intent.putExtra("name", locationName);
				intent.putExtra("address", "");
				intent.putExtra("cityKey", cityKey);
				intent.putExtra("lat", latitude);
				intent.putExtra("lon", longitude);
				setResult(RESULT_OK, intent);
				close();
			} else {
				LocationHelper.getInstance(context).requestLocation(getClass().getName(), locationListener);
			}
		} else if (v == deleteButton) {
			addressEdit.setText("");
		} else if (v == noAddressLayout) {
			Intent intent = new Intent();
			// The no-address row returns no name, and flips the flag: 1 when the caller passed 0
			// or 2, otherwise 0.
			if(addressFlag==0||addressFlag==2) {
				intent.putExtra("address_flag", 1);
			} else {
				intent.putExtra("address_flag", 0);
			}
			intent.putExtra("cityKey", cityKey);
			intent.putExtra("lat", latitude);
			intent.putExtra("lon", longitude);
			setResult(RESULT_OK, intent);
			close();
		} else if (v == curInputLayout) {
			Intent intent = new Intent();
			// Returns the typed text as the name, with no address field.
			intent.putExtra("name", addressEdit.getText().toString().trim());
			intent.putExtra("address_flag", 2);
			intent.putExtra("cityKey", cityKey);
			intent.putExtra("lat", latitude);
			intent.putExtra("lon", longitude);
			setResult(RESULT_OK, intent);
			close();
		} else if (v == setPermissionLayout) {
			Intent localIntent = new Intent();
			localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); //打开系统设置页面
			// Opens this app's details screen in system settings; after the user returns, onResume
			// checks the permission again.
			if (Build.VERSION.SDK_INT >= 9) {
				localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
				localIntent.setData(Uri.fromParts("package", getPackageName(), null));
			} else if (Build.VERSION.SDK_INT <= 8) {
				localIntent.setAction(Intent.ACTION_VIEW);
				localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
				localIntent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
			}
			startActivity(localIntent);
		}
	}
	
	/**
	 * Stores the location fields and posts 2 or 3, so all view changes happen in handleMessage.
	 */
	LocationHelper.LocationCallback locationListener = new LocationHelper.LocationCallback() {

		@Override
		public void onLocationChanged(String province, String cityOriginalName, String city, String cityKey, String lon, String lat, String locType) {
			AddressSelectActivity.this.cityKey = cityKey;
			// The original city name is preferred, with city as the fallback when it is empty.
			AddressSelectActivity.this.locationName = TextUtils.isEmpty(cityOriginalName) ? city : cityOriginalName;
			AddressSelectActivity.this.latitude = lat;
			AddressSelectActivity.this.longitude = lon;
			// An empty cityKey is handled as a failed location and shows the retry view, the same
			// as onLocationError.
			if (!TextUtils.isEmpty(AddressSelectActivity.this.cityKey)) {
				messageHandler.sendEmptyMessage(2);
			} else {
				messageHandler.sendEmptyMessage(3);
			}

		}

		@Override
		public void onCityChanged(CityBean cityBean) {
		}

		@Override
		public void onLocationError() {
			messageHandler.sendEmptyMessage(3);
		}
	};

	/**
	 * Created while the activity is built, so it runs on the main thread and can touch views for
	 * both location and background-search callers.
	 */
	Handler messageHandler = new Handler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case msgStartSearch:
				loadingView.showLoading();
				break;
			case msgDisplayResults:
				loadingView.hideLoading();
				loadingViewBottom.setLoadingVisibility(8);
				// Page 1 refills the same PoiListBean in place, so the adapter keeps pointing at
				// the current data.
				searchResult.pois.clear();
				List<PoiBean> displayList = (List<PoiBean>) msg.obj;
				searchResult.pois.addAll(displayList);
				if (resultAdapter == null) {
					resultAdapter = new PlaceAdapter();
					resultAdapter.setData(searchResult);
					searchListView.setAdapter(resultAdapter);
				} else {
					resultAdapter.setData(searchResult);
					resultAdapter.notifyDataSetChanged();
				}
				searchListView.smoothScrollToPosition(0);
				// 滑动到顶部
				break;
			// Later pages are appended to the rows already shown.
			case msgAppendResults:
				List<PoiBean> appendResults = (List<PoiBean>) msg.obj;
				searchResult.pois.addAll(appendResults);
				resultAdapter.notifyDataSetChanged();
				break;
			case msgHideLoadingBottom:
				loadingViewBottom.setLoadingVisibility(8);
				break;

			// Location found: the name goes into the header only when that row is shown, then a
			// keywordless search runs around the new coordinates.
			case 2:
				CalendarUtils.hideSoftKeyboard(addressEdit);
				if (lifeFlag == 0) {
					userAddressText.setText(locationName);
				}
				searchPlaces("");
				break;
			case 3:
				if (lifeFlag == 0) {
					userAddressText.setText(R.string.weather_locfindFailed);
				}
				loadingView.setErrorText(getResources().getString(R.string.findLocretry));
				loadingView.showError();
				loadingViewBottom.setLoadingVisibility(8);
				break;
			// Ends loading without touching the list, so an empty page or a failed request keeps
			// earlier results on screen.
			case 4:
				loadingView.hideLoading();
				loadingViewBottom.setLoadingVisibility(8);
				break;
			// Fired 1.5 s after the last keystroke; the hide and start messages are queued behind
			// this case, so they run after the search has already been started.
			case msgSearchAgain:
				pageIndex = 1;
				messageHandler.sendEmptyMessage(msgHideLoadingBottom);
				messageHandler.sendEmptyMessage(msgStartSearch);
				searchPlaces(addressEdit.getText().toString().trim());
				break;
			case msgShowLoadingBottom:
				loadingViewBottom.setLoadingVisibility(0);
				break;
			default:

			}
		}

	};
	
	TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

			// The keyboard search key restarts from page 1 with no debounce.
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				CalendarUtils.hideSoftKeyboard(addressEdit);
				pageIndex = 1;
				messageHandler.sendEmptyMessage(msgStartSearch);
				messageHandler.sendEmptyMessage(msgHideLoadingBottom);
				searchPlaces(addressEdit.getText().toString().trim());
				return true;
			}
			return false;
		}
	};

	TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Each keystroke cancels the pending re-search and schedules a new one 1500 ms later,
			// so only a pause in typing searches.
			messageHandler.removeMessages(msgSearchAgain);
			// The use-typed-text row, labelled with the quoted text, expands when text appears and
			// collapses when cleared, both only when lifeFlag is 0.
			if (TextUtils.isEmpty(s) && curInputLayout.getVisibility() == View.VISIBLE && lifeFlag == 0) {
				collapseView(curInputLayout);
			} else if (!TextUtils.isEmpty(s)) {
				userInputText.setText(getString(R.string.use_place) + "“" + s + "”");
				if (curInputLayout.getVisibility() == View.GONE && lifeFlag == 0) {
					expandView(curInputLayout);
				}
			}
			if (s.length() <= 0) {
				deleteButton.setVisibility(View.GONE);
			} else {
				deleteButton.setVisibility(View.VISIBLE);
			}
			messageHandler.sendEmptyMessageDelayed(msgSearchAgain, 1500);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * Reads straight from the shared PoiListBean, so changes the handler makes to
	 * searchResult.pois appear after notifyDataSetChanged.
	 */
	class PlaceAdapter extends BaseAdapter {
		PlaceViewHolder holder;
		private PoiListBean data;

		public void setData(PoiListBean data) {
			this.data = data;
		}

		@Override
		public int getCount() {
			return data.pois.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.select_place_activity_item, null);
				holder = new PlaceViewHolder();
				holder.nameText = (TextView) convertView.findViewById(R.id.textView1);
				holder.dateText = (TextView) convertView.findViewById(R.id.textView_date);
				convertView.setTag(holder);
			} else {
				holder = (PlaceViewHolder) convertView.getTag();
			}

			// Rows past the data keep whatever the recycled view last showed.
			if (position >= data.pois.size()) {
				return convertView;
			}

			PoiBean place = data.pois.get(position);
			holder.nameText.setText(place.name);
			// The address line is hidden when a place has no address.
			if (TextUtils.isEmpty(place.address)) {
				holder.dateText.setVisibility(View.GONE);
			} else {
				holder.dateText.setVisibility(View.VISIBLE);
				holder.dateText.setText(place.address);
			}
			return convertView;
		}

	}

	class PlaceViewHolder {
		TextView nameText;
		TextView dateText;
	}

	/**
	 * Runs one page request for key at the current pageIndex on a background thread; results go
	 * back as msgDisplayResults for page 1 or msgAppendResults for later pages.
	 */
	private void searchPlaces(final String key) {
		// With no network a toast is shown and isLoading is cleared so a later scroll can retry.
		if (!NetworkManager.isNetworkAvailable(this)) {
			CalendarUtils.showToast(this, R.string.checknet);
			isLoading = false;
			return;
		}

		ApplicationManager.getInstance().runInBackground(new Runnable() {

			@Override
			public void run() {
				try {
					Hashtable<String, String> hash = new Hashtable<String, String>();
					String version = "" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
					// Device id is the MD5 hex of the IMEI, Android ID and MAC address joined
					// together.
					String deviceID = CalendarUtils.md5Hex((AppSettings.getInstance(context).getImei() + AppSettings.getInstance(context).getAndroidId() + WifiInfoHelper.getMacAddress(context)).getBytes());
					hash.put("app_key", "YOUR_APP_KEY");
					hash.put("app_ts", "" + System.currentTimeMillis());
					hash.put("devid", deviceID);
					hash.put("local_svc_version", version);
					hash.put("page", String.valueOf(pageIndex));
					hash.put("keywords", key);
					hash.put("lat", latitude);
					hash.put("lon", longitude);
					NetworkManager.addCommonParams(ApplicationManager.appContext, hash);
					PoiSearchLoader searchLoader = new PoiSearchLoader(getApplicationContext());
					String searchUrl = ApiUrls.PLACE_SEARCH_URL;
					PoiListBean pois = searchLoader.fetchPois(null, searchUrl, hash);
					// total is set before the messages are posted, so the scroll listener can
					// compare pageIndex with it.
					searchResult.total = pois.total;
					isLoading = false;
					if (pois.pois.size() > 0) {
						if (pageIndex == 1) {
							// 第一页的时候
							messageHandler.obtainMessage(msgDisplayResults, pois.pois).sendToTarget();
						} else {
							// 以后的页数
							messageHandler.obtainMessage(msgAppendResults, pois.pois).sendToTarget();
						}

						// For example, total 3 after page 1 moves pageIndex to 2 and shows the
						// footer spinner; after page 3 the footer is hidden.
						if (pageIndex < searchResult.total) {
							pageIndex++;
							messageHandler.sendEmptyMessage(msgShowLoadingBottom);
						} else {
							messageHandler.sendEmptyMessage(msgHideLoadingBottom);
						}

					} else {
						// An empty page ends loading and leaves the current list unchanged.
						messageHandler.sendEmptyMessage(4);
					}

				} catch (Exception e) {
					com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
					// Any failure clears isLoading and ends the spinner through message 4.
					isLoading = false;
					messageHandler.sendEmptyMessage(4);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Grows the view from 0 to 42 dp over 400 ms by rewriting its layout height on each frame. The
	 * animation is built once and keeps the first view passed, which is always curInputLayout.
	 */
	private void expandView(final View view) {
		final int fullHeight = CalendarUtils.dipToPx(context, 42.0F);
		if (expandAnimation == null) {
			expandAnimation = new Animation() {

				@Override
				protected void applyTransformation(float interpolatedTime, Transformation t) {
					// The first frame sets the height to 0 before making the view visible, so a
					// height left by a collapse does not flash.
					if (interpolatedTime == 0) {
						view.getLayoutParams().height = 0;
						view.setVisibility(View.VISIBLE);
						view.requestLayout();
					} else {
						// With 42 dp equal to 84 px, time 0.5 gives a height of 42 px.
						view.getLayoutParams().height = (int) (fullHeight * interpolatedTime);
						view.requestLayout();
					}
				}

				@Override
				public boolean willChangeBounds() {
					return true;
				}
			};
			expandAnimation.setDuration(400);
		}
		view.startAnimation(expandAnimation);
	}

	private void collapseView(final View view) {
		final int fullHeight = CalendarUtils.dipToPx(context, 42.0F);
		if (collapseAnimation == null) {
			collapseAnimation = new Animation() {

				@Override
				protected void applyTransformation(float interpolatedTime, Transformation t) {
					// At the end the view is only hidden; its height stays at the last computed
					// value until the next expand resets it.
					if (interpolatedTime == 1) {
						view.setVisibility(View.GONE);
					} else {
						// With 84 px full height, time 0.25 gives 63 px.
						view.getLayoutParams().height = (int) (fullHeight - fullHeight * interpolatedTime);
						view.requestLayout();
					}
				}

				@Override
				public boolean willChangeBounds() {
					return true;
				}
			};
			collapseAnimation.setDuration(400);
		}
		view.startAnimation(collapseAnimation);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 权限在设置页面开启后重新定位
		if(!hasPermission && hasLocationPermission()){
			hasPermission=true;
			noPermissionLayout.setVisibility(View.GONE);
			loadingView.showLoading();
			LocationHelper.getInstance(context).requestLocation(getClass().getName(), locationListener);
		}
	}
}
