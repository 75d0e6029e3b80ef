/*
 * Searches the local dream database by keyword and lists the matching entries. Tapping an entry
 * opens DreamResultActivity with that entry's id and name and the share flag set to 1. A search
 * key from the intent triggers an immediate search; otherwise the keyboard opens. Queries run on a
 * single worker thread, and each result list comes back as a message to handlerMessage, which
 * replaces the list and its adapter.
 */
package cn.ralvitor.ecalendar.tools.dream;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.CodeTextPair;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.ChannelManager;
import cn.ralvitor.ecalendar.manager.DreamDbManager;
import cn.ralvitor.ecalendar.play.R;

import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class DreamSearchActivity extends EFragmentActivity implements View.OnClickListener,ChannelManager.HandlerCallback {

	private Activity activity;
	private LinearLayout searchTabLayout;
	private LoadingView loadingView;
	private EditText searchInput;
	private ListView resultList;
	/**
	 * Replaced entirely on each finished search. Item clicks index into whichever list was
	 * delivered last.
	 */
	private ArrayList<CodeTextPair> results = new ArrayList<>();
	/**
	 * Holds the trimmed user text before a search and the %-wrapped form afterwards.
	 */
	private String searchKey;
	private Executor executor;
	private ChannelManager.ChannelHandler handler = new ChannelManager.ChannelHandler(this);
	private final int MSG_SEARCH_DONE = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dream_search);
		this.activity=this;
		searchKey = getIntent().getStringExtra("searchKey");
		// A single thread runs searches one at a time, in the order they were submitted.
		executor = Executors.newSingleThreadExecutor();
		initViews();
	}

	private void initViews(){
		LinearLayout rootLayout = (LinearLayout) findViewById(R.id.ll_root);
		setupRootView(rootLayout);
		ETIconButtonTextView backButton = (ETIconButtonTextView) findViewById(R.id.tv_back);
		backButton.setOnClickListener(this);
		searchTabLayout =(LinearLayout)findViewById(R.id.ll_search_tab);
		DreamSearchBar dreamSearchSingle= new DreamSearchBar(activity);
		searchTabLayout.addView(dreamSearchSingle.getRoot());
		searchInput = (EditText)dreamSearchSingle.getRoot().findViewById(R.id.editText_dream_search);
		final TextView tabView = (TextView) dreamSearchSingle.getRoot().findViewById(R.id.tv_dream);
		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The keyboard's search action reuses the search-tab click path, including hiding
				// the keyboard and trimming the text.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					onClick(tabView);
					return true;
				} else {
					return false;
				}
			}
		});
		tabView.setOnClickListener(this);
		resultList = (ListView) findViewById(R.id.lv_search_result);
		resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				// Header rows shift list positions, so they are subtracted. Out-of-range taps,
				// such as on a header, are ignored.
				int index = position - resultList.getHeaderViewsCount();
				if (index >= 0 && index < results.size()) {
					Intent intent = new Intent(activity, DreamResultActivity.class);
					intent.putExtra("secondId", results.get(index).code);
					intent.putExtra("secondName", results.get(index).text);
					intent.putExtra("is_need_share", 1);
					startActivity(intent);
				}
			}
		});
		loadingView = (LoadingView) findViewById(R.id.loadingView);
		loadingView.hideLoading();
		if(!TextUtils.isEmpty(searchKey)) {
			searchInput.setText(searchKey);
			searchInput.setSelection(searchKey.length());
			startSearch();
		} else {
			CalendarUtils.showSoftKeyboard(searchInput);
		}
		CalendarUtils.applyTitleTheme(backButton, this);
		CalendarUtils.applyTitleTheme((TextView)findViewById(R.id.tv_title), this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			close();
			break;
		case R.id.tv_dream:
			CalendarUtils.hideSoftKeyboard(searchInput);
			// Input that is empty after trimming starts no search and keeps the previous results.
			searchKey = searchInput.getText().toString().trim();
			if(!TextUtils.isEmpty(searchKey))
				startSearch();
			break;
		default:
			break;
		}
	}

	@Override
	public void handlerMessage(Message msg) {
		switch (msg.what) {
		case MSG_SEARCH_DONE:
			// The message carries the list built by queryDatabase. An empty list hides the list
			// view and shows the empty state.
			results = (ArrayList<CodeTextPair>) msg.obj;
			if(results.size() <= 0){
				resultList.setVisibility(View.GONE);
				loadingView.showEmpty();
			} else {
				resultList.setVisibility(View.VISIBLE);
				loadingView.hideLoading();
				DreamSearchAdapter adapter = new DreamSearchAdapter(activity, results);
				resultList.setAdapter(adapter);
			}
			break;

		default:
			break;
		}
	}

	private void startSearch() {
		executor.execute(new Runnable() {
			
			@Override
			public void run() {
				queryDatabase();
			}
		});
	}

	/**
	 * Runs on the worker thread and fills a new list that the UI thread takes over. The key is wrapped for a LIKE
	 * substring match, e.g. "snake" becomes "%snake%". searchKey keeps the wrapped form, so each
	 * search sets it fresh beforehand.
	 */
	private synchronized void queryDatabase() {
		ArrayList<CodeTextPair> found = new ArrayList<>();
		searchKey = "%" + searchKey +"%";
		Cursor cursor = DreamDbManager.getInstance(activity).search(searchKey);
		if (cursor != null && cursor.moveToFirst()) {
			do {
				// Column 0 holds the entry id passed on as "secondId", and column 1 holds the name
				// passed on as "secondName".
				CodeTextPair pair = new CodeTextPair(cursor.getInt(0), cursor.getString(1));
				found.add(pair);
			} while (cursor.moveToNext());
		}
		if (cursor != null) {
			cursor.close();
		}
		Message.obtain(handler, MSG_SEARCH_DONE, found).sendToTarget();
	}

	@Override
	public void close() {
		CalendarUtils.hideSoftKeyboard(searchInput);
		super.close();
	}
}
