/*
 * Wires the status icon, title and drag handle of a card row into the fields of a
 * CalendarCardAdapter.CardHolder, looking each up by id in the source view. unbind later nulls
 * those fields and drops the holder.
 */
package cn.ralvitor.ecalendar.module.calendar.component.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.play.R;

public class CalendarCardAdapter$CardHolder_ViewBinding implements Unbinder {

    private CalendarCardAdapter.CardHolder target;

    public CalendarCardAdapter$CardHolder_ViewBinding(CalendarCardAdapter.CardHolder target, View source) {
        this.target = target;

        target.mStatusImg = Utils.findRequiredViewAsType(source, R.id.status_img, "field 'mStatusImg'", ImageView.class);
        target.mTitleTxt = Utils.findRequiredViewAsType(source, R.id.title_txt, "field 'mTitleTxt'", TextView.class);
        target.mDragImg = Utils.findRequiredViewAsType(source, R.id.drag_img, "field 'mDragImg'", ImageView.class);
    }

    @Override
    public void unbind() {
        CalendarCardAdapter.CardHolder target = this.target;
        // Reading the field into a local before clearing it makes unbind one-shot: a second call
        // finds null and throws IllegalStateException.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.mStatusImg = null;
        target.mTitleTxt = null;
        target.mDragImg = null;
    }
}
