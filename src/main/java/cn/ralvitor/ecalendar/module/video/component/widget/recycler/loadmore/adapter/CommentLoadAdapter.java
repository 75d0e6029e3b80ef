/*
 * Wraps another adapter and puts one footer row after its items. The footer moves through idle,
 * loading, failed and no-more states. Binding the footer while idle, with at least one item,
 * starts a load. The inner item count is recorded when a load starts, so completeLoad can tell an
 * empty page from a full one. The caller must answer each onLoadMore or onRefresh with
 * completeLoad or failLoad, or the footer stays in loading.
 */
package cn.ralvitor.ecalendar.module.video.component.widget.recycler.loadmore.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralvitor.ecalendar.play.R;

/**
 * Wraps a list's adapter and adds a last row that loads more: reaching it asks the listener for
 * the next page, and it then shows "loading", "tap to retry" after a failure, or "no more".
 * completeLoad after a page that came in, failLoad after a failure; a page with nothing new
 * leaves it at "no more" until reset.
 */
public class CommentLoadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public interface LoadListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * A value chosen so as not to clash with the inner adapter's view types.
     */
    private static final int TYPE_FOOTER = Integer.MAX_VALUE - 7;
    private static final int STATE_IDLE = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_FAILED = 2;
    private static final int STATE_NO_MORE = 3;

    private final Context context;
    private final RecyclerView.Adapter inner;
    private LoadListener loadListener;
    private int state = STATE_IDLE;
    /**
     * -1 means no load is in progress.
     */
    private int innerCountAtLoad = -1;
    private int loadingColor = R.color.color_999999;
    private int failColor = R.color.color_999999;
    private int noMoreColor = R.color.color_999999;

    public CommentLoadAdapter(Context context, RecyclerView.Adapter inner) {
        this.context = context;
        this.inner = inner;
        // Only the inner adapter's whole-set changes are passed on, as a full refresh that also
        // rebinds the footer.
        inner.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });
    }

    public void setLoadListener(LoadListener listener) {
        loadListener = listener;
    }

    public void setLoadingColor(int colorRes) {
        loadingColor = colorRes;
    }

    public void setFailColor(int colorRes) {
        failColor = colorRes;
    }

    public void setNoMoreColor(int colorRes) {
        noMoreColor = colorRes;
    }

    /** A page came in; a page that added nothing means there is no more. */
    public void completeLoad() {
        // Example: 20 items when the load began. A page of 10 makes 30, which is not 20, so the
        // state goes back to idle. A page of none leaves 20, so the state becomes no-more. Without
        // a load in progress, -1 never matches and the state becomes idle. This method sends no
        // notification of its own.
        state = inner.getItemCount() == innerCountAtLoad ? STATE_NO_MORE : STATE_IDLE;
        innerCountAtLoad = -1;
    }

    public void failLoad() {
        state = STATE_FAILED;
        notifyItemChanged(getItemCount() - 1);
    }

    /** Starts over, as for a new list. */
    public void reset() {
        state = STATE_IDLE;
        innerCountAtLoad = -1;
    }

    @Override
    public int getItemCount() {
        // The footer is always counted, even when the inner list is empty.
        return inner.getItemCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer sits at the position equal to the inner count; every earlier position maps
        // straight through.
        return position == inner.getItemCount() ? TYPE_FOOTER : inner.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            TextView footer = new TextView(context);
            footer.setGravity(Gravity.CENTER);
            footer.setPadding(0, 24, 0, 24);
            footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            footer.setOnClickListener(v -> {
                // Only a failed footer reacts to a tap.
                if (state == STATE_FAILED) {
                    startLoad();
                }
            });
            return new RecyclerView.ViewHolder(footer) {
            };
        }
        return inner.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) != TYPE_FOOTER) {
            inner.onBindViewHolder(holder, position);
            return;
        }
        TextView footer = (TextView) holder.itemView;
        if (state == STATE_IDLE && inner.getItemCount() > 0) {
            // Posted so the load, and its notifyItemChanged, runs after binding rather than during
            // layout. An empty inner list never starts a load here.
            footer.post(this::startLoad);
        }
        switch (state) {
            case STATE_FAILED:
                footer.setText(R.string.load_more_failed);
                footer.setTextColor(ContextCompat.getColor(context, failColor));
                break;
            case STATE_NO_MORE:
                footer.setText(R.string.load_more_none);
                footer.setTextColor(ContextCompat.getColor(context, noMoreColor));
                break;
            // Both idle and loading show the loading text.
            default:
                footer.setText(R.string.load_more_loading);
                footer.setTextColor(ContextCompat.getColor(context, loadingColor));
                break;
        }
    }

    private void startLoad() {
        // This prevents a second load while one is running. With no listener the state is left as
        // it is.
        if (state == STATE_LOADING || loadListener == null) {
            return;
        }
        // A retry after failure calls onRefresh instead of onLoadMore.
        boolean retry = state == STATE_FAILED;
        state = STATE_LOADING;
        innerCountAtLoad = inner.getItemCount();
        // The footer rebinds in the loading state, so the bind does not start another load.
        notifyItemChanged(getItemCount() - 1);
        if (retry) {
            loadListener.onRefresh();
        } else {
            loadListener.onLoadMore();
        }
    }
}
