/*
 * Connects NightPlayView's view fields and click handling to an inflated layout through
 * ButterKnife's Utils lookups, and later releases them. The constructor finds each required view
 * under source, casts it to the field's declared type and stores it on target. Nine of those views
 * also get a debounced click listener that forwards to target.onViewClicked. Those nine views are
 * kept in private fields so that unbind can detach their listeners after nulling every field on
 * target. unbind may run once; a second call throws.
 */
package cn.ralvitor.ecalendar.night;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.common.CustomCircleView;
import cn.ralvitor.ecalendar.common.ImagePointView;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.play.R;

public class NightPlayView_ViewBinding implements Unbinder {
    /**
     * The view whose fields are filled; set to null by unbind, which is how a repeated unbind is
     * detected.
     */
    private NightPlayView target;

    /**
     * source is the root searched for every id. A missing id or a view of the wrong class raises
     * an exception whose message includes the quoted field description, so the layout must contain
     * all 25 ids with matching types.
     */
    public NightPlayView_ViewBinding(NightPlayView target, View source) {
        this.target = target;

        // findRequiredViewAsType does the lookup and the cast in one step, which is enough for
        // views that need no listener.
        target.mPlayTitle = Utils.findRequiredViewAsType(source, R.id.play_title, "field 'mPlayTitle'", TextView.class);
        target.mTvPlayTitle = Utils.findRequiredViewAsType(source, R.id.tv_play_title, "field 'mTvPlayTitle'", TextView.class);
        target.mTvPlayAuthor = Utils.findRequiredViewAsType(source, R.id.tv_play_author, "field 'mTvPlayAuthor'", TextView.class);
        target.mTvNowProgress = Utils.findRequiredViewAsType(source, R.id.tv_now_progress, "field 'mTvNowProgress'", TextView.class);
        target.mLlProgress = Utils.findRequiredViewAsType(source, R.id.ll_progress, "field 'mLlProgress'", LinearLayout.class);
        target.mMediaProgress = Utils.findRequiredViewAsType(source, R.id.media_progress, "field 'mMediaProgress'", SeekBar.class);
        target.mTvTotalProgress = Utils.findRequiredViewAsType(source, R.id.tv_total_progress, "field 'mTvTotalProgress'", TextView.class);
        target.mLayout1 = Utils.findRequiredViewAsType(source, R.id.layout1, "field 'mLayout1'", LinearLayout.class);

        View iv_zan;
        // Clickable views are first looked up as plain View because the same object is needed
        // twice, for the typed field and for the listener; the description names both the field
        // and the method, so a failure says which binding broke.
        iv_zan = Utils.findRequiredView(source, R.id.iv_zan, "field 'mIvZan' and method 'onViewClicked'");
        target.mIvZan = Utils.castView(iv_zan, R.id.iv_zan, "field 'mIvZan'", ImageView.class);
        // Kept so unbind can remove this listener later.
        this.iv_zan = iv_zan;
        // DebouncingOnClickListener drops further taps on any debounced view until the main thread
        // re-enables clicks, so a quick double tap reaches onViewClicked once.
        iv_zan.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // The tapped view is passed on so a single handler can tell the buttons apart by
                // id.
                target.onViewClicked(p0);
            }
        });
        
        View tv_night_click;
        tv_night_click = Utils.findRequiredView(source, R.id.tv_night_click, "field 'mTvNightClick' and method 'onViewClicked'");
        target.mTvNightClick = Utils.castView(tv_night_click, R.id.tv_night_click, "field 'mTvNightClick'", TextView.class);
        this.tv_night_click = tv_night_click;
        tv_night_click.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        
        target.mViewZan = Utils.findRequiredViewAsType(source, R.id.view_zan, "field 'mViewZan'", RelativeLayout.class);

        View img_play;
        img_play = Utils.findRequiredView(source, R.id.img_play, "field 'mImgPlay' and method 'onViewClicked'");
        target.mImgPlay = Utils.castView(img_play, R.id.img_play, "field 'mImgPlay'", ImageView.class);
        this.img_play = img_play;
        img_play.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // The play button goes to the no-argument onViewClicked overload, so that handler
                // gets no view.
                target.onViewClicked();
            }
        });
        
        target.mLoading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'mLoading'", ImageView.class);

        View iv_discuss;
        iv_discuss = Utils.findRequiredView(source, R.id.iv_discuss, "field 'mIvDiscuss' and method 'onViewClicked'");
        target.mIvDiscuss = Utils.castView(iv_discuss, R.id.iv_discuss, "field 'mIvDiscuss'", ImageView.class);
        this.iv_discuss = iv_discuss;
        iv_discuss.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        
        View tv_night_discuss;
        tv_night_discuss = Utils.findRequiredView(source, R.id.tv_night_discuss, "field 'mTvNightDiscuss' and method 'onViewClicked'");
        target.mTvNightDiscuss = Utils.castView(tv_night_discuss, R.id.tv_night_discuss, "field 'mTvNightDiscuss'", TextView.class);
        this.tv_night_discuss = tv_night_discuss;
        tv_night_discuss.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        
        target.mIvDicussHint = Utils.findRequiredViewAsType(source, R.id.iv_dicuss_hint, "field 'mIvDicussHint'", CustomCircleView.class);
        target.mViewDiscuss = Utils.findRequiredViewAsType(source, R.id.view_discuss, "field 'mViewDiscuss'", RelativeLayout.class);

        View img_history;
        img_history = Utils.findRequiredView(source, R.id.img_history, "field 'mImgHistory' and method 'onViewClicked'");
        // The cast needs the layout's view to really be an ImagePointView, or binding fails here.
        target.mImgHistory = Utils.castView(img_history, R.id.img_history, "field 'mImgHistory'", ImagePointView.class);
        this.img_history = img_history;
        img_history.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        
        target.mViewHistory = Utils.findRequiredViewAsType(source, R.id.view_history, "field 'mViewHistory'", FrameLayout.class);
        target.mRlPlay = Utils.findRequiredViewAsType(source, R.id.rl_play, "field 'mRlPlay'", RelativeLayout.class);

        View iv_scale;
        iv_scale = Utils.findRequiredView(source, R.id.iv_scale, "field 'mIvScale' and method 'onViewClicked'");
        target.mIvScale = Utils.castView(iv_scale, R.id.iv_scale, "field 'mIvScale'", ImageView.class);
        this.iv_scale = iv_scale;
        iv_scale.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        
        View iv_share;
        iv_share = Utils.findRequiredView(source, R.id.iv_share, "field 'mIvShare' and method 'onViewClicked'");
        // Same rule for the share button: the layout must declare an ETIconButtonTextView.
        target.mIvShare = Utils.castView(iv_share, R.id.iv_share, "field 'mIvShare'", ETIconButtonTextView.class);
        this.iv_share = iv_share;
        iv_share.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        
        target.mFlTitle = Utils.findRequiredViewAsType(source, R.id.fl_title, "field 'mFlTitle'", FrameLayout.class);

        View iv_timer;
        iv_timer = Utils.findRequiredView(source, R.id.iv_timer, "field 'mIvTimer' and method 'onViewClicked'");
        target.mIvTimer = Utils.castView(iv_timer, R.id.iv_timer, "field 'mIvTimer'", ImageView.class);
        this.iv_timer = iv_timer;
        iv_timer.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        
        target.mTvUpHint = Utils.findRequiredViewAsType(source, R.id.tv_up_hint, "field 'mTvUpHint'", TextView.class);
    }

    /**
     * Clears the binding in two phases: the view fields on target, then the listeners on the nine
     * clickable views.
     */
    @Override
    public void unbind() {
        NightPlayView target = this.target;
        // target is read into a local and the field is nulled before anything else, so a second
        // call hits this check and throws instead of clearing twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields drops NightPlayView's references to the layout's views; the order is
        // the constructor's order.
        target.mPlayTitle = null;
        target.mTvPlayTitle = null;
        target.mTvPlayAuthor = null;
        target.mTvNowProgress = null;
        target.mLlProgress = null;
        target.mMediaProgress = null;
        target.mTvTotalProgress = null;
        target.mLayout1 = null;
        target.mIvZan = null;
        target.mTvNightClick = null;
        target.mViewZan = null;
        target.mImgPlay = null;
        target.mLoading = null;
        target.mIvDiscuss = null;
        target.mTvNightDiscuss = null;
        target.mIvDicussHint = null;
        target.mViewDiscuss = null;
        target.mImgHistory = null;
        target.mViewHistory = null;
        target.mRlPlay = null;
        target.mIvScale = null;
        target.mIvShare = null;
        target.mFlTitle = null;
        target.mIvTimer = null;
        target.mTvUpHint = null;

        // The listener is removed before the reference is dropped, because each anonymous listener
        // holds target and would keep it reachable from the view otherwise.
        this.iv_zan.setOnClickListener(null);
        this.iv_zan = null;
        this.tv_night_click.setOnClickListener(null);
        this.tv_night_click = null;
        this.img_play.setOnClickListener(null);
        this.img_play = null;
        this.iv_discuss.setOnClickListener(null);
        this.iv_discuss = null;
        this.tv_night_discuss.setOnClickListener(null);
        this.tv_night_discuss = null;
        this.img_history.setOnClickListener(null);
        this.img_history = null;
        this.iv_scale.setOnClickListener(null);
        this.iv_scale = null;
        this.iv_share.setOnClickListener(null);
        this.iv_share = null;
        this.iv_timer.setOnClickListener(null);
        this.iv_timer = null;
    }

    /**
     * The nine clickable views, each set in the constructor and set to null in unbind after its
     * listener is removed.
     */
    private View iv_share;
    private View iv_zan;
    private View iv_scale;
    private View iv_discuss;
    private View tv_night_discuss;
    private View img_history;
    private View img_play;
    private View iv_timer;
    private View tv_night_click;
}
