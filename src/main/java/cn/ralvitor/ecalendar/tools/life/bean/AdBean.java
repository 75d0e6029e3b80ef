package cn.ralvitor.ecalendar.tools.life.bean;

import android.view.View;


import java.util.ArrayList;
import java.util.List;

/**
 * An ad loaded for a slot of the feed: what it shows (title, description, pictures, source
 * icon) and the network it came from. The ad networks are not part of this app, so an ad only
 * comes from the app's own ad loaders.
 */
public class AdBean {
    /** Network the ad came from ("gdt", "baidu", "toutiao", "kuaima"). */
    protected String adType = "";
    /** When the ad was last reported as shown, in milliseconds. */
    public long showTime;
    public String title = "";
    public String desc = "";
    public String iconUrl = "";
    public String sourceIcon = "";
    public boolean app;
    public ArrayList<String> imageUrls = new ArrayList<>();
    protected boolean exposed;

    public String getAdType() {
        return adType;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getSourceIcon() {
        return sourceIcon;
    }

    /** Whether the ad installs an app rather than opening a page. */
    public boolean isAPP() {
        return app;
    }

    public List<String> getImageUrls() {
        return imageUrls;
    }

    public List<String> getImages() {
        return imageUrls;
    }

    public List<String> getImageArray() {
        return imageUrls;
    }

    /** The first picture, or "" when the ad has none. */
    public String getImgUrl() {
        return imageUrls.isEmpty() ? "" : imageUrls.get(0);
    }

    /** Whether every show is reported, not only the first within ten seconds. */
    public boolean forceView() {
        return false;
    }

    public void onExposured(View view) {
        exposed = true;
    }

    public void onClicked(View view) {
    }
}
