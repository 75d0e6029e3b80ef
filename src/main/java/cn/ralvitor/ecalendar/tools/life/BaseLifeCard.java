package cn.ralvitor.ecalendar.tools.life;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralvitor.ecalendar.event.FeedSourceBean;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.settings.PreferenceSettingActivity;
import cn.ralvitor.ecalendar.tools.life.bean.AdBean;
import cn.ralvitor.ecalendar.tools.life.bean.AdTextBean;
import cn.ralvitor.ecalendar.tools.life.bean.LifeItemBean;

import java.util.HashSet;
import java.util.Set;

/**
 * Base of the cards of the life lists. It keeps what every card shares: the list it sits in
 * (sourceUrl is the list's key, categoryId its tab), the "last read" and "preferences" bars, the
 * read marks and the delete menu. A card gives its view (getView or getRootView) and binds an
 * item in bindItem; the other names the lists call lead to those.
 */
public abstract class BaseLifeCard {
    private static final Set<String> readIds = new HashSet<>();

    protected Activity activity;
    protected Activity context;
    protected LayoutInflater inflater;
    protected boolean isRecyclerView;
    protected LinearLayout lastReadLayout;
    protected TextView lastTimeView;
    protected LinearLayout preferencesLayout;
    protected ETADLayout.IntentCallback lifeItemListener;
    protected int position;
    protected String sourceUrl = "";
    protected String categoryId = "";
    protected String pageTag = "";
    protected String source = "";
    protected boolean inList;
    protected boolean tabMode;
    protected int tabValue;
    protected boolean needTongji = true;
    protected int pvAddType;
    protected int yearStyle;
    protected long eventItemId;
    protected String eventPos = "";
    protected String eventArgs = "";

    public BaseLifeCard(Activity activity) {
        this.activity = activity;
        this.context = activity;
        this.inflater = LayoutInflater.from(activity);
    }

    public abstract void bindItem(LifeItemBean item, int position, int pos);

    public void bindItem(LifeItemBean item, int position) {
        bindItem(item, position, 0);
    }

    public void setData(LifeItemBean item, int position, int pos) {
        bindItem(item, position, pos);
    }

    public void bindData(LifeItemBean item, int position, int pos) {
        bindItem(item, position, pos);
    }

    public void bindData(LifeItemBean item, int position) {
        bindItem(item, position, 0);
    }

    /** Each card overrides getView or getRootView. */
    public View getView() {
        return getRootView();
    }

    public View getRootView() {
        return getView();
    }

    public View getRoot() {
        return getView();
    }

    public View getItemView() {
        return getView();
    }

    public View getCardView() {
        return getView();
    }

    public View getContentView() {
        return getView();
    }

    /** Where the card sits: the ad slot, its position string and the stats arguments. */
    public void bindAdInfo(String area, String pos, String args) {
    }

    public void setAdInfo(long id, String pos, String args) {
        bindAdInfo("" + id, pos, args);
    }

    public void showAdInfo(long id, String pos, String args) {
        bindAdInfo("" + id, pos, args);
    }

    public void setStatInfo(String area, String pos, String args) {
        bindAdInfo(area, pos, args);
    }

    public void setStatsInfo(String area, String pos, String args) {
        bindAdInfo(area, pos, args);
    }

    public void setEventData(long itemId, String pos, String args) {
        eventItemId = itemId;
        eventPos = pos;
        eventArgs = args;
        bindAdInfo("" + itemId, pos, args);
    }

    public void setNeedTongji(boolean needTongji) {
        this.needTongji = needTongji;
    }

    public void setPvAddType(int type) {
        pvAddType = type;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl == null ? "" : sourceUrl;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setInList(boolean inList) {
        this.inList = inList;
        isRecyclerView = inList;
    }

    public void setTabMode(boolean tabMode) {
        this.tabMode = tabMode;
    }

    public void setTabValue(int tabValue) {
        this.tabValue = tabValue;
    }

    public void setPageTag(String pageTag) {
        this.pageTag = pageTag;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /** 1 when the card's item is of this year, 2 of another. */
    public void setYearStyle(int yearStyle) {
        this.yearStyle = yearStyle;
    }

    /** Called when the card leaves the list: its pictures are let go. */
    public void recycle() {
        releaseImage();
    }

    /** Lets go of the card's pictures (or stops their animation). */
    public void releaseImage() {
    }

    /** Reports the closing of the card; called as the card is taken out of its list. */
    protected void onPostAction() {
    }

    /** Called after a click opened the card's item. */
    protected void onItemClicked() {
    }

    /** The "read up to here" bar: it goes away once tapped. */
    protected void onLastReadClick() {
        if (lastReadLayout != null) {
            lastReadLayout.setVisibility(View.GONE);
        }
    }

    /** The "choose what you like" bar opens the preference settings. */
    protected void onPreferencesClick() {
        activity.startActivity(new Intent(activity, PreferenceSettingActivity.class));
    }

    protected static void markRead(String id) {
        readIds.add(id);
    }

    protected static boolean isRead(String id) {
        return readIds.contains(id);
    }

    /** "刚刚", "N分钟前", "N小时前" or "N天前" for a time in milliseconds. */
    protected String formatLastReadTime(long time) {
        long minutes = Math.max(0, System.currentTimeMillis() - time) / 60000;
        if (minutes < 1) {
            return activity.getString(R.string.just_now);
        } else if (minutes < 60) {
            return activity.getString(R.string.minutes_ago, minutes);
        } else if (minutes < 24 * 60) {
            return activity.getString(R.string.hours_ago, minutes / 60);
        }
        return activity.getString(R.string.days_ago, minutes / (24 * 60));
    }

    /** The delete menu of a card: "not interested" takes the card out of its list. */
    protected void showDeleteMenu(View anchor, final long id, String source, String extra) {
        PopupMenu menu = new PopupMenu(activity, anchor);
        menu.getMenu().add(R.string.not_interested);
        menu.setOnMenuItemClickListener(item -> {
            removeItem(id);
            return true;
        });
        menu.show();
    }

    /** Asks the list with this card's key to drop the card at this card's position. */
    protected void removeItem(long id) {
        onPostAction();
        FeedSourceBean event = new FeedSourceBean();
        event.key = sourceUrl;
        event.position = position;
        event.itemId = id;
        event.showToast = true;
        de.greenrobot.event.EventBus.getDefault().post(event);
    }

    /** Copies the ad's WeChat id to the clipboard so that it can be pasted into WeChat. */
    protected void handleWxClick(AdBean adBean) {
        if (adBean instanceof AdTextBean && !TextUtils.isEmpty(((AdTextBean) adBean).getWxText())) {
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText("wx", ((AdTextBean) adBean).getWxText()));
            Toast.makeText(activity, R.string.copy_success_str, Toast.LENGTH_SHORT).show();
        }
    }
}
