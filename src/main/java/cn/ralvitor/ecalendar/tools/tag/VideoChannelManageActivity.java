/*
 * Lets the user manage the video channels they follow. The screen first shows the cached channel
 * list, then refreshes it from the network. Both sources go through parseChannels, which splits
 * the reply into the followed and available lists that were handed to ChannelAdapter. Adding or
 * removing a channel sends a per-item request on a background thread. Leaving or ending edit mode
 * compares the comma-joined followed ids with the savedTabs snapshot and posts the new order only
 * when they differ. Background tasks report back through uiHandler with the MSG_ codes that
 * handlerMessage switches on, and results reach other screens as RangeIndexBean events on
 * EventBus.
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
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.api.ApiUrls;
import cn.ralvitor.ecalendar.common.net.ApiRequest;
import cn.ralvitor.ecalendar.common.net.NetResponse;
import cn.ralvitor.ecalendar.event.RangeIndexBean;
import cn.ralvitor.ecalendar.manager.CacheManager;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.ChannelManager;
import cn.ralvitor.ecalendar.manager.NetworkManager;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.tag.helper.ChannelTouchCallback;
import cn.ralvitor.ecalendar.tools.tag.helper.CustomGridLayoutManager;

import com.android.volley.VolleyError;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频频道管理活动类
 */
public class VideoChannelManageActivity extends EFragmentActivity implements View.OnClickListener, ChannelManager.HandlerCallback , ChannelAdapter.ChannelActionListener{

    /** 应用上下文 */
    private Context appContext;

    /** 根布局 */
    private RelativeLayout rootLayout;

    /** 加载动画视图 */
    private LoadingView loadingView;

    /** 关闭按钮 */
    private ImageView closeButton;

    /** 已订阅视频频道列表 */
    private List<ToolItemBean> followedChannels;
    /** 可订阅视频频道列表 */
    private List<ToolItemBean> availableChannels;

    /** 回收列表视图 */
    private RecyclerView recyclerView;

    /** 频道列表适配器 */
    private ChannelAdapter channelAdapter;

    /** 当前选中标签ID */
    private int tagId;

    /** 下载数据缓存键值 */
    private String cacheKey = "video_tab_channel";

    /** 保存的标签列表 */
    private String savedTabs = "";

    /** UI线程管理类 */
    private ChannelManager.ChannelHandler uiHandler = new ChannelManager.ChannelHandler(this);

    /** 标识符表示标签是否被修改 */
    private boolean hasChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initStatusBar();
        appContext = this.getApplicationContext();

