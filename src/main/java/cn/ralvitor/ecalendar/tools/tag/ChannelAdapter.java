/*
 * Shows two lists as one adapter: position 0 is the followed title, positions 1 to n are the
 * followed channels, n+1 is the more title, and the rest are the other channels. Tapping an other
 * channel moves it to the end of the followed list. A release on the right third of a followed
 * channel moves it to the front of the others, unless it is the only one left. Both lists belong
 * to the caller and are changed in place. Each move notifies the action listener after the
 * refresh, and drags reorder through moveFollowed and report once through onDragFinished.
 */
package cn.ralvitor.ecalendar.tools.tag;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.ToolItemBean;
import cn.ralvitor.ecalendar.play.R;

import java.util.List;

/**
 * The channel grid: a "my channels" title, the followed channels (tap to open, long press to
 * drag, "×" to unfollow), a "more channels" title and the other channels (tap to follow).
 * Following and unfollowing move the channel between the lists and tell the listener.
 */
public class ChannelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_FOLLOWED_TITLE = 0;
    public static final int TYPE_FOLLOWED = 1;
    public static final int TYPE_MORE_TITLE = 2;
    public static final int TYPE_MORE = 3;

    public interface ChannelActionListener {
        void onAddChannel(ToolItemBean toolItem);

        void onRemoveChannel(ToolItemBean toolItem);

        void onSortChanged();
    }

    public interface OnChannelClickListener {
        void onChannelClick(View v, int position);
    }

    /**
     * Told of each follow, unfollow and finished reorder; it must not be null, since follow and
     * unfollow call it unchecked.
     */
    private final ChannelActionListener actionListener;
    /**
     * Started by a long press on a followed channel; its callback then calls moveFollowed.
     */
    private final ItemTouchHelper touchHelper;
    private final List<ToolItemBean> followed;
    private final List<ToolItemBean> others;
    /**
     * The followed channel with this id is shown as selected.
     */
    private final int selectedId;
    private OnChannelClickListener clickListener;
    /**
     * Set by every successful move during a drag, so onDragFinished reports only when the order
     * changed, and only once.
     */
    private boolean moved;

    public ChannelAdapter(ChannelActionListener actionListener, ItemTouchHelper touchHelper,
                          List<ToolItemBean> followed, List<ToolItemBean> others, int selectedId) {
        this.actionListener = actionListener;
        this.touchHelper = touchHelper;
        this.followed = followed;
        this.others = others;
        this.selectedId = selectedId;
    }

    public void setOnChannelClickListener(OnChannelClickListener listener) {
        clickListener = listener;
    }

    @Override
    public int getItemCount() {
        // Two title rows plus every channel; e.g. 3 followed and 5 others give 10 rows.
        return 2 + followed.size() + others.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_FOLLOWED_TITLE;
        }
        // With 3 followed, positions 1–3 are followed channels, 4 is the more title, and 5 onward
        // are the others.
        if (position <= followed.size()) {
            return TYPE_FOLLOWED;
        }
        return position == followed.size() + 1 ? TYPE_MORE_TITLE : TYPE_MORE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView text = new TextView(parent.getContext());
        // 10 dp of padding, converted to pixels by the screen density.
        int pad = (int) (10 * parent.getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        text.setGravity(viewType == TYPE_FOLLOWED || viewType == TYPE_MORE ? Gravity.CENTER : Gravity.START);
        text.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecyclerView.ViewHolder(text) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        TextView text = (TextView) holder.itemView;
        int type = getItemViewType(position);
        // Holders are reused, so old listeners are cleared before this row sets its own.
        text.setOnClickListener(null);
        text.setOnLongClickListener(null);
        if (type == TYPE_FOLLOWED_TITLE) {
            text.setText(R.string.channel_mine);
        } else if (type == TYPE_MORE_TITLE) {
            text.setText(R.string.channel_more);
        } else if (type == TYPE_FOLLOWED) {
            final ToolItemBean item = followed.get(position - 1);
            text.setText(item.name + " \u00D7");
            text.setSelected(item.id == selectedId);
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, because rows shift after moves without a
                    // rebind; minus 1 skips the title. The range check drops clicks from a holder
                    // that is no longer in the adapter.
                    int index = holder.getAdapterPosition() - 1;
                    if (clickListener != null && index >= 0 && index < followed.size()) {
                        clickListener.onChannelClick(v, index);
                    }
                }
            });
            text.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    touchHelper.startDrag(holder);
                    return true;
                }
            });
            // A tap on the right third (the "×") unfollows.
            text.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, android.view.MotionEvent event) {
                    if (event.getAction() == android.view.MotionEvent.ACTION_UP
                            && event.getX() > v.getWidth() * 2 / 3f && followed.size() > 1) {
                        unfollow(holder.getAdapterPosition() - 1);
                        return true;
                    }
                    return false;
                }
            });
        } else {
            // Other channels start after both titles and the followed channels, hence position
            // minus 2 minus the followed count.
            final ToolItemBean item = others.get(position - 2 - followed.size());
            text.setText("+ " + item.name);
            // Clears a touch listener that a recycled followed holder may carry, so a tap here is
            // not taken as an unfollow.
            text.setOnTouchListener(null);
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    follow(holder.getAdapterPosition() - 2 - followed.size());
                }
            });
        }
    }

    void follow(int index) {
        // Out-of-range indexes, such as those from a holder no longer in the adapter, are ignored.
        if (index < 0 || index >= others.size()) {
            return;
        }
        ToolItemBean item = others.remove(index);
        followed.add(item);
        // A full refresh, because moving a channel between lists shifts the more title and every
        // row after it.
        notifyDataSetChanged();
        actionListener.onAddChannel(item);
    }

    void unfollow(int index) {
        if (index < 0 || index >= followed.size()) {
            return;
        }
        ToolItemBean item = followed.remove(index);
        // The unfollowed channel goes first among the others, right under the more title.
        others.add(0, item);
        notifyDataSetChanged();
        actionListener.onRemoveChannel(item);
    }

    /** Moves a followed channel from one adapter position to another. */
    public boolean moveFollowed(int fromPosition, int toPosition) {
        int from = fromPosition - 1;
        int to = toPosition - 1;
        // Both ends must be followed positions; a title or other-channel position refuses the
        // move.
        if (from < 0 || to < 0 || from >= followed.size() || to >= followed.size()) {
            return false;
        }
        // Removing and then inserting at the target shifts the channels in between; e.g. from 0 to
        // 2 on [A,B,C] gives [B,C,A].
        followed.add(to, followed.remove(from));
        // notifyItemMoved animates just this move instead of rebinding every row.
        notifyItemMoved(fromPosition, toPosition);
        moved = true;
        return true;
    }

    /** After a drag that changed the order, the listener saves it. */
    public void onDragFinished() {
        if (moved) {
            // Reset before notifying, so the next drag starts clean.
            moved = false;
            actionListener.onSortChanged();
        }
    }
}
