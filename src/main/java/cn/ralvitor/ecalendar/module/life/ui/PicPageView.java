/*
 * Builds the page's views once, then lets the fragment fill them: bindBean stores the picture bean
 * and fills picture, date and title, bindAds picks and shows the gallery ad, and showBottomBar
 * refills the praise and comment counts from the stored bean. The bean and the ad chosen are kept
 * so the fragment can read them back with getBgData and getGalleryAd when a tap lands on one of
 * the public controls.
 */
package cn.ralvitor.ecalendar.module.life.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.AdDex24Bean;
import cn.ralvitor.ecalendar.bean.AdListBean;
import cn.ralvitor.ecalendar.bean.LifeTimeMainBgBean;
import cn.ralvitor.ecalendar.play.R;

import com.bumptech.glide.Glide;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One page of the picture gallery: the day's picture with its date and title, a bottom bar with
 * praise, comment and share, and the gallery's ad. The fragment hit-tests taps against the public
 * controls.
 */
public class PicPageView extends FrameLayout {
    public final View shareArea;
    public final View shareButton;
    public final View praiseButton;
    public final View commentButton;
    public final View adButton;
    public final ImageView adImage;
    private final ImageView picture;
    private final TextView dateText;
    private final TextView titleText;
    private final TextView praiseText;
    private final TextView commentText;
    private final View bottomBar;
    private final View refreshView;
    private final boolean showAds;
    private LifeTimeMainBgBean bean;
    private AdDex24Bean galleryAd;

    public PicPageView(Context context, int sourceType, boolean showAds) {
        super(context);
        this.showAds = showAds;
        LayoutInflater.from(context).inflate(R.layout.view_pic_page, this, true);
        picture = findViewById(R.id.iv_pic);
        dateText = findViewById(R.id.tv_pic_date);
        titleText = findViewById(R.id.tv_pic_title);
        shareArea = findViewById(R.id.ll_pic_share_area);
        shareButton = findViewById(R.id.tv_pic_share);
        praiseButton = findViewById(R.id.ll_pic_praise);
        praiseText = findViewById(R.id.tv_pic_praise);
        commentButton = findViewById(R.id.ll_pic_comment);
        commentText = findViewById(R.id.tv_pic_comment);
        adButton = findViewById(R.id.tv_pic_ad);
        adImage = findViewById(R.id.iv_pic_ad);
        bottomBar = findViewById(R.id.ll_pic_bottom);
        refreshView = findViewById(R.id.iv_pic_refresh);
    }

    public void bindBean(LifeTimeMainBgBean bean, int sourceType) {
        this.bean = bean;
        // A null bean is still stored, so getBgData returns null and showBottomBar skips the
        // counts, but the views keep whatever the previous bean put there.
        if (bean == null) {
            return;
        }
        Glide.with(getContext()).load(bean.banner).into(picture);
        // The date object wins over startTime; a time of 0 or less leaves the date text empty
        // rather than showing the epoch.
        long time = bean.date != null ? bean.date.time : bean.startTime;
        dateText.setText(time > 0 ? new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()).format(new Date(time)) : "");
        titleText.setText(bean.title);
        showBottomBar(true);
    }

    /** Shows the first ad of the list on the page, when the page shows ads. */
    public void bindAds(AdListBean ads, boolean show) {
        // A null list holder or an empty list gives no ad, which hides both the image and the
        // button below.
        galleryAd = ads != null && !ads.adList.isEmpty() ? ads.adList.get(0) : null;
        boolean visible = showAds && show && galleryAd != null;
        adImage.setVisibility(visible ? VISIBLE : GONE);
        // The button needs a non-empty action title as well; galleryAd is only dereferenced here
        // when visible is true, which already implies it is non-null.
        adButton.setVisibility(visible && !TextUtils.isEmpty(galleryAd.actionTitle) ? VISIBLE : GONE);
        if (visible) {
            // The banner picture is preferred and the icon address is used only when the banner is
            // empty.
            Glide.with(getContext()).load(TextUtils.isEmpty(galleryAd.banner) ? galleryAd.iconUrl : galleryAd.banner).into(adImage);
            ((TextView) adButton).setText(galleryAd.actionTitle);
            // A tap on the button is passed to the ad image, so whatever click listener the image
            // has handles both.
            adButton.setOnClickListener(v -> adImage.performClick());
        }
    }

    /** Refreshes the praise and comment counts and shows the bar. */
    public void showBottomBar(boolean show) {
        bottomBar.setVisibility(show ? VISIBLE : GONE);
        if (bean != null) {
            // A count of 0 shows the word label instead of a number; the selected state marks a
            // praise already given (isLike 1).
            praiseText.setText(bean.likeCount > 0 ? String.valueOf(bean.likeCount) : getContext().getString(R.string.zan));
            praiseText.setSelected(bean.isLike == 1);
            commentText.setText(bean.comments > 0 ? String.valueOf(bean.comments) : getContext().getString(R.string.comment_word));
        }
    }

    /** The pull-to-refresh mark, 0 hidden to 255 full. */
    public void setRefreshAlpha(int alpha) {
        // Out-of-range values are clamped first, so 300 gives full opacity (255 / 255f = 1.0) and
        // 128 gives about 0.50.
        refreshView.setAlpha(Math.max(0, Math.min(255, alpha)) / 255f);
    }

    public LifeTimeMainBgBean getBgData() {
        return bean;
    }

    public AdDex24Bean getGalleryAd() {
        return galleryAd;
    }
}
