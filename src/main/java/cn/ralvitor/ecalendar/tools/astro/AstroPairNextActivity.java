/*
 * Shows a compatibility result for two people, each given by a horoscope key, sex, name and avatar
 * URL passed as intent extras. On creation it reads the extras, binds the views and fills both
 * profile headers from string-array resources. Then, if the network is available, it fetches the
 * pairing on a background thread. That thread parses the reply into the shared MatchInfo and posts
 * message 1 or 2 to a PairHandler, which on the main thread either renders the scores and texts or
 * only hides the loading view. AstroProgressView rings draw each score, and the share buttons open
 * a reused ShareDialog gated by the lock flags.
 */
package cn.ralvitor.ecalendar.tools.astro;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.MatchInfo;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.BitmapSaver;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.api.ApiUrls;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.NetworkManager;
import cn.ralvitor.ecalendar.module.main.AppInfoManager;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.share.ShareDialog;
import cn.ralvitor.eloader.image.ETImageView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.Hashtable;
import java.util.Random;

import org.json.JSONObject;

public class AstroPairNextActivity extends EFragmentActivity implements View.OnClickListener {
    /**
     * Created in initViews on the main thread, so its messages and posted runnables run there; it
     * carries results from the worker thread in requestPairData.
     */
    private PairHandler mHandler;

    /**
     * Only writes the eight values into the caller's intent, under the same keys readIntentExtras
     * reads back. It neither sets the target class nor starts anything, so the caller must do
     * both.
     */
    public static void launch(Intent intent, String aHoroscope, String aSex, String aName, String aAvatar, String bHoroscope, String bSex, String bName, String bAvatar) {
        intent.putExtra("aHoroscope", aHoroscope);
        intent.putExtra("aSex", aSex);
        intent.putExtra("aName", aName);
        intent.putExtra("aAvatar", aAvatar);
        intent.putExtra("bHoroscope", bHoroscope);
        intent.putExtra("bSex", bSex);
        intent.putExtra("bName", bName);
        intent.putExtra("bAvatar", bAvatar);
    }

    /**
     * Delivers worker-thread results to the main thread. The activity is held through a
     * WeakReference, so queued messages do not keep a finished activity alive, and each case
     * checks get() for null before use.
     */
    private static class PairHandler extends Handler {
        private WeakReference<AstroPairNextActivity> activityRef;

