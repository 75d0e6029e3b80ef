/*
 * Runs the night radio screen, which shows either a herald list view or a player view and keeps
 * both in step with the static PlayQueue state. onCreate registers on EventBus and builds the
 * views; initViews loads a background, then bindData copies PlayQueue's list, current, default and
 * recent items into fields and picks what to show. fetchRadioList refreshes the list and calls
 * bindData again from its cache callback. A radio_id extra selects a matching list entry or starts
 * a single-item detail request. Playback commands go out as broadcasts, and beforeFinish undoes
 * the EventBus registration and the userStopped flag set in onCreate.
 */
package cn.ralvitor.ecalendar.night;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import de.greenrobot.event.EventBus;

import cn.ralvitor.ecalendar.bean.LifeTimeMainBgBean;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.NoticeDialog2;
import cn.ralvitor.ecalendar.common.api.ApiUrls;
import cn.ralvitor.ecalendar.common.net.ApiRequest;
import cn.ralvitor.ecalendar.common.net.Callbacks;
import cn.ralvitor.ecalendar.manager.ETNetworkCustomView;
import cn.ralvitor.ecalendar.manager.NetworkManager;
import cn.ralvitor.ecalendar.module.main.ui.MainActivity;
import cn.ralvitor.ecalendar.night.bean.RadioItemBean;
import cn.ralvitor.ecalendar.play.R;

