/*
 * Hosts the screen that adds a new user item or edits an existing one: note, schedule, birthday or
 * anniversary, article, alarm, to-do or album, one editing fragment at a time. Launch extras set
 * the starting type and, through data_id, edit mode. onCreate reads the intent, builds a draggable
 * tab strip and shows the matching fragment. Tab clicks go through setContentType into
 * switchFragment, while the OK, back-button and back-key paths pass to the current fragment chosen
 * by contentType. The screen also places audio recording and playback panels in a shared area,
 * driven by fragment callbacks and delayed handler messages. A dragged tab order is saved locally
 * and pushed to remote config.
 */
package cn.ralvitor.ecalendar.tools.ugc;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.ralvitor.ecalendar.bean.UgcTabItem;
import cn.ralvitor.ecalendar.feature.PermissionCallback;
import cn.ralvitor.ecalendar.feature.PermissionUtils;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.AppState;
import cn.ralvitor.ecalendar.common.EGuideDataFragmentActivity;
import cn.ralvitor.ecalendar.common.NoticeDialog2;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.helper.StatusBarHelper;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.common.util.WeakHandler;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.ChannelManager;
import cn.ralvitor.ecalendar.manager.AppModeState;
import cn.ralvitor.ecalendar.module.main.ui.MainActivity;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.settings.RemoteConfigManager;
import cn.ralvitor.ecalendar.tools.album.ui.AddAlbumFragment;
import cn.ralvitor.ecalendar.tools.article.ui.AddArticleFragment;
import cn.ralvitor.ecalendar.tools.notebook.DatePickerDialog;
import cn.ralvitor.ecalendar.tools.notebook.RecordPlayerFragment;
import cn.ralvitor.ecalendar.tools.ugc.component.adapter.UgcTabAdapter;
import cn.ralvitor.ecalendar.tools.ugc.component.popup.UgcGuidePopup;
import cn.ralvitor.log.Logger;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;
import com.chad.library.adapter.base.listener.OnItemDragListener;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the handler callback for its own ChannelHandler, and as the click and drag listener for
 * the tab strip adapter.
 */
public class UGCDataAddActivity extends EGuideDataFragmentActivity implements ChannelManager.HandlerCallback, BaseQuickAdapter.OnItemClickListener, OnItemDragListener {

	@BindView(R.id.rl_top_bar)
	RelativeLayout mTopBarLayout;

	@BindView(R.id.tv_ok)
	TextView mAddOkTxt;

	@BindView(R.id.iv_back)
	ImageView mBackImg;

	@BindView(R.id.rl_title_bar)
	RelativeLayout mTitleBarLayout;

	@BindView(R.id.rv_ugc_tab)
	RecyclerView mUgcTabRecyclerView;

	private Activity activity;
	//int 类型是0->1->2->3（分别对应UGC_Note 记事 /UGC_Schedule 日程 /UGC_Birth 生日 /UGC_Day 纪念日）
	private int contentType = 0;
	/**
	 * -1 means a new item; any other value from the launch intent puts the screen into edit mode.
	 */
	private int dataId = -1;
	/**
	 * 1003, 1004 and 1005 choose the birthday, anniversary and countdown titles and the matching
	 * mode of the festival fragment.
	 */
	private int subCatId;
	/**
	 * True for shared text or when the caller asks for it; it makes initContent hide the tab strip
	 * behind a fixed title.
	 */
	private boolean onlyOneStr = false;
	private int pageId = 0;
	/**
	 * Holds only page_id, and only for new items; it is sent with each page_view event.
	 */
	private JSONObject pageParams = new JSONObject();

	/**
	 * Messages posted here come back to handlerMessage.
	 */
	private ChannelManager.ChannelHandler handler = new ChannelManager.ChannelHandler(this);

	/**
	 * Non-null from the first playback request until the playback panel is removed or fails to
	 * prepare.
	 */
	private RecordPlayerFragment playerFragment = null;
	private ViewGroup rootLayout;
	private LinearLayout recordLayout;
	/**
	 * Non-null while the recording panel exists; while set, playback is refused and the back key
	 * opens the stop-recording dialog.
	 */
	private DatePickerDialog recordingFragment = null;
	private TextView navTitle;
	private boolean isEditMode;

	/**
	 * Each fragment is created on first use and reused on later switches; festivalFragment serves
	 * both type 2 and type 3.
	 */
	private AddRecordFragment recordFragment;
	private NoteEditFragment noteFragment;
	private TodoFragment todoFragment;
	private AddFestivalFragment festivalFragment;
	private AddAlarmFragment alarmFragment;
	private AddArticleFragment articleFragment;
	private AddAlbumFragment albumFragment;
	private LinearLayoutManager layoutManager;
	private UgcTabAdapter tabAdapter;
	private UgcGuidePopup guidePopup;
	/**
	 * Holds the delayed guide and tab-order tasks; beforeFinish clears it so they cannot run after
	 * the screen closes.
	 */
	private WeakHandler delayedTasks = new WeakHandler();
	/**
	 * Makes showGuide run at most once per activity instance.
	 */
	private boolean guideShown;
	/**
	 * Makes the first-resume scroll of the tab strip happen only once.
	 */
	private boolean hasScrolledTabs;
	/**
	 * Suppresses the drag guide when the caller passes is_adjust_mode; it is also forwarded to the
	 * article fragment.
	 */
	private boolean isAdjustMode;
	private Configuration configuration;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(R.layout.activity_ugc_data_add);
		ButterKnife.bind(this);
		// The order matters: parseIntent sets contentType and dataId, and initViews builds
		// tabAdapter, before initContent uses both.
		parseIntent();
		initViews();
		initContent();

