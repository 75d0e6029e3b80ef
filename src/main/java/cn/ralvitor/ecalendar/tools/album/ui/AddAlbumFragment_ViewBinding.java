/*
 * Binds AddAlbumFragment's content layout from a source view by id, failing when the view is
 * missing or has the wrong type, and clears the field on unbind.
 */
package cn.ralvitor.ecalendar.tools.album.ui;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.play.R;

public class AddAlbumFragment_ViewBinding implements Unbinder {
    private AddAlbumFragment target;

    public AddAlbumFragment_ViewBinding(AddAlbumFragment target, View source) {
        this.target = target;
        target.mContentLayout = Utils.findRequiredViewAsType(source, R.id.add_album_content_layout, "field 'mContentLayout'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        AddAlbumFragment target = this.target;
        // The target reference is dropped before the field is cleared, so unbind works once and
        // any later call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.mContentLayout = null;
    }
}