import com.android.volley.VolleyError;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class NightTalkMainActivity extends EFragmentActivity {

    private ETNetworkCustomView bgView;
    private NoticeDialog2 noticeDialog;

    /**
     * Local copies of PlayQueue state refreshed by bindData; pendingItem is the item the herald
     * shows and the notice dialog's first button checks.
     */
    private ArrayList<RadioItemBean> itemList;
    private RadioItemBean currentItem;
    private RadioItemBean pendingItem;
    private NightPlayView playView;
    private NightHeraldView heraldView;
    private LoadingView loadingView;

    private Activity activity;

    /**
     * Value of the radio_from extra, 0 when absent; onNewIntent refetches only when it is 1, and
     * it is sent as the source field of the -402 page_view event.
     */
    private int fromSource = 0;
    private String radioId; // 指定播放的电台id
    /**
     * Only ever set to true; it decides whether fetches show the loading view and whether onResume
     * tracks anything.
     */
    private boolean hasRadioList = false; // 标记是否已获取到列表

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_night_talk_main);
        // Pairs with unregister in beforeFinish; the two onEventMainThread methods are the
        // subscribers.
        EventBus.getDefault().register(this);

        activity = this;

        this.fromSource = getIntent().getIntExtra("radio_from", 0);
        this.radioId = getIntent().getStringExtra("radio_id");

        currentItem = PlayQueue.currentItem;
        initViews();

        // Stays true while this screen is open and goes back to false in beforeFinish.
        NightPlayService.userStopped = true;

    }

    /**
     * Always reports false.
     */
    public boolean isNightModeDisabled() {
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes the getIntent calls below and in bindData see the new extras instead of
        // the launching ones.
        setIntent(intent);

        this.fromSource = getIntent().getIntExtra("radio_from", 0);
        this.radioId = getIntent().getStringExtra("radio_id");

        // Intents from other sources only update the stored extras; radioId is used again only
        // when onCache calls bindData.
        if(this.fromSource != 1) return;
        // The loading view appears only while no list has been received yet.
        fetchRadioList(!hasRadioList);
    }

    /**
     * 初始化界面和数据
     */
    private void initViews() {
        bgView = findViewById(R.id.img_bg);
        bgView.setImageResource(R.drawable.shape_night_bg);


        loadingView = findViewById(R.id.loadingView);
        // Retry always shows the loading view, even if a list was received earlier.
        loadingView.setClicklistener(new LoadingView.LoadingClickListener() {
            @Override
            public void onRetry() {
                fetchRadioList(true);
            }
        });

        playView = findViewById(R.id.view_night_play);
        heraldView = findViewById(R.id.view_night_herald);

        Intent intent = getIntent();
        if (null != intent){
            // A bg_bitmap URL is used directly and also handed to playView for its dialogs;
            // without it the latest background is requested through loadBackground, and the shape
            // drawable is the fallback for either load.
            String bgUrl = intent.getStringExtra("bg_bitmap");
            if (!TextUtils.isEmpty(bgUrl)) {
                bgView.loadImage(bgUrl, R.drawable.shape_night_bg);
                if(playView != null){
                    playView.setDialogBgUrl(bgUrl);
                }
            } else {
                loadBackground();
            }
        }

        if (heraldView != null) {
            heraldView.setOnActionListener(actionListener);
        }
        if (playView != null) {
            playView.setOnActionListener(actionListener);
            // Resource 0 removes playView's own background.
            playView.setBackgroundResource(0);
        }

        // bindData runs before the fetch so PlayQueue data already in memory is shown before the
        // network answers.
        bindData();

        fetchRadioList(!hasRadioList);
    }

    /**
     * pendingItem falls back in order: PlayQueue.defaultItem, then the first of recentItems, then
     * null; with no default and recent items [A, B] it becomes A.
     */
    private void bindData() {
        itemList = PlayQueue.itemList;
        currentItem = PlayQueue.currentItem;
        pendingItem = PlayQueue.defaultItem != null ? PlayQueue.defaultItem
                : PlayQueue.recentItems != null && PlayQueue.recentItems.size() > 0 ? PlayQueue.recentItems.get(0) : null;
        if(itemList != null && itemList.size() > 0){
            if(heraldView != null){
                heraldView.setListData(itemList);
            }
            hasRadioList = true;
        }
        if (pendingItem != null && heraldView != null) {
            heraldView.setHeraldItem(pendingItem);
        }
        if (currentItem != null && playView != null) {
            playView.bindRadioItem(currentItem, hasRadioList);
        }
        // A radio_id extra takes priority over the fallback. Ids are compared as strings, so
        // radioId "42" matches an item whose id is 42; that item becomes currentItem and is
        // selected by position, which broadcasts the click and shows the player.
        if (!TextUtils.isEmpty(radioId)) {
            if (itemList != null) {
                int index = -1;
                for (int i = 0; i < itemList.size(); i++) {
                    if (TextUtils.equals(radioId, String.valueOf(itemList.get(i).id))) {
                        currentItem = itemList.get(i);
                        index = i;
                        if (actionListener != null) {
                            actionListener.onItemSelected(index);
                        }
                        break;
                    }
                }
                // No match sends a detail request; a non-numeric id such as "abc" makes
                // Long.parseLong throw, and the catch falls back to playOrFallback.
                if (index == -1) {
                    try {
                        // 列表中没有该id时，单独请求该电台
                        loadRadioById(Long.parseLong(radioId));
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                        playOrFallback();
                    }
                }
            } else {
                // Without a list the id cannot be matched and no request is made.
                playOrFallback();
            }
        } else {
            playOrFallback();
        }
    }

    /**
     * Three outcomes: no current and no default item shows the herald; no current item but a
     * default makes the default current both here and in PlayQueue; an existing current item just
     * shows the player.
     */
    private void playOrFallback() {
        if (currentItem == null) {
            if (PlayQueue.defaultItem == null) {
                showHerald();
            } else {
                currentItem = PlayQueue.currentItem = PlayQueue.defaultItem;
                if (actionListener != null) {
                    // Position 0 is passed for the default item, and onItemSelected also calls
                    // showPlayer.
                    actionListener.onItemSelected(0);
                }
                if (playView != null) {
                    playView.bindRadioItem(currentItem, itemList != null && itemList.size() > 0);
                }
            }
        } else {
            showPlayer();
        }
    }

    /**
     * Only onCache rebinds the screen; onSuccess does nothing, and onStart hides the loading view
     * that was just shown.
     */
    private void fetchRadioList(boolean showLoading) {
        if(showLoading){
            loadingView.showLoading();
        }
        PlayQueue.fetchList(activity, null, new Callbacks.ResultListener() {
            @Override
            public void onStart() {
                loadingView.hideLoading();
            }

            @Override
            public void onFail(Object tag) {
                // Failure switches the loading view to its error state, whose retry calls
                // fetchRadioList(true).
                loadingView.showError();
            }

            @Override
            public void onCache(Object tag) {
                hasRadioList = true;
                loadingView.hideLoading();
                // bindData re-reads PlayQueue and may re-select radioId, then the index is
                // recomputed against the new list.
                bindData();
                updateCurrentIndex();
            }

            @Override
            public void onSuccess(Object tag) {
            }
        });
    }

    /**
     * Linear search by id that leaves -1 when currentItem is null or absent; currentItem id 7 in a
     * list with ids [3, 5, 7] sets currentIndex to 2.
     */
    private void updateCurrentIndex() {
        PlayQueue.currentIndex = -1;
        if (currentItem != null) {
            for (int i = 0; itemList != null && i < itemList.size(); i++) {
                if (currentItem.id == itemList.get(i).id) {
                    PlayQueue.currentIndex = i;
                    break;
                }
            }
        }
    }

    /**
     * One listener serves both the herald and player views, and bindData and loadRadioById call it
     * directly to select an item.
     */
    private ActionListener actionListener = new ActionListener() {
        @Override
        public void onItemSelected(int position) {
            super.onItemSelected(position);
            // The action string doubles as the extra key; the receiver gets the list position.
            Intent intent = new Intent("cn.ralvitor.ecalendar_CN.ETOUCH.ECALENDAR.NIGHTTALK.LISTCLICK");
            intent.putExtra("cn.ralvitor.ecalendar_CN.ETOUCH.ECALENDAR.NIGHTTALK.LISTCLICK", position);
            sendBroadcast(intent);
            showPlayer();
        }

        @Override
        public void onPlayCompleted() {
            super.onPlayCompleted();
            PlayQueue.advance();
            updateCurrentIndex();
            if (heraldView != null && heraldView.getVisibility() == View.VISIBLE) {
                if (itemList != null && itemList.size() > 0) {
                    sendBroadcast(new Intent("cn.ralvitor.ecalendar_CN.ETOUCH.ECALENDAR.NIGHTTALK.COUNTDOWN"));
                    showPlayer();
                    fetchRadioList(false);
                }
            } else {
                showNoticeDialog();
            }
        }

        @Override
        public void onBack() {
            // Back closes when the default item is current; otherwise, if the herald is hidden and
            // PlayQueue has items, it returns to the herald, and any other case closes. For
            // example a non-default item in the player with a loaded list goes back to the herald.
            if (PlayQueue.defaultItem != null && PlayQueue.currentItem != null && PlayQueue.currentItem.id == PlayQueue.defaultItem.id) {
                NightTalkMainActivity.this.close();
            } else {
                if (heraldView != null && heraldView.getVisibility() == View.GONE && PlayQueue.itemList != null && PlayQueue.itemList.size() > 0) {
                    showHerald();
                } else {
                    NightTalkMainActivity.this.close();
                }
            }
        }

        @Override
        public void onClose() {
            super.onClose();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Tracks the visible page only once a list is known: -401 for the herald, -402 with the
        // source JSON when the current item is the default, -403 for any other player state.
        // Exceptions, including a JSONException from put, are printed and ignored.
        try {
            if(hasRadioList){
                if (heraldView != null && heraldView.getVisibility() == View.VISIBLE) {
                    AdEventTracker.trackEvent("page_view", -401L, 10, 0, "", "");
                } else {
                    if (PlayQueue.defaultItem != null && PlayQueue.currentItem.id == PlayQueue.defaultItem.id) {
                        JSONObject object = new JSONObject();
                        object.put("source", fromSource);
                        AdEventTracker.trackEvent("page_view", -402L, 10, 0, "", object.toString());
                    } else {
                        AdEventTracker.trackEvent("page_view", -403L, 10, 0, "", "");
                    }
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * The player is always hidden, but the list refresh, onShow and both tracking events run only
     * on the change to visible, so repeated calls do not count twice.
     */
    private void showHerald() {
        if (playView != null) {
            playView.setVisibility(View.GONE);
        }
        if (heraldView != null && heraldView.getVisibility() != View.VISIBLE) {
            heraldView.setVisibility(View.VISIBLE);
            heraldView.setListData(PlayQueue.itemList);
            heraldView.onShow();
            AdEventTracker.trackEvent("page_view", -401L, 10, 0, "", "");
            AdEventTracker.trackEvent("view", -4011L, 10, 0, "", "");
        }
    }

    /**
     * Tracking for the change runs only when the player was not already visible; -4022 is sent on
     * every call while the list is non-empty, and the herald is always hidden at the end.
     */
    private void showPlayer() {
        if(playView != null && playView.getVisibility() != View.VISIBLE){
            playView.setVisibility(View.VISIBLE);
            AdEventTracker.trackEvent("view", -4021L, 10, 0, "", "");
            if (PlayQueue.defaultItem != null && currentItem != null && currentItem.id == PlayQueue.defaultItem.id) {
                JSONObject object = new JSONObject();;
                try {
                    object.put("source", fromSource);
                    AdEventTracker.trackEvent("page_view", -402L, 10, 0, "", object.toString());
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }else{
                AdEventTracker.trackEvent("page_view", -403L, 10, 0, "", "");
            }
        }
        if(itemList != null && itemList.size() > 0){
            AdEventTracker.trackEvent("view", -4022L, 10, 0, "", "");
        }
        if(heraldView != null){
            heraldView.setVisibility(View.GONE);
        }
    }

    /**
     * The dialog is built on first use and reused afterwards, so its handlers read pendingItem and
     * the other fields at click time.
     */
    private void showNoticeDialog() {
        if (noticeDialog == null) {
            noticeDialog = new NoticeDialog2(activity);
            noticeDialog.setTitle(R.string.notice2);
            noticeDialog.setMessage("今晚新故事已开始播放，快去收听");
            noticeDialog.setFirstButton("听新故事", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    noticeDialog.dismiss();
                    // pendingItem is cleared here, so a later tap on this button only dismisses
                    // the dialog.
                    if (pendingItem != null) {
                        sendBroadcast(new Intent("cn.ralvitor.ecalendar_CN.ETOUCH.ECALENDAR.NIGHTTALK.COUNTDOWN"));
                        pendingItem = null;
                        showPlayer();
                        fetchRadioList(false);
                    }
                }
            });
            noticeDialog.setSecondButton("稍后再听", new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    noticeDialog.dismiss();
                    // The index is recomputed after postpone, and playView's history point is
                    // switched on.
                    PlayQueue.postpone();
                    updateCurrentIndex();
                    if (playView != null) {
                        playView.setHistoryPoint(true);
                    }
                }
            });
        }
        noticeDialog.show();
    }

    /**
     * EventBus calls onEventMainThread subscribers on the main thread, so view changes here need
     * no posting.
     */
    public void onEventMainThread(QueueChangedEvent event) {
        showHerald();
    }


    public void onEventMainThread(IntValueBox msg) {
        int commonInt = msg.getValue();
        // A value of 1 while an item is current broadcasts a pause command with a false extra;
        // other values are ignored.
        if (PlayQueue.currentItem != null && commonInt == 1) {
            Intent intent = new Intent("cn.ralvitor.ecalendar_CN.ETOUCH.ECALENDAR.NIGHTTALK.PAUSE");
            intent.putExtra("cn.ralvitor.ecalendar_CN.ETOUCH.ECALENDAR.NIGHTTALK.PAUSE", false);
            sendBroadcast(intent);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed so the default finish does not run; onBack chooses between showing the
        // herald and closing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(actionListener != null){
                actionListener.onBack();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void beforeFinish() {
        super.beforeFinish();
        // Reverses onCreate's flag and EventBus registration.
        NightPlayService.userStopped = false;
        EventBus.getDefault().unregister(this);

        // When this is the only screen open, MainActivity is started before this screen goes away.
        if (ApplicationManager.getInstance().getActivityCount() <= 1) {
            startActivity(new Intent(this, MainActivity.class));
        }
        // Sent on every finish, whatever page is showing.
        sendBroadcast(new Intent("cn.ralvitor.ecalendar_CN.ETOUCH.ECALENDAR.NIGHTTALK.STOP.SERVICE"));

        // Cancels requests tagged with this screen's name, including the detail request from
        // loadRadioById.
        ApiRequest.cancelRequest("NightTalkMainActivity", this);
    }


    private void loadBackground() {
        // The handler runs on the main looper because it touches views; msg.obj is cast to
        // LifeTimeMainBgBean, and a null bean is ignored.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                LifeTimeMainBgBean obj = (LifeTimeMainBgBean) msg.obj;
                if (bgView != null && obj != null) {
                    if(playView != null){
                        playView.setDialogBgUrl(obj.banner);
                    }
                    bgView.loadImage(obj.banner, R.drawable.shape_night_bg);
                }
            }
        };
        NightTalkHelper.sendLatestBackground(getApplicationContext(), handler);
    }


    private void loadRadioById(long id) {
        if(loadingView != null){
            loadingView.showLoading();
        }

        HashMap params = new HashMap<>();
        NetworkManager.addCommonParams(this,params);
        // The id is appended to the detail URL along with the common parameters; the tag matches
        // the one cancelled in beforeFinish.
        ApiRequest.requestText("NightTalkMainActivity", this, ApiUrls.RADIO_DETAIL_URL + id, params, new ApiRequest.TextListener() {
            @Override
            public void onCacheHit(String cached) {

            }

            @Override
            public void onSuccess(String result) {
                if(loadingView != null){
                    loadingView.hideLoading();
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.optInt("status");
                    // Status 1000 is treated as success; any other status, or JSON that fails to
                    // parse, goes through onError(null).
                    if (status == 1000) {
                        RadioItemBean bean = RadioItemBean.parse(jsonObject.optJSONObject("data"));
                        PlayQueue.fetchedItem = bean;
                        if(PlayQueue.itemList == null){
                            PlayQueue.itemList = new ArrayList<>();
                        }
                        // The bean is appended, creating the list if needed; indexOf then finds
                        // its position, for example 5 when the list held 5 items, unless an
                        // earlier entry is equal to it.
                        PlayQueue.itemList.add(PlayQueue.fetchedItem);
                        int index = PlayQueue.itemList.indexOf(bean);
                        if (actionListener != null) {
                            actionListener.onItemSelected(index);
                        }

                    } else {
                        onError(null);
                    }
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                    onError(null);
                }
            }

            @Override
            public void onError(VolleyError error) {
                if(loadingView != null){
                    loadingView.hideLoading();
                }
                // Errors hide the loading view and fall back to the default item or the herald.
                playOrFallback();
            }
        });
    }

}
