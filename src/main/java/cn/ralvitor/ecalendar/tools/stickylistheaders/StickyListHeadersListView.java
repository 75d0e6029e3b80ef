/*
 * Stacks a ListView and a header container in one frame, with the container drawn over the top of
 * the list. The list's adapter is a section adapter that puts each group's header above the
 * group's first row. On every scroll, the header for the first visible row is fetched again from
 * the adapter, reusing the previous header view, and placed in the container so it stays pinned.
 * Setting an adapter rebuilds the section adapter and refreshes the pinned header for row 0.
 */
package cn.ralvitor.ecalendar.tools.stickylistheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * A list whose rows are grouped under headers: the header is drawn above the first row of each
 * group, and the header of the group at the top stays pinned while the group scrolls by.
 */
public class StickyListHeadersListView extends FrameLayout {

    /** The inner list; scrolling can be switched off. */
    public static class WrapperViewList extends ListView {
        /**
         * While false, move events are swallowed so the list does not scroll; taps and other
         * actions still go through.
         */
        private boolean canScroll = true;

        public WrapperViewList(Context context) {
            super(context);
        }

        public void setCanScroll(boolean canScroll) {
            this.canScroll = canScroll;
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            if (!canScroll && ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
                // Returning true consumes the move, so ListView never starts a scroll.
                return true;
            }
            return super.onTouchEvent(ev);
        }
    }

    protected final WrapperViewList wrappedList;
    private final FrameLayout stickyContainer;
    private StickyListHeadersAdapter adapter;
    private View stickyHeader;

    public StickyListHeadersListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        wrappedList = new WrapperViewList(context);
        // Added first, so the sticky container added next is drawn above the list.
        addView(wrappedList, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        stickyContainer = new FrameLayout(context);
        // WRAP_CONTENT keeps the container as tall as the header, so it covers only the top of the
        // list.
        addView(stickyContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        wrappedList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The section adapter has one list row per adapter row, so firstVisibleItem
                // indexes the sticky adapter directly.
                updateStickyHeader(firstVisibleItem);
            }
        });
    }

    public StickyListHeadersAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(final StickyListHeadersAdapter adapter) {
        this.adapter = adapter;
        // A null adapter empties the list; otherwise rows go through SectionAdapter so inline
        // headers appear. The header is refreshed at once, because no scroll may follow.
        wrappedList.setAdapter(adapter == null ? null : new SectionAdapter(adapter));
        updateStickyHeader(0);
    }

    private void updateStickyHeader(int firstVisible) {
        if (adapter == null || adapter.getCount() == 0) {
            stickyContainer.removeAllViews();
            return;
        }
        // Clamps to the adapter's rows; e.g. with 12 rows, firstVisible 15 gives 11, and a
        // negative value gives 0.
        int position = Math.min(Math.max(firstVisible, 0), adapter.getCount() - 1);
        // The old header is passed as convertView, so an adapter that rebinds it in place needs no
        // container change.
        stickyHeader = adapter.getHeaderView(position, stickyHeader, stickyContainer);
        // A new view must move into the container, and it is first taken from any other parent,
        // because a view that has a parent cannot be added.
        if (stickyHeader.getParent() != stickyContainer) {
            stickyContainer.removeAllViews();
            if (stickyHeader.getParent() != null) {
                ((ViewGroup) stickyHeader.getParent()).removeView(stickyHeader);
            }
            stickyContainer.addView(stickyHeader);
        }
    }

    /** Shows each row under its header when it starts a new group. */
    private static class SectionAdapter extends BaseAdapter {
        private final StickyListHeadersAdapter inner;

        SectionAdapter(StickyListHeadersAdapter inner) {
            this.inner = inner;
            // Forwards the inner adapter's change notices so the list redraws when its data
            // changes.
            inner.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        @Override
        public int getCount() {
            return inner.getCount();
        }

        @Override
        public Object getItem(int position) {
            return inner.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return inner.getItemId(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each row builds a new vertical box and asks for its header and row views with a null
            // convertView, so no views are recycled.
            LinearLayout box = new LinearLayout(parent.getContext());
            box.setOrientation(LinearLayout.VERTICAL);
            // A header goes above a row that starts a group: the first row, or a row whose header
            // id differs from the row above; e.g. ids 5, 5, 7 give headers at rows 0 and 2.
            if (position == 0 || inner.getHeaderId(position) != inner.getHeaderId(position - 1)) {
                box.addView(inner.getHeaderView(position, null, box));
            }
            box.addView(inner.getView(position, null, box));
            return box;
        }
    }
}
