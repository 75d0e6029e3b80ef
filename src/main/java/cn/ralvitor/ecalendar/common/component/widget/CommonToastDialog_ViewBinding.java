/*
 * Copies three required TextViews from an inflated source view into a CommonToastDialog's fields,
 * and clears them again on unbind. The source must contain all three ids as TextViews, or the
 * lookups throw and name the missing field.
 */
package cn.ralvitor.ecalendar.common.component.widget;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.play.R;

public class CommonToastDialog_ViewBinding implements Unbinder {
    private CommonToastDialog target;


    public CommonToastDialog_ViewBinding(CommonToastDialog target, View source) {
        this.target = target;

        target.mNormalTitle = Utils.findRequiredViewAsType(source, R.id.normal_title, "field 'mNormalTitle'", TextView.class);
        target.mCommonToastTxt = Utils.findRequiredViewAsType(source, R.id.common_toast_txt, "field 'mCommonToastTxt'", TextView.class);
        target.mCommonOkTxt = Utils.findRequiredViewAsType(source, R.id.common_ok_txt, "field 'mCommonOkTxt'", TextView.class);
    }


    @Override
    public void unbind() {
        CommonToastDialog target = this.target;
        // unbind works only once, because the first call nulls target and any later call throws
        // here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mNormalTitle = null;
        target.mCommonToastTxt = null;
        target.mCommonOkTxt = null;
    }
}
