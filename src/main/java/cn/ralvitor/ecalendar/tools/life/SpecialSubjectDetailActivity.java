/*
 * Shows one topic's detail page, whose id comes from the launching intent's "id" extra, as a
 * pull-to-refresh list topped by a header view. loadPage fetches one page on a background thread
 * and parseResponse turns the JSON into a detail bean, a set of header cards and a page of
 * relation items. The result goes back as a message through messageHandler, and handlerMessage
 * updates the views. Scrolling to the end loads the next page, and pulling down reloads page 1.
 * EventBus events remove deleted items and move a playing video into and out of a full-screen
 * container.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.AppSettings;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.ETBaseListView;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.LoadingViewBottom;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.common.api.ApiUrls;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.customviews.PullToRefreshRelativeLayout;
import cn.ralvitor.ecalendar.event.FeedSourceBean;
import cn.ralvitor.ecalendar.life.video.ETMediaView;
import cn.ralvitor.ecalendar.life.video.VideoFullScreenEvent;
import cn.ralvitor.ecalendar.life.video.VideoPlayerManager;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.ChannelManager;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.NetworkManager;
import cn.ralvitor.ecalendar.module.main.ui.MainActivity;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.sync.SyncPrefs;
import cn.ralvitor.ecalendar.tools.life.bean.LifeItemBean;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the back button, the back-to-top image and the retry button,
 * and as the ChannelManager callback that receives the loader thread's result messages.
 */
public class SpecialSubjectDetailActivity extends EFragmentActivity implements View.OnClickListener, ChannelManager.HandlerCallback {
    /**
     * Message codes. The loader thread sends the first three, and the first-page branch sends
     * MSG_ADJUST_LIST to itself after a delay; handlerMessage switches on all four.
     */
    private final int MSG_FIRST_PAGE_LOADED = 1;
    private final int MSG_NEXT_PAGE_LOADED = 2;
    private final int MSG_LOAD_FAILED = 3;
    private final int MSG_ADJUST_LIST = 4;
    //控件
    private LinearLayout rl_no_data;
    private TextView tv_nodata_btn;
    private TextView tv_nodata;
    private LoadingView loadingView;
    private PullToRefreshRelativeLayout refreshLayout;
    private ETBaseListView listView;
    private LoadingViewBottom bottomLoadingView;

    private ETIconButtonTextView btn_back;
    private ImageView imageView_backTop;
    private View head_view;
    private ETNetworkImageView img_head;
    private Animation rotateAnimation;

    private LinearLayout ll_detail, ll_head_item, ll_head_title;
    private TextView tv_head, tv_des;
    private ETNetworkImageView img_title;
    private LinearLayout rl_head_no_data;
    private TextView tv_head_nodata;
    private FrameLayout fl_full_screen;

    /**
     * Relation items shown by the adapter. A first-page result replaces them, a later page appends
     * to them, and a matching FeedSourceBean event removes one by index.
     */
    private ArrayList<LifeItem> items = new ArrayList<>();
    /**
     * Read from the intent; it forms part of the request path and is sent as "subject_id" in
     * tracking JSON.
     */
    private String subjectId = "";
    /**
     * Set before the loader thread starts and cleared by that thread after parsing or failing, so
     * loadPage ignores calls while a request is running.
     */
    private boolean loading = false;
    /**
     * Copied from the response's "hasMore"; a value of 1 allows scroll-triggered loading and shows
     * the footer spinner.
     */
    private int hasMore = 1;
    private SyncPrefs syncManager;
    /**
     * parseResponse reads this field, not the argument given to loadPage, to tell a first page
     * from a later one. The scroll listener increments it, reloadFirstPage resets it to 1, and a
     * failure with items on screen steps it back.
     */
    private int page = 1;
    /**
     * Key handed to the adapter and to the header card views; onEvent(FeedSourceBean) ignores
     * events that carry any other key.
     */
    private String pageTag = "SpecialSubjectDetailActivity";
    /**
     * Set to true by a touch scroll or a back-to-top jump, and back to false when scrolling goes
     * idle.
     */
    private boolean scrolling = false;
    /**
     * Parsed from "detail" only when page is 1. It stays null until a response carries one, and a
     * null value hides the detail block. A later first-page response without "detail" leaves the
     * earlier value in place.
     */
    private LifeItemBean detail;
    /**
     * Cards drawn inside the header view rather than by the adapter. They are rebuilt only from a
     * first-page response that has a "list" array.
     */
    private ArrayList<LifeItem> headItems = new ArrayList<>();
    private LifeAdapter adapter;
    /**
     * Both values come from onScroll and are list positions, so they count the two header views
     * too. lastVisibleIndex is the first visible position plus the number of visible rows.
     */
    protected int firstVisibleItem = 0;
    protected int lastVisibleIndex = 0;
    private ChannelManager.ChannelHandler messageHandler;
    private Activity activity;
    /**
     * True between onResume and onPause; full-screen video events are ignored while it is false.
     */
    private boolean resumed = false;
    /**
     * The video view and its original parent, layout params and child index are saved when the
     * video enters full screen, so it can go back to the same slot on exit.
     */
    private View videoView;
    private ViewGroup.LayoutParams videoLayoutParams;
    private ViewGroup videoParent;
    private int videoIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout and views must exist before loadPage runs, because loadPage touches
        // loadingView and posts through messageHandler, both of which initViews sets up.
        super.onCreate(savedInstanceState);

