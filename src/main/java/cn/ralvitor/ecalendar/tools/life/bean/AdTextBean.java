package cn.ralvitor.ecalendar.tools.life.bean;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import cn.ralvitor.ecalendar.custom.ad.AdBannerItem;

/**
 * A text-and-picture ad (a feed ad) that opens a link, with an optional WeChat id to copy.
 */
public class AdTextBean extends AdBean {
    public String wxText = "";
    public String linkUrl = "";
    public final AdBannerItem banner;

    public AdTextBean(AdBannerItem banner) {
        this.banner = banner;
        adType = "kuaima";
    }

    public String getWxText() {
        return wxText;
    }

    /** Opens the ad's link in the browser. */
    public void onClicked(View view) {
        if (view == null || TextUtils.isEmpty(linkUrl)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            view.getContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void handleClick(int md) {
    }
}
