/*
 * Connects CalendarToolsCard to its inflated layout by looking up six required views by id,
 * checking them and storing them in the card's fields. It wires no click listeners; the card sets
 * its own on the banner layout and through the grid adapter. unbind nulls those fields and throws
 * if it runs a second time.
 */
package cn.ralvitor.ecalendar.module.calendar.component.widget.calendarcard;

import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.common.customviews.GridViewInScrollView;
import cn.ralvitor.ecalendar.common.customviews.roundimageview.RoundedImageView;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;

public class CalendarToolsCard_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind; a null value means the binding has already been released.
     */
    private CalendarToolsCard target;

    public CalendarToolsCard_ViewBinding(
        CalendarToolsCard target,
        View source
    ) {
        this.target = target;

        // Kept as a plain View, so only its presence is checked; the other five are also checked
        // against their declared class, and a missing or mistyped view fails with the quoted field
        // name.
        target.imgTitle = Utils.findRequiredView(
            source,
            R.id.img_title,
            "field 'imgTitle'"
        );
        target.poffAdTitleTv = Utils.findRequiredViewAsType(
            source,
            R.id.poff_ad_title_tv,
            "field 'poffAdTitleTv'",
            TextView.class
        );
        target.poffAdBannerView = Utils.findRequiredViewAsType(
            source,
            R.id.poff_ad_banner_view,
            "field 'poffAdBannerView'",
            RoundedImageView.class
        );
        target.poffAdGridView = Utils.findRequiredViewAsType(
            source,
            R.id.poff_ad_grid_view,
            "field 'poffAdGridView'",
            GridViewInScrollView.class
        );
        target.layout_huangliandyunshi_parent = Utils.findRequiredViewAsType(
            source,
            R.id.layout_huangliandyunshi_parent,
            "field 'layout_huangliandyunshi_parent'",
            ConstraintLayout.class
        );
        target.mETADLayout = Utils.findRequiredViewAsType(
            source,
            R.id.et_adlayout,
            "field 'mETADLayout'",
            ETADLayout.class
        );
    }

    @Override
    public void unbind() {
        CalendarToolsCard target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.imgTitle = null;
        target.poffAdTitleTv = null;
        target.poffAdBannerView = null;
        target.poffAdGridView = null;
        target.layout_huangliandyunshi_parent = null;
        target.mETADLayout = null;
    }
}