        public PairHandler(AstroPairNextActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // What 1 means the reply was parsed into pairInfo, so it is rendered.
                case 1: {
                    if (activityRef.get() != null) {
                        activityRef.get().showPairResult();
                    }
                    break;
                }
                // What 2 means the request threw or returned a non-success status; only the
                // spinner is hidden and the header keeps the intent data.
                case 2: {
                    if (activityRef.get() != null) {
                        activityRef.get().loadingView.setVisibility(View.GONE);
                    }
                    break;
                }
            }
        }
    }

    private RelativeLayout rootLayout;
    private ScrollView scrollView;
    private Button shareButton;
    private ETIconButtonTextView backButton;
    private ETIconButtonTextView shareTitleButton;
    private View line1;
    private View line2;

    private AstroProgressView loveProgress;
    private AstroProgressView auoProgress;
    private AstroProgressView wedProgress;
    private AstroProgressView kinshipProgress;
    private TextView loveText;
    private TextView auoText;
    private TextView wedText;
    private TextView kinshipText;

    private RelativeLayout lockLayout;
    /**
     * Sharing is blocked and the detail sections are replaced by the lock panel only while
     * isLocked is true and isUnlocked is false; see updateShareLock and onClick.
     */
    private boolean isLocked = false;
    private boolean isUnlocked = false;
    private boolean isLoggedIn;

    /**
     * Filled on the worker thread by parseJson and read on the main thread only after message 1
     * arrives.
     */
    private MatchInfo pairInfo;

    private ImageView pairImage;

    private ETNetworkImageView leftAvatar;
    private ETNetworkImageView rightAvatar;
    private ImageView leftBg;
    private ImageView rightBg;
    /**
     * Twelve default head images, picked with leftIndex and rightIndex, the same index that
     * selects the key, name and date in the astro arrays.
     */
    private int[] headIcons = {
            R.drawable.ic_astro_default_head_baiyang,
            R.drawable.ic_astro_default_head_jinniu,
            R.drawable.ic_astro_default_head_shuangzi,
            R.drawable.ic_astro_default_head_juxie,
            R.drawable.ic_astro_default_head_shizi,
            R.drawable.ic_astro_default_head_chunv,
            R.drawable.ic_astro_default_head_tianping,
            R.drawable.ic_astro_default_head_tianxie,
            R.drawable.ic_astro_default_head_sheshou,
            R.drawable.ic_astro_default_head_mojie,
            R.drawable.ic_astro_default_head_shuiping,
            R.drawable.ic_astro_default_head_shuangyu};
    private TextView leftName;
    private TextView rightName;
    private TextView leftAstroName;
    private TextView rightAstroName;
    private TextView leftTime;
    private TextView rightTime;
    private TextView yuanfenText;

    private TextView starText;
    private TextView loveYuanfenText;
    private TextView zhenyanText;

    private LinearLayout startLayout;
    private LinearLayout loveYuanfenLayout;
    private LinearLayout zhenyanLayout;

    private LoadingView loadingView;

    private String aHoroscope;
    private String aSex;
    private String aName;
    private String aAvatar;
    private String bHoroscope;
    private String bSex;
    private String bName;
    private String bAvatar;
    /**
     * Parallel resource arrays: the position whose key matches a horoscope also gives its display
     * name and date range.
     */
    private String[] astroKeys;
    private String[] astroNames;
    private String[] astroDates;
    /**
     * Default 0, so a null or unmatched horoscope falls back to the first entry.
     */
    private int leftIndex;
    private int rightIndex;

    /**
     * Share texts; a random index chosen in onClick selects one content entry per share.
     */
    private String[] shareTitles;
    private String[] shareContents;
    private ShareDialog shareDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_astro_pair_next);
        // Read once at creation; a sign-in while this screen is open is not picked up.
        isLoggedIn = AppInfoManager.getInstance().isSyncValid();
        if (!isLoggedIn) isLocked = false;
        // initViews must run first: it reads the extras and creates mHandler and loadingView,
        // which requestPairData uses.
        initViews();
        requestPairData();
    }

    private void initViews() {
        shareTitles = getResources().getStringArray(R.array.astro_pair_title);
        shareContents = getResources().getStringArray(R.array.astro_pair_content);
        pairInfo = new MatchInfo();
        // Extras are read before fillAstroInfo at the end of this method, which depends on them.
        readIntentExtras();
        mHandler = new PairHandler(AstroPairNextActivity.this);
        Resources res = getResources();
        astroKeys = res.getStringArray(R.array.astro_key);
        astroNames = res.getStringArray(R.array.astro_name);
        astroDates = res.getStringArray(R.array.astro_date);
        rootLayout = findViewById(R.id.root_layout);
        setupRootView(rootLayout);
        scrollView = findViewById(R.id.scrollView);
        backButton = findViewById(R.id.button_back);
        shareButton = findViewById(R.id.btn_share);
        shareTitleButton = findViewById(R.id.btn_share_title);
        pairImage = findViewById(R.id.img_pair);
        line1 = findViewById(R.id.line_1);
        line2 = findViewById(R.id.line_2);
        // setLayerType exists from API 11, hence the version check before giving both divider
        // lines a software layer.
        if (Build.VERSION.SDK_INT >= 11) {
            line1.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            line2.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        leftBg = findViewById(R.id.img_left_bg);
        rightBg = findViewById(R.id.img_right_bg);
        leftAvatar = findViewById(R.id.img_astro_left);
        rightAvatar = findViewById(R.id.img_astro_right);
        leftAvatar.setDisplayMode(ETImageView.DisplayMode.CIRCLE);
        rightAvatar.setDisplayMode(ETImageView.DisplayMode.CIRCLE);
        leftName = findViewById(R.id.tv_left_name);
        rightName = findViewById(R.id.tv_right_name);
        leftAstroName = findViewById(R.id.tv_astro_name_left);
        rightAstroName = findViewById(R.id.tv_astro_name_right);
        leftTime = findViewById(R.id.tv_astro_time_left);
        rightTime = findViewById(R.id.tv_astro_time_right);
        yuanfenText = findViewById(R.id.tv_yuanfen);
        loveProgress = findViewById(R.id.progress_love);
        auoProgress = findViewById(R.id.progress_auo);
        wedProgress = findViewById(R.id.progress_wed);
        kinshipProgress = findViewById(R.id.progress_kinship);
        startLayout = findViewById(R.id.ll_astro_star);
        loveYuanfenLayout = findViewById(R.id.ll_astro_love_yuanfen);
        zhenyanLayout = findViewById(R.id.ll_astro_zhenyan);
        starText = findViewById(R.id.tv_astro_star);
        loveYuanfenText = findViewById(R.id.tv_love_yuanfen);
        zhenyanText = findViewById(R.id.tv_astro_zhenyan);
        loveText = findViewById(R.id.tv_love);
        auoText = findViewById(R.id.tv_auo);
        wedText = findViewById(R.id.tv_wed);
        kinshipText = findViewById(R.id.tv_kinship);
        loadingView = findViewById(R.id.ll_progress);
        // Runs after every lookup above, since it writes into the header views.
        fillAstroInfo();
        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        shareTitleButton.setOnClickListener(this);
        lockLayout = findViewById(R.id.lock_layout);
    }

    /**
     * Toggles between two layouts. While locked and not unlocked, the lock panel replaces the
     * three text sections, the share button shows its unlock image and the title share button is
     * hidden; otherwise the reverse.
     */
    private void updateShareLock() {
        if (isLocked && !isUnlocked) {
            lockLayout.setVisibility(View.VISIBLE);
            startLayout.setVisibility(View.GONE);
            loveYuanfenLayout.setVisibility(View.GONE);
            zhenyanLayout.setVisibility(View.GONE);
            shareButton.setBackgroundResource(R.drawable.ic_astro_pair_share_unlock);
            shareTitleButton.setVisibility(View.GONE);
        } else {
            lockLayout.setVisibility(View.GONE);
            startLayout.setVisibility(View.VISIBLE);
            loveYuanfenLayout.setVisibility(View.VISIBLE);
            zhenyanLayout.setVisibility(View.VISIBLE);
            shareButton.setBackgroundResource(R.drawable.ic_astro_pair_share);
            shareTitleButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Case-insensitive linear search of astroKeys for each horoscope; a key differing only in
     * letter case still matches, and the match sets the index for name, date range and head image.
     * Any exception is logged and skips whatever is left to fill.
     */
    private void fillAstroInfo() {
        try {
            if (aHoroscope != null) {
                for (int i = 0; i < astroKeys.length; i++) {
                    if (astroKeys[i].toLowerCase().equals(aHoroscope.toLowerCase())) {
                        leftIndex = i;
                        break;
                    }
                }
                leftAstroName.setText(astroNames[leftIndex]);
                leftTime.setText(astroDates[leftIndex]);
            }
            // Outside the null check, so a missing horoscope still shows the head image at the
            // current index.
            leftBg.setImageResource(headIcons[leftIndex]);

            if (aAvatar != null) {
                // R.drawable.blank is the placeholder while the avatar loads.
                leftAvatar.loadImage(aAvatar, R.drawable.blank);
            }
            if (aName != null) {
                leftName.setText(aName);
            }

            if (bHoroscope != null) {
                for (int i = 0; i < astroKeys.length; i++) {
                    if (astroKeys[i].toLowerCase().equals(bHoroscope.toLowerCase())) {
                        rightIndex = i;
                        break;
                    }
                }
                rightAstroName.setText(astroNames[rightIndex]);
                rightTime.setText(astroDates[rightIndex]);
            }
            rightBg.setImageResource(headIcons[rightIndex]);

            if (bAvatar != null) {
                rightAvatar.loadImage(bAvatar, R.drawable.blank);
            }
            if (bName != null) {
                rightName.setText(bName);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Returns at once when offline, leaving the loading view hidden and the header showing only
     * intent data.
     */
    private void requestPairData() {
        if (!CalendarUtils.isNetworkAvailable(this)) {
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        // Plain thread; results go back through mHandler because views may only be touched on the
        // main thread.
        new Thread() {
            @Override
            public void run() {
                try {
                    Hashtable<String, String> h = new Hashtable<>();
                    JSONObject json = new JSONObject();
                    json.put("aHoroscope", aHoroscope);
                    json.put("aSex", aSex);
                    // Names are URL-encoded inside the JSON, while horoscope and sex go as-is and
                    // avatars only when non-empty.
                    json.put("aName", URLEncoder.encode(aName, "UTF-8"));
                    if (!TextUtils.isEmpty(aAvatar)) {
                        json.put("aAvatar", aAvatar);
                    }
                    json.put("bHoroscope", bHoroscope);
                    json.put("bSex", bSex);
                    json.put("bName", URLEncoder.encode(bName, "UTF-8"));
                    if (!TextUtils.isEmpty(bAvatar)) {
                        json.put("bAvatar", bAvatar);
                    }
                    // The whole JSON travels as a single parameter named horoscope.
                    h.put("horoscope", json.toString());
                    String result = NetworkManager.getInstance().doGet(ApiUrls.ASTRO_PAIR, h);
                    // An empty reply sends no message, so the loading view stays visible.
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject data = new JSONObject(result);
                        int status = data.optInt("status");
                        // Status 1000 marks success; any other status hides the loading view
                        // without rendering.
                        if (status == 1000) {
                            JSONObject dataObj = data.optJSONObject("data");
                            pairInfo.parseJson(dataObj);
                            mHandler.sendEmptyMessage(1);
                        } else {
                            mHandler.sendEmptyMessage(2);
                        }
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                    mHandler.sendEmptyMessage(2);
                }
            }
        }.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logged on every resume, not only on first creation.
        AdEventTracker.trackEvent("page_view", -5, 5, 0, "", "");
    }

    /**
     * Runs on the main thread via message 1. The overall percentage is the mean of the four scores
     * times ten: 8, 6, 7 and 5 average 6.5, giving 65, and 50 or more picks the OK image. A score
     * that fails to parse throws, which skips the rest of the try block, but updateShareLock still
     * runs after the catch.
     */
    private void showPairResult() {
        loadingView.setVisibility(View.GONE);
        try {
            if (pairInfo.exponent != null) {
                loveText.setText(pairInfo.exponent.love);
                auoText.setText(pairInfo.exponent.auo);
                wedText.setText(pairInfo.exponent.wed);
                kinshipText.setText(pairInfo.exponent.kinship);
                double yuanfen = (Float.parseFloat(pairInfo.exponent.love) + Float.parseFloat(pairInfo.exponent.auo) + Float.parseFloat(pairInfo.exponent.wed) + Float.parseFloat(pairInfo.exponent.kinship)) / 4.0 * 10.0;
                if (yuanfen >= 50) {
                    pairImage.setImageResource(R.drawable.ic_astro_pair_ok);
                } else {
                    pairImage.setImageResource(R.drawable.ic_astro_pair_no);
                }
                // Pattern ".0" keeps one decimal and no forced leading zero: 65 prints as "65.0"
                // and 0.5 as ".5".
                DecimalFormat df = new DecimalFormat(".0");
                yuanfenText.setText(df.format(yuanfen) + "%");
                // Each ring gets its own color and the raw score, not the percentage.
                loveProgress.setProgress(getResources().getColor(R.color.color_F6987A), Float.parseFloat(pairInfo.exponent.love));
                auoProgress.setProgress(getResources().getColor(R.color.color_B4DCEA), Float.parseFloat(pairInfo.exponent.auo));
                wedProgress.setProgress(getResources().getColor(R.color.color_FEB66B), Float.parseFloat(pairInfo.exponent.wed));
                kinshipProgress.setProgress(getResources().getColor(R.color.color_AA8CBC), Float.parseFloat(pairInfo.exponent.kinship));
            }
            // Each optional section is shown only when its text is non-empty.
            if (!TextUtils.isEmpty(pairInfo.fashion)) {
                startLayout.setVisibility(View.VISIBLE);
                starText.setText(pairInfo.fashion);
            } else {
                startLayout.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(pairInfo.pairLove)) {
                loveYuanfenLayout.setVisibility(View.VISIBLE);
                loveYuanfenText.setText(pairInfo.pairLove);
            } else {
                loveYuanfenLayout.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(pairInfo.pairMessage)) {
                zhenyanLayout.setVisibility(View.VISIBLE);
                zhenyanText.setText(pairInfo.pairMessage);
            } else {
                zhenyanLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        updateShareLock();
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            close();
        } else if (v == shareButton || v == shareTitleButton) {
            // While locked and not unlocked, a tap is only logged as a click and nothing is
            // shared.
            if (isLocked && !isUnlocked) {
                AdEventTracker.trackEvent("click", -301, 5, 0, "", "");
                return;
            }
            try {
                // Separate event ids tell the bottom share button from the title one.
                if (v == shareButton) {
                    AdEventTracker.trackEvent("share", -5002, 5, 0, "", "");
                } else {
                    AdEventTracker.trackEvent("share", -5001, 5, 0, "", "");
                }
                Random random = new Random();
                // The index is bounded by the title array's length and picks the share content
                // text used below.
                int rnd = random.nextInt(shareTitles.length);
                // Built on the first share and reused afterwards.
                if (shareDialog == null) {
                    shareDialog = new ShareDialog(this);
                }
                // postDelayed returns at once, so the dialog is shown first and the save runs
                // about 100 ms later on the main thread; onDestroy drops it if the activity closes
                // sooner.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BitmapSaver.save(AstroPairNextActivity.this);
                    }
                }, 100);

                // Stays empty unless both names are present, in which case both fill the title
                // format.
                String title = "";
                if (!TextUtils.isEmpty(aName) && !TextUtils.isEmpty(bName)) {
                    title = String.format(getString(R.string.astro_pair_share_title), aName, bName);
                }
                shareDialog.setShareContentWithType(title, shareContents[rnd], R.drawable.ic_astro_pair_share_img, pairInfo.url);
                shareDialog.setShareExtra(title);
                shareDialog.show();
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * Missing extras leave the fields null; fillAstroInfo skips null values.
     */
    private void readIntentExtras() {
        aHoroscope = getIntent().getStringExtra("aHoroscope");
        aSex = getIntent().getStringExtra("aSex");
        aName = getIntent().getStringExtra("aName");
        aAvatar = getIntent().getStringExtra("aAvatar");
        bHoroscope = getIntent().getStringExtra("bHoroscope");
        bSex = getIntent().getStringExtra("bSex");
        bName = getIntent().getStringExtra("bName");
        bAvatar = getIntent().getStringExtra("bAvatar");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears queued results and the delayed save so none of them run against a destroyed
        // activity.
        mHandler.removeCallbacksAndMessages(null);
    }
}
