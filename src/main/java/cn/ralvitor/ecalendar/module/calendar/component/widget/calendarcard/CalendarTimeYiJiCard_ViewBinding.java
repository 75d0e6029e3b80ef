/*
 * Connects CalendarTimeYiJiCard to its inflated layout. The constructor looks up each required
 * view by id, checks it against the field's type and stores it in the card, then wires the share
 * icon and the card body to the card's onViewClicked. unbind reverses this by nulling the card's
 * view fields and removing both listeners, and it may run only once.
 */
package cn.ralvitor.ecalendar.module.calendar.component.widget.calendarcard;

import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.almanac.ETAlmanacTextView;

public class CalendarTimeYiJiCard_ViewBinding implements Unbinder {
    /**
     * Card whose fields are filled; unbind sets it to null, which marks the binding as cleared.
     */
    private CalendarTimeYiJiCard target;

    /**
     * Kept only so that unbind can remove the two click listeners.
     */
    private View imgShareView;
    private View bodyView;

    public CalendarTimeYiJiCard_ViewBinding(
        CalendarTimeYiJiCard target,
        View source
    ) {
        this.target = target;

        // findRequiredViewAsType throws if the id is absent or the view is not of the given class,
        // and the quoted text names the field in that error.
        target.mTvTimeNong = Utils.findRequiredViewAsType(
            source,
            R.id.tv_time_nong,
            "field 'mTvTimeNong'",
            ETAlmanacTextView.class
        );
        target.mIvJiXiong = Utils.findRequiredViewAsType(
            source,
            R.id.iv_ji_xiong,
            "field 'mIvJiXiong'",
            ImageView.class
        );
        target.mTvTime = Utils.findRequiredViewAsType(
            source,
            R.id.tv_time,
            "field 'mTvTime'",
            TextView.class
        );
        target.mTvChong = Utils.findRequiredViewAsType(
            source,
            R.id.tv_chong,
            "field 'mTvChong'",
            TextView.class
        );
        target.mTvZhushen = Utils.findRequiredViewAsType(
            source,
            R.id.tv_zhushen,
            "field 'mTvZhushen'",
            TextView.class
        );
        target.mImgYi = Utils.findRequiredViewAsType(
            source,
            R.id.img_yi,
            "field 'mImgYi'",
            ImageView.class
        );
        target.mTxYi = Utils.findRequiredViewAsType(
            source,
            R.id.tx_yi,
            "field 'mTxYi'",
            TextView.class
        );
        target.mImgJi = Utils.findRequiredViewAsType(
            source,
            R.id.img_ji,
            "field 'mImgJi'",
            ImageView.class
        );
        target.mTxJi = Utils.findRequiredViewAsType(
            source,
            R.id.tx_ji,
            "field 'mTxJi'",
            TextView.class
        );
        target.mLlTimeJixiong = Utils.findRequiredViewAsType(
            source,
            R.id.ll_time_jixiong,
            "field 'mLlTimeJixiong'",
            LinearLayout.class
        );
        // Stored as a plain View, so only its presence is checked, not its class.
        target.mCalendarTimeYijiTitleImg = Utils.findRequiredView(
            source,
            R.id.calendar_time_yiji_title_img,
            "field 'mCalendarTimeYijiTitleImg'"
        );
        target.mCalendarTimeYijiParent = Utils.findRequiredViewAsType(
            source,
            R.id.calendar_time_yiji_parent,
            "field 'mCalendarTimeYijiParent'",
            ConstraintLayout.class
        );
        target.mCalendarAstroTitleTv = Utils.findRequiredViewAsType(
            source,
            R.id.calendar_astro_title_tv,
            "field 'mCalendarAstroTitleTv'",
            TextView.class
        );
        imgShareView = Utils.findRequiredView(
            source,
            R.id.img_share,
            "method 'onViewClicked'"
        );
        // DebouncingOnClickListener drops clicks that follow too closely on an earlier one, so a
        // quick double tap calls onViewClicked once.
        imgShareView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        bodyView = Utils.findRequiredView(
            source,
            R.id.calendar_time_yiji_body,
            "method 'onViewClicked'"
        );
        bodyView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    public void unbind() {
        CalendarTimeYiJiCard target = this.target;
        // A second unbind fails here instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTvTimeNong = null;
        target.mIvJiXiong = null;
        target.mTvTime = null;
        target.mTvChong = null;
        target.mTvZhushen = null;
        target.mImgYi = null;
        target.mTxYi = null;
        target.mImgJi = null;
        target.mTxJi = null;
        target.mLlTimeJixiong = null;
        target.mCalendarTimeYijiTitleImg = null;
        target.mCalendarTimeYijiParent = null;
        target.mCalendarAstroTitleTv = null;

        // Removing the listeners drops their references to the card.
        imgShareView.setOnClickListener(null);
        imgShareView = null;
        bodyView.setOnClickListener(null);
        bodyView = null;
    }
}
