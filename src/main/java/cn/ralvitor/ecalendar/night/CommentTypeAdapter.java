/*
 * A list adapter that draws a mixed list of CommentType rows in one of four layouts, chosen by
 * each row's getType: a hot-comments header, a new-comments header, a "more" button, or a comment
 * bound through CommentViewHolder. Callers change the backing list with the add, insert, remove
 * and clear methods, then call notifyDataSetChanged. That call resets hotTitleShown, and getView
 * sets it again when it draws a hot header, so a later new-comments header knows whether to use
 * full or half top padding. If building a row throws, the error is printed and convertView is
 * returned as it stands at that point.
 */
package cn.ralvitor.ecalendar.night;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.ralvitor.ecalendar.bean.net.CommentBean;
import cn.ralvitor.ecalendar.bean.net.CommentType;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.life.CommentViewHolder;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;

public class CommentTypeAdapter extends BaseAdapter {

    /**
     * Backing rows in display order. None of the mutators below notify the list, so callers must
     * call notifyDataSetChanged afterwards.
     */
    private ArrayList<CommentType> items = new ArrayList<>();

    public void addItem(CommentType item) {
        items.add(item);
    }

    public void removeItem(CommentType item) {
        items.remove(item);
    }

    /**
     * pos must be in 0..size, or ArrayList.addAll throws IndexOutOfBoundsException.
     */
    public void insertItems(int pos, ArrayList<CommentType> items) {
        this.items.addAll(pos, items);
    }

    public void addItems(ArrayList<CommentType> items) {
        this.items.addAll(items);
    }

    public void clearItems(){
        items.clear();
    }

    /**
     * Attached only when a comment row is first created. Recycled rows keep the listener they were
     * given then, so it must be set before the first rows are drawn.
     */
    private View.OnClickListener clickListener;

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * True once a hot header has been drawn since the last notifyDataSetChanged. It depends on the
     * hot header being bound before the new header that follows it.
     */
    private boolean hotTitleShown;

    @Override
    public void notifyDataSetChanged() {
        hotTitleShown = false;
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * ListView requires every getItemViewType result to lie in 0..3. This means comment rows must
     * report type 3, since types 0 to 2 are taken by the header and button rows.
     */
    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            int type = getItemViewType(position);
            Context context = parent.getContext();
            // 0: hot title, 1: new title, 2: "more" button, others: comment items
            if (type == 0) {
                if (convertView == null) {
                    convertView = View.inflate(context, R.layout.include_hot_title, null);
                }
                hotTitleShown = true;
                return convertView;
            } else if (type == 1) {
                if (convertView == null) {
                    convertView = View.inflate(context, R.layout.include_new_title, null);
                }
                View tv_title = convertView.findViewById(R.id.tv_title);
                // The header gets 30dp of top padding. It is halved to 15dp when no hot header was
                // drawn first, for example when the list starts with the new-comments header.
                int paddingTop = CalendarUtils.dipToPx(ApplicationManager.appContext, 30f);
                if (!hotTitleShown) {
                    paddingTop = paddingTop / 2;
                }
                tv_title.setPadding(0, paddingTop, 0, 0);
                return convertView;
            } else if (type == 2) {
                if (convertView == null) {
                    convertView = View.inflate(context, R.layout.include_more, null);
                    // The rounded background is applied only when the row is inflated. Recycled
                    // "more" rows already carry it.
                    CalendarUtils.setRoundBackground(convertView.findViewById(R.id.fl_button), CalendarUtils.dipToPx(context, 1f), context.getResources().getColor(R.color.color_EAEAEA),
                            context.getResources().getColor(R.color.color_EAEAEA), context.getResources().getColor(R.color.trans),
                            context.getResources().getColor(R.color.light_grey), CalendarUtils.dipToPx(context, 20f));
                }
                return convertView;
            } else {
                // Rows of the comment type must be CommentBean instances. Any other class throws
                // ClassCastException here, which the catch below prints.
                CommentBean bean = (CommentBean) items.get(position);
                if (convertView == null) {
                    // The parent's context must be an Activity for this cast to work.
                    CommentViewHolder holder = new CommentViewHolder((Activity) context, 2);
                    holder.setShowBottomLine(true);
                    convertView = holder.getItemView();
                    if (clickListener != null) {
                        convertView.findViewById(R.id.imageView_more).setOnClickListener(clickListener);
                        convertView.findViewById(R.id.ll_zan).setOnClickListener(clickListener);
                    }
                    holder.setRequestCode(1000);
                    // Storing the holder as the tag lets recycled rows skip inflation and be bound
                    // again at the next line.
                    convertView.setTag(holder);
                }
                CommentViewHolder holder = (CommentViewHolder) convertView.getTag();
                holder.bind(bean, position, null);
                return convertView;
            }
        } catch (Throwable e) {
            ThrowableExtension.printStackTrace(e);
        }
        return convertView;
    }
}
