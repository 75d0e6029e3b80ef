/*
 * Connects a CalendarVideoCard to its inflated layout. It stores each looked-up view in a field of
 * the card and sends clicks on the "more" text and the change button to the card's onViewClicked.
 * unbind clears those fields and listeners once. A second call throws IllegalStateException.
 */
package cn.ralvitor.ecalendar.module.calendar.component.widget.calendarcard;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.play.R;

/**
 * Keeps the two clickable views in its own fields so their listeners can be removed after the
 * card's references are nulled.
 */
public class CalendarVideoCard_ViewBinding implements Unbinder {
    private CalendarVideoCard target;
    private View moreTxtView;
    private View changeLayoutView;

    public CalendarVideoCard_ViewBinding(CalendarVideoCard target, View source) {
        this.target = target;

        target.mTitleTxt = Utils.findRequiredViewAsType(source, R.id.video_title_txt, "field 'mTitleTxt'", TextView.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.video_rec_recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.video_more_txt, "field 'mMoreTxt' and method 'onViewClicked'");
        target.mMoreTxt = Utils.castView(view, R.id.video_more_txt, "field 'mMoreTxt'", TextView.class);
        moreTxtView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.video_loading_view, "field 'mLoadingView'", LoadingView.class);
        target.mTitleView = Utils.findRequiredView(source, R.id.title_view, "field 'mTitleView'");
        target.mRefreshImg = Utils.findRequiredViewAsType(source, R.id.video_refresh_img, "field 'mRefreshImg'", ImageView.class);
        // The change button has no field on the card. It is kept only here so unbind can remove
        // its listener.
        view = Utils.findRequiredView(source, R.id.video_change_layout, "method 'onViewClicked'");
        changeLayoutView = view;
        // Both listeners call the same onViewClicked, which tells the two views apart by id. A
        // second click that arrives before the first has been handled is dropped.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    public void unbind() {
        // The target is nulled before its fields are cleared, so a repeated call hits the null
        // check and throws.
        CalendarVideoCard target = this.target;
        if(target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.mTitleTxt = null;
            target.mRecyclerView = null;
            target.mMoreTxt = null;
            target.mLoadingView = null;
            target.mTitleView = null;
            target.mRefreshImg = null;
            this.moreTxtView.setOnClickListener(null);
            this.moreTxtView = null;
            this.changeLayoutView.setOnClickListener(null);
            this.changeLayoutView = null;
        }
    }
}
