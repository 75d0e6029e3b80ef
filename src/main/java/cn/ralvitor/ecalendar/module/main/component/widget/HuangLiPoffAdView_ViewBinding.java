/*
 * Binds HuangLiPoffAdView's annotated fields and close-button clicks to the inflated views, and
 * undoes it on unbind. The constructor looks up each required view by id, then wires the three
 * close buttons to onViewClicked through debouncing listeners. It keeps references to those
 * buttons so unbind can detach their listeners. unbind nulls every field and can run only once.
 */
package cn.ralvitor.ecalendar.module.main.component.widget;

import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;

public class HuangLiPoffAdView_ViewBinding implements Unbinder {
    /**
     * Nulled by unbind, which is how a second unbind call is detected.
     */
    private HuangLiPoffAdView target;

    /**
     * Stored only so unbind can remove their click listeners.
     */
    private View viewCloseOnePic;
    private View viewCloseThreePic;
    private View viewPoffClose;

    /**
     * ButterKnife.bind in HuangLiPoffAdView locates this class by its name suffix and calls this
     * constructor.
     */
    public HuangLiPoffAdView_ViewBinding(final HuangLiPoffAdView target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws if the id is missing or the view is not of the given
        // class. The quoted text names the field in that error.
        target.mTvOnePicAdTitle = Utils.findRequiredViewAsType(source, R.id.tv_one_pic_ad_title, "field 'mTvOnePicAdTitle'", TextView.class);
        target.mAdOnePicImg = Utils.findRequiredViewAsType(source, R.id.ad_one_pic_img, "field 'mAdOnePicImg'", ETNetworkImageView.class);
        target.mClOnePicParent = Utils.findRequiredViewAsType(source, R.id.cl_one_pic_parent, "field 'mClOnePicParent'", ConstraintLayout.class);
        target.mTvThreePicAdTitle = Utils.findRequiredViewAsType(source, R.id.tv_three_pic_ad_title, "field 'mTvThreePicAdTitle'", TextView.class);
        target.mEtImg1 = Utils.findRequiredViewAsType(source, R.id.et_img_1, "field 'mEtImg1'", ETNetworkImageView.class);
        target.mEtImg2 = Utils.findRequiredViewAsType(source, R.id.et_img_2, "field 'mEtImg2'", ETNetworkImageView.class);
        target.mEtImg3 = Utils.findRequiredViewAsType(source, R.id.et_img_3, "field 'mEtImg3'", ETNetworkImageView.class);
        target.mAdLogoOnePicImg = Utils.findRequiredViewAsType(source, R.id.ad_logo_one_pic_img, "field 'mAdLogoOnePicImg'", ETNetworkImageView.class);
        target.mAdLogoThreePicImg = Utils.findRequiredViewAsType(source, R.id.ad_logo_three_pic_img, "field 'mAdLogoThreePicImg'", ETNetworkImageView.class);
        target.mLlThreePicParent = Utils.findRequiredViewAsType(source, R.id.ll_three_pic_parent, "field 'mLlThreePicParent'", LinearLayout.class);
        target.mAdLayout = Utils.findRequiredViewAsType(source, R.id.ad_layout, "field 'mAdLayout'", ETADLayout.class);
        target.mNativeAdContainer = Utils.findRequiredViewAsType(source, R.id.native_ad_container, "field 'mNativeAdContainer'", FrameLayout.class);
        target.mTvAdHintOnePic = Utils.findRequiredViewAsType(source, R.id.tv_ad_hint_one_pic, "field 'mTvAdHintOnePic'", TextView.class);
        target.mClPoffParent = Utils.findRequiredViewAsType(source, R.id.cl_poff_parent, "field 'mClPoffParent'", ConstraintLayout.class);
        target.mTvPoffTitle = Utils.findRequiredViewAsType(source, R.id.tv_poff_title, "field 'mTvPoffTitle'", TextView.class);
        target.mAdPoffImg = Utils.findRequiredViewAsType(source, R.id.ad_poff_img, "field 'mAdPoffImg'", ETNetworkImageView.class);
        target.mAdPoffSubTitle = Utils.findRequiredViewAsType(source, R.id.ad_poff_sub_title, "field 'mAdPoffSubTitle'", TextView.class);
        view = Utils.findRequiredView(source, R.id.ad_close_one_pic_img, "method 'onViewClicked'");
        viewCloseOnePic = view;
        // DebouncingOnClickListener drops rapid repeated clicks before forwarding to
        // onViewClicked. All three close buttons share one handler, which switches on the view id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.ad_close_three_pic_img, "method 'onViewClicked'");
        viewCloseThreePic = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.ad_poff_close_img, "method 'onViewClicked'");
        viewPoffClose = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    @Override
    public void unbind() {
        HuangLiPoffAdView target = this.target;
        // Guards against a second unbind, which would otherwise dereference the null target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTvOnePicAdTitle = null;
        target.mAdOnePicImg = null;
        target.mClOnePicParent = null;
        target.mTvThreePicAdTitle = null;
        target.mEtImg1 = null;
        target.mEtImg2 = null;
        target.mEtImg3 = null;
        target.mAdLogoOnePicImg = null;
        target.mAdLogoThreePicImg = null;
        target.mLlThreePicParent = null;
        target.mAdLayout = null;
        target.mNativeAdContainer = null;
        target.mTvAdHintOnePic = null;
        target.mClPoffParent = null;
        target.mTvPoffTitle = null;
        target.mAdPoffImg = null;
        target.mAdPoffSubTitle = null;

        // Removing the listeners stops the close buttons from keeping the target alive through the
        // anonymous listener classes.
        viewCloseOnePic.setOnClickListener(null);
        viewCloseOnePic = null;
        viewCloseThreePic.setOnClickListener(null);
        viewCloseThreePic = null;
        viewPoffClose.setOnClickListener(null);
        viewPoffClose = null;
    }
}
