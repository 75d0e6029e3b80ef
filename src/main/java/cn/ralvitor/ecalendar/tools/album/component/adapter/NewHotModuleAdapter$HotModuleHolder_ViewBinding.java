/*
 * Connects the image and name views of a NewHotModuleAdapter row holder by resource id and later
 * clears them. The constructor fills the holder's fields from the row view, and unbind nulls them
 * exactly once.
 */
package cn.ralvitor.ecalendar.tools.album.component.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.play.R;

public class NewHotModuleAdapter$HotModuleHolder_ViewBinding implements Unbinder {
    private NewHotModuleAdapter.HotModuleHolder target;

    public NewHotModuleAdapter$HotModuleHolder_ViewBinding(NewHotModuleAdapter.HotModuleHolder target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing or the view has another type; the
        // quoted text names the field in that error.
        target.mHotModuleImg = Utils.findRequiredViewAsType(source, R.id.hot_module_img, "field 'mHotModuleImg'", ETNetworkImageView.class);
        target.mHotModuleTxt = Utils.findRequiredViewAsType(source, R.id.hot_module_txt, "field 'mHotModuleTxt'", TextView.class);
    }

    @Override
    public void unbind() {
        NewHotModuleAdapter.HotModuleHolder target = this.target;
        // A second unbind fails here, because the first call already cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mHotModuleImg = null;
        target.mHotModuleTxt = null;
    }
}