        // A missing or empty id closes the page.
        subjectId = getIntent().getStringExtra("id");
        if (TextUtils.isEmpty(subjectId)) {
            close();
        }
        activity = this;
        // Registers both onEvent overloads; onDestroy unregisters them.
        EventBus.getDefault().register(this);
        setContentView(R.layout.layout_special_subject_detail);
        initViews();
        loadPage(1);
    }

    private void initViews() {
        rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_cycle);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        // The page is locked to portrait, and only full-screen video switches it to landscape and
        // back.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The loader thread reports through this handler, so it has to exist before the first
        // loadPage call.
        messageHandler = new ChannelManager.ChannelHandler(this);
        syncManager = SyncPrefs.getInstance(this);
        setupRootView((RelativeLayout) findViewById(R.id.rl_root));
        rl_no_data = (LinearLayout) findViewById(R.id.rl_no_data);
        tv_nodata_btn = (TextView) findViewById(R.id.tv_nodata_btn);
        CalendarUtils.setRoundBackground(tv_nodata_btn, 4);
        tv_nodata = (TextView) findViewById(R.id.tv_nodata);
        loadingView = (LoadingView) findViewById(R.id.loadingView);
        refreshLayout = (PullToRefreshRelativeLayout) findViewById(R.id.pull_to_refresh_layout);
        listView = (ETBaseListView) findViewById(R.id.listView);
        btn_back = (ETIconButtonTextView) findViewById(R.id.btn_back);
        imageView_backTop = (ImageView) findViewById(R.id.imageView_backTop);
        btn_back = (ETIconButtonTextView) findViewById(R.id.btn_back);
        // Inflated without a parent; it becomes a list header further down, so it scrolls along
        // with the relation rows.
        head_view = getLayoutInflater().inflate(R.layout.layout_special_subject_detail_headview, null);
        img_head = (ETNetworkImageView) head_view.findViewById(R.id.img_head);
        img_head.setIsAnimationShow(true);
        ll_detail = (LinearLayout) head_view.findViewById(R.id.ll_detail);
        ll_head_item = (LinearLayout) head_view.findViewById(R.id.ll_head_item);
        ll_head_title = (LinearLayout) head_view.findViewById(R.id.ll_head_title);
        img_title = (ETNetworkImageView) head_view.findViewById(R.id.img_title);
        img_title.setBackgroundColor(ThemeColors.themeColor);
        rl_head_no_data = (LinearLayout) head_view.findViewById(R.id.rl_head_no_data);
        tv_head_nodata = (TextView) head_view.findViewById(R.id.tv_head_nodata);

        int widthPix = ThemeColors.screenWidth;
        // The header image is 7/16 of the screen width: a width of 1080 gives 7560 / 16 = 472
        // after integer division.
        int heightPix = widthPix * 7 / 16;
        LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(widthPix, heightPix);
        img_head.setLayoutParams(para);
        LinearLayout.LayoutParams para2 = (LinearLayout.LayoutParams) rl_head_no_data.getLayoutParams();
        // The in-header empty message fills what is left of the screen below the image. For
        // example, with a screen height of 1920, an image of 472, 130dp that comes to 390px and a
        // 72px status bar, the height is 986.
        para2.height = ThemeColors.screenHeight - heightPix - CalendarUtils.dipToPx(activity, 130.0F) - CalendarUtils.getStatusBarHeight(activity);
        tv_head = (TextView) head_view.findViewById(R.id.tv_head);
        tv_des = (TextView) head_view.findViewById(R.id.tv_des);
        fl_full_screen = (FrameLayout) findViewById(R.id.fl_full_screen);
        // Stays hidden until a VideoFullScreenEvent with state 1 moves a video into it.
        fl_full_screen.setVisibility(View.GONE);

        // A 1px-high TextView is added as the first header, ahead of head_view. Both headers shift
        // every adapter row down by two positions in the values onScroll reports.
        TextView textView = new TextView(activity);
        textView.setHeight(1);
        listView.addHeaderView(textView);
        listView.addHeaderView(head_view);
        bottomLoadingView = new LoadingViewBottom(this);
        // The footer spinner stays hidden until a loaded page reports hasMore == 1.
        bottomLoadingView.setLoadingVisibility(View.GONE);
        listView.addFooterView(bottomLoadingView);
        imageView_backTop.setOnClickListener(this);
        btn_back.setOnClickListener(this);
        tv_nodata_btn.setOnClickListener(this);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView arg0, int arg1) {
                // All work is done when scrolling stops, not on every onScroll callback.
                if (arg1 == SCROLL_STATE_IDLE) {
                    adjustListHeight();
                    // Compares a list position, which includes the two headers, with the item
                    // count, so loading starts a little before the true end. For example, with 10
                    // items, first visible position 5 and 6 visible rows, lastVisibleIndex is 11
                    // and 11 >= 10 starts the next page.
                    if (lastVisibleIndex >= items.size() && hasMore == 1 && !loading) {
                        // The page number moves on before the request; MSG_LOAD_FAILED moves it
                        // back if that page fails while items are on screen.
                        page++;
                        loadPage(page);
                    }
                    // The back-to-top button is shown only once the first visible position is past
                    // 5.
                    if (firstVisibleItem > 5) {
                        imageView_backTop.setVisibility(View.VISIBLE);
                    } else {
                        imageView_backTop.setVisibility(View.GONE);
                    }
                    scrolling = false;
                } else if (arg1 == SCROLL_STATE_TOUCH_SCROLL) {
                    scrolling = true;
                }
            }

            @Override
            public void onScroll(AbsListView arg0, int arg1, int arg2,
                                 int arg3) {
                firstVisibleItem = arg1;
                lastVisibleIndex = arg1 + arg2;
            }
        });

        refreshLayout.setOnRefreshListener(new PullToRefreshRelativeLayout.RelativeLayoutRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-down refresh follows the same path as the retry button.
                reloadFirstPage();
            }

            @Override
            public void onRefreshCancelled() {

            }
        });

        // The adapter starts empty; handlerMessage gives it the items list after each load.
        adapter = new LifeAdapter(this, pageTag, subjectId);
        listView.setAdapter(adapter);
        refreshLayout.setListView(listView);
    }

    @Override
    public void onClick(View v) {
        // Jumps to position 0, hides the button and marks the list as scrolling; either call below
        // reaches the same position.
        if (v.getId() == R.id.imageView_backTop) {
            if (ThemeColors.sdkInt >= Build.VERSION_CODES.LOLLIPOP) {
                listView.setSelectionFromTop(0, 0);
            } else {
                listView.setSelection(0);
            }
            scrolling = true;
            imageView_backTop.setVisibility(View.GONE);
        } else if (v.getId() == R.id.btn_back) {
            // When this page is the only one open, MainActivity is started before
            // closing, so leaving this page still shows a screen.
            if (ApplicationManager.getInstance().getActivityCount() <= 1) {
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
            }
            close();
        } else if (v.getId() == R.id.tv_nodata_btn) {
            // The retry button on the full-page empty view reloads page 1.
            reloadFirstPage();
        }
    }

    /**
     * Builds the request parameters on a new thread, performs a GET and hands the body to
     * parseResponse, which posts the result message. Calls made while a request is running return
     * without doing anything.
     */
    public void loadPage(final int p) {
        if (loading) {
            return;
        }
        // The centred loading view appears only for a first page with an empty list; a refresh
        // over existing content relies on the pull header instead.
        if (p == 1 && items.size() <= 0) {
            loadingView.setVisibility(View.VISIBLE);
        }
        loading = true;
        new Thread() {
            public void run() {
                try {
                    // lat and lon fall back to empty strings when the stored location lacks them.
                    JSONObject localInfo = AppSettings.getInstance(ApplicationManager.appContext).getLocationDetails();
                    Hashtable<String, String> ht = new Hashtable<>();
                    ht.put("app_key", "YOUR_APP_KEY");
                    // Sent as the current time in milliseconds, as a decimal string.
                    ht.put("app_ts", System.currentTimeMillis() + "");
                    ht.put("acctk", syncManager.getSyncPassword());
                    ht.put("up", "android");
                    ht.put("auth_token", CalendarUtils.getAuthToken());
                    ht.put("uid", syncManager.getSyncAccount());
                    ht.put("device", syncManager.getChannel());
                    ht.put("lat", localInfo.optString("lat", ""));
                    ht.put("lon", localInfo.optString("lon", ""));
                    ht.put("platform", "android");
                    // Uses the argument p; parseResponse later reads the page field instead.
                    ht.put("page", "" + p);
                    ht.put("timeline_version", "v3");
                    // The installed package's versionCode. A lookup failure throws, and the catch
                    // below turns it into MSG_LOAD_FAILED.
                    ht.put("local_svc_version", "" + getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
                    NetworkManager.addCommonParams(ApplicationManager.appContext, ht);
                    // The path is the base URL plus the subject id plus "/items?", and the
                    // parameter table goes to doGet with it.
                    String response = NetworkManager.getInstance().doGet(ApiUrls.SPECIAL_SUBJECT_URL + subjectId + "/items?", ht);
                    // parseResponse posts exactly one message on every path that does not throw,
                    // and the catch block covers the paths that do, so each request ends in one
                    // result message.
                    parseResponse(response);
                    loading = false;
                } catch (Exception e) {
                    // Network, package lookup and JSON errors all end here and are reported as a
                    // load failure.
                    e.printStackTrace();
                    messageHandler.obtainMessage(MSG_LOAD_FAILED).sendToTarget();
                    loading = false;
                }
            }
        }.start();
    }

    public void reloadFirstPage() {
        // Resetting page to 1 makes parseResponse treat the result as a first page, which replaces
        // the list and rebuilds the header.
        page = 1;
        loadPage(page);
    }

    /**
     * Runs on the loader thread and only builds data; every view change is left to handlerMessage.
     * Anything other than a non-empty body with status 1000 and a "data" object is reported as
     * MSG_LOAD_FAILED.
     */
    private void parseResponse(String response) throws Exception {
        if (!TextUtils.isEmpty(response)) {
            JSONObject json = new JSONObject(response);
            if (json.optInt("status") == 1000) {
                JSONObject data = json.optJSONObject("data");
                if (data != null) {
                    // Written on the loader thread before the result message is posted, so
                    // handlerMessage reads the value for this page.
                    hasMore = data.optInt("hasMore");
                    JSONObject detailJsonObject = data.optJSONObject("detail");
                    if (detailJsonObject != null && page == 1) {
                        detail = new LifeItemBean();
                        detail.parse(detailJsonObject);
                    }
                    JSONArray headArray = data.optJSONArray("list");
                    if (headArray != null && page == 1) {
                        // Cleared first, so a refreshed first page replaces the header cards
                        // rather than adding to them.
                        headItems.clear();
                        for (int i = 0; i < headArray.length(); i++) {
                            LifeItemBean bean = new LifeItemBean();
                            bean.parse(headArray.optJSONObject(i));
                            // Every parsed bean starts with state 0.
                            bean.state = 0;
                            LifeItem item = new LifeItem();
                            item.data = bean;

                            // Maps the server item type to a LifeItem view type, and any type not
                            // listed is dropped by the continue. For example, itemType 112 becomes
                            // type 11, while an itemType of 113 is never added.
                            switch (bean.itemType) {
                                case 100:
                                case 112:
                                    item.type = 11;
                                    break;
                                case 101:
                                    item.type = 7;
                                    break;
                                case 102:
                                    item.type = 8;
                                    break;
                                case 111:
                                    item.type = 6;
                                    break;
                                case 114:
                                    item.type = 17;
                                    break;
                                case 115:
                                    item.type = 15;
                                    break;
                                case 116:
                                    item.type = 10;
                                    break;
                                default:
                                    continue;
                            }
                            if (bean.adSource.equals("gdt")) {
                                headItems.add(item);
                            } else {
                                headItems.add(item);
                            }
                        }
                    }
                    // A missing "relations" array still posts an empty list, so the handler shows
                    // its empty-state layout.
                    JSONArray jsonArray = data.optJSONArray("relations");
                    ArrayList<LifeItem> list = new ArrayList<>();
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            LifeItemBean bean = new LifeItemBean();
                            bean.parse(jsonArray.optJSONObject(i));
                            bean.state = 0;
                            LifeItem item = new LifeItem();
                            item.data = bean;
                            // Uses the same type mapping as the header cards, with the same rule
                            // that unlisted types are dropped.
                            switch (bean.itemType) {
                                case 100:
                                case 112:
                                    item.type = 11;
                                    break;
                                case 101:
                                    item.type = 7;
                                    break;
                                case 102:
                                    item.type = 8;
                                    break;
                                case 111:
                                    item.type = 6;
                                    break;
                                case 114:
                                    item.type = 17;
                                    break;
                                case 115:
                                    item.type = 15;
                                    break;
                                case 116:
                                    item.type = 10;
                                    break;
                                default:
                                    continue;
                            }
                            if (bean.adSource.equals("gdt")) {
                                list.add(item);
                            } else {
                                list.add(item);
                            }
                        }
                    }
                    // A first page replaces the displayed items and a later page is appended to
                    // them.
                    if (page == 1) {
                        messageHandler.obtainMessage(MSG_FIRST_PAGE_LOADED, list).sendToTarget();
                    } else {
                        messageHandler.obtainMessage(MSG_NEXT_PAGE_LOADED, list).sendToTarget();
                    }
                } else {
                    messageHandler.obtainMessage(MSG_LOAD_FAILED).sendToTarget();
                }
            } else {
                messageHandler.obtainMessage(MSG_LOAD_FAILED).sendToTarget();
            }
        } else {
            messageHandler.obtainMessage(MSG_LOAD_FAILED).sendToTarget();
        }
    }

    public void onEvent(FeedSourceBean feedSourceBean) {
        // Events from other pages share the bus, so only events carrying this page's tag are
        // handled.
        if (!feedSourceBean.key.equals(pageTag)) {
            return;
        }
        // The position is an index into items, not a list position, and an out-of-range or
        // negative index is ignored. For example, position 2 with 5 items removes the third item
        // and shows the deletion toast.
        if (feedSourceBean.position > -1) {
            if (items.size() > feedSourceBean.position) {
                items.remove(feedSourceBean.position);
                adapter.notifyDataSetChanged();
                CalendarUtils.showToast(this, R.string.str_del_item_toast);
            }
        }
    }

    @Override
    public void handlerMessage(Message msg) {
        switch (msg.what) {
            // Hides the pull header, rebinds the detail block and header cards from the fields
            // parseResponse just set, and replaces items with the new page.
            case MSG_FIRST_PAGE_LOADED:
                refreshLayout.hideHeader();
                bindDetailHeader();
                bindHeadItems();
                ArrayList<LifeItem> list = (ArrayList<LifeItem>) msg.obj;
                items.clear();
                items.addAll(list);
                loadingView.setVisibility(View.GONE);
                // Layout depends on whether relations, detail and head cards are present. When the
                // list is empty and head cards exist, the last branch shows the list with or
                // without detail.
                if (items.size() > 0) {
                    ll_head_title.setVisibility(View.VISIBLE);
                    refreshLayout.setVisibility(View.VISIBLE);
                    rl_head_no_data.setVisibility(View.GONE);
                    rl_no_data.setVisibility(View.GONE);
                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();

                    // The footer spinner is shown only when the server reports more pages.
                    if (hasMore == 1) {
                        bottomLoadingView.setLoadingVisibility(View.VISIBLE);
                    } else {
                        bottomLoadingView.setLoadingVisibility(View.GONE);
                    }
                } else {
                    // With no relation items the section title is hidden, and what else shows
                    // depends on whether a detail bean or header cards exist.
                    ll_head_title.setVisibility(View.GONE);
                    // Nothing at all to show: the full-page empty view replaces the list.
                    if (detail == null && headItems.size() == 0) {
                        tv_nodata.setText(R.string.noData);
                        rl_no_data.setVisibility(View.VISIBLE);
                        refreshLayout.setVisibility(View.GONE);
                    } else if (detail != null && headItems.size() == 0) {
                        rl_no_data.setVisibility(View.GONE);
                        rl_head_no_data.setVisibility(View.VISIBLE);
                        tv_head_nodata.setText(R.string.noData);
                        refreshLayout.setVisibility(View.VISIBLE);
                        adapter.setItems(items);
                        adapter.notifyDataSetChanged();
                        bottomLoadingView.setLoadingVisibility(View.GONE);
                    } else {
                        rl_no_data.setVisibility(View.GONE);
                        rl_head_no_data.setVisibility(View.GONE);
                        refreshLayout.setVisibility(View.VISIBLE);
                        adapter.setItems(items);
                        adapter.notifyDataSetChanged();
                        bottomLoadingView.setLoadingVisibility(View.GONE);
                    }
                }
                // Runs adjustListHeight 500 ms later, after the new rows have had time to lay out.
                messageHandler.sendEmptyMessageDelayed(MSG_ADJUST_LIST, 500);
                break;
            case MSG_NEXT_PAGE_LOADED:
                // The new page is appended and the adapter is given the full list again.
                list = (ArrayList<LifeItem>) msg.obj;
                items.addAll(list);
                adapter.setItems(items);
                adapter.notifyDataSetChanged();

                if (hasMore == 1) {
                    bottomLoadingView.setLoadingVisibility(View.VISIBLE);
                } else {
                    bottomLoadingView.setLoadingVisibility(View.GONE);
                }

                break;
            case MSG_LOAD_FAILED:
                refreshLayout.hideHeader();
                loadingView.setVisibility(View.GONE);
                // With items on screen a failure only shows a toast. Stepping page back makes the
                // next idle scroll request the same page again: a failed page 3 sets page to 2,
                // and the next scroll tries 3 again.
                if (items.size() > 0) {
                    CalendarUtils.showToast(this, ApplicationManager.appContext.getString(R.string.load_failed));
                    rl_no_data.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.VISIBLE);
                    if (page > 1) {
                        page--;
                    }
                } else {
                    // With no items this mirrors the first-page empty layout but shows the failure
                    // text. When both a detail bean and header cards exist, none of the branches
                    // runs and the views keep their current state.
                    ll_head_title.setVisibility(View.GONE);
                    if (detail == null && headItems.size() == 0) {
                        tv_nodata.setText(R.string.getDataFailed2);
                        rl_no_data.setVisibility(View.VISIBLE);
                        refreshLayout.setVisibility(View.GONE);
                    } else if (detail != null && headItems.size() == 0) {
                        rl_no_data.setVisibility(View.GONE);
                        refreshLayout.setVisibility(View.VISIBLE);
                        adapter.setItems(items);
                        adapter.notifyDataSetChanged();
                        bottomLoadingView.setLoadingVisibility(View.GONE);

                        rl_head_no_data.setVisibility(View.VISIBLE);
                        tv_head_nodata.setText(R.string.getDataFailed2);
                    } else if (detail == null && headItems.size() > 0) {
                        rl_no_data.setVisibility(View.GONE);
                        rl_head_no_data.setVisibility(View.GONE);
                        refreshLayout.setVisibility(View.VISIBLE);
                        adapter.setItems(items);
                        adapter.notifyDataSetChanged();
                        bottomLoadingView.setLoadingVisibility(View.GONE);
                    }
                }

                break;
            case MSG_ADJUST_LIST:
                adjustListHeight();
                break;
        }
    }

    private View createDividerView() {
        // A light grey view that bindHeadItems places as a 1px-high separator with side margins
        // between header cards.
        ImageView imageView = new ImageView(activity);
        imageView.setBackgroundColor(Color.parseColor("#efefef"));
        return imageView;
    }

    private void bindDetailHeader() {
        // An empty title or description hides its TextView. With no image URL, the image is set to
        // INVISIBLE rather than GONE, so its 7/16 area is still reserved.
        if (detail != null) {
            ll_detail.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(detail.title)) {
                tv_head.setVisibility(View.GONE);
            } else {
                tv_head.setVisibility(View.VISIBLE);
                tv_head.setText(detail.title);
            }
            if (TextUtils.isEmpty(detail.description)) {
                tv_des.setVisibility(View.GONE);
            } else {
                tv_des.setVisibility(View.VISIBLE);
                tv_des.setText(detail.description);
            }
            if (detail.imageUrls != null && detail.imageUrls.size() > 0) {
                img_head.setVisibility(View.VISIBLE);
                // Only the first URL in the list is shown.
                img_head.loadImage(detail.imageUrls.get(0), -1);
            } else {
                img_head.setVisibility(View.INVISIBLE);
            }
        } else {
            ll_detail.setVisibility(View.GONE);
        }
    }

    private void bindHeadItems() {
        // Dividers are 1px high with 15dp margins on both sides.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 1);
        param.leftMargin = CalendarUtils.dipToPx(activity, 15.0F);
        param.rightMargin = CalendarUtils.dipToPx(activity, 15.0F);

        // The header-card block is hidden when there are no header cards, and old card views are
        // removed only when new ones are about to be added.
        ll_head_item.setVisibility(headItems.size() > 0 ? View.VISIBLE : View.GONE);
        if (headItems.size() > 0) {
            ll_head_item.removeAllViews();
            // Each card receives the same tracking JSON, which holds only subject_id, as a string.
            JSONObject traceObject = new JSONObject();
            try {
                traceObject.put("subject_id", subjectId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            for (int i = 0; i < headItems.size(); i++) {
                // A divider goes before every card except the first, even when the card's type
                // matches no case below and adds no view.
                if (i != 0) {
                    ll_head_item.addView(createDividerView(), param);
                }
                LifeItem item = headItems.get(i);
                // The view class is chosen by the adjusted type. Each card gets its index and the
                // position string "-2." + (i + 1), so the first card gets "-2.1".
                switch (LifeMonthHelper.adjustMonth(item.type)) {
                    // Types 6 and 11 both use CardItemView and differ only in the constructor's
                    // second argument, 0 or 1.
                    case 6:
                        LifeItemBean bean = (LifeItemBean) item.data;
                        CardItemView view = new CardItemView(activity, 0);
                        view.setPageTag(pageTag);
                        view.bindItem(bean, i, 25);
                        view.showAdInfo(bean.itemId, "-2." + (i + 1), traceObject + "");
                        ll_head_item.addView(view.getView());
                        break;
                    case 11:
                        bean = (LifeItemBean) item.data;
                        view = new CardItemView(activity, 1);
                        view.setPageTag(pageTag);
                        view.bindItem(bean, i, 25);
                        view.showAdInfo(bean.itemId, "-2." + (i + 1), traceObject + "");
                        ll_head_item.addView(view.getView());
                        break;
                    // Types 7 and 8 use the one-argument CardItemView constructor.
                    case 7:
                        bean = (LifeItemBean) item.data;
                        CardItemView imageCardHolder = new CardItemView(activity);
                        imageCardHolder.setPageTag(pageTag);
                        imageCardHolder.bindItem(bean, i, 25);
                        imageCardHolder.showAdInfo(bean.itemId, "-2." + (i + 1),
                                traceObject + "");
                        ll_head_item.addView(imageCardHolder.getView());
                        break;
                    case 8:
                        bean = (LifeItemBean) item.data;
                        CardItemView bannerCardHolder = new CardItemView(activity);
                        bannerCardHolder.setPageTag(pageTag);
                        bannerCardHolder.bindItem(bean, i, 25);
                        bannerCardHolder.showAdInfo(bean.itemId, "-2." + (i + 1),
                                traceObject + "");
                        ll_head_item.addView(bannerCardHolder.getView());
                        break;
                    // Types 9, 10 and 17 use LifeAdItemView. Type 17 calls setAdInfo and adds
                    // getRootView() instead of showAdInfo and getView().
                    case 9:
                        bean = (LifeItemBean) item.data;
                        LifeAdItemView adItemView = new LifeAdItemView(activity);
                        adItemView.setPageTag(pageTag);
                        adItemView.bindItem(bean, i, 25);
                        adItemView.showAdInfo(bean.itemId, "-2." + (i + 1), traceObject + "");
                        ll_head_item.addView(adItemView.getView());
                        break;
                    case 10:
                        bean = (LifeItemBean) item.data;
                        LifeAdItemView linkHolder = new LifeAdItemView(activity);
                        linkHolder.setPageTag(pageTag);
                        linkHolder.bindItem(bean, i, 25);
                        linkHolder.showAdInfo(bean.itemId, "-2." + (i + 1),
                                traceObject + "");
                        ll_head_item.addView(linkHolder.getView());
                        break;
                    // Type 15 uses LifeFooterHolder.
                    case 15:
                        bean = (LifeItemBean) item.data;
                        LifeFooterHolder footerHolder = new LifeFooterHolder(activity);
                        footerHolder.setPageTag(pageTag);
                        footerHolder.bindItem(bean, i, 25);
                        footerHolder.showAdInfo(bean.itemId, "-2." + (i + 1),
                                traceObject + "");
                        ll_head_item.addView(footerHolder.getView());
                        break;
                    case 17:
                        bean = (LifeItemBean) item.data;
                        LifeAdItemView lifeAdItemView = new LifeAdItemView(activity);
                        lifeAdItemView.setPageTag(pageTag);
                        lifeAdItemView.bindItem(bean, i, 25);
                        lifeAdItemView.setAdInfo(bean.itemId, "-2." + (i + 1), traceObject + "");
                        ll_head_item.addView(lifeAdItemView.getRootView());
                        break;
                }
            }
        }
    }

    /**
     * Passes the list and a vertical band to AdLayoutUtils.checkVisibleItems; the band runs from
     * below the status bar plus 48dp down to the screen height. It is called when scrolling goes
     * idle and 500 ms after a first page loads, and any exception is only logged.
     */
    protected void adjustListHeight() {
        try {
            int top = CalendarUtils.getStatusBarHeight(this) + CalendarUtils.dipToPx(this, 48.0F);
            int h = ThemeColors.screenHeight;
            AdLayoutUtils.checkVisibleItems(listView, top, h);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Full-screen video events are acted on only while this is true.
        resumed = true;
        try {
            JSONObject trace = new JSONObject();
            trace.put("subject_id", subjectId);
            // A page_view event with the subject id is tracked on every resume, not just the
            // first.
            AdEventTracker.trackEvent("page_view", -2L, 25, 0, "", trace.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    /**
     * State 1 moves the video view from its list row into fl_full_screen in landscape, and state 0
     * puts it back in portrait. The event's view is stored before the resumed check, so it is
     * recorded even while paused.
     */
    public void onEvent(VideoFullScreenEvent event) {
        try {
            videoView = event.view;
            if (videoView == null) {
                return;
            }
            if (!resumed) {
                return;
            }
            if (event.state == 0) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                fl_full_screen.removeAllViews();
                fl_full_screen.setVisibility(View.GONE);
                // Relies on the parent, index and params saved by an earlier state 1 event, and
                // removeAllViews above detaches the view first so it can be added back to its old
                // parent.
                videoParent.addView(videoView, videoIndex, videoLayoutParams);
            } else if (event.state == 1) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                // The parent, params and index must be read before removeView, because the view
                // has no parent once it is removed.
                videoParent = (ViewGroup) videoView.getParent();
                videoLayoutParams = videoView.getLayoutParams();
                videoIndex = videoParent.indexOfChild(videoView);
                videoParent.removeView(videoView);
                fl_full_screen.removeAllViews();
                fl_full_screen.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                fl_full_screen.addView(videoView, layoutParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only a back key-down is intercepted; every other key falls through to the default
        // handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            try {
                // leave full screen playback instead of closing the page
                if (VideoPlayerManager.getInstance().getPlayPosition() == 1) {
                    // The back press is consumed even when no video view has been recorded.
                    if (videoView == null) {
                        return true;
                    }
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    fl_full_screen.removeAllViews();
                    fl_full_screen.setVisibility(View.GONE);
                    // Restores the view the same way as a state 0 event, then resets the player's
                    // position flag and tells the media view to leave full screen.
                    videoParent.addView(videoView, videoIndex, videoLayoutParams);
                    VideoPlayerManager.getInstance().setPlayPosition(0);
                    ((ETMediaView) videoView).exitFullScreen();
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }
}
