package cn.ralvitor.ecalendar.tools.share;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.tools.share.channel.ShareChannel;

import java.util.HashMap;

/**
 * What is being shared (title, text, link, picture) and the channels that can share it, keyed as
 * the share panel names them ("wx", "pyq", "qq", "qq_zone", "weibo", "life_circle",
 * "cpty_2_clip", "other_share_type"). ShareDialog registers the channels and calls share.
 */
public class ShareHelper {
    private static ShareHelper instance;

    /** Set while a share has been handed to another app; the caller clears it when it is back. */
    public static boolean shareInProgress;
    /** Set when a channel reports that the share went through. */
    public static boolean shareSucceeded;
    /** Title and text that the WeChat channels use in place of the general ones. */
    public static String wxTitle = "";
    public static String wxContent = "";
    /** The merchant and WeChat app that a share from a deep link comes for. */
    public static String merchantId = "";
    public static String merchantAppId = "";

    public Activity activity;
    public Handler handler;
    public boolean readyFlag;
    public boolean finishedFlag;
    public String sid = "";
    public String title = "";
    public String shareText = "";
    public String shareUrl = "";
    public String shareExtra = "";
    public String imagePath = "";
    public String imageUrl = "";
    /** A picture of the app's resources, when the share has no other. */
    public int imageRes;
    public int shareType = -1;
    public String channel = "";

    private final HashMap<String, ShareChannel> channels = new HashMap<>();
    private ShareChannel current;

    private ShareHelper(Activity activity) {
        this.activity = activity;
    }

    public static synchronized ShareHelper getInstance(Activity activity) {
        if (instance == null) {
            instance = new ShareHelper(activity);
        }
        instance.activity = activity;
        return instance;
    }

    /** Drops the helper with its activity, when the app goes away. */
    public static synchronized void clear() {
        if (instance != null) {
            instance.channels.clear();
            instance.activity = null;
            instance.handler = null;
        }
        instance = null;
    }

    public static void setTitleAndContent(String title, String content) {
        wxTitle = title == null ? "" : title;
        wxContent = content == null ? "" : content;
    }

    public static void setMerchantInfo(String mchId, String appId) {
        merchantId = mchId == null ? "" : mchId;
        merchantAppId = appId == null ? "" : appId;
    }

    public void resetState() {
        readyFlag = false;
        finishedFlag = false;
        channels.clear();
        current = null;
    }

    public void clearShareData() {
        sid = "";
        title = "";
        shareText = "";
        shareUrl = "";
        shareExtra = "";
        imagePath = "";
        imageUrl = "";
        imageRes = 0;
        shareType = -1;
    }

    /**
     * What to share. Every caller passes title, text, picture and link in this order.
     *
     * @param title the title
     * @param text  the text
     * @param image the picture: a web address or a local path, "" for none
     * @param link  the page that the share opens, "" for none
     */
    public void setShareContent(String title, String text, String image, String link) {
        this.title = title == null ? "" : title;
        shareText = text == null ? "" : text;
        if (!TextUtils.isEmpty(image)) {
            if (image.startsWith("http")) {
                imageUrl = image;
            } else {
                imagePath = image;
            }
        }
        shareUrl = link == null ? "" : link;
    }

    public void setImagePath(String path) {
        imagePath = path == null ? "" : path;
    }

    public void setImageUrl(String url) {
        imageUrl = url == null ? "" : url;
    }

    public void setChannel(String channel) {
        this.channel = channel == null ? "" : channel;
    }

    public void registerChannel(String key, ShareChannel channel) {
        if (channel != null) {
            channels.put(key, channel);
        }
    }

    /** Shares through the channel registered under the key; returns false when there is none. */
    public boolean share(String key) {
        ShareChannel target = channels.get(key);
        if (target == null || activity == null) {
            return false;
        }
        current = target;
        shareInProgress = true;
        target.share();
        return true;
    }

    public boolean shareTo(String key) {
        return share(key);
    }

    public void cancelShare() {
        if (current != null) {
            current.cancel();
            current = null;
        }
        shareInProgress = false;
    }

    /** The title to show: the given one, else the first line of the text. */
    public String getTitle() {
        if (!TextUtils.isEmpty(title)) {
            return title;
        }
        int end = shareText.indexOf('\n');
        return end > 0 ? shareText.substring(0, end) : shareText;
    }
}
