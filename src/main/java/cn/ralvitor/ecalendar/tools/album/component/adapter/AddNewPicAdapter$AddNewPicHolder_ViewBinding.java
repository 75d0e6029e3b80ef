/*
 * Connects the image and caption views of an AddNewPicAdapter row holder by resource id and later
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

public class AddNewPicAdapter$AddNewPicHolder_ViewBinding implements Unbinder {
    private AddNewPicAdapter.AddNewPicHolder target;

    public AddNewPicAdapter$AddNewPicHolder_ViewBinding(AddNewPicAdapter.AddNewPicHolder target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing or the view has another type; the
        // quoted text names the field in that error.
        target.mImageView = Utils.findRequiredViewAsType(source, R.id.add_new_pic_img, "field 'mImageView'", ETNetworkImageView.class);
        target.mTextView = Utils.findRequiredViewAsType(source, R.id.add_new_pic_txt, "field 'mTextView'", TextView.class);
    }

    @Override
    public void unbind() {
        AddNewPicAdapter.AddNewPicHolder target = this.target;
        // A second unbind fails here, because the first call already cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mImageView = null;
        target.mTextView = null;
    }
}
