/*
 * Shows a pull-down refresh header made of an icon and a text label, reacting to the states the
 * enclosing SmartRefreshLayout reports through onStateChanged. Four labels are read from string
 * resources at construction; setLabels may replace three of them, and onStateChanged picks which
 * label to show and how to turn or animate the icon.
 */
package cn.ralvitor.ecalendar.common.customviews.smartrefresh;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.play.R;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.internal.InternalAbstract;

public class WeRefreshHeader extends InternalAbstract implements RefreshHeader {

    private ImageView icon;
    private TextView label;
    private Animation rotateAnimation;
    private String pullLabel;
    private String refreshingLabel;
    private String releaseLabel;
    private String finishLabel;

    public WeRefreshHeader(Context context) {
        this(context, null);
    }

    public WeRefreshHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeRefreshHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Passing this as the parent attaches the inflated layout to the header, so the two
        // lookups below search the header's new children.
        View root = LayoutInflater.from(context).inflate(R.layout.layout_refresh_header, this);
        icon = (ImageView) root.findViewById(R.id.refresh_img);
        label = (TextView) root.findViewById(R.id.refresh_txt);

        rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.loading_clock_min);
        pullLabel = context.getString(R.string.pull_to_refresh_pull_label_down);
        refreshingLabel = context.getString(R.string.pull_to_refresh_refreshing_label);
        releaseLabel = context.getString(R.string.pull_to_refresh_release_down);
        finishLabel = context.getString(R.string.pull_to_refresh_finish_label);
    }

    /**
     * Arguments come in release, pull, refreshing order; any that StringUtils.isEmptyOrNull flags
     * keep the current label, and the finish label can't be changed here. New text appears only on
     * the next state change.
     */
    public void setLabels(String release, String pull, String refreshing) {
        if (!StringUtils.isEmptyOrNull(pull)) {
            pullLabel = pull;
        }
        if (!StringUtils.isEmptyOrNull(refreshing)) {
            refreshingLabel = refreshing;
        }
        if (!StringUtils.isEmptyOrNull(release)) {
            releaseLabel = release;
        }
    }

    /**
     * onStateChanged never sets the image or text colour, so this style stays for the life of the
     * view.
     */
    public void setLightStyle() {
        icon.setImageResource(R.drawable.loading_pic_w);
        label.setTextColor(Color.WHITE);
    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, com.scwang.smartrefresh.layout.constant.RefreshState oldState, com.scwang.smartrefresh.layout.constant.RefreshState newState) {
        // States not listed leave icon and label as they were. Rotation set through animate()
        // persists after it ends: pulling sets 0 degrees, passing the release point turns it to
        // 180, and dropping back resets it to 0.
        switch (newState) {
            case None:
            case PullDownToRefresh:
                icon.animate().rotation(0F);
                label.setText(pullLabel);
                break;
            case RefreshReleased:
                icon.startAnimation(rotateAnimation);
                label.setText(refreshingLabel);
                break;
            case ReleaseToRefresh:
                icon.animate().rotation(180F);
                label.setText(releaseLabel);
                break;
            case ReleaseToTwoLevel:
                icon.animate().rotation(0F);
                label.setText(pullLabel);
                break;
            // clearAnimation stops the animation started on RefreshReleased; the icon's rotation
            // property is left as it is.
            case RefreshFinish:
                label.setText(finishLabel);
                icon.clearAnimation();
                break;
        }
    }
}
