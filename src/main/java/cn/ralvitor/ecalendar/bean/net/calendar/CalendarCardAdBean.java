/*
 * Holds an advert card's data: a CardAdBean, a bind flag and an AdBean slot, none of which are set
 * inside this class. CardAdBean adapts its own fields to the AdBean accessors. It maps title to
 * getTitle and banner to getImgUrl, and returns fixed empty or false values for the rest. A click
 * first offers action_url to CalendarUtils.handleUrl and, if that does not take it, opens it in
 * WebViewActivity.
 */
package cn.ralvitor.ecalendar.bean.net.calendar;

import android.content.Intent;
import android.view.View;

import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.tools.life.bean.AdBean;

import java.util.ArrayList;
import java.util.List;

public class CalendarCardAdBean {

    public CardAdBean ad;
    public boolean hasBindAd;
    public AdBean mAdsBean;

    public static class CardAdBean extends AdBean {
        public static final int BIG_AD_LAYOUT = 100;

        public int id;
        public String ad_id;
        public String backup_ad_id;
        public String backup_sdk;
        public String sdk_type;
        public String banner;
        public String title;
        public String subtitle;
        public String action_url;
        public int layout;

        @Override
        public String getIconUrl() {
            return "";
        }

        @Override
        public String getSourceIcon() {
            return "";
        }

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public String getDesc() {
            return "";
        }

        @Override
        public String getImgUrl() {
            return banner;
        }

        @Override
        public List<String> getImageArray() {
            return new ArrayList<>();
        }

        @Override
        public String getAdType() {
            return "";
        }

        @Override
        public boolean isAPP() {
            return false;
        }

        /**
         * Exposure triggers no action for this ad type.
         */
        @Override
        public void onExposured(View clickView) {

        }

        @Override
        public void onClicked(View clickView) {
            // Without a view there is no Context to start anything from, and an empty or null URL
            // has nowhere to go, so the click is dropped.
            if (clickView == null || StringUtils.isEmptyOrNull(action_url)) {
                return;
            }
            // URL handled inside the app; otherwise open it in the web view
            if (CalendarUtils.handleUrl(clickView.getContext(), action_url)) {
                return;
            }
            // The URL travels under the extra key "webUrl"; WebViewActivity has to read that same
            // key to load it.
            Intent intent = new Intent(clickView.getContext(), WebViewActivity.class);
            intent.putExtra("webUrl", action_url);
            clickView.getContext().startActivity(intent);
        }
    }
}
