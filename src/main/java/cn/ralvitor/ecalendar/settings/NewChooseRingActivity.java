/*
 * Lets the user pick a reminder or alarm sound from two swipeable lists, one of internal device
 * audio and one of audio on external storage, and previews each tapped entry through a single
 * shared MediaPlayer. onCreate reads the preselected path from the intent, builds both ListViews
 * inside a two-page ViewPager, then loads the system list on a background thread. Handler message
 * 0 shows that list and starts the external load, whose message 1 shows the second list, so the
 * two loads always run in that order. Both lists begin with a "use default" row at index 0 whose
 * empty path means no custom sound. The finish button writes the chosen path and title into the
 * settings store named by the "activityComeFrom" extra and closes, while a registered broadcast
 * clears those stored values and reruns the whole load chain.
 */
package cn.ralvitor.ecalendar.settings;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.common.AppSettings;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.alarm.RepeatStatusCircleView;
import cn.ralvitor.log.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class NewChooseRingActivity extends EFragmentActivity implements View.OnClickListener {
    private LinearLayout rootLayout;
    private ProgressDialog progressDialog;
    private ViewPager viewPager;
    private ETIconButtonTextView btnBack;
    private Button btnSelectFinish;
    /**
     * Read once from ThemeColors.mainColor in onCreate, before initViews, so the tab indicators
     * and the active tab text use it.
     */
    private int themeColor;
    private AppSettings remindSettings;
    private AppPreferences alarmSettings;
    /**
     * Registered at the end of onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver sdcardReceiver;

    /**
     * One list row; the default row has an empty path, and size holds a preformatted string such
     * as "1.50K". The four-argument constructor stores title, size and path; its subtitle argument
     * is not kept.
     */
    public class RingItem {
        public String title;
        public String size;
        public String path;

        public RingItem(String title, String subtitle, String size, String path) {
            this.title = title;
            this.size = size;
            this.path = path;
        }
        public RingItem() {
        }
    }

    private String comeFrom;
    private ListView systemList, localList;
    /**
     * Filled by a background thread and read by the adapter on the UI thread only after the
     * handler message arrives; after a load, index 0 is always the default row.
     */
    private List<RingItem> systemRings = new ArrayList<>();
    private List<RingItem> localRings = new ArrayList<>();
    /**
     * Scratch reference shared by both loaders while building a row; rows that fail the extension
     * check leave it null.
     */
    private RingItem currentRing = null;
    private RingAdapter systemAdapter, localAdapter;
    private boolean isSystemTab = true;// 默认显示系统的
    /**
     * Index of the checked row in systemRings, 0 meaning the default row; set by an intent match
     * during loading or by taps, and read by the finish button while the system tab is shown.
     */
    private int systemSelected = 0;
    private int localSelected = 0;
    private RelativeLayout[] tabButtons = new RelativeLayout[2];
    private TextView[] tabTexts = new TextView[2];
    private ImageView[] tabIndicators = new ImageView[2];
    /**
     * One flag shared by both lists, because both preview through the same MediaPlayer.
     */
    boolean isPlaying = false;
    private MediaPlayer mediaPlayer;
    private String selectedFileName = "";
    /**
     * Stays true only when the intent path names an existing file, and is cleared by the first
     * loaded row whose file name matches, so later rows with the same name in either list are not
     * marked.
     */
    private boolean needsSelection = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newchoose_ring_activity);
        remindSettings = AppSettings.getInstance(this);
        alarmSettings = AppPreferences.getInstance(this);
        themeColor = ThemeColors.mainColor;
        // Must run before initViews, because initViews picks the starting tab and pager page from
        // the isSystemTab value set here.
        readIntentExtras();
        initViews();
        // The dialog is created inside initViews, so it can only be configured after that call.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(getResources().getString(R.string.getSysMusic));
        progressDialog.show();
        // The MediaStore query runs off the UI thread; message 0 hands the finished list back to
        // the handler on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                systemRings.clear();
                loadSystemRings();
                handler.sendEmptyMessage(0);
            }
        }).start();
        sdcardReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                remindSettings.setFirstCustomText("");
                remindSettings.setSecondCustomText("");
                alarmSettings.setTempAlarmRingPath("");
                alarmSettings.setTempAlarmRingTitle("");
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setMessage(getResources().getString(R.string.getSysMusic));
                progressDialog.show();
                systemList.setAdapter(null);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The system list is cleared here; message 0 afterwards clears and
                        // reloads the local list.
                        systemRings.clear();
                        loadSystemRings();
                        handler.sendEmptyMessage(0);
                    }
                }).start();
            }
        };
        // Only broadcasts with this app-defined action trigger the reset and reload.
        IntentFilter filter = new IntentFilter("cn.ralvitor.ecalendar_CN_ETOUCH_ECALENDAR_WEATHERWIDGET_SDCARD_CHANGE");
        registerReceiver(sdcardReceiver, filter);
    }

    /**
     * Derives the starting tab and the file name to check. For example, an existing
     * "/storage/emulated/0/Music/a.mp3" gives the local tab and "a.mp3", while
     * "/system/media/audio/alarms/b.ogg" gives the system tab. A missing extra, an empty path or a
     * non-existent file clears needsSelection, so both lists start with row 0 checked and the
     * system tab shown.
     */
    private void readIntentExtras() {
        String selectedPath = "";
        if (getIntent().getStringExtra("selectedPath") != null) {
            selectedPath = getIntent().getStringExtra("selectedPath");
        }
        comeFrom = "";
        if (getIntent().getStringExtra("activityComeFrom") != null) {
            comeFrom = getIntent().getStringExtra("activityComeFrom");
        }
        if (selectedPath.equals("")) {
            needsSelection = false;
        } else {
            if (!new File(selectedPath).exists()) {
                needsSelection = false;
            } else {
                // This is a substring test anywhere in the path, not a prefix test.
                isSystemTab = (selectedPath.contains("/sdcard") || selectedPath.contains("/storage"))
                        ? false : true;
                selectedFileName = selectedPath.substring(
                        selectedPath.lastIndexOf("/") + 1, selectedPath.length());
            }
        }
    }

    @Override
    protected void onPause() {
        // Stops the preview when the screen leaves the foreground; the player stays allocated so
        // playPreview can reset and reuse it later.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) mediaPlayer.stop();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Frees the native player; mediaPlayer must not be used after this.
        if (mediaPlayer != null) mediaPlayer.release();
        if (sdcardReceiver != null) unregisterReceiver(sdcardReceiver);
        super.onDestroy();
    }

    /**
     * Creates the dialog, the two ListViews that the pager hosts (built in code, not inflated),
     * the tap listeners and the preview player.
     */
    private void initViews() {
        progressDialog = new ProgressDialog(this);
        rootLayout = (LinearLayout) findViewById(R.id.ll_newChoose_root);
        setupRootView(rootLayout);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabButtons[0] = (RelativeLayout) findViewById(R.id.button1);
        tabButtons[0].setOnClickListener(this);
        tabButtons[1] = (RelativeLayout) findViewById(R.id.button2);
        tabButtons[1].setOnClickListener(this);
        tabTexts[0] = (TextView) findViewById(R.id.tv_sys);
        tabTexts[1] = (TextView) findViewById(R.id.tv_local);
        tabIndicators[0] = (ImageView) findViewById(R.id.iv_1);
        tabIndicators[0].setBackgroundColor(themeColor);
        tabIndicators[1] = (ImageView) findViewById(R.id.iv_2);
        tabIndicators[1].setBackgroundColor(themeColor);
        btnBack = (ETIconButtonTextView) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
        systemList = new ListView(this);
        // Both lists get a zero-height transparent divider, no scrollbar and a transparent
        // selector, so the row layout draws all the visuals.
        systemList.setDivider(new ColorDrawable(getResources().getColor(R.color.trans)));
        systemList.setDividerHeight(0);
        systemList.setVerticalScrollBarEnabled(false);
        systemList.setCacheColorHint(0);
        systemList.setFadingEdgeLength(0);
        systemList.setSelector(R.color.trans);
        localList = new ListView(this);
        localList.setDivider(new ColorDrawable(getResources().getColor(R.color.trans)));
        localList.setDividerHeight(0);
        localList.setVerticalScrollBarEnabled(false);
        localList.setCacheColorHint(0);
        localList.setFadingEdgeLength(0);
        localList.setSelector(R.color.trans);
        btnSelectFinish = (Button) findViewById(R.id.btn_selectMusic_finish);
        btnSelectFinish.setOnClickListener(this);
        systemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long id) {
                // Row 0 is the default entry and has no file to preview, so a tap only stops any
                // preview and selects the default.
                if (arg2 == 0) {
                    if (isPlaying) {
                        systemAdapter.selectedPosition = 0;
                        mediaPlayer.stop();
                        isPlaying = false;
                    }
                    systemSelected = 0;
                    systemAdapter.notifyDataSetChanged();
                } else {
                    RingItem file = systemRings.get(arg2);
                    new File(file.path);
                    // Tapping another row while playing switches the preview, tapping the row
                    // being previewed stops it and sets selectedPosition to -1, and tapping while
                    // idle starts a preview. In every case the tapped row becomes systemSelected,
                    // so stopping a preview does not unselect the row.
                    if (isPlaying) {
                        if (systemAdapter.selectedPosition != arg2) {
                            systemAdapter.selectedPosition = arg2;
                            playPreview(file.path);
                        } else {
                            systemAdapter.selectedPosition = -1;
                            mediaPlayer.stop();
                            isPlaying = false;
                        }
                    } else {
                        systemAdapter.selectedPosition = arg2;
                        playPreview(file.path);
                    }
                    systemSelected = arg2;
                    systemAdapter.notifyDataSetChanged();
                }
            }
        });
        localList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long id) {
                if (arg2 == 0) {
                    if (isPlaying) {
                        systemAdapter.selectedPosition = 0;
                        mediaPlayer.stop();
                        isPlaying = false;
                    }
                    localSelected = 0;
                    localAdapter.notifyDataSetChanged();
                } else {
                    // Same tap rules as the system list, applied to localRings and localSelected.
                    RingItem file = localRings.get(arg2);
                    new File(file.path);
                    if (isPlaying) {
                        if (localAdapter.selectedPosition != arg2) {
                            localAdapter.selectedPosition = arg2;
                            playPreview(file.path);
                        } else {
                            localAdapter.selectedPosition = -1;
                            mediaPlayer.stop();
                            isPlaying = false;
                        }
                    } else {
                        localAdapter.selectedPosition = arg2;
                        playPreview(file.path);
                    }
                    localSelected = arg2;
                    localAdapter.notifyDataSetChanged();
                }
            }
        });
        mediaPlayer = new MediaPlayer();
        // Completion clears the preview highlight of whichever tab is shown now, which is not
        // necessarily the list that started playback.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer arg0) {
                if (isSystemTab) {
                    if (systemAdapter != null) {
                        systemAdapter.selectedPosition = -1;
                        systemAdapter.notifyDataSetChanged();
                    }
                } else {
                    if (localAdapter != null) {
                        localAdapter.selectedPosition = -1;
                        localAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
        // Called directly because the page-change listener is attached only after setCurrentItem,
        // so that first setCurrentItem does not restyle the tabs.
        switchTab(isSystemTab ? 0 : 1);
        RingPagerAdapter adapter = new RingPagerAdapter();
        viewPager.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        viewPager.setCurrentItem((isSystemTab) ? 0 : 1);
        // Keeps isSystemTab in step with swipes, and the finish button later reads that flag to
        // choose a list.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
                switchTab(arg0);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        CalendarUtils.applyTitleTheme(btnBack, this);
        CalendarUtils.applyTitleTheme((TextView) findViewById(R.id.textView_date), this);
        CalendarUtils.applyTitleTheme(btnSelectFinish, this);
    }

    /**
     * 18 is the size for the active tab and 16 for the inactive one.
     */
    private void switchTab(int position) {
        // Swipe-back is enabled only on page 0 and disabled on page 1; any position other than 0
        // or 1 changes nothing.
        if (position == 0) {
            isSystemTab = true;
            setSwipeBackEnabled(true);
            tabTexts[0].setTextSize(18);
            tabTexts[0].setTextColor(themeColor);
            tabTexts[1].setTextSize(16);
            tabTexts[1].setTextColor(getResources().getColor(R.color.color_333333));
            tabIndicators[0].setVisibility(View.VISIBLE);
            tabIndicators[1].setVisibility(View.GONE);
        } else if (position == 1) {
            isSystemTab = false;
            setSwipeBackEnabled(false);
            tabTexts[0].setTextSize(16);
            tabTexts[0].setTextColor(getResources().getColor(R.color.color_333333));
            tabTexts[1].setTextSize(18);
            tabTexts[1].setTextColor(themeColor);
            tabIndicators[0].setVisibility(View.GONE);
            tabIndicators[1].setVisibility(View.VISIBLE);
        }
    }

    /**
     * reset returns the player to the idle state, which setDataSource requires whether the last
     * preview was playing, stopped or completed. prepare is synchronous, so it blocks the UI
     * thread while the file opens, and an IOException from an unreadable path is caught with
     * nothing played.
     */
    private void playPreview(String uri) {
        isPlaying = true;
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(uri);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
        }
    }

    /**
     * Exactly two pages, backed by the two long-lived ListViews; the identity check in
     * isViewFromObject works because instantiateItem returns the view itself.
     */
    class RingPagerAdapter extends PagerAdapter {

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ListView lv = (position == 0) ? systemList : localList;
            // addView throws if the list is still attached from an earlier instantiation, so the
            // catch detaches it and adds it again.
            try {
                ((ViewPager) container).addView(lv);
            } catch (Exception e) {
                ((ViewPager) container).removeView(lv);
                ((ViewPager) container).addView(lv);
            }
            return lv;
        }

        /**
         * Both overloads leave the page views attached, so the lists, their adapters and their
         * scroll positions survive paging.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
        }
    }

    /**
     * Runs on a background thread after localRings is cleared and adds the default row first. If
     * storage is not mounted it posts noSdcardMsg and returns; the calling thread still posts
     * message 1, so the list then shows only the default row. Any exception is logged, and the
     * rows gathered so far are kept.
     */
    public void loadSdcardRings() {
        try {
            currentRing = new RingItem(
                    ApplicationManager.appContext.getResources().getString(R.string.useDefaultRing),
                    getResources().getString(R.string.useDefaultRing), "", "");
            localRings.add(currentRing);
            if (!isSdcardMounted()) {
                handler.sendEmptyMessage(noSdcardMsg);
                return;
            }
            // Queries all external audio ordered by TITLE_KEY; a null cursor adds nothing beyond
            // the default row.
            Cursor c = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Audio.Media.TITLE_KEY);
            if (c != null) {
                while (c.moveToNext()) {
                    String path = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                    c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                    long size = c.getLong(c.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
                    currentRing = new RingItem();
                    currentRing.path = path;
                    // From here path holds only the file name, while the full path stays in
                    // currentRing.path; titles in this list come from the file name, not the TITLE
                    // column.
                    path = path.substring(path.lastIndexOf("/") + 1, path.length());
                    if (isAudioFile(path, ApplicationManager.appContext.getResources().getStringArray(R.array.fileEndingAudio))) {
                        if (path.contains("[mqms")) {
                            // The marker index comes from the full name and is applied to the name
                            // without its extension. For example, "song[mqms1].mp3" becomes
                            // "song[mqms1", the marker sits at 4, and the title is "song".
                            currentRing.title = path.substring(0, path.lastIndexOf(".")).substring(0, path.lastIndexOf("[mqms"));
                        } else {
                            currentRing.title = path.substring(0, path.lastIndexOf("."));
                        }
                        String sizeStr = "";
                        // Sizes use 1024-based units with a two-digit fraction that is not
                        // zero-padded, but switch units at 1000. For example, 500 gives "500B";
                        // 1536 gives 1 and (512*100)/1024 = 50, so "1.50K"; 1034 gives "1.0K";
                        // 2621440 gives "2.50M".
                        if (size < 1000L) {
                            sizeStr = size + "B";
                        } else if (size < 1024 * 1000L) {
                            sizeStr = (size / 1024) + "." + ((size % 1024) * 100) / 1024 + "K";
                        } else {
                            sizeStr = (size / (1024 * 1024)) + "." + ((size % (1024 * 1024)) * 100) / (1024 * 1024) + "M";
                        }
                        currentRing.size = sizeStr;
                        // The index passed is the list size before the add, which is the position
                        // this row is about to take.
                        markPendingSelection(path, localRings.size(), 1);
                        localRings.add(currentRing);
                    } else {
                        currentRing = null;
                    }
                }
                c.close();
            }
        } catch (Exception e) {
            Logger.log(e.getMessage());
        }
    }

    /**
     * Builds the system list the same way from internal storage. It skips rows whose path starts
     * with /system/media/audio/ui and takes titles from the TITLE column.
     */
    public void loadSystemRings() {
        currentRing = new RingItem(
                getResources().getString(R.string.useDefaultRing),
                getResources().getString(R.string.useDefaultRing), "", "");
        systemRings.add(currentRing);
        Cursor c = getContentResolver().query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, null, MediaStore.Audio.Media.DATA
                + " not like '" + "/system/media/audio/ui" + "%'", null,
                MediaStore.Audio.Media.TITLE_KEY);
        if (c != null) {
            // On an empty cursor moveToFirst leaves isAfterLast true, so the loop body never runs.
            c.moveToFirst();
            while (!c.isAfterLast()) {
                String path = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                String title = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                long size = c.getLong(c.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
                currentRing = new RingItem();
                currentRing.path = path;
                path = path.substring(path.lastIndexOf("/") + 1, path.length());
                if (isAudioFile(path, getResources().getStringArray(R.array.fileEndingAudio))) {
                    currentRing.title = title;
                    String sizeStr = "";
                    if (size < 1000L) {
                        sizeStr = size + "B";
                    } else if (size < 1024 * 1000L) {
                        sizeStr = (size / 1024) + "." + ((size % 1024) * 100) / 1024 + "K";
                    } else {
                        sizeStr = (size / (1024 * 1024)) + "." + ((size % (1024 * 1024)) * 100) / (1024 * 1024) + "M";
                    }
                    currentRing.size = sizeStr;
                    // The system list loads first, so a name match here clears needsSelection and
                    // the local list can no longer claim the same name.
                    markPendingSelection(path, systemRings.size(), 0);
                    systemRings.add(currentRing);
                } else {
                    currentRing = null;
                }
                c.moveToNext();
            }
            c.close();
        }
    }

    /**
     * Case-sensitive suffix match against the resource array; the first match ends the loop, and
     * an empty array returns false.
     */
    private boolean isAudioFile(String path, String endings[]) {
        boolean matches = false;
        for (int j = 0; j < endings.length; j++) {
            String ending = endings[j];
            if (path.endsWith(ending)) {
                matches = true;
                break;
            }
        }
        return matches;
    }

    /**
     * Only the MEDIA_MOUNTED state counts; read-only, removed or unmounted states all return
     * false.
     */
    public boolean isSdcardMounted() {
        boolean sdCardExist = android.os.Environment.MEDIA_MOUNTED
                .equals(Environment.getExternalStorageState());
        if (sdCardExist) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * One adapter class serves both lists. A listType of 0 reads systemSelected and any other
     * value reads localSelected, so the checked row follows the activity's selection fields.
     */
    public class RingAdapter extends BaseAdapter {
        int selectedPosition = -1;
        private List<RingItem> rings;
        private int listType;

        public RingAdapter(List<RingItem> itemList, int listType) {
            this.rings = itemList;
            this.listType = listType;
        }

        @Override
        public int getCount() {
            return rings.size();
        }

        @Override
        public Object getItem(int position) {
            return rings.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view = convertView;
            // Recycled rows carry their ViewHolder in the tag, so findViewById runs only when a
            // new row is inflated.
            if (view == null) {
                holder = new ViewHolder();
                view = getLayoutInflater().inflate(R.layout.choose_ring_item, null);
                holder.icon = (ImageView) view.findViewById(R.id.icon_imageView1);
                holder.titleText = (TextView) view.findViewById(R.id.filename_textview);
                holder.sizeText = (TextView) view.findViewById(R.id.textView1);
                holder.selectView = (RepeatStatusCircleView) view.findViewById(R.id.image_select);
                holder.flagView = (ImageView) view.findViewById(R.id.image_flag);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            RingItem file = rings.get(position);
            holder.titleText.setText(file.title);
            holder.sizeText.setText(file.size);
            // The default row has an empty size, so its size text is hidden; visibility is set in
            // both branches because recycled rows keep their previous state.
            if (position == 0) {
                holder.sizeText.setVisibility(View.GONE);
            } else {
                holder.sizeText.setVisibility(View.VISIBLE);
            }
            // The checked row gets the checked circle, the flag and the "on" icon, and every other
            // row is explicitly reset, again because rows are recycled.
            if (listType == 0) {// list 0 system;
                if (systemSelected != position) {
                    holder.selectView.setIsChecked(false);
                    holder.flagView.setVisibility(View.GONE);
                    holder.icon.setImageResource(R.drawable.ic_music_normal);
                } else {
                    holder.selectView.setIsChecked(true);
                    holder.flagView.setVisibility(View.VISIBLE);
                    holder.icon.setImageResource(R.drawable.ic_music_on);
                }
            } else { // list 1 local
                if (localSelected != position) {
                    holder.selectView.setIsChecked(false);
                    holder.flagView.setVisibility(View.GONE);
                    holder.icon.setImageResource(R.drawable.ic_music_normal);
                } else {
                    holder.selectView.setIsChecked(true);
                    holder.flagView.setVisibility(View.VISIBLE);
                    holder.icon.setImageResource(R.drawable.ic_music_on);
                }
            }
            return view;
        }

        class ViewHolder {
            ImageView icon, flagView;
            TextView titleText;
            TextView sizeText;

            RepeatStatusCircleView selectView;
        }

    }

    /**
     * Created as a field of the activity, so it handles messages on the main thread: 0 means the
     * system list is loaded, 1 means the local list is loaded, and noSdcardMsg shows a toast. The
     * isFinishing checks keep a load that ends after the user has left from touching the dialog
     * and the views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    if(isFinishing())return;
                    if (progressDialog.isShowing()) progressDialog.dismiss();
                    // Both branches build a fresh adapter over the same list object, so the first
                    // load and any reload are handled alike.
                    if (systemAdapter == null) {
                        systemAdapter = new RingAdapter(systemRings, 0);
                        systemList.setAdapter(systemAdapter);
                    } else {
                        systemAdapter = new RingAdapter(systemRings, 0);
                        systemList.setAdapter(systemAdapter);
                    }
                    // Scrolls to the checked row, which may have come from the intent match during
                    // loading.
                    systemList.setSelection(systemSelected);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setMessage(getResources().getString(R.string.getSdMusic));
                    progressDialog.show();
                    // The local adapter is detached before the background thread clears
                    // localRings, so the list does not draw from a list that is being changed.
                    localList.setAdapter(null);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            localRings.clear();
                            loadSdcardRings();
                            handler.sendEmptyMessage(1);
                        }
                    }).start();
                    break;
                case 1:
                    if(isFinishing())return;
                    if (progressDialog.isShowing()) progressDialog.dismiss();
                    if (localAdapter == null) {
                        localAdapter = new RingAdapter(localRings, 1);
                        localList.setAdapter(localAdapter);
                    } else {
                        localAdapter = new RingAdapter(localRings, 1);
                        localList.setAdapter(localAdapter);
                    }
                    localList.setSelection(localSelected);
                    break;
                // A case label needs a constant; noSdcardMsg is a final int with a literal
                // initializer, so it counts as one even though it is declared below the handler.
                case noSdcardMsg:
                    CalendarUtils.showToast(getApplicationContext(), getResources().getString(R.string.noSdcard));
                    break;
            }
        }
    };
    /**
     * The value only has to differ from the message codes 0 and 1.
     */
    private final int noSdcardMsg = 10;

    @Override
    public void onClick(View v) {
        // Tab buttons only move the pager; the page listener restyles the tabs and updates
        // isSystemTab.
        if (v == tabButtons[0]) {
            viewPager.setCurrentItem(0);
        } else if (v == tabButtons[1]) {
            viewPager.setCurrentItem(1);
        }
        if (v == btnBack) close();
        if (v.getId() == R.id.btn_selectMusic_finish) {
            String resultPath = "";
            String title = "";
            if (isSystemTab) {
                // The default row saves an empty path and title, which the settings treat as no
                // custom sound.
                if (systemSelected == 0) {
                    saveSelection("", "");
                    this.finish();
                } else {
                    RingItem file = systemRings.get(systemSelected);
                    File f = new File(file.path);
                    // When the file has vanished, a toast is shown and resultPath and title stay
                    // empty, so the same values as the default choice are saved and the activity
                    // finishes anyway.
                    if (!f.exists()) {
                        CalendarUtils.showToast(getApplicationContext(), getResources().getString(R.string.musicPathError));
                    } else {
                        resultPath = f.getAbsolutePath();
                        title = file.title;
                    }
                    saveSelection(resultPath, title);
                    this.finish();
                }
            } else {
                if (localSelected == 0) {
                    saveSelection("", "");
                    this.finish();
                } else {
                    RingItem file = localRings.get(localSelected);
                    File f = new File(file.path);
                    if (!f.exists()) {
                        CalendarUtils.showToast(getApplicationContext(), getResources().getString(R.string.musicPathError));
                    } else {
                        resultPath = f.getAbsolutePath();
                        title = file.title;
                    }
                    saveSelection(resultPath, title);
                    this.finish();
                }
            }
        }
    }

    /**
     * Compares file names only, not full paths, so a file "a.mp3" in any folder matches a
     * preselected ".../Music/a.mp3"; only the first match counts because needsSelection is then
     * cleared.
     */
    private void markPendingSelection(String fileName, int index, int listType) {
        if (!needsSelection || !fileName.equals(selectedFileName)) return;
        if (listType == 0) {
            systemSelected = index;
        } else {
            localSelected = index;
        }
        needsSelection = false;
    }

    @Override
    protected void beforeFinish() {
        super.beforeFinish();
    }

    /**
     * The caller name picks the store; any other value, including the empty string left by a
     * missing extra, saves nothing, though the activity still finishes.
     */
    private void saveSelection(String path, String title) {
        if (comeFrom.equals("RemindSettingActivity")) {
            remindSettings.setFirstCustomText(path);
            remindSettings.setSecondCustomText(title);
        } else if (comeFrom.equals("AlarmSettingActivity")) {
            alarmSettings.setTempAlarmRingPath(path);
            alarmSettings.setTempAlarmRingTitle(title);
        }
    }
}