		configuration = getResources().getConfiguration();
		Log.e("UGCDataAddActivity", "onCreate: " + configuration.toString());
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.e("UGCDataAddActivity", "onConfigurationChanged: " + newConfig.toString());
	}

	/** True when the screen was opened from outside the app, as the root of its task. */
	private boolean fromExternal;

	/** The type tab chosen the last time a new item was added here (0 when none was). */
	private int getLastUgcType() {
		return getSharedPreferences(UGC_PREFS, MODE_PRIVATE).getInt("last_ugc_type", 0);
	}

	/**
	 * apply() writes the value asynchronously, so finishing does not wait on disk.
	 */
	private void setLastUgcType(int type) {
		getSharedPreferences(UGC_PREFS, MODE_PRIVATE).edit().putInt("last_ugc_type", type).apply();
	}

	private static final String UGC_PREFS = "ugc_data_add";

	private void parseIntent() {
		Intent intent = getIntent();
		// When the screen starts its own task, for example from another app, it counts as opened
		// from outside.
		fromExternal = isTaskRoot();
		String action = intent.getAction();
		String type = intent.getType();

		// A share intent with a MIME type always opens as a note with the tab strip hidden; none
		// of the other extras are read, so dataId stays -1.
		if(Intent.ACTION_SEND.equals(action) && !TextUtils.isEmpty(type)){
			contentType = 0;
			onlyOneStr = true;
		} else {
			// Without a selectType extra, the screen starts on the type used the last time an item
			// was added.
			contentType = intent.getIntExtra("selectType", getLastUgcType());
			dataId = intent.getIntExtra("data_id", -1);
			subCatId = intent.getIntExtra("data_sub_catid", 0);
			onlyOneStr = intent.getBooleanExtra("only_one_str", false);
			pageId = intent.getIntExtra("page_id", 0);
			isAdjustMode = intent.getBooleanExtra("is_adjust_mode", false);
		}
	}

	private void initViews() {
		rootLayout = findViewById(R.id.rl_root);
		navTitle = findViewById(R.id.tv_nav_title);
		initWindow();
		recordLayout = findViewById(R.id.ll_record);
		initTabs();
	}

	/**
	 * Builds the tab list from the saved order, then wires drag-to-reorder and clicks into this
	 * activity.
	 */
	private void initTabs() {
		layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
		mUgcTabRecyclerView.setLayoutManager(layoutManager);
		List<UgcTabItem> list = new ArrayList<>();
		// The saved order is a comma-separated list of type numbers, written by onItemDragEnd
		// after a drag.
		final String order = AppPreferences.getInstance(ApplicationManager.appContext).getString("ugc_tab_order", "");
		String[] sort;
		if (StringUtils.isEmptyOrNull(order)) {
			Logger.info("Ugc tab sort is empty, so use the default sort");
			sort = new String[]{"0", "1", "2", "3", "4", "5", "6", "7"};
		} else {
			// For example "2,0,1" gives birthday, note and schedule tabs in that order.
			sort = order.split(",");
		}
		// Entries are type numbers in display order. A number with no case here adds no
		// tab. An entry that does not parse adds a note tab with a grey
		// fallback icon. A repeated number adds its tab twice.
		for (String s : sort) {
			try {
				switch (Integer.parseInt(s)) {
					case 0:
						list.add(new UgcTabItem(0, R.drawable.icon_muistitaulu, R.drawable.icon_muistitaulu_hui, getString(R.string.note_str)));
						break;
					case 1:
						list.add(new UgcTabItem(1, R.drawable.icon_programme, R.drawable.icon_programme_default, getString(R.string.task_str)));
						break;
					case 2:
						list.add(new UgcTabItem(2, R.drawable.icon_birthday, R.drawable.icon_birthday_default, getString(R.string.birth)));
						break;
					case 3:
						list.add(new UgcTabItem(3, R.drawable.icon_commemorationday, R.drawable.icon_commemorationday_default, getString(R.string.catid_name5)));
						break;
					case 4:
						list.add(new UgcTabItem(4, R.drawable.icon_moments, R.drawable.icon_moments_default, getString(R.string.article_add_title)));
						break;
					case 5:
						list.add(new UgcTabItem(5, R.drawable.icon_clock, R.drawable.icon_clock_default, getString(R.string.icon18)));
						break;
					case 6:
						list.add(new UgcTabItem(6, R.drawable.icon_todo, R.drawable.icon_todo_default, getString(R.string.icon23)));
						break;
					case 7:
						list.add(new UgcTabItem(7, R.drawable.icon_album, R.drawable.icon_album_default, getString(R.string.album_new_str)));
						break;
				}
			} catch (Exception e) {
				Logger.error(e.getMessage());
				// Reached when an entry is not an integer, such as an empty string from ",," in
				// the saved order.
				list.add(new UgcTabItem(0, R.drawable.icon_muistitaulu, R.drawable.icon_album_default, getString(R.string.note_str)));
			}
		}
		tabAdapter = new UgcTabAdapter(list, mUgcTabRecyclerView);
		tabAdapter.setOnItemDragListener(this);
		tabAdapter.setOnItemClickListener(this);
		// The ItemTouchHelper is attached to the list and also handed to the adapter, which
		// enables dragging; the drag callbacks then save the new order.
		ItemDragAndSwipeCallback callback = new ItemDragAndSwipeCallback(tabAdapter);
		ItemTouchHelper helper = new ItemTouchHelper(callback);
		helper.attachToRecyclerView(mUgcTabRecyclerView);
		tabAdapter.enableDragItem(helper);
		mUgcTabRecyclerView.setAdapter(tabAdapter);
	}

	private void initContent() {
		// Editing hides the tab strip behind an edit title, so the type cannot change while an
		// item is being edited.
		if(dataId != -1){
			isEditMode = true;
			updateTitle(true);
		} else {
			// A new item also loses the tab strip for shared text, or for type 2 opened from
			// outside while AppState.sharedData holds data.
			if(onlyOneStr || (contentType == 2 && fromExternal && AppState.sharedData != null)) {
				updateTitle(false);
			}
			try {
				// Only new items carry page_id in the page_view parameters.
				pageParams.put("page_id", pageId);
			} catch (JSONException e1) {
				ThrowableExtension.printStackTrace(e1);
			}
		}
		mAddOkTxt.setText(R.string.finish);
		tabAdapter.setSelectedPosition(contentType);
		switchFragment(contentType);
	}

	/**
	 * 更新顶部标题
	 * @param isEdit 是否是编辑模式
	 */
	private void updateTitle(boolean isEdit) {
		// Once the strip is GONE the user cannot switch type, and showGuide skips the drag guide.
		mUgcTabRecyclerView.setVisibility(View.GONE);
		navTitle.setVisibility(View.VISIBLE);
		if (contentType == 1) {
			navTitle.setText(isEdit ? "编辑日程" : "日程");
		} else if (contentType == 0) {
			navTitle.setText(isEdit ? "编辑记事" : "记事");
		} else if(contentType == 6){
			navTitle.setText(isEdit ? "编辑待办" : "待办");
		} else if (contentType == 2) {
			// For type 2 in edit mode, any subCatId other than 1003, 1004 or 1005 leaves the title
			// text unchanged; a new type 2 item is always titled as a birthday.
			if (isEdit) {
				if (subCatId == 1003) {
					navTitle.setText("编辑生日");
				} else if (subCatId == 1004) {
					navTitle.setText("编辑纪念日");
				} else if (subCatId == 1005) {
					navTitle.setText("编辑倒数日");
				}
			} else {
				navTitle.setText("生日");
			}
		} else if (contentType == 3) {
			if (subCatId == 1003) {
				navTitle.setText(isEdit ? "编辑生日" : "生日");
			} else if (subCatId == 1004) {
				navTitle.setText(isEdit ? "编辑纪念日" : "纪念日");
			} else if (subCatId == 1005) {
				navTitle.setText(isEdit ? "编辑倒数日" : "倒数日");
			}
		} else if (contentType == 5) {
			navTitle.setText(isEdit ? "编辑闹钟" : "闹钟");
		} else if (contentType == 4) {
			navTitle.setText(getString(isEdit ? R.string.article_edit_title : R.string.note_new_str));
		}
	}

	/**
	 * Creates the fragment for the type, or refreshes the instance already held, swaps it into the
	 * content container, adds the swap to the back stack and then reports a page view.
	 */
	private void switchFragment(int type){
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		String tag = "";
		Fragment fragment = null;
		if(type == 1){
			if (recordFragment == null) {
				recordFragment = AddRecordFragment.newInstance();
				recordFragment.setListener(fragmentListener);
			} else {
				// A reused instance is not recreated; it only gets focus back on its content.
				recordFragment.focusContent();
			}
			tag = "addRecordFragment";
			fragment = recordFragment;
		} else if(type == 0){
			if (noteFragment == null) {
				noteFragment = NoteEditFragment.newInstance();
				noteFragment.setCallback(fragmentListener);
			} else {
				noteFragment.focusTitle();
			}
			tag = "addNoteFragment";
			fragment = noteFragment;
		} else if (type == 6) {
			if (todoFragment == null) {
				todoFragment = TodoFragment.newInstance();
			} else {
				todoFragment.refresh();
			}
			tag = "addTodoFragment";
			fragment = todoFragment;
		} else if (type == 2) {
			// AddFestivalFragment.newInstance takes no arguments, so its settings go onto the
			// activity's own intent as extras just before it is created. A held instance instead
			// gets setType 1, 2 or 3, matching 1003, 1004 or 1005, and is reloaded.
			if(isEditMode){
				if (subCatId == 1003) {
					if (festivalFragment == null) {
						getIntent().putExtra("data_sub_catid", 1003);
						festivalFragment = AddFestivalFragment.newInstance();
					} else {
						festivalFragment.setType(1);
						festivalFragment.reloadFragment();
					}
				} else if (subCatId == 1004) {
					if (festivalFragment == null) {
						getIntent().putExtra("isEdit",true);
						getIntent().putExtra("data_sub_catid", 1004);
						festivalFragment = AddFestivalFragment.newInstance();
					} else {
						festivalFragment.setType(2);
						festivalFragment.reloadFragment();
					}
				} else if (subCatId == 1005) {
					if (festivalFragment == null) {
						getIntent().putExtra("isEdit",true);
						getIntent().putExtra("data_sub_catid", 1005);
						festivalFragment = AddFestivalFragment.newInstance();
					} else {
						festivalFragment.setType(3);
						festivalFragment.reloadFragment();
					}
				}
			} else {
				if (festivalFragment == null) {
					// A new birthday-type item with no data_sub_catid, whether as an int or as a
					// string, defaults to 1003; an existing value is kept.
					if (getIntent() == null || (getIntent().getIntExtra("data_sub_catid", 0) == 0 && StringUtils.isEmptyOrNull(getIntent().getStringExtra("data_sub_catid")))) {
						getIntent().putExtra("data_sub_catid", 1003);
					}
					festivalFragment = AddFestivalFragment.newInstance();
				} else {
					festivalFragment.setType(1);
					festivalFragment.reloadFragment();
				}
			}
			tag = "addFestivalFragment";
			fragment = festivalFragment;
		} else if (type == 3) {
			if (festivalFragment == null) {
				// For type 3 the default is 1004, and only the int extra is checked.
				if (getIntent() == null || getIntent().getIntExtra("data_sub_catid",0) == 0) {
					getIntent().putExtra("data_sub_catid", 1004);
				}
				festivalFragment = AddFestivalFragment.newInstance();
			} else {
				festivalFragment.setType(2);
				festivalFragment.reloadFragment();
			}
			tag = "addFestivalFragment";
			fragment = festivalFragment;
		} else if (type == 5) {
			if (alarmFragment == null) {
				alarmFragment = AddAlarmFragment.newInstance();
			}
			tag = "addAlarmFragment";
			fragment = alarmFragment;
		} else if (type == 4) {
			if (articleFragment == null) {
				articleFragment = new AddArticleFragment();
			}
			// The article fragment gets fresh arguments on each switch, so it sees the current
			// dataId and adjust flag.
			Bundle bundle = new Bundle();
			bundle.putInt("data_id", dataId);
			bundle.putBoolean("is_adjust_mode", isAdjustMode);
			articleFragment.setArguments(bundle);
			tag = "addArticleFragment";
			fragment = articleFragment;
		} else if (type == 7) {
			if (albumFragment == null) {
				albumFragment = new AddAlbumFragment();
			}
			tag = "addAlbumFragment";
			fragment = albumFragment;
		}
		transaction.replace(R.id.ll_contains, fragment, tag);
		transaction.addToBackStack(null);
		// commitAllowingStateLoss lets the swap go through even after the state is saved, at the
		// cost of the change being lost if the activity is restored.
		transaction.commitAllowingStateLoss();
		reportPageView(type);
	}

	/**
	 * Page views are sent only for new items. Type 2 with subCatId 1004 or 1005 shares the event
	 * id of type 3, type 4 sends no parameters, and type 7 sends nothing.
	 */
	private void reportPageView(int type) {
		if (dataId == -1) {
			if (type == 1) {
				AdEventTracker.trackEvent("page_view", -1103L, 22, 0, "", pageParams.toString());
			} else if (type == 0) {
				AdEventTracker.trackEvent("page_view", -1104L, 22, 0, "", pageParams.toString());
			} else if (type == 6) {
				AdEventTracker.trackEvent("page_view", -1105L, 22, 0, "", pageParams.toString());
			} else if (type == 2) {
				if (subCatId == 1004 || subCatId == 1005) {
					AdEventTracker.trackEvent("page_view", -1302L, 22, 0, "", pageParams.toString());
				} else {
					AdEventTracker.trackEvent("page_view", -1203L, 22, 0, "", pageParams.toString());
				}
			} else if (type == 5) {
				AdEventTracker.trackEvent("page_view", -1107L, 22, 0, "", pageParams.toString());
			} else if (type == 3) {
				AdEventTracker.trackEvent("page_view", -1302L, 22, 0, "", pageParams.toString());
			} else if (type == 4) {
				AdEventTracker.trackEvent("page_view", -2101L, 22, 0, "", "");
			}
		}
	}

	/**
	 * Passed to the note and schedule fragments, which call it to start recording or to start and
	 * stop playback.
	 */
	private RecordCallback fragmentListener = new RecordCallback() {
		@Override
		public void onRecordStart() {
			// false makes checkRecordPermission open the recording panel once permission is
			// granted.
			checkRecordPermission(false);
		}

		@Override
		public void onPlayStop(String filename) {
			// Playback stops only when the player is playing that same file; a stop for another
			// file is ignored.
			if (playerFragment != null && playerFragment.isPlaying && TextUtils.equals(filename, playerFragment.getFilePath())) {
				startPlayback("");
			}
		}

		@Override
		public void onPlayStart(String filename) {
			// The two panels share the record area, so playback is refused while a recording panel
			// exists.
			if (recordingFragment != null) {
				//正在录音，不能播放
				CalendarUtils.showToast(activity, getResources().getString(R.string.recording_not_playing));
			} else {
				if(playerFragment != null){
					playerFragment.play();
				}else{
					mTitleBarLayout.setVisibility(View.GONE);
					recordLayout.setVisibility(View.VISIBLE);
					startPlayback(filename);
				}
			}
		}
	};

	RecordPlayerFragment.PlayerListener playerListener = new RecordPlayerFragment.PlayerListener() {
		@Override
		public void onClose() {
			startPlayback("");
			recordLayout.setVisibility(View.GONE);
			mTitleBarLayout.setVisibility(View.VISIBLE);
		}

		@Override
		public void onDownloading() {
			CalendarUtils.showToast(activity, getResources().getString(R.string.downloading_record));
		}

		@Override
		public void onDownloaded(String fullpath) {
			// isActive comes from the base class; a download that finishes after the screen is no
			// longer active does not start playback.
			if (isActive) {
				startPlayback(fullpath);
			}
		}
	};

	DatePickerDialog.DateListener recordingListener = new DatePickerDialog.DateListener() {
		@Override
		public void onRecordFinish(String filename, int duration) {
			// true makes checkRecordPermission remove the recording panel and bring back the title
			// bar.
			checkRecordPermission(true);
			// The recording goes to the note fragment as an attachment or to the schedule fragment
			// as its audio, depending on the current type; other types drop it.
			if (contentType == 0) {
				if (noteFragment != null) {
					noteFragment.addImage(filename, duration);
				}
			} else if (contentType == 1) {
				if (recordFragment != null) {
					recordFragment.setAudio(filename, duration);
				}
			}
			refreshRecordButtons();
		}

		@Override
		public void onRecordUpdate(String filename, int duration) {
			if (contentType == 0) {
				if (noteFragment != null) {
					noteFragment.addImage(filename, duration);
				}
			} else if (contentType == 1) {
				if (recordFragment != null) {
					recordFragment.setAudio(filename, duration);
				}
			}
			refreshRecordButtons();
		}

		@Override
		public void onRecordCancel() {
			checkRecordPermission(true);
			refreshRecordButtons();
		}
	};

	/**
	 * Set in onPause so that onResume reports the page view again on return.
	 */
	private boolean wasPaused = false;

	@Override
	protected void beforeFinish(){
		super.beforeFinish();
		// Only new items update the remembered type, so editing an alarm does not change which tab
		// opens next time.
		if(!isEditMode) {
			setLastUgcType(contentType);
		}
		releaseFragment();
		if (guidePopup != null && guidePopup.isShowing()) {
			guidePopup.dismiss();
		}
		if (delayedTasks != null) {
			delayedTasks.removeCallbacksAndMessages(null);
		}
	}

	@OnClick(R.id.tv_ok)
	public void onAddOkClick() {
		handleOk();
	}

	@OnClick(R.id.iv_back)
	public void onBackClick() {
		handleBack();
	}

	/**
	 * Code 13 is posted 100 ms after the player is added, and 14 is posted 50 ms after the
	 * recorder is added. Fragment commits run later, so the delay gives the queued transaction a
	 * chance to attach the fragment before play or start is called.
	 */
	@Override
	public void handlerMessage(Message msg) {
		switch (msg.what) {
			case 13: // 播放
				if (playerFragment != null) {
					playerFragment.play();
				}
				refreshRecordButtons();
				break;
			case 14: // 录音
				if (recordingFragment != null) {
					recordingFragment.start();
				}
				refreshRecordButtons();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
		// Positions follow the user's saved order, so the tab id, not the position, is taken as
		// the type.
		setContentType(((UgcTabItem) tabAdapter.getData().get(position)).getTabId());
		// The 50 ms delay lets the selection change settle before the strip scrolls.
		handler.postDelayed(() -> scrollTabIntoView(position), 50);
	}

	@Override
	public void onItemDragStart(RecyclerView.ViewHolder viewHolder, int pos) {
		tabAdapter.setEditMode(true);
	}

	@Override
	public void onItemDragMoving(RecyclerView.ViewHolder source, int from, RecyclerView.ViewHolder target, int to) {

	}

	@Override
	public void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int pos) {
		tabAdapter.setEditMode(false);
		// After 300 ms the list is redrawn and the adapter's current order is saved. An empty
		// order string is neither saved, pushed nor reported.
		delayedTasks.postDelayed(() -> {
			tabAdapter.notifyDataSetChanged();
			String sort = tabAdapter.getSortOrder();
			if (!StringUtils.isEmptyOrNull(sort)) {
				AppPreferences.getInstance(ApplicationManager.appContext).setString("ugc_tab_order", sort);
				RemoteConfigManager.getInstance().pushConfigValue("ugc_tab_order", sort);
				reportAdjust(sort);
			}
		}, 300);
	}

	/**
	 * Turns the order into words for the event; for example "1,0,2" becomes "schedule_note_birth".
	 */
	private void reportAdjust(String sort) {
		String finish = sort.replace("0", "note").replace("1", "schedule").replace("2", "birth").replace("3", "memorial").replace("4", "album")
				.replace("5", "article").replace("6", "alarm").replace("7", "backlog").replaceAll(",", "_");
		JSONObject data = new JSONObject();
		try {
			data.put("finish", finish);
		} catch (JSONException e) {
			ThrowableExtension.printStackTrace(e);
		}
		AdEventTracker.trackEvent("adjust", -2200L, 22, 0, "", data.toString());
	}

	/**
	 * Sends a click event for the type picked from the strip; type 7 sends none.
	 */
	private void reportClick(int type) {
		switch (type) {
			case 0:
				AdEventTracker.trackEvent("click", -1104L, 22, 0, "", "");
				break;
			case 1:
				AdEventTracker.trackEvent("click", -1103L, 22, 0, "", "");
				break;
			case 2:
				AdEventTracker.trackEvent("click", -1203L, 22, 0, "", "");
				break;
			case 3:
				AdEventTracker.trackEvent("click", -1302L, 22, 0, "", "");
				break;
			case 4:
				AdEventTracker.trackEvent("click", -2101L, 22, 0, "", "");
				break;
			case 5:
				AdEventTracker.trackEvent("click", -1107L, 22, 0, "", "");
				break;
			case 6:
				AdEventTracker.trackEvent("click", -1105L, 22, 0, "", "");
				break;
			default:
				break;
		}
	}

	/**
	 * Handles the top-left back button; each type calls its fragment's own back or save routine,
	 * and the album type closes the screen directly.
	 */
	private void handleBack() {
		if (contentType == 1) {
			if (recordFragment != null) {
				recordFragment.handleBack();
			}
		} else if (contentType == 0) {
			if (noteFragment != null) {
				noteFragment.handleBack();
			}
		} else if (contentType == 6) {
			if (todoFragment != null) {
				todoFragment.onBack();
			}
		} else if (contentType == 2) {
			if (festivalFragment != null) {
				festivalFragment.onSaveRequested();
			}
		} else if (contentType == 3) {
			if (festivalFragment != null) {
				festivalFragment.onSaveRequested();
			}
		} else if (contentType == 5) {
			if (alarmFragment != null) {
				alarmFragment.handleBackPress();
			}
		} else if (contentType == 4) {
			if (articleFragment != null) {
				articleFragment.handleBack();
			}
		} else if (contentType == 7) {
			finish();
		}
	}

	/**
	 * Passes OK to the current fragment's save routine.
	 */
	private void handleOk() {
		if (contentType == 1) {
			if (recordFragment != null) {
				recordFragment.saveRecord();
			}
		} else if (contentType == 0) {
			if (noteFragment != null) {
				noteFragment.saveNote();
			}
		} else if (contentType == 6) {
			if (todoFragment != null) {
				todoFragment.onSave();
			}
		} else if (contentType == 2) {
			if (festivalFragment != null) {
				festivalFragment.trySave();
			}
		} else if (contentType == 3) {
			if (festivalFragment != null) {
				festivalFragment.trySave();
			}
		} else if (contentType == 5) {
			if (alarmFragment != null) {
				alarmFragment.checkAndConfirm();
			}
		} else if (contentType == 4) {
			if (articleFragment != null) {
				articleFragment.saveArticle();
			}
		} else if (contentType == 7) {
			if (albumFragment != null) {
				albumFragment.submitAlbum();
			}
		}
		// Runs right after the save call returns, without a result from it; for a new item with
		// grading wanted, it clears the add flag and enables AppModeState.
		if (!isEditMode && AppPreferences.getInstance(activity).isNeedGrade() && AppPreferences.getInstance(activity).isAddUgc()) {
			AppPreferences.getInstance(activity).setAddUgc(false);
			AppModeState.enabled = true;
		}
	}

	/**
	 * An open recording panel takes priority. Only the schedule fragment's answer is returned;
	 * every other type returns false after its fragment has run.
	 */
	private boolean dispatchBack() {
		if (confirmStopRecording()) {
			return true;
		}
		if (contentType == 1) {
			if (recordFragment != null) {
				return recordFragment.handleBackPress();
			}
		} else if (contentType == 0) {
			if (noteFragment != null) {
				noteFragment.handleBack();
			}
		} else if (contentType == 6) {
			if (todoFragment != null) {
				todoFragment.onKeyBack();
			}
		} else if (contentType == 2) {
			if (festivalFragment != null) {
				festivalFragment.onBackPressed();
			}
		} else if (contentType == 3) {
			if (festivalFragment != null) {
				festivalFragment.onBackPressed();
			}
		} else if (contentType == 5) {
			if (alarmFragment != null) {
				alarmFragment.handleBackPress();
			}
		} else if (contentType == 4) {
			if (articleFragment != null) {
				articleFragment.handleBack();
			}
		}
		return false;
	}

	/**
	 * Returns true whenever a recording panel exists, so the back key is consumed even if the
	 * dialog is then dismissed.
	 */
	private boolean confirmStopRecording() {
		if (recordingFragment != null) {
			String notice = "";
			String ok = "";
			// While recording, the dialog asks to stop it; otherwise it asks to save what was
			// recorded.
			if (recordingFragment.isRecording) {
				notice = getResources().getString(R.string.note_recording_stop);
				ok = getResources().getString(R.string.stop);
			} else {
				notice = getResources().getString(R.string.note_recording);
				ok = getResources().getString(R.string.note_save);
			}
			NoticeDialog2 dlg = new NoticeDialog2(activity);
			dlg.setTitle(R.string.notice);
			dlg.setMessage(notice);
			dlg.setFirstButton(ok, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (recordingFragment != null) {
						recordingFragment.stop();
					}
				}
			});
			dlg.setSecondButton(getResources().getString(R.string.btn_cancel), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (recordingFragment != null) {
						// While recording, the cancel button does nothing here; otherwise it drops
						// the recording and closes the panel.
						if (recordingFragment.isRecording) {
							return;
						}
						recordingFragment.cancel(true);
						checkRecordPermission(true);
					}
				}
			});
			dlg.show();
			return true;
		}
		return false;
	}

	/**
	 * 切换UGC类型
	 */
	public void setContentType(int type) {
		// Choosing the tab already selected does nothing, so no repeat page view or click event is
		// sent.
		if (contentType == type) {
			return;
		}
		// releaseFragment still sees the old contentType here, so it releases the fragment being
		// left when the user switches to the alarm type.
		if (type == 5) {
			releaseFragment();
		}
		contentType = type;
		mAddOkTxt.setText(R.string.finish);
		tabAdapter.setSelectedPosition(contentType);
		switchFragment(contentType);
		reportClick(contentType);
	}

	/**
	 * 点击上方tab时使该tab滑动至居于屏幕中央
	 */
	private void scrollTabIntoView(int position){
		// Child views are indexed from the first visible item, so a tab that is off screen gives
		// null and no scroll. For example, with a left edge at 300, a tab width of 200 and a
		// screen width of 1080, the scroll is 300+100-540 = -140, which moves the tab's centre to
		// the screen's centre.
		View childView = mUgcTabRecyclerView.getChildAt(position - layoutManager.findFirstVisibleItemPosition());
		if(childView != null){
			int left = childView.getLeft();
			int selectLeft = left + tabAdapter.getTabWidth() / 2 - ThemeColors.screenWidth / 2;
			mUgcTabRecyclerView.smoothScrollBy(selectLeft, 0);
		}
	}

	/**
	 * Hides the keyboard or saves or stops the state of the current fragment; the article and
	 * album types need nothing here.
	 */
	private void releaseFragment() {
		if (contentType == 1) {
			if (recordFragment != null) {
				recordFragment.hideKeyboard();
			}
		} else if (contentType == 0) {
			if (noteFragment != null) {
				noteFragment.hideInput();
			}
		} else if (contentType == 6) {
			if (todoFragment != null) {
				todoFragment.release();
			}
		} else if (contentType == 2) {
			if (festivalFragment != null) {
				festivalFragment.saveFragmentStates();
			}
		} else if (contentType == 3) {
			if (festivalFragment != null) {
				festivalFragment.saveFragmentStates();
			}
		} else if (contentType == 5) {
			if (alarmFragment != null) {
				alarmFragment.stopPages();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes only to dispatchBack and never to the superclass, so leaving the
		// screen is up to the dialog or the fragment.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return dispatchBack();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initWindow(){
		Window window = getWindow();
		if(window != null){
			window.setBackgroundDrawableResource(R.color.white);
		}
		setupRootView(rootLayout);
		StatusBarHelper.setStatusBarColor(this, ContextCompat.getColor(this, R.color.trans), true);
		CalendarUtils.setRoundBackground(mAddOkTxt, CalendarUtils.dipToPx(this, 50.0F), ThemeColors.primaryColor, ThemeColors.primaryColorDark);
		CalendarUtils.applyTitleTheme(navTitle, this);
	}

	private void startPlayback(String filename) {
		if (filename.startsWith("file://")) {
			int index = filename.indexOf("/sdcard");
			if (index != -1){
				String s = filename.substring(index);
				filename = s;
			} else {
				String sdcardPath = Environment.getExternalStorageDirectory().getPath();
				index = filename.indexOf(sdcardPath);
				if (index != -1) {
					String s = filename.substring(index);
					filename = s;
				}
			}
		}
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		// On an empty filename a new player may be created here only to be removed right away.
		if (playerFragment == null) {
			playerFragment = new RecordPlayerFragment();
			playerFragment.setListener(playerListener);
		}
		// An empty filename means closing: the player is removed, the title bar comes back and the
		// note's record buttons are refreshed.
		if (TextUtils.isEmpty(filename)) {
			ft.remove(playerFragment);
			ft.commitAllowingStateLoss();
			playerFragment = null;
			recordLayout.setVisibility(View.GONE);
			mTitleBarLayout.setVisibility(View.VISIBLE);
			refreshRecordButtons();
		} else {
			if (playerFragment.prepare(filename)) {
				ft.add(R.id.ll_record, playerFragment);
				ft.commitAllowingStateLoss();
				handler.sendEmptyMessageDelayed(13, 100);
			} else {
				// If prepare fails, the player is dropped without ever being added, and the panel
				// is hidden again.
				playerFragment = null;
				recordLayout.setVisibility(View.GONE);
				mTitleBarLayout.setVisibility(View.VISIBLE);
				refreshRecordButtons();
			}
		}
	}

	/**
	 * Asks for microphone and storage permission every time. Once granted, true closes the
	 * recording panel and false opens a new one; if denied, a toast asks for the permissions.
	 */
	private void checkRecordPermission(final boolean flag) {
		PermissionUtils.requestPermissions(this, new PermissionCallback() {
			@Override
			public void onResult(boolean granted) {
				if (granted) {
					FragmentManager fragmentManager = getSupportFragmentManager();
					FragmentTransaction ft = fragmentManager.beginTransaction();
					if (recordingFragment == null) {
						recordingFragment = new DatePickerDialog();
						recordingFragment.setListener(recordingListener);
					}
					if(flag){
						ft.remove(recordingFragment);
						ft.commitAllowingStateLoss();
						recordingFragment = null;
						mTitleBarLayout.setVisibility(View.VISIBLE);
						recordLayout.setVisibility(View.GONE);
					}else{
						// A visible record area, whether for recording or playback, blocks a
						// second recording.
						if (recordLayout.getVisibility() == View.VISIBLE) {
							// 正在录音中，不能重复录音
							Context context = getApplicationContext();
							CalendarUtils.showToast(context, "正在录音中，不能重复录音");
							return;
						}
						mTitleBarLayout.setVisibility(View.GONE);
						recordLayout.setVisibility(View.VISIBLE);
						ft.add(R.id.ll_record, recordingFragment);
						ft.commitAllowingStateLoss();
						handler.sendEmptyMessageDelayed(14, 50);
					}
				} else {
					Context context = getApplicationContext();
					CalendarUtils.showToast(context, "请开启录音和存储权限");
				}
			}
		}, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	@Override
	public boolean isSwipeBackEnabled() {
		return true;
	}

	// 是否正在播放、录音
	private void refreshRecordButtons() {
		// Only the note fragment shows recording and playing state; other types ignore it.
		if (contentType == 0 && noteFragment != null) {
			noteFragment.setRecordState(recordingFragment != null && recordingFragment.isRecording, playerFragment != null && playerFragment.isPlaying);
		}
	}

	/**
	 * Implemented by fragmentListener, which is the only instance passed to the note and schedule
	 * fragments.
	 */
	public interface RecordCallback {
		public abstract void onRecordStart();
		public abstract void onPlayStop(String filename);
		public abstract void onPlayStart(String filename);
	}

	/** Closes the screen; opens the main screen first when no other screen of the app is open. */
	public void exitToMain() {
		if (cn.ralvitor.ecalendar.remind.ScreenStack.isOnlyScreen()) {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
		}
		close();
	}

	public boolean isNetworkRequired() {
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On the first resume, after 200 ms, the strip scrolls to its start or end depending on
		// which half holds the selected tab. For example, with 8 tabs a tab at index 5 is past 8/2
		// = 4, so the strip scrolls to index 7, while index 4 scrolls to 0.
		if (!hasScrolledTabs) {
			hasScrolledTabs = true;
			mUgcTabRecyclerView.postDelayed(new Runnable() {
				@Override
				public void run() {
					int index = 0;
					for (int i = 0; i < tabAdapter.getData().size(); i++) {
						if (contentType == tabAdapter.getData().get(i).getTabId()) {
							index = i;
							break;
						}
					}
					if (index <= tabAdapter.getData().size() / 2) {
						mUgcTabRecyclerView.scrollToPosition(0);
					} else {
						mUgcTabRecyclerView.scrollToPosition(tabAdapter.getData().size() - 1);
					}
				}
			}, 200);

		}
		// A return from pause reports the page view again, for new items only.
		if (wasPaused) {
			//回来后报时事埋点
			wasPaused = false;
			reportPageView(contentType);
		}
		showGuide();
	}

	private void showGuide() {
		if (guideShown) {
			return;
		}
		guideShown = true;
		// No guide is shown while editing, with the strip hidden or in adjust mode; guideShown is
		// set first, so it is not retried.
		if (isEditMode || mUgcTabRecyclerView.getVisibility() == View.GONE || isAdjustMode) {
			return;
		}
		View contentView = LayoutInflater.from(this).inflate(R.layout.pop_ugc_guide_view, null);
		guidePopup = new UgcGuidePopup(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		guidePopup.setGuideStyle(1);
		guidePopup.setGuideText(getString(R.string.article_drag_title));
		guidePopup.setImageGravity(Gravity.START);
		delayedTasks.postDelayed(() -> {
			if (isFinishing()) {
				return;
			}
			final boolean hasShowUgcDrag = AppPreferences.getInstance(this).getBoolean("hasShowUgcDrag", false);
			if (!hasShowUgcDrag && !guidePopup.isShowing()) {
				try {
					mUgcTabRecyclerView.post(() -> {
						// The popup is anchored to the tab at adapter position 2 and placed above
						// it, shifted left so its offset lines up with the tab's centre.
						UgcTabAdapter.TabHolder holder = (UgcTabAdapter.TabHolder) mUgcTabRecyclerView.findViewHolderForAdapterPosition(2);
						if (holder != null) {
							int[] location = new int[2];
							holder.itemView.getLocationInWindow(location);
							int x = location[0];
							int y = location[1];
							guidePopup.showAtLocation(holder.itemView, Gravity.TOP | Gravity.START, x - (getResources().getDimensionPixelSize(R.dimen.common_len_140px) - tabAdapter.getTabWidth() / 2),
                                    y - getResources().getDimensionPixelSize(R.dimen.common_len_70px));
							// The preference is set only after the popup is shown, so if that tab
							// is not laid out the guide may appear on a later visit.
							AppPreferences.getInstance(this).setBoolean("hasShowUgcDrag", true);
						}
					});
				} catch (Exception e) {
					Logger.error(e.getMessage());
				}
			}
		}, 500);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Marks the pause for the page-view report on the next onResume.
		wasPaused = true;
	}
}
