/*
 * Shows one night radio programme, fetched by the id in the launching intent, in a full-screen
 * NightPlayView. While the request runs, a loading view shows; on success the title bar and
 * container are hidden and the play view is added, and on failure an empty message shows and the
 * share button is hidden. A main-looper handler receives the latest background image (message 0)
 * and a delayed signal to hide history (message 1). EventBus events start playback only once both
 * radioItem and playView exist. PlayQueue's static current item is overwritten while this screen
 * is shown and restored in onDestroy, which also sends two broadcasts.
 */
package cn.ralvitor.ecalendar.night;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.LifeTimeMainBgBean;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.api.ApiUrls;
import cn.ralvitor.ecalendar.common.net.ApiRequest;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkCustomView;
import cn.ralvitor.ecalendar.manager.NetworkManager;
import cn.ralvitor.ecalendar.night.bean.RadioItemBean;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.share.ShareDialog;

import com.android.volley.VolleyError;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class NightPlayActivity extends EFragmentActivity implements View.OnClickListener {
    private RadioItemBean previousRadioItem;
    private int previousIndex;

    private ETNetworkCustomView bgImage;
    private ViewGroup rootView;
    private LoadingView loadingView;
    private TextView emptyView;
    private ViewGroup titleBar;
    private View backButton;
    private View rightButton;
    /**
     * Set only after a reply with status 1000 is parsed; while it is null, sharing and
     * event-driven playback do nothing.
     */
    private RadioItemBean radioItem;
    /**
     * Stays null until showRadio runs, so the handler and the event method check it before use.
     */
    private NightPlayView playView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_night);
        EventBus.getDefault().register(this);

        // PlayQueue is snapshotted before showRadio overwrites its current item, so onDestroy can
        // put the previous item and index back.
        previousRadioItem = PlayQueue.currentItem;
        previousIndex = PlayQueue.currentIndex;

        initViews();
        bindClickListeners();
        initTitleBar();
        // A missing extra gives 0, and the request is still sent with 0 appended to the URL.
        requestRadio(getIntent().getLongExtra("night_radio_id", 0));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        long radioId = intent.getLongExtra("night_radio_id", 0);
    }

    private void bindClickListeners() {
        backButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    private void initViews() {
        rootView = findViewById(R.id.root);
        loadingView = findViewById(R.id.load_view);
        emptyView = findViewById(R.id.tv_empty);
        // Stays hidden until the request's onError path shows it.
        emptyView.setVisibility(View.GONE);
        titleBar = findViewById(R.id.title_bar);
        backButton = findViewById(R.id.btn_back);
        rightButton = findViewById(R.id.btn_right);
        bgImage = findViewById(R.id.iv_bg);
    }

    private void initTitleBar() {
        // The new height is the status bar height plus 46dp converted to pixels, at full screen
        // width.
        if (statusBarEnabled) {
            // extend the title bar under the status bar
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ThemeColors.screenWidth, CalendarUtils.getStatusBarHeight(this) +
                    CalendarUtils.dipToPx(this, 46.0F));
            findViewById(R.id.title_bar).setLayoutParams(params);
        }
        // The theme colour is applied whether or not the layout params were replaced.
        titleBar.setBackgroundColor(ThemeColors.themeColor);

    }

    private void requestRadio(final long radioId) {
        if (loadingView != null) {
            loadingView.showLoading();
        }
        HashMap<String, String> header = new HashMap<>();
        // The common parameters are added to the map that is sent as the request header.
        NetworkManager.addCommonParams(this, header);
        // The id is appended to the detail URL, so id 42 requests NIGHT_RADIO_DETAIL followed by
        // "42".
        ApiRequest.requestText("NightPlayActivity", this, ApiUrls.NIGHT_RADIO_DETAIL + radioId, header, new ApiRequest.TextListener() {
            @Override
            public void onSuccess(String text) {
                if (loadingView != null) {
                    loadingView.hideLoading();
                }
                try {
                    // The background request starts before the reply is parsed, so it runs even
                    // when the status check then fails.
                    loadRadioData();
                    JSONObject jsonObject = new JSONObject(text);
                    // optInt returns 0 when "status" is absent, so a reply without it takes the
                    // error path like any status other than 1000.
                    if (jsonObject.optInt("status") == 1000) {
                        titleBar.setVisibility(View.GONE);
                        findViewById(R.id.container).setVisibility(View.GONE);
                        RadioItemBean tmpRadioObject = RadioItemBean.parse(jsonObject.optJSONObject("data"));
                        radioItem = tmpRadioObject;
                        showRadio(tmpRadioObject);
                    } else {
                        // onError is passed null, and its body never reads the error.
                        onError(null);
                    }

                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                    onError(null);
                }
            }

            @Override
            public void onError(VolleyError error) {
                if (loadingView != null) {
                    loadingView.hideLoading();
                }
                if (emptyView != null) {
                    emptyView.setVisibility(View.VISIBLE);
                }
                if (rightButton != null) {
                    rightButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCacheHit(String resultStr) {

            }
        });
    }

    /**
     * The play view posts the player's status once it has the player service; the programme then
     * plays. This event is ignored until a radio has loaded and its play view exists.
     */
    public void onEventMainThread(IntValueBox event) {
        if (radioItem != null && playView != null) {
            playView.playSpecialItem(radioItem);
        }
    }

    private void showRadio(RadioItemBean newRadioObject) {
        PlayQueue.currentItem = newRadioObject;
        playView = new NightPlayView(this);
        // Closing from inside the play view closes the whole activity.
        playView.setOnActionListener(new ActionListener() {
            @Override
            public void onClose() {
                super.onClose();
                close();
            }
        });
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams
                .MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The play view is stacked over rootView's existing children at full size.
        rootView.addView(playView, layoutParams);
        // After 200 ms, message 1 hides the play view's history.
        handler.sendEmptyMessageDelayed(1, 200);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            close();
        } else if (id == R.id.btn_right) {
            // Sharing does nothing until a radio has loaded.
            if (radioItem == null) {
                return;
            }
            ShareDialog dialog = new ShareDialog(this);
            dialog.setShareContent(radioItem.title, radioItem.summary, radioItem
                    .imageUrl, radioItem.shareUrl);
            // The extra text joins the title and summary with a double dash, e.g. "A" and "B" give
            // "A——B".
            dialog.setShareExtra(radioItem.title + "——" + radioItem.summary);
            dialog.show();
        }
    }

    private void loadRadioData() {
        // The helper reports its result through the handler as message 0.
        NightTalkHelper.sendLatestBackground(getApplicationContext(), handler);
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0: {
                    // A null message object or missing bgImage skips both image updates.
                    LifeTimeMainBgBean backgroundBean = (LifeTimeMainBgBean) msg.obj;
                    if (bgImage != null && backgroundBean != null) {
                        if (playView != null) {
                            // The play view gets the same banner URL that is loaded into the
                            // background image.
                            playView.setDialogBgUrl(backgroundBean.banner);
                        }
                        // The drawable serves as the placeholder for the banner load.
                        bgImage.loadImage(backgroundBean
                                .banner, R.drawable.shape_night_bg);
                    }
                }
                // The break ends case 0, so it does not fall through to case 1.
                break;
                case 1: {
                    if (playView != null) {
                        playView.setHistoryVisible(false);
                    }
                    break;
                }
            }
        }
    };

    @Override
    public boolean isSwipeBackEnabled() {
        // Swipe-back is turned off for this screen.
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // The same action string is used as an extra key, set to false, alongside a second extra
        // set to true.
        Intent intent = new Intent("cn.ralvitor.ecalendar_CN.ETOUCH.ECALENDAR.NIGHTTALK.CANCLE");
        intent.putExtra("cn.ralvitor.ecalendar_CN.ETOUCH.ECALENDAR.NIGHTTALK.CANCLE", false);
        intent.putExtra("cn.ralvitor.ecalendar_CN.ETOUCH.ECALENDAR.NIGHTTALK.NEXT", true);
        sendBroadcast(intent);

        // Puts back the item and index captured in onCreate, undoing the change made in showRadio.
        PlayQueue.currentIndex = previousIndex;
        PlayQueue.currentItem = previousRadioItem;
        // This broadcast carries no extras and is sent only after PlayQueue has been restored.
        Intent broad = new Intent("cn.ralvitor.ecalendar_CN.ETOUCH.ECALENDAR.NIGHTTALK.NEX_UI");
        sendBroadcast(broad);
    }
}
