/*
 * Binds BeautifulPicFragment's four layout views to its fields and clears them again. The
 * constructor looks up each id under source, casts it to the field's type and assigns it. unbind
 * then sets the same four fields to null and drops its own reference to the fragment.
 */
package cn.ralvitor.ecalendar.module.life.ui;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.module.life.component.widget.MainBgViewContainer;
import cn.ralvitor.ecalendar.play.R;

public class BeautifulPicFragment_ViewBinding implements Unbinder {
    /**
     * Held from construction until unbind, which nulls it so a repeated call can be detected.
     */
    private BeautifulPicFragment target;

    public BeautifulPicFragment_ViewBinding(BeautifulPicFragment target, View source) {
        this.target = target;

        // The quoted field name only labels the error raised when the id is missing or the view
        // has another type.
        target.mViewFlipper = Utils.findRequiredViewAsType(source, R.id.view_flipper, "field 'mViewFlipper'", ViewFlipper.class);
        target.mBackTxt = Utils.findRequiredViewAsType(source, R.id.back_txt, "field 'mBackTxt'", TextView.class);
        target.mMainBgView = Utils.findRequiredViewAsType(source, R.id.main_bg_view, "field 'mMainBgView'", MainBgViewContainer.class);
        target.mEmptyLayout = Utils.findRequiredViewAsType(source, R.id.empty_layout, "field 'mEmptyLayout'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        BeautifulPicFragment target = this.target;
        // unbind works once; a second call throws because target is already cleared. After it, all
        // four fields are null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mViewFlipper = null;
        target.mBackTxt = null;
        target.mMainBgView = null;
        target.mEmptyLayout = null;
    }
}
