/*
 * Binds one LifeItemBean into a list card that shows a title, a source, a pinned marker, up to six
 * thumbnails in two rows of three, and praise and comment counts, and it routes taps on each part.
 * initViews looks up the views and precomputes pixel sizes from the screen width. bindItem must
 * run before any click handler, because every handler reads the item and picturePaths it stores.
 * Taps open the detail screen, the comment or publish screen, or a full-screen image viewer fed
 * with per-picture JSON. A praise tap toggles the praise on a background thread, updating the
 * count at once and reverting it when the server reply is not a success.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.UmengEventHelper;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.NoticeDialog2;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.common.customviews.ETIconTextView;
import cn.ralvitor.ecalendar.common.customviews.imageviewer.ImageViewer;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.NetworkManager;
import cn.ralvitor.ecalendar.module.mine.ui.LoginTransActivity;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.sync.SyncPrefs;
import cn.ralvitor.ecalendar.tools.life.bean.LifeItemBean;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import org.json.JSONObject;

/**
 * Gets position, activity, inflater and read-state helpers from BaseLifeCard. The card registers
 * itself as the single click listener for every tappable part and tells them apart by identity in
 * onClick.
 */
public class LifeFunnyCardView extends BaseLifeCard implements View.OnClickListener {

    private View rootView;
    private LinearLayout upPicturesLayout, downPicturesLayout;
    /**
     * These three arrays are parallel and indexed by slot 0 to 5: the frame that sets a slot's
     * size, the image inside it, and the label laid over long or animated pictures.
     */
    private ETNetworkImageView[] pictureViews;
    private FrameLayout[] pictureLayouts;
    private TextView[] pictureTexts;
    private ETADLayout adLayout;
    private TextView titleView;
    private LinearLayout morePicturesLayout;
    private TextView fromView, stickyView;
    private LinearLayout contentLayout, replyLayout, zanLayout;
    private TextView commentCountView, zanCountView;
    private ETIconTextView zanIcon;
    private LifeItemBean item;
    /**
     * Holds one JSON string per bound picture, is rebuilt on each bind and is handed whole to the
     * image viewer. Only the first six pictures get an entry; any later entries stay null.
     */
    private String[] picturePaths;
    /**
     * Pixel sizes computed once in initViews from the screen width. The three larger sizes bound
     * the frame of a single picture; the small one is the side of each square thumbnail when there
     * are several pictures.
     */
    private int maxImageSize, minImageSize, defaultImageSize, smallImageSize;
    /**
     * Matches the six slots in the layout. The arrays are sized from this value, but the lookups
     * in initViews name each id explicitly.
     */
    private int pictureSlots = 6;
    /**
     * Number of slots handled by the last bind: 0, 3 or 6. releaseImage stops animations only in
     * these slots.
     */
    private int shownPictureCount = 0;

    public LifeFunnyCardView(Activity activity) {
        super(activity);
        initViews();
    }

