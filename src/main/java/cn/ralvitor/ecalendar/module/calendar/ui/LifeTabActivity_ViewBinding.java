/*
 * Assigns LifeTabActivity's content frame, two title texts and tab layout from source by id, and
 * routes back-image clicks to onViewClicked through a debouncing listener. unbind nulls those
 * fields and detaches the listener. It throws if the bindings were already cleared, so it must be
 * called only once.
 */
package cn.ralvitor.ecalendar.module.calendar.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.play.R;

public class LifeTabActivity_ViewBinding implements Unbinder {
    private LifeTabActivity target;

    /**
     * Held only so unbind can remove the listener; the activity has no field for this image.
     */
    private View backImgView;

    public LifeTabActivity_ViewBinding(final LifeTabActivity target, View source) {
        this.target = target;

        View view;
        target.mLifeContent = Utils.findRequiredViewAsType(source,R.id.life_content, "field 'mLifeContent'", FrameLayout.class);
        target.mGlTitleTxt = Utils.findRequiredViewAsType(source,R.id.gl_title_txt, "field 'mGlTitleTxt'", TextView.class);
        target.mNlTitleTxt = Utils.findRequiredViewAsType(source,R.id.nl_title_txt, "field 'mNlTitleTxt'", TextView.class);
        target.mLifeTabLayout = Utils.findRequiredViewAsType(source,R.id.life_tab_layout, "field 'mLifeTabLayout'", LinearLayout.class);
        // Looked up only to attach the click; findRequiredView throws if the layout lacks this id.
        view = Utils.findRequiredView(source,R.id.tool_bar_back_img, "method 'onViewClicked'");
        backImgView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked();
            }
        });
    }

    @Override
    public void unbind() {
        LifeTabActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The target is cleared first, so that any repeated unbind trips the check above.
        this.target = null;

        target.mLifeContent = null;
        target.mGlTitleTxt = null;
        target.mNlTitleTxt = null;
        target.mLifeTabLayout = null;

        // Detaching the listener stops the view from keeping the binding and the activity
        // reachable.
        backImgView.setOnClickListener(null);
        backImgView = null;
    }
}