        setContentView(R.layout.activity_channel_manager);
        // If the intent carries no tag_id, tagId keeps its field default of 0.
        tagId = getIntent().getIntExtra("tag_id", tagId);
        // initViews looks up views and starts loading data, so it must run after setContentView.
        initViews();
    }

    /**
     * 初始化状态栏
     */
    private void initStatusBar() {
        // From Lollipop on, the app draws the status bar itself in gray3 and lays content out
        // behind it; older versions only get the translucent status flag.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.gray3));
        } else {
            Window window = getWindow();
            WindowManager.LayoutParams winParams = window.getAttributes();
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            // The flag is OR-ed into the existing flags so the other window flags set earlier are
            // kept.
            winParams.flags |= bits;
            window.setAttributes(winParams);
        }
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        // The same two list objects are handed to the adapter below. parseChannels clears and
        // refills them in place rather than reassigning these fields, and then asks the adapter to
        // refresh.
        followedChannels = new ArrayList<>();
        availableChannels = new ArrayList<>();
        rootLayout = findViewById(R.id.ll_root);
        setupRootView(rootLayout);
        closeButton = findViewById(R.id.iv_close);
        loadingView = findViewById(R.id.loadingView);
        recyclerView = findViewById(R.id.recyclerView);
        closeButton.setOnClickListener(this);

        // 设置自定义GridLayoutManager
        CustomGridLayoutManager manager = new CustomGridLayoutManager(this, 4);
        // The grid has four spans. A view type of 1 or 3 takes one span, so four such items share
        // a row, e.g. positions 0 to 3 of type 1 fill one row. Any other type takes all four spans
        // and sits on a row of its own.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // channelAdapter is read only when a span is asked for, so it is already set even
                // though it is created after this lookup.
                int viewType = channelAdapter.getItemViewType(position);
                // 视图类型 1 和 3 的频道项占一列，其余占满一行
                if (viewType == 1 || viewType == 3) {
                    return 1;
                } else {
                    return 4;
                }
            }
        });

        // 设置列表项触摸回调
        ChannelTouchCallback callback = new ChannelTouchCallback();
        // The helper is attached to the list here and is also passed to the adapter below.
        ItemTouchHelper helper = new ItemTouchHelper(callback);
        helper.attachToRecyclerView(recyclerView);

        channelAdapter = new ChannelAdapter(this, helper, followedChannels, availableChannels, tagId);
        recyclerView.setAdapter(channelAdapter);
        recyclerView.setLayoutManager(manager);

        channelAdapter.setOnChannelClickListener(new ChannelAdapter.OnChannelClickListener() {
            @Override
            public void onChannelClick(View view, int position) {
                // position indexes followedChannels, and tagId is kept so that a later sort result
                // can post it too.
                tagId = followedChannels.get(position).id;
                // With unsaved add or remove changes, the exit path saves first, and the
                // RangeIndexBean (count 0) is posted from handlerMessage after the reply. Without
                // changes, a count 1 event with this id is posted at once and the page closes.
                if (hasChanged == true) {
                    handleExit(1);
                } else {
                    RangeIndexBean rangeIndexBean = new RangeIndexBean();
                    rangeIndexBean.count = 1;
                    rangeIndexBean.position = tagId;
                    EventBus.getDefault().post(rangeIndexBean);
                    finishWithAnimation();
                }
            }
        });
        // Cached data fills the grid at once, then the network reply replaces it when it arrives.
        loadCachedChannels();
        fetchChannels();
    }

    /**
     * 从缓存中加载视频频道信息
     */
    private void loadCachedChannels() {
        Cursor cursor = CacheManager.getInstance(appContext).queryCache(cacheKey);
        String json = null;
        // The JSON is taken from column 2 of the first row. A null cursor or an empty string
        // leaves both lists empty until the fetch finishes.
        if (cursor != null) {
            if (cursor.moveToFirst())
                json = cursor.getString(2);
            cursor.close();
        }

        if (!TextUtils.isEmpty(json)) {
            parseChannels(json);
        }
    }

    /**
     * 网络请求更新视频频道信息
     */
    private void fetchChannels() {
        ApplicationManager.getInstance()
                .cachedExecutor.execute(new Runnable() {

            @Override
            public void run() {
                // This runs on a pool thread, so loading is shown through uiHandler instead of
                // touching the view directly.
                uiHandler.sendEmptyMessage(MSG_SHOW_LOADING);
                try {
                    Hashtable<String, String> params = new Hashtable<>();
                    NetworkManager.addCommonParams(ApplicationManager.appContext, params);
                    String url = ApiUrls.VIDEO_CHANNEL_URL;
                    final String json = NetworkManager.getInstance().doGet(url, params);
                    // An empty reply is neither parsed nor cached, so the cached list stays on
                    // screen. The parse runs on the UI thread, as the adapter reads the lists.
                    if (!TextUtils.isEmpty(json)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                parseChannels(json);
                            }
                        });
                        CacheManager.getInstance(appContext).saveCache(cacheKey, json, System.currentTimeMillis());
                    }
                } catch (Exception e) {
                    // Any failure of the request is only logged; finally still hides the loading
                    // view.
                    ThrowableExtension.printStackTrace(e);
                } finally {
                    uiHandler.sendEmptyMessage(MSG_HIDE_LOADING);
                }
            }
        });
    }

    /**
     * 解析JSON数据并初始化已订阅和可订阅视频频道列表
     * @param str 视频频道列表JSON
     */
    private synchronized void parseChannels(String str) {
        // Both callers run it on the UI thread: onCreate through loadCachedChannels, and
        // fetchChannels through runOnUiThread.
        try {
            // The lists are cleared before parsing. A malformed reply, or a status other than
            // 1000, leaves both lists empty, and the finally block still refreshes the grid.
            followedChannels.clear();
            availableChannels.clear();
            JSONObject jSON = new JSONObject(str);
            if (jSON.optInt("status", 0) == 1000) {
                JSONObject dataObj = jSON.getJSONObject("data");
                JSONArray followArray = dataObj.optJSONArray("follow_tabs"); // 获取已订阅标签
                int myChannelCount = followArray != null ? followArray.length() : 0; // 已订阅标签列表长度
                for (int i = 0; i < myChannelCount; i++) {
                    JSONObject itemObj = followArray.getJSONObject(i);
                    ToolItemBean tool = new ToolItemBean();
                    tool.fromJson(itemObj);
                    // Items whose specialMark is non-empty are dropped from both arrays. Only
                    // entries with an empty mark are shown.
                    if (TextUtils.isEmpty(tool.specialMark)) {
                        followedChannels.add(tool);
                    }
                }

                JSONArray recommendArray = dataObj.optJSONArray("un_follow_tabs"); // 获取可订阅标签
                int otherChannelCount = recommendArray != null ? recommendArray.length() : 0; // 可订阅标签列表长度
                for (int i = 0; i < otherChannelCount; i++) {
                    JSONObject itemObj = recommendArray.getJSONObject(i);
                    ToolItemBean tool = new ToolItemBean();
                    tool.fromJson(itemObj);
                    // 频道 70 只在设置值不为空时显示
                    if (TextUtils.isEmpty(tool.specialMark) && (tool.id != 70
                            || !TextUtils.isEmpty(ChannelManageActivity.SPECIAL_CHANNEL_KEY))) {
                        availableChannels.add(tool);
                    }
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            // The refresh is sent from finally, so every parse, failed or not, ends with the
            // adapter being notified and savedTabs being reset.
            Message message = uiHandler.obtainMessage();
            message.what = MSG_REFRESH_LIST;
            uiHandler.sendMessage(message);
        }
    }

    /**
     * Message codes sent through uiHandler and matched in handlerMessage's switch.
     */
    final int MSG_REFRESH_LIST = 1;
    final int MSG_SHOW_LOADING = 2;
    final int MSG_HIDE_LOADING = 3;
    final int MSG_SORT_FAILED = 4;
    final int MSG_SORT_RESULT = 5;


    /**
     * 获取已订阅标签
     * @return 以逗号分隔的已订阅标签ID
     */
    private String joinFollowedIds() {
        // Joins the ids in list order, so the string reflects the sort order as well as the
        // membership. For ids 3, 7 and 12 it builds "3,7,12," and then drops the last comma to
        // give "3,7,12". An empty list gives "".
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; null != followedChannels && i < followedChannels.size(); i++) {
            stringBuffer.append(followedChannels.get(i).id).append(",");
        }
        if (stringBuffer.length() > 0) {
            stringBuffer.deleteCharAt(stringBuffer.lastIndexOf(","));
        }
        return stringBuffer.toString();
    }


    @Override
    public void onClick(View view) {
        if (view == closeButton) {
            // The close button takes the same path as the back key: save if the order changed,
            // then finish.
            handleExit(1);
        }
    }


    /**
     * 添加频道回调方法
     * @param item 新订阅的频道详细信息
     */
    @Override
    public void onAddChannel(ToolItemBean item) {
        // hasChanged is set before the request is made, whatever its outcome. A later channel
        // click then goes through handleExit instead of closing directly.
        hasChanged = true;
        subscribeChannel(item);
    }


    /**
     * 删除频道回调方法
     * @param item 删除的频道详细信息
     */
    @Override
    public void onRemoveChannel(ToolItemBean item) {
        hasChanged = true;
        unsubscribeChannel(item);
    }


    /**
     * 取消编辑模式调用方法
     */
    @Override
    public void onSortChanged() {
        // Type 0 saves the order if it differs from savedTabs but keeps the page open.
        handleExit(0);
    }


    /**
     * 订阅标签
     * @param item 订阅的频道项
     */
    private void subscribeChannel(final ToolItemBean item) {
        // Each subscription runs as a single task on a pool created for this call.
        ExecutorService singleThreadExecutor = Executors.newCachedThreadPool();
        singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                uiHandler.sendEmptyMessage(MSG_SHOW_LOADING);

                try {
                    Hashtable<String, String> hashtable = new Hashtable<>();
                    NetworkManager.addCommonParams(ApplicationManager.appContext, (Map) hashtable);
                    // Subscribing posts only the common parameters to VIDEO_CHANNEL_URL followed
                    // by "/" and the channel id.
                    NetworkManager.getInstance().doPost(ApiUrls.VIDEO_CHANNEL_URL + "/" + item.id, (Map<String, String>) hashtable);

                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                } finally {
                    uiHandler.sendEmptyMessage(MSG_HIDE_LOADING);
                }
            }
        });

    }


    /**
     * 取消订阅标签
     * @param item 取消订阅的频道项
     */
    private void unsubscribeChannel(final ToolItemBean item) {
        ExecutorService singleThreadExecutor = Executors.newCachedThreadPool();
        singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                uiHandler.sendEmptyMessage(MSG_SHOW_LOADING);

                try {
                    HashMap<String, String> hashtable = new HashMap<>();
                    NetworkManager.addCommonParams(ApplicationManager.appContext, (Map) hashtable);
                    // Removal targets the same URL-plus-id path as subscribeChannel, but goes
                    // through ApiRequest. The listener hands success to its superclass and has
                    // empty bodies for errors and cache hits.
                    ApiRequest.requestWithMethod("ItemCollectNetUtils", getApplicationContext(),
                            3, ApiUrls.VIDEO_CHANNEL_URL + "/" + item.id, hashtable,
                            false, NetResponse.class, new ApiRequest.ObjectListener<NetResponse>() {

                                @Override
                                public void onSuccess(NetResponse netResponse) {
                                    super.onSuccess(netResponse);
                                }

                                @Override
                                public void onError(VolleyError volleyError) {

                                }

                                @Override
                                public void onCacheHit(NetResponse netResponse) {

                                }
                            });
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                } finally {
                    // finally hides the loading view whether or not building the request threw.
                    uiHandler.sendEmptyMessage(MSG_HIDE_LOADING);
                }
            }
        });

    }

    /**
     * 保存标签排序
     *
     * @param finishType 结束类型 0:只保存排序，1:保存后退出当前页面
     */
    private void saveChannelOrder(int finishType) {
        // Only the exiting path shows the loading view. With type 0 the save runs in the
        // background with no visible indicator until the result message hides the loading view.
        if (finishType == 1) {
            uiHandler.sendEmptyMessage(MSG_SHOW_LOADING);
        }
        ExecutorService singleThreadExecutor = Executors.newCachedThreadPool();
        final int finalType = finishType;
        singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Hashtable<String, String> hashtable = new Hashtable<>();
                    // With no followed channels, the task returns early. It sends no request and
                    // posts no result message.
                    String tabs = joinFollowedIds();
                    if (TextUtils.isEmpty(tabs)) {
                        return;
                    }
                    NetworkManager.addCommonParams(ApplicationManager.appContext, (Map) hashtable);
                    JSONObject jsonObject = new JSONObject();
                    try {
                        // The body becomes a JSON object whose tabs field is the id string, e.g.
                        // {"tabs":"3,7,12"}. It is sent together with the common parameters.
                        jsonObject.put("tabs", tabs);
                        CalendarUtils.log("ChannelManageActivity alex:" + tabs);
                    } catch (JSONException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                    String result = NetworkManager.getInstance().doPostBody(ApiUrls.VIDEO_CHANNEL_URL, hashtable, jsonObject.toString());
                    CalendarUtils.log("ChannelManageActivity result:" + result);
                    // The reply string, which may be null or empty, travels in obj and the finish
                    // type travels in arg1, so handlerMessage knows whether to close.
                    Message message = uiHandler.obtainMessage();
                    message.what = MSG_SORT_RESULT;
                    message.obj = result;
                    message.arg1 = finalType;
                    uiHandler.sendMessage(message);
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed by returning true, so the default finish does not run. handleExit
        // decides whether and when to close.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleExit(1);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public boolean isSortable() {
        return false;
    }

    /**
     * 处理页面退出逻辑
     * @param finishType 结束类型 0:不退出当前页面，1:退出当前页面
     */
    private void handleExit(int finishType) {
        // savedTabs holds the id string from the last parse or the last successful save. Comparing
        // strings catches both membership and order changes, e.g. "3,7,12" differs from "7,3,12".
        // When the strings are equal, no request is made and type 1 just closes.
        String tabs = joinFollowedIds();
        if (!savedTabs.equals(tabs)) {
            saveChannelOrder(finishType);
        } else {
            if (finishType == 1) {
                finishWithAnimation();
            }
        }
    }

    /**
     * 关闭页面并设置退出动画
     */
    public void finishWithAnimation() {
        // The transition override comes right after close so the exit uses the dialog animations.
        close();
        overridePendingTransition(R.anim.dialog_enter_anim, R.anim.dialog_exit_anim);
    }

    @Override
    public void handlerMessage(Message msg) {
        // Messages that arrive after the activity started finishing are dropped, so views are no
        // longer updated.
        if(isFinishing()){
            return;
        }
        switch (msg.what) {
            case MSG_REFRESH_LIST:
                loadingView.setVisibility(View.GONE);
                channelAdapter.notifyDataSetChanged();
                // The baseline becomes whatever list was parsed last, from the cache or from the
                // network.
                savedTabs = joinFollowedIds();
                break;

            case MSG_SHOW_LOADING:
                loadingView.setVisibility(View.VISIBLE);
                break;

            case MSG_HIDE_LOADING:
                loadingView.setVisibility(View.GONE);
                break;

            case MSG_SORT_FAILED:
                CalendarUtils.showToast(appContext, R.string.life_manage_sort_failed);
                break;

            case MSG_SORT_RESULT:
                loadingView.setVisibility(View.GONE);
                int fType = msg.arg1;
                String result = (String) msg.obj;
                boolean isSuccess = false;
                if (!TextUtils.isEmpty(result)) {
                    try {
                        // Only status 1000 counts as success. It posts a count 0 RangeIndexBean
                        // with the current tagId, stores the new baseline and clears hasChanged.
                        // An empty reply, bad JSON or any other status leaves isSuccess false.
                        if (new JSONObject(result).optInt("status") == 1000) {
                            RangeIndexBean rangeIndexBean = new RangeIndexBean();
                            rangeIndexBean.count = 0;
                            rangeIndexBean.position = tagId;
                            EventBus.getDefault().post(rangeIndexBean);
                            isSuccess = true;
                            savedTabs = joinFollowedIds();
                            hasChanged = false;
                            isSuccess = true;
                        }
                    } catch (JSONException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
                // With type 1 the page closes whether or not the save succeeded, showing a toast
                // first on failure. With type 0 nothing further happens here.
                if (fType == 1) {
                    if (!isSuccess) {
                        CalendarUtils.showToast(appContext, R.string.channel_sort_failed);
                    }
                    finishWithAnimation();
                }
                break;
        }
    }
}
