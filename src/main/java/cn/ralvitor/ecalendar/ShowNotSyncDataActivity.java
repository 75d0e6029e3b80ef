/*
 * Lists unsynced calendar records of one type, page by page. loadDataInBackground runs loadData on
 * a new thread, which queries a page, builds beans and posts them to the handler as message 4. The
 * handler merges them into dataList on the UI thread, then sends 2 for a first page (footer and
 * adapter setup) or 3 for later pages. Scrolling onto the footer requests the next page while
 * hasMore is set. Starting another activity marks needRefresh, so onResume reloads page 1 to pick
 * up changes made there.
 */
package cn.ralvitor.ecalendar;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.ralvitor.ecalendar.bean.EcalendarTableDataBean;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.EcalendarDateHelper;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.LoadingViewBottom;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.EcalendarItemActions;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.refactoring.bean.EcalendarTableDataRecordBean;
import cn.ralvitor.ecalendar.tools.record.NoteListAdapter;

import java.util.ArrayList;

public class ShowNotSyncDataActivity extends EFragmentActivity {
	private LinearLayout rootLayout;
	private ListView listView;
	private View footerView = null;
	private int currentPage = 1;
	/**
	 * Set by loadData when a page returned 20 or more rows; gates both the footer and further page
	 * loads.
	 */
	private boolean hasMore = false;
	private boolean needRefresh = false;
	/**
	 * Size of dataList when another activity was started; compared with the reloaded size to
	 * decide whether needRefresh can be cleared.
	 */
	private int lastCount = 0;
	private ArrayList<EcalendarTableDataBean> dataList = new ArrayList<>();
	private NoteListAdapter adapter = null;
	private int loadedCount = 0;
	private int lineType = -1;
	private int lineTypeTemp = -1;
	private boolean loading = false;
	private EcalendarItemActions eventActionHelper;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shownotsyncdata_activity);
		lineType = getIntent().getIntExtra("lineType", -1);
		lineTypeTemp = getIntent().getIntExtra("lineTypeTemp", -1);
		eventActionHelper = new EcalendarItemActions(this);
		initViews();
		loadDataInBackground(lineType, lineTypeTemp, 1);
	}
	@Override
	protected void refreshViews() {
		super.refreshViews();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
		if (needRefresh) {
			loadDataInBackground(lineType, lineTypeTemp, 1);
		}
	}
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// Anything started from here may change records, so the next onResume reloads from page 1.
		needRefresh = true;
		lastCount = dataList.size();
		loadedCount = 0;
	}
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		needRefresh = true;
		lastCount = dataList.size();
		loadedCount = 0;
	}
	
	
	private void initViews() {
		rootLayout = (LinearLayout)findViewById(R.id.linearLayout_root);
		setupRootView(rootLayout);
		listView = (ListView)findViewById(R.id.lv_searchAllData);
		footerView = new LoadingViewBottom(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions at or past the data size belong to the footer row and are ignored.
				if (position >= dataList.size()) {
					return;
				}
				EcalendarTableDataBean data = dataList.get(position);
				// Items with flag 7 do not open on a plain click, but a long click still shows
				// their menu.
				if(data.flag == 7){
					return;
				}
				eventActionHelper.onItemClick(data);
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				if (position >= dataList.size()) {
					return false;
				}
				EcalendarTableDataBean data = dataList.get(position);
				eventActionHelper.showItemMenu(data, new EcalendarItemActions.ItemChangeListener() {
					@Override
					public void onItemChanged(EcalendarTableDataBean item) {
						// Removes by the position captured at long-click time, then rebinds the
						// adapter.
						dataList.remove(position);
						adapter.setData(dataList);
					}
				}, ShowNotSyncDataActivity.class.getName());
				return true;
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView paramAbsListView, int paramInt) {
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				int totalCount = adapter == null?0:adapter.getCount();
				// With the footer attached and no headers, the footer sits at list position
				// adapter.getCount(), so this fires once the footer becomes the last visible row.
				// Without the footer the last position is at most count - 1, so nothing loads.
				if (totalCount == listView.getLastVisiblePosition()
						&& hasMore  && !loading) {
					// Set before the thread starts, so later scroll events do not launch duplicate
					// loads.
					loading = true;
					loadDataInBackground(lineType, lineTypeTemp, currentPage + 1);
				}
			}
		});
		adapter = new NoteListAdapter(listView, dataList, this);
		// Adding the footer before setAdapter makes the list wrap the adapter, so the footer can
		// be added and removed later. It is then hidden until a page reports more.
		listView.addFooterView(footerView);
		listView.setAdapter(adapter);
		listView.removeFooterView(footerView);
	}

	/**
	 * Synchronized so overlapping background loads query one at a time; it runs off the UI thread
	 * and reports only through the handler.
	 */
	private synchronized void loadData(Context mContext, int lineType, int lineTypeTemp, int page) {
		loading = true;
		int count = 0;
		CalendarDatabase calDbMag = CalendarDatabase.getInstance(mContext);
		Cursor c = null;
		ArrayList<EcalendarTableDataBean> data = new ArrayList<>();
		c = calDbMag.queryUnsyncedByType(lineType, lineTypeTemp, page);
		if(null!=c){
			count = c.getCount();
			ApplicationManager app = ApplicationManager.getInstance();
			boolean locked = ApplicationManager.getInstance().getLockedManager().isLocked();
			// The lock only counts when the application's ready flag is also set.
			if(locked){
				locked = app.ready;
			}
			if(c.moveToFirst()){
				do {
					int tempType = c.getInt(5);
					int catId = c.getInt(8);
					// While locked, every row of lineType 1 is skipped, so that list comes back
					// empty.
					if(locked && lineType == 1){
						continue;
					}
					EcalendarTableDataBean bean = EcalendarDateHelper.createBean(tempType, catId);
					bean.eventId = c.getInt(0);
					bean.serverId = c.getString(1);
					bean.flag = c.getInt(2);
					bean.isSync = c.getInt(3);
					bean.lineType = c.getInt(5);
					bean.title = c.getString(6);
					bean.subtitle = c.getString(6);
					bean.note = c.getString(7);
					bean.catId = c.getInt(8);
					// Falls back to the category name when the stored title is empty; the raw text
					// stays in subtitle.
					bean.title = TextUtils.isEmpty(bean.title)?CalendarUtils.getCategoryName(mContext, bean.catId):bean.title;
					bean.isRing = c.getInt(9);
					bean.isNormal = c.getInt(11);
					bean.startYear = c.getInt(12);
					bean.startMonth = c.getInt(13);
					bean.startDate = c.getInt(14);
					bean.startHour = c.getInt(15);
					bean.startMinute = c.getInt(16);
					bean.cycle = c.getInt(23);
					bean.cycleWeek = c.getInt(24);
					bean.data = c.getString(25);
					if(bean.lineType == 4){
						bean.itemType = 0;
					}else{
						bean.itemType = 1;
					}
					if(tempType == 1 ||tempType == 8){
						// Relies on createBean returning a record bean for types 1 and 8; any
						// other class would fail this cast.
						EcalendarTableDataRecordBean recordBean = (EcalendarTableDataRecordBean) bean;
						recordBean.formatTextWithTitle();
					}
					bean.applyExtraData(bean.data);
					// The rows show the next date (next* fields), as in the other record lists.
					EcalendarDateHelper.fillNextDate(bean);
					bean.itemState = 1;
					data.add(bean);
				} while (c.moveToNext());
			}
			currentPage = page;
			// count is the raw cursor size before locked rows are skipped. E.g. 20 rows give
			// hasMore true, and the next scroll loads page 2, while 12 rows end paging.
			hasMore = count>=20?true:false;
			c.close();
		}else{
			// A null cursor leaves currentPage unchanged and still sends an empty list, which
			// empties the list when it was page 1.
			hasMore = false;
		}
		loading = false;
		Message message = handler.obtainMessage();
		message.what =4;
		message.obj = data;
		message.arg1 = page;
		handler.sendMessage(message);
	}

	private void loadDataInBackground(final int lineType, final int lineTypeTemp, final int page) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				loadData(ShowNotSyncDataActivity.this, lineType, lineTypeTemp, page);
			}
		}).start();
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				if(hasMore && listView.getFooterViewsCount() < 1){
					listView.addFooterView(footerView);
				}else if(!hasMore && listView.getFooterViewsCount() > 0){
					listView.removeFooterView(footerView);
				}
				if(adapter == null){
					adapter = new NoteListAdapter(listView, dataList, ShowNotSyncDataActivity.this);
					listView.setAdapter(adapter);
				}else{
					adapter.setData(dataList);
				}
				break;
			case 3:
				if(adapter != null){
					adapter.setData(dataList);
				}
				if(!hasMore && listView.getFooterViewsCount() > 0){
					listView.removeFooterView(footerView);
				}
				break;
			case 4:
				int page = msg.arg1;
				ArrayList<EcalendarTableDataBean> newData = (ArrayList<EcalendarTableDataBean>) msg.obj;
				if(null!=newData){
					// Page 1 replaces the list, so a reload from onResume does not duplicate rows;
					// later pages append.
					if(page <= 1){
						dataList.clear();
					}
					dataList.addAll(newData);
				}
				loadedCount = dataList.size();
				// needRefresh stays set when the reload produced the same count as before, so the
				// next onResume reloads again.
				if(loadedCount != lastCount && needRefresh){
					needRefresh = false;
				}
				if (page <= 1) {
					handler.sendEmptyMessage(2);
				} else {
					handler.sendEmptyMessage(3);
				}
				break;
			default:
				break;
			}
		}
	};
	@Override
	public boolean isTopLevelActivity() {
		return false;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