    private void initViews() {
        // Inflated with no parent, so the caller takes it from getRootView to place it.
        rootView = inflater.inflate(R.layout.life_funny_card, null);
        // These three fields are declared outside this class. The layout may lack the last-read
        // and preferences rows, which is why they are null-checked here and in bindItem.
        preferencesLayout = (LinearLayout) rootView.findViewById(R.id.ll_preferences);
        lastReadLayout = (LinearLayout) rootView.findViewById(R.id.ll_last_read);
        lastTimeView = (TextView) rootView.findViewById(R.id.tv_last_time);
        stickyView = (TextView) rootView.findViewById(R.id.tv_zhiding);
        adLayout = (ETADLayout) rootView.findViewById(R.id.et_layout);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.layout);
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        morePicturesLayout = (LinearLayout) rootView.findViewById(R.id.ll_more_pictures);
        upPicturesLayout = (LinearLayout) rootView.findViewById(R.id.ll_up_pictures);
        downPicturesLayout = (LinearLayout) rootView.findViewById(R.id.ll_down_pictures);
        fromView = (TextView) rootView.findViewById(R.id.tv_from);
        replyLayout = (LinearLayout) rootView.findViewById(R.id.ll_action1);
        zanLayout = (LinearLayout) rootView.findViewById(R.id.ll_action2);
        zanIcon = (ETIconTextView) rootView.findViewById(R.id.ettv_zan);
        commentCountView = (TextView) rootView.findViewById(R.id.tv_pinglun);
        zanCountView = (TextView) rootView.findViewById(R.id.tv_zan);
        pictureLayouts = new FrameLayout[pictureSlots];
        pictureViews = new ETNetworkImageView[pictureSlots];
        pictureTexts = new TextView[pictureSlots];
        pictureLayouts[0] = (FrameLayout) rootView.findViewById(R.id.fl_layout0);
        pictureLayouts[1] = (FrameLayout) rootView.findViewById(R.id.fl_layout1);
        pictureLayouts[2] = (FrameLayout) rootView.findViewById(R.id.fl_layout2);
        pictureLayouts[3] = (FrameLayout) rootView.findViewById(R.id.fl_layout3);
        pictureLayouts[4] = (FrameLayout) rootView.findViewById(R.id.fl_layout4);
        pictureLayouts[5] = (FrameLayout) rootView.findViewById(R.id.fl_layout5);
        pictureViews[0] = (ETNetworkImageView) rootView.findViewById(R.id.imageView0);
        pictureViews[1] = (ETNetworkImageView) rootView.findViewById(R.id.imageView1);
        pictureViews[2] = (ETNetworkImageView) rootView.findViewById(R.id.imageView2);
        pictureViews[3] = (ETNetworkImageView) rootView.findViewById(R.id.imageView3);
        pictureViews[4] = (ETNetworkImageView) rootView.findViewById(R.id.imageView4);
        pictureViews[5] = (ETNetworkImageView) rootView.findViewById(R.id.imageView5);
        pictureTexts[0] = (TextView) rootView.findViewById(R.id.text0);
        pictureTexts[1] = (TextView) rootView.findViewById(R.id.text1);
        pictureTexts[2] = (TextView) rootView.findViewById(R.id.text2);
        pictureTexts[3] = (TextView) rootView.findViewById(R.id.text3);
        pictureTexts[4] = (TextView) rootView.findViewById(R.id.text4);
        pictureTexts[5] = (TextView) rootView.findViewById(R.id.text5);

