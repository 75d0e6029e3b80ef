/*
 * Lets the user pick which note a 2x2 note widget shows and which of five background colors it
 * uses, then stores that choice and asks the widget to redraw. onCreate stops at once while a lock
 * is active. Otherwise it reads the widget id from the standard app-widget extras, or from the
 * "noteId", "widgetID" and "bg" extras when an existing widget is being reconfigured. Notes arrive
 * page by page through the NoteLoader callback, are posted to messageHandler and merged by
 * updateList. Scrolling to the visible footer queues the next page, and a PositionBean event from
 * EventBus reloads from page 1. The choice is written in beforeFinish, and only when it differs
 * from what the widget started with.
 */
package cn.ralvitor.ecalendar.settings;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.EcalendarTableDataBean;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.AppSettings;
import cn.ralvitor.ecalendar.common.BroadcastUtils;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.LoadingViewBottom;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.event.PositionBean;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.record.NoteListAdapter;
import cn.ralvitor.ecalendar.tools.record.NoteLoader;
import cn.ralvitor.ecalendar.tools.record.RecordListLoader;
import cn.ralvitor.ecalendar.tools.ugc.UGCDataAddActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ConfigureNote2x2Activity extends EFragmentActivity implements View.OnClickListener {
    private Context context;
    private ListView listView;
    private NoteListAdapter adapter;
    /**
     * Kept current by onScroll so that paging never starts while the list is at its top.
     */
    private int firstVisibleItem = 0, widgetId;
    private RecordListLoader noteManager;
    private View loadingFooter;
    private LinearLayout noDataLayout;
    /**
     * -1 means no note chosen yet; beforeFinish then writes nothing.
     */
    private int selectedNoteId = -1;
    /**
     * 1-based index into colorButtons, so 1 is the first button.
     */
    private int selectedColor = 1;
    private ETIconButtonTextView backButton, addButton;
    private ImageButton colorButtons[] = new ImageButton[5];
    private AppPreferences prefs;
    /**
     * The note and background the widget had when opened; originalNoteId stays -1 for a newly
     * placed widget, which notifyWidgetUpdate treats as first setup.
     */
    private int originalNoteId = -1, originalBg = 1;
    /**
     * hasMore is copied from noteManager after each load and decides whether the footer shows;
     * needReload makes the next non-null result replace the list instead of extending it.
     */
    private boolean hasMore = false, needReload = false;

    private int pageIndex = 1;
    private NoteLoader noteLoader;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * loader results and the delayed paging message both run there.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: // load the next page
                    pageIndex++;
                    noteLoader.loadNotes(-2, pageIndex);
                    break;
                default:
                    break;
            }
        }
    };

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With the app locked or a lock password set, the configurator only sends the
        // encrypt-dialog broadcast and closes without showing any notes.
        if (ApplicationManager.getInstance().getLockedManager().isLocked() || !TextUtils.isEmpty(AppSettings.getInstance(this).getLockPassword())) {
            BroadcastUtils.sendBroadcastAction(this, "cn.ralvitor.ecalendar_CN.ETOUCH.ECALENDAR.WIDGETNOTE2X2.ENCRYPT_DIALOG");
            finish();
            return;
        }
        Intent mIntent = getIntent();
        Bundle extras = mIntent.getExtras();
        // RESULT_CANCELED is set before anything else so that leaving early tells the widget host
        // not to add the widget.
        if (extras != null) {
            widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            Intent resultValue = new Intent();
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            setResult(RESULT_CANCELED, resultValue);
        }
        // widgetId defaults to 0, which equals INVALID_APPWIDGET_ID, so this branch also runs when
        // there are no extras; the widget is then named by the custom extras of a reconfigure
        // launch, and a bg of -1 calls close().
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            originalNoteId = mIntent.getIntExtra("noteId", -1);
            widgetId = mIntent.getIntExtra("widgetID", -1);
            originalBg = mIntent.getIntExtra("bg", 1);
            if (originalBg == -1) {
                close();
            }
        }
        // Starting the selection at the widget's current values means confirming without changes
        // saves nothing.
        selectedNoteId = originalNoteId;
        selectedColor = originalBg;
        context = this;
        prefs = AppPreferences.getInstance(context);
        setContentView(R.layout.configure_note2x2_activity);
        setupRootView((RelativeLayout) findViewById(R.id.rl_note2x2_root));
        initViews();
        EventBus.getDefault().register(this);
    }

    private void initViews() {
        backButton = (ETIconButtonTextView) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        addButton = (ETIconButtonTextView) findViewById(R.id.btn_add);
        addButton.setOnClickListener(this);
        colorButtons[0] = (ImageButton) findViewById(R.id.btn_widgetnote2x2_color1);
        colorButtons[1] = (ImageButton) findViewById(R.id.btn_widgetnote2x2_color2);
        colorButtons[2] = (ImageButton) findViewById(R.id.btn_widgetnote2x2_color3);
        colorButtons[3] = (ImageButton) findViewById(R.id.btn_widgetnote2x2_color4);
        colorButtons[4] = (ImageButton) findViewById(R.id.btn_widgetnote2x2_color5);
        colorButtons[0].setOnClickListener(this);
        colorButtons[1].setOnClickListener(this);
        colorButtons[2].setOnClickListener(this);
        colorButtons[3].setOnClickListener(this);
        colorButtons[4].setOnClickListener(this);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Each color button gets an equal share of the screen width less 60 dp; if dipToPx gives
        // 180 px on a 1080 px screen, each is (1080 - 180) / 5 = 180 px.
        int width = (dm.widthPixels - CalendarUtils.dipToPx(this, 60.0f)) / 5;
        for (int i = 0; i < 5; i++) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) colorButtons[i].getLayoutParams();
            params.width = width;
            colorButtons[i].setLayoutParams(params);
        }
        // Highlights the button for the starting color; a value outside 1 to 5, such as 7, matches
        // no button, so none is highlighted and selectedColor keeps that value.
        for (int i = 0; i < colorButtons.length; i++) {
            if (i == selectedColor - 1) {
                colorButtons[i].setImageResource(R.drawable.btn_sel);
                selectedColor = i + 1;
            } else {
                colorButtons[i].setImageResource(R.drawable.blank);
            }
        }
        listView = (ListView) findViewById(R.id.lv_widgetnote2x2_list);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE && !(noteManager == null || noteManager.isLoading()) && adapter != null) {
                    // Asks for the next page only when the list is scrolled off the top, the
                    // footer shows because more pages exist, and the last row, which is the
                    // footer, is in view.
                    if (firstVisibleItem != 0 && loadingFooter.getVisibility() == View.VISIBLE && view.getLastVisiblePosition() == view.getCount() - 1 && !noteManager.isLoading()) {
                        // The 100 ms delay lets the scroll settle before messageHandler increments
                        // pageIndex and loads.
                        messageHandler.sendEmptyMessageDelayed(1, 100);
                    }
                }
            }

            @Override public void onScroll(AbsListView view, int firstVisible, int visibleCount, int totalCount) {
                firstVisibleItem = firstVisible;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EcalendarTableDataBean item = (EcalendarTableDataBean) adapter.getItem(position);
                // Choosing a note closes at once; the save happens in beforeFinish.
                selectedNoteId = item.eventId;
                close();
            }
        });
        noDataLayout = (LinearLayout) findViewById(R.id.linearLayou_nodata);
        noDataLayout.setOnClickListener(this);
        noteManager = RecordListLoader.getInstance(ApplicationManager.appContext);
        noteLoader = new NoteLoader(getApplicationContext(), new NoteLoader.LoaderCallback() {
            @Override public void onNotesLoaded(final ArrayList<EcalendarTableDataBean> list) {
                // Results are handed to messageHandler so that hasMore, the adapter and the views
                // are updated on its thread.
                messageHandler.post(new Runnable() {
                    @Override public void run() {
                        if (noteManager != null) {
                            hasMore = noteManager.isHasMore();
                        }
                        updateList(list);
                    }
                });
            }

            @Override public void onNotesAdded(ArrayList<EcalendarTableDataBean> list) {

            }

            @Override public void onNotesRemoved(ArrayList<EcalendarTableDataBean> list) {

            }
        });
        loadingFooter = new LoadingViewBottom(this);
        // The footer is added before the first load and stays hidden until a result reports more
        // pages.
        listView.addFooterView(loadingFooter);
        loadingFooter.setVisibility(View.INVISIBLE);
        noteLoader.loadNotes(-2, pageIndex);

        CalendarUtils.applyTitleTheme(backButton, this);
        CalendarUtils.applyTitleTheme(addButton, this);
        CalendarUtils.applyTitleTheme((TextView) findViewById(R.id.tv_title), this);
    }

    /**
     * Merges one loaded page into the list. The first call builds the adapter from the data as it
     * is. Later calls ignore null data and ignore an empty page unless a reload is pending. A
     * reload clears the old rows before adding the new ones, so a reload that returns 0 notes
     * empties the list and shows the no-data layout. The last step clears noteManager's loading
     * flag, which releases the scroll listener's guard against overlapping page requests.
     */
    private void updateList(List<EcalendarTableDataBean> data) {
        if (adapter == null) {
            adapter = new NoteListAdapter(listView, data, this);
            listView.setAdapter(adapter);
        } else {
            if (listView.getAdapter() == null) {
                listView.setAdapter(adapter);
            }
            if (data == null || (data.size() == 0 && !needReload)) {
            } else {
                if (needReload) {
                    adapter.dataList.clear();
                }
                adapter.dataList.addAll(data);
                adapter.notifyDataSetChanged();
                needReload = false;
            }
        }
        loadingFooter.setVisibility(hasMore ? View.VISIBLE : View.INVISIBLE);
        if (adapter != null) {
            if (adapter.dataList.size() == 0) {
                noDataLayout.setVisibility(View.VISIBLE);
            } else {
                noDataLayout.setVisibility(View.GONE);
            }
        }
        noteManager.setLoading(false);
    }

    @Override
    public void onResume() {
        // The loader is resumed and paused along with the activity's lifecycle.
        if (noteLoader != null) {
            noteLoader.resume();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        if (noteLoader != null) {
            noteLoader.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            close();
        } else if (v == addButton || v == noDataLayout) {
            Intent i = new Intent(this, UGCDataAddActivity.class);
            i.putExtra("selectType", 0);
            i.putExtra("only_one_str", true);
            i.putExtra("isWidgetAdd", true);
            startActivity(i);
        } else {
            // Only the tapped color button gets the selection image, and its 1-based position
            // becomes selectedColor.
            for (int i = 0; i < colorButtons.length; i++) {
                if (v == colorButtons[i]) {
                    colorButtons[i].setImageResource(R.drawable.btn_sel);
                    selectedColor = i + 1;
                } else {
                    colorButtons[i].setImageResource(R.drawable.blank);
                }
            }
        }
    }

    public boolean isThemeEnabled() {
        return true;
    }

    @Override public boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through close() like the back button, so beforeFinish still gets the
        // chance to save.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            close();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * EventBus delivers PositionBean here. While a reload is already pending, further events are
     * ignored. Otherwise paging restarts at page 1 and the result replaces the list.
     */
    public void onEvent(PositionBean event) {
        if (!needReload) {
            needReload = true;
            if (noteLoader != null) {
                pageIndex = 1;
                noteLoader.loadNotes(-2, pageIndex);
            }
        }
    }

    @Override protected void beforeFinish() {
        // Saves only if a note was chosen and either the note or the color changed; color 3 with
        // note 42 gives the string "342" under the key "note" plus the widget id.
        if (selectedNoteId != -1 && (selectedNoteId != originalNoteId || selectedColor != originalBg)) {
            // stored as the background index followed by the note id
            prefs.commitString("note" + widgetId, "" + selectedColor + selectedNoteId);
            notifyWidgetUpdate();
        }
        super.beforeFinish();
    }

    /**
     * Pushes an empty RemoteViews for the 2x2 note layout, returns RESULT_OK and broadcasts the
     * update action with the widget id. For a newly placed widget (originalNoteId -1) it also
     * marks the result with "startdialog" and sends the start-dialog broadcast.
     */
    public void notifyWidgetUpdate() {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
        RemoteViews remoteViews = new RemoteViews(this.getApplicationContext().getPackageName(), R.layout.widget_note_2_2);
        appWidgetManager.updateAppWidget(widgetId, remoteViews);
        Intent resultValue = new Intent();
        if (originalNoteId == -1) {
            resultValue.putExtra("startdialog", true);
        }
        setResult(RESULT_OK, resultValue);
        Intent mIntent = new Intent("cn.ralvitor.ecalendar_CN.ETOUCH.ECALENDAR.WIDGETNOTE2X2.UPDATE");
        mIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        BroadcastUtils.sendBroadcastIntent(this, mIntent);
        if (originalNoteId == -1) {
            mIntent = new Intent("cn.ralvitor.ecalendar_ACTION_ETOUCH_WIDGETNOTE2X2_STARTDIALOG");
            mIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            BroadcastUtils.sendBroadcastIntent(this, mIntent);
        }
    }
}
