/*
 * Connects the layout of a novel ranking row to the twenty view fields of
 * CalendarCardNovelAdapter.CalendarCardNovelHolder and clears them again. The constructor fills
 * the header views (title, more text, head layout), three book slots of five views each (number,
 * cover, name, author, container) and two outer containers. unbind nulls the same fields in the
 * same order and forgets the holder.
 */
package cn.ralvitor.ecalendar.module.calendar.component.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.common.customviews.roundimageview.RoundedImageView;
import cn.ralvitor.ecalendar.play.R;

public class CalendarCardNovelAdapter$CalendarCardNovelHolder_ViewBinding implements Unbinder {

    private CalendarCardNovelAdapter.CalendarCardNovelHolder target;

    /**
     * Each lookup goes through Utils.findRequiredViewAsType, which throws IllegalStateException
     * naming the field when an id is missing from source or the view has another type, so a layout
     * change shows up when the holder is built rather than on first use.
     */
    public CalendarCardNovelAdapter$CalendarCardNovelHolder_ViewBinding(CalendarCardNovelAdapter.CalendarCardNovelHolder target, View source) {
        this.target = target;

        target.calendarNovelTitle = Utils.findRequiredViewAsType(source, R.id.calendar_novel_title, "field 'calendarNovelTitle'", TextView.class);
        target.tvMore = Utils.findRequiredViewAsType(source, R.id.tv_more, "field 'tvMore'", TextView.class);
        target.calendarNovelHead = Utils.findRequiredViewAsType(source, R.id.calendar_novel_head, "field 'calendarNovelHead'", RelativeLayout.class);
        // Slot 1 fields; slots 2 and 3 below repeat the same five-view pattern with suffixes 2 and
        // 3, and the adapter hides any slot it has no book for.
        target.tvNumber1 = Utils.findRequiredViewAsType(source, R.id.tv_number1, "field 'tvNumber1'", TextView.class);
        target.imgBookCover1 = Utils.findRequiredViewAsType(source, R.id.img_book_cover1, "field 'imgBookCover1'", RoundedImageView.class);
        target.tvBookName1 = Utils.findRequiredViewAsType(source, R.id.tv_book_name1, "field 'tvBookName1'", TextView.class);
        target.tvAuther1 = Utils.findRequiredViewAsType(source, R.id.tv_auther1, "field 'tvAuther1'", TextView.class);
        target.llParent1 = Utils.findRequiredViewAsType(source, R.id.ll_parent1, "field 'llParent1'", LinearLayout.class);
        target.tvNumber2 = Utils.findRequiredViewAsType(source, R.id.tv_number2, "field 'tvNumber2'", TextView.class);
        target.imgBookCover2 = Utils.findRequiredViewAsType(source, R.id.img_book_cover2, "field 'imgBookCover2'", RoundedImageView.class);
        target.tvBookName2 = Utils.findRequiredViewAsType(source, R.id.tv_book_name2, "field 'tvBookName2'", TextView.class);
        target.tvAuther2 = Utils.findRequiredViewAsType(source, R.id.tv_auther2, "field 'tvAuther2'", TextView.class);
        target.llParent2 = Utils.findRequiredViewAsType(source, R.id.ll_parent2, "field 'llParent2'", LinearLayout.class);
        target.tvNumber3 = Utils.findRequiredViewAsType(source, R.id.tv_number3, "field 'tvNumber3'", TextView.class);
        target.imgBookCover3 = Utils.findRequiredViewAsType(source, R.id.img_book_cover3, "field 'imgBookCover3'", RoundedImageView.class);
        target.tvBookName3 = Utils.findRequiredViewAsType(source, R.id.tv_book_name3, "field 'tvBookName3'", TextView.class);
        target.tvAuther3 = Utils.findRequiredViewAsType(source, R.id.tv_auther3, "field 'tvAuther3'", TextView.class);
        target.llParent3 = Utils.findRequiredViewAsType(source, R.id.ll_parent3, "field 'llParent3'", LinearLayout.class);
        // calendarNovelParent receives the body background from the adapter; calendarWlnovelParent
        // is hidden when the first book is missing and carries the row's item click.
        target.calendarNovelParent = Utils.findRequiredViewAsType(source, R.id.calendar_novel_parent, "field 'calendarNovelParent'", LinearLayout.class);
        target.calendarWlnovelParent = Utils.findRequiredViewAsType(source, R.id.calendar_wlnovel_parent, "field 'calendarWlnovelParent'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        // Copying target to a local before clearing the field lets the method still null the
        // holder's views after letting go of it; a second call finds null and throws.
        CalendarCardNovelAdapter.CalendarCardNovelHolder target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        // Every field assigned in the constructor is cleared here, so a field added to one list
        // must be added to the other.
        target.calendarNovelTitle = null;
        target.tvMore = null;
        target.calendarNovelHead = null;
        target.tvNumber1 = null;
        target.imgBookCover1 = null;
        target.tvBookName1 = null;
        target.tvAuther1 = null;
        target.llParent1 = null;
        target.tvNumber2 = null;
        target.imgBookCover2 = null;
        target.tvBookName2 = null;
        target.tvAuther2 = null;
        target.llParent2 = null;
        target.tvNumber3 = null;
        target.imgBookCover3 = null;
        target.tvBookName3 = null;
        target.tvAuther3 = null;
        target.llParent3 = null;
        target.calendarNovelParent = null;
        target.calendarWlnovelParent = null;
    }
}