        // One listener serves every target, and onClick compares views by identity. A new tappable
        // view therefore needs both a registration here and a branch there.
        adLayout.setOnClickListener(this);
        replyLayout.setOnClickListener(this);
        zanLayout.setOnClickListener(this);
        pictureViews[0].setOnClickListener(this);
        pictureViews[1].setOnClickListener(this);
        pictureViews[2].setOnClickListener(this);
        pictureViews[3].setOnClickListener(this);
        pictureViews[4].setOnClickListener(this);
        pictureViews[5].setOnClickListener(this);
        if (lastReadLayout != null) {
            lastReadLayout.setOnClickListener(this);
        }
        if (preferencesLayout != null) {
            preferencesLayout.setOnClickListener(this);
        }
        // A long press posts the bound item and its list position on the default EventBus and
        // consumes the gesture. Before the first bind nothing is posted, but the press is still
        // consumed.
        adLayout.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (item != null) {
                    de.greenrobot.event.EventBus.getDefault().post(new cn.ralvitor.ecalendar.bus.event.LifeItemLongClickEvent(item, position));
                }
                return true;
            }
        });
        // Example with a 1080 px screen width, where 30 dp and 36 dp are 90 and 108 px: small =
        // (1080-108)/3 = 324, max = 990*3/4 = 742, default = 990/2 = 495, min = (int)(990*0.6) =
        // 594. Min therefore lies above default, so the zero-size fallback in bindItem gives a
        // frame narrower than min.
        smallImageSize = (ThemeColors.screenWidth - CalendarUtils.dipToPx(activity, 36.0F)) / 3;
        maxImageSize = (ThemeColors.screenWidth - CalendarUtils.dipToPx(activity, 30.0F)) * 3 / 4;
        defaultImageSize = (ThemeColors.screenWidth - CalendarUtils.dipToPx(activity, 30.0F)) / 2;
        minImageSize = (int) ((ThemeColors.screenWidth - CalendarUtils.dipToPx(activity, 30.0F)) * 0.6);
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * Values set here are replaced on the next bindItem, which passes the item's own trackInfo and
     * trackExtra.
     */
    public void setPosInfo(String area, String pos, String args) {
        adLayout.setPosInfo(area, pos, args);
    }

    public void setPvAddType(int type) {
        adLayout.setItemPvAddType(type);
    }

    /**
     * Fills every part of the card from itemBean and keeps it and position for the click handlers.
     * Any exception, such as a null pictures list failing on size(), is logged and hides the whole
     * content area instead of leaving a half-filled card. The next bind that succeeds makes the
     * content visible again.
     */
    public void bindItem(LifeItemBean itemBean, int position, int pushid) {
        try {
            if (lastReadLayout != null && lastTimeView != null) {
                lastTimeView.setText(formatLastReadTime(itemBean.lastReadTime)+activity.getString(R.string.str_last_read_time));
                lastReadLayout.setVisibility(itemBean.showLastRead ? View.VISIBLE : View.GONE);
            }
            if (preferencesLayout != null) {
                preferencesLayout.setVisibility(itemBean.showPreferences ? View.VISIBLE : View.GONE);
            }
            // Read items get the grey title. The tap handler sets the same colour directly, so a
            // card looks visited even before it is rebound.
            if (isRead(itemBean.itemId + "")) {
                titleView.setTextColor(activity.getResources().getColor(R.color.color_919191));
            } else {
                titleView.setTextColor(activity.getResources().getColor(R.color.headline_title_color));
            }
            this.position = position;
            contentLayout.setVisibility(View.VISIBLE);
            item = itemBean;
            // Tracking parameters are reset on every bind so they never carry over from a previous
            // item.
            adLayout.setEventParams(itemBean.itemId,pushid, itemBean.statsTag);
            adLayout.setPosInfo(itemBean.trackInfo, "", itemBean.trackExtra);
            titleView.setText(itemBean.title);
            // An empty source uses INVISIBLE rather than GONE, so the row keeps its space.
            if (!TextUtils.isEmpty(item.source)) {
                fromView.setVisibility(View.VISIBLE);
                fromView.setText(item.source);
            } else {
                fromView.setVisibility(View.INVISIBLE);
            }
            // The marker shows when at least one tag equals the literal string compared below. The
            // loop does not stop at the first match.
            if (item.tags != null) {
                boolean isContainsSticky = false;
                for (int i = 0; i < item.tags.size(); i++) {
                    if (StringUtils.isEqual(item.tags.get(i), "置顶")) {
                        isContainsSticky = true;
                    }
                }
                if (isContainsSticky) {
                    stickyView.setVisibility(View.VISIBLE);
                } else {
                    stickyView.setVisibility(View.GONE);
                }
            }
            // Chooses how many slots to process: 1 to 3 pictures use only the upper row (3 slots),
            // and 4 or more use both rows (6 slots). With zero pictures the whole picture area is
            // hidden and the loop below does not run, so slot visibilities from an earlier bind
            // stay as they were under the hidden container.
            int picturesCount = itemBean.pictures.size();
            picturePaths = new String[picturesCount];
            if (picturesCount == 0) {
                shownPictureCount = 0;
                morePicturesLayout.setVisibility(View.GONE);
            } else if (picturesCount >= 1 && picturesCount <= 3) {
                morePicturesLayout.setVisibility(View.VISIBLE);
                upPicturesLayout.setVisibility(View.VISIBLE);
                downPicturesLayout.setVisibility(View.GONE);
                shownPictureCount = 3;
            } else if (picturesCount > 3) {
                morePicturesLayout.setVisibility(View.VISIBLE);
                upPicturesLayout.setVisibility(View.VISIBLE);
                downPicturesLayout.setVisibility(View.VISIBLE);
                shownPictureCount = 6;
            }

            // Slots past picturesCount are hidden one by one. For example, with 2 pictures slots 0
            // and 1 are filled and slot 2 is GONE; with 5 pictures slots 0 to 4 are filled and
            // slot 5 is GONE. A seventh or later picture is never shown.
            for (int i = 0; i < shownPictureCount; i++) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) pictureLayouts[i].getLayoutParams();
                pictureViews[i].setVisibility(View.VISIBLE);
                pictureViews[i].setIsRecyclerView(isRecyclerView);
                if (i < picturesCount) {
                    pictureLayouts[i].setVisibility(View.VISIBLE);
                    LifeItemBean.PictureInfo pictureInfo = itemBean.pictures.get(i);
                    // Type 0 has no label; type 1 gets one label text and any other type gets the
                    // other.
                    if (pictureInfo.type == 0) {
                        pictureTexts[i].setVisibility(View.GONE);
                    } else {
                        pictureTexts[i].setVisibility(View.VISIBLE);
                        pictureTexts[i].setText(pictureInfo.type == 1 ? "长图" : "动图");
                    }

                    // Stores the picture's type, both URLs and both size pairs in one string, so
                    // the whole set travels to the viewer as a single string array extra.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("type", pictureInfo.type);
                    jsonObject.put("url", pictureInfo.url);
                    jsonObject.put("url_s", pictureInfo.urlS);
                    jsonObject.put("width_s", pictureInfo.widthS);
                    jsonObject.put("height_s", pictureInfo.heightS);
                    jsonObject.put("width", pictureInfo.width);
                    jsonObject.put("height", pictureInfo.height);
                    picturePaths[i] = jsonObject.toString();

                    // A single picture gets a frame shaped after the picture; when there are
                    // several, they all get the same square thumbnail.
                    if (picturesCount == 1) {
                        int w = 0, h = 0;
                        // Source size by type: type 2 prefers the small pair and falls back to the
                        // full pair. Type 1 prefers the small pair and falls back to a fixed 480
                        // by 640. Other types use the full pair only.
                        if (pictureInfo.type == 2) {
                            if (pictureInfo.widthS != 0 && pictureInfo.heightS != 0) {
                                w = pictureInfo.widthS;
                                h = pictureInfo.heightS;
                            } else {
                                w = pictureInfo.width;
                                h = pictureInfo.height;
                            }
                        } else if (pictureInfo.type == 1) {
                            if (pictureInfo.widthS != 0 && pictureInfo.heightS != 0) {
                                w = pictureInfo.widthS;
                                h = pictureInfo.heightS;
                            } else {
                                w = 480;
                                h = 640;
                            }
                        } else {
                            w = pictureInfo.width;
                            h = pictureInfo.height;
                        }

                        // When a size is missing, the frame falls back to default wide by max
                        // tall, which is a portrait shape.
                        if (w == 0 || h == 0) {
                            w = defaultImageSize;
                            h = maxImageSize;
                        } else {
                            // clamp each side, then keep the picture's aspect ratio
                            int showW = w;
                            int showH = h;
                            if (showW > maxImageSize) {
                                showW = maxImageSize;
                            }
                            if (showW < minImageSize) {
                                showW = minImageSize;
                            }
                            if (showH > maxImageSize) {
                                showH = maxImageSize;
                            }
                            if (showH < minImageSize) {
                                showH = minImageSize;
                            }
                            // The cross products compare the clamped sides with the source ratio,
                            // and the side that would overshoot is recomputed from the other.
                            // Example with max 750 and min 600 and an 800 by 1000 source: it
                            // clamps to 750 by 750, size 750000 exceeds size2 600000, so showW
                            // becomes 600000/1000 = 600, giving 600 by 750.
                            int size = showW * h;
                            int size2 = showH * w;
                            if (size > size2) {
                                showW = size2 / h;
                                // A recomputed side can fall below min. It is raised back to min
                                // only when the other side sits at max, in which case the frame no
                                // longer matches the source ratio exactly.
                                if (showH == maxImageSize && showW < minImageSize) {
                                    showW = minImageSize;
                                }
                            } else {
                                // Otherwise the height follows the width. Example: a 1000 by 800
                                // source clamps to 750 by 750, and showH becomes 600000/1000 =
                                // 600, giving 750 by 600. The zero check above means w and h are
                                // non-zero here, so neither division is by zero.
                                showH = size / w;
                                if (showW == maxImageSize && showH < minImageSize) {
                                    showH = minImageSize;
                                }
                            }
                            w = showW;
                            h = showH;
                        }

                        layoutParams.width = w;
                        layoutParams.height = h;
                    } else {
                        layoutParams.width = smallImageSize;
                        layoutParams.height = smallImageSize;
                    }

                    // Prefers the small URL and falls back to the full one when the small URL is
                    // empty.
                    if (TextUtils.isEmpty(pictureInfo.urlS)) {
                        String url = pictureInfo.url;
                        pictureViews[i].loadImage(url, -1);
                    } else {
                        String url = pictureInfo.urlS;
                        pictureViews[i].loadImage(url, -1);
                    }
                } else {
                    pictureLayouts[i].setVisibility(View.GONE);
                }
            }

            // A count below 1 shows the plain action label instead of a number. State 0 means not
            // praised and is drawn grey; any other state uses the theme colour. toggleZan repeats
            // these lines on both of its refreshes, so a change to this rendering has to be made
            // in all three places.
            zanCountView.setText(
                    itemBean.zanCount < 1 ? this.activity.getString(R.string.zan) : CalendarUtils.formatCount((long) itemBean.zanCount));
            zanCountView.setTextColor(itemBean.zanState == 0 ? Color.argb(68, 0, 0, 0) : ThemeColors.themeColor);
            zanIcon.setText(itemBean.zanState == 0 ? "\ue609":"\ue611");
            zanIcon.setTextColor(itemBean.zanState == 0 ? Color.argb(68, 0, 0, 0) : ThemeColors.themeColor);
            commentCountView.setText(
                    itemBean.commentCount < 1 ? this.activity.getString(R.string.comment_word) : CalendarUtils.formatCount((long) itemBean.commentCount));
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            contentLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Comment tap: if comments exist, it opens the detail screen. If there are none, it opens
        // the publisher in mode 3, but only for a logged-in user. Otherwise it opens the login
        // screen and returns early, so the tracking event below is skipped.
        if (v == replyLayout) {
            try {
                if (item.commentCount > 0) {
                    Intent intent = new Intent(activity, LifeDetailsActivity.class);
                    intent.putExtra("tid", item.postId + "");
                    intent.putExtra("fromLifeList", true);
                    activity.startActivity(intent);
                } else {
                    if (TextUtils.isEmpty(SyncPrefs.getInstance(activity).getSyncAccount())) {// not logged in
                        LoginTransActivity.start(activity, activity.getString(R.string.please_login));
                        return;
                    }
                    Intent intent = new Intent(activity, LifePublishActivity.class);
                    intent.putExtra("flag", 3);
                    intent.putExtra("post_id", item.postId + "");
                    if (!TextUtils.isEmpty(item.shareLink)) {
                        intent.putExtra("share_link", item.shareLink);
                    }
                    activity.startActivity(intent);
                }
                // The tracking event fires after either screen has been started. Both steps sit in
                // the same try, so an exception while starting the screen means no event is
                // recorded.
                JSONObject json = new JSONObject();
                json.put("category_id", categoryId);
                json.put("host_id", item.postId);
                AdEventTracker.trackEvent("click", -31L, 25,
                        0, "", json.toString());
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        } else if (v == zanLayout) {
            // Without a network the praise is refused up front, so toggleZan never changes local
            // state for a request that cannot be sent.
            if(!NetworkManager.isNetworkAvailable(activity)){
                CalendarUtils.showToast(activity,activity.getString(R.string.checknet));
                return;
            }
            try {
                toggleZan();
                JSONObject json = new JSONObject();
                json.put("category_id", categoryId);
                json.put("host_id", item.postId);
                AdEventTracker.trackEvent("click", -32L, 25,
                        0, "", json.toString());
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        } else if (v == adLayout) {
            // Greys the title and records the item as read before opening anything, so the card
            // reads as visited even if the user then cancels the dialog.
            titleView.setTextColor(activity.getResources().getColor(R.color.color_919191));
            markRead(item.itemId + "");
            // Items with downloadFlag 1 open at once only when getNetworkType reports Wi-Fi; on
            // any other network the user confirms through the dialog. onItemClicked runs in every
            // case, even when only the dialog was shown.
            if (item.downloadFlag == 1) {
                if (CalendarUtils.getNetworkType(activity).equals("WIFI")) {
                    UmengEventHelper.onEventsStart(activity, "read", "postClick");
                    adLayout.openLifeItem(item);
                } else {
                    showDownloadDialog();
                }
            } else {
                UmengEventHelper.onEventsStart(activity, "read", "postClick");
                adLayout.openLifeItem(item);
            }
            onItemClicked();
        } else if (v == pictureViews[0]) {
            openImageViewer(0);
        } else if (v == pictureViews[1]) {
            openImageViewer(1);
        } else if (v == pictureViews[2]) {
            openImageViewer(2);
        } else if (v == pictureViews[3]) {
            openImageViewer(3);
        } else if (v == pictureViews[4]) {
            openImageViewer(4);
        } else if (v == pictureViews[5]) {
            openImageViewer(5);
        } else if (v == lastReadLayout) {
            onLastReadClick();
        } else if (v == preferencesLayout) {
            onPreferencesClick();
        }
    }

    /**
     * Toggles a praise and shows the change before the server answers. The isPraising flag lives
     * on the hosting activity and covers every card in it, and the cast requires the host to be an
     * EFragmentActivity. Example: state 0 with count 4 becomes state 1 with count 5, and 5 shows
     * at once. If the reply lacks status 1000, the card goes back to state 0 with count 4 and a
     * failure toast appears. The flag is cleared after the request whatever the outcome.
     */
    private void toggleZan() {
        if (((EFragmentActivity) activity).isPraising) {
            return;
        }

        new Thread() {
            @Override
            public void run() {
                ((EFragmentActivity) activity).isPraising = true;
                // True means a praise is being added. The value is sent to setPraise and also
                // decides which way to revert on failure.
                boolean params = item.zanState == 0;
                if (params) {
                    item.zanState = 1;
                    item.zanCount++;
                } else {
                    item.zanState = 0;
                    item.zanCount--;
                }
                // This code runs on a worker thread, so views are changed only through
                // runOnUiThread.
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (item == null) {
                            return;
                        }
                        zanCountView.setText(item.zanCount < 1 ? activity.getString(R.string.zan)
                                : CalendarUtils.formatCount((long) item.zanCount));
                        zanCountView.setTextColor(item.zanState == 0 ? Color.argb(68, 0, 0, 0) : ThemeColors.themeColor);
                        zanIcon.setText(item.zanState == 0 ? "\ue609":"\ue611");
                        zanIcon.setTextColor(item.zanState == 0 ? Color.argb(68, 0, 0, 0) : ThemeColors.themeColor);
                    }
                });

                // An empty reply, a reply that is not JSON, a missing status or any code other
                // than 1000 all count as failure.
                boolean booleanRet = false;
                try {
                    String ret = ContentFormatter.getInstance().setPraise(activity, item.postId + "", params, item.itemId);
                    if (TextUtils.isEmpty(ret)) {
                        booleanRet = false;
                    } else {
                        JSONObject jsonObject = new JSONObject(ret);
                        booleanRet = jsonObject.optInt("status", 0) == 1000;
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }

                if (!booleanRet) {
                    if (params) {
                        item.zanState = 0;
                        item.zanCount--;
                    } else {
                        item.zanState = 1;
                        item.zanCount++;
                    }

                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (item == null) {
                                return;
                            }

                            CalendarUtils.showToast(activity, activity.getString(R.string.praise_failed));

                            zanCountView.setText(
                                    item.zanCount < 1 ? activity.getString(R.string.zan) : CalendarUtils.formatCount((long) item.zanCount));
                            zanCountView.setTextColor(
                                    item.zanState == 0 ? Color.argb(68, 0, 0, 0) : ThemeColors.themeColor);
                            zanIcon.setText(item.zanState == 0 ? "\ue609":"\ue611");
                            zanIcon.setTextColor(
                                    item.zanState == 0 ? Color.argb(68, 0, 0, 0) : ThemeColors.themeColor);
                        }
                    });
                }
                ((EFragmentActivity) activity).isPraising = false;
            }
        }.start();
    }

    private NoticeDialog2 dialog;

    private void showDownloadDialog() {
        // The dialog is built once and reused. Its first button opens whatever item is bound when
        // the button is pressed, not the item bound when the dialog was created.
        if (dialog == null) {
            dialog = new NoticeDialog2(activity);
            dialog.setTitle(R.string.notice2);
            dialog.setMessageRes(R.string.str_downlod_dialog_msg);
            dialog.setFirstButton(activity.getString(R.string.str_downlod), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    UmengEventHelper.onEventsStart(activity, "read", "postClick");
                    adLayout.openLifeItem(item);
                }
            });
            dialog.setSecondButton(activity.getString(R.string.btn_cancel), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
        dialog.show();
    }

    /**
     * Here position is the slot index and hides the card's list position field. The viewer
     * receives the whole picturePaths array plus this index. The image_click event carries the
     * post id.
     */
    private void openImageViewer(int position) {
        try {
            if (item != null && item.pictures != null) {
                Intent intent = new Intent(activity, ImageViewer.class);
                intent.putExtra("pic_paths", picturePaths);
                intent.putExtra("position", position);
                intent.putExtra("isFromFunny", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);

                JSONObject json = new JSONObject();
                json.put("category_id", categoryId);
                AdEventTracker.trackEvent("image_click", item.postId,
                        25, 0, "", json.toString());
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Stops animated images in the slots of the last bind; slots beyond shownPictureCount are left
     * untouched.
     */
    @Override
    public void releaseImage() {
        try {
            for (int i = 0; i < shownPictureCount; i++) {
                pictureViews[i].stopAnimation();
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }
}
