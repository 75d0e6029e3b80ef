/*
 * Holds at most one child, the adapter's view for the current index. A self-reposting rollTask
 * advances the index modulo the item count and slides the new view in from below. The rolling flag
 * decides whether that chain goes on; attaching and detaching only re-post or remove the pending
 * task.
 */
package cn.ralvitor.ecalendar.common.customviews.verticalbanner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

/**
 * Shows an adapter's items one at a time, rolling up to the next every few seconds (a news ticker
 * of alerts or comments); after the last item it starts again at the first.
 */
public class RollingLayout extends FrameLayout {

    private static final long INTERVAL = 3000L;

    private BaseAdapter adapter;
    private int index;
    private boolean autoStart = true;
    private boolean rolling;
    private final Runnable rollTask = new Runnable() {
        @Override
        public void run() {
            // Ends the chain without reposting; with fewer than two items there is nothing to roll
            // to.
            if (!rolling || adapter == null || adapter.getCount() < 2) {
                return;
            }
            // With three items at index 2, (2 + 1) % 3 gives 0, wrapping back to the first.
            showItem((index + 1) % adapter.getCount(), true);
            postDelayed(this, INTERVAL);
        }
    };

    public RollingLayout(Context context) {
        super(context);
    }

    public RollingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RollingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
        index = 0;
        removeAllViews();
        if (adapter != null && adapter.getCount() > 0) {
            // The first item appears without the slide.
            showItem(0, false);
            if (autoStart) {
                startRolling();
            }
        }
    }

    /** Whether rolling starts as soon as the adapter is set. */
    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    public void startRolling() {
        // Dropping any pending task first stops repeated calls from running two chains at once,
        // which would roll twice as often.
        removeCallbacks(rollTask);
        rolling = true;
        postDelayed(rollTask, INTERVAL);
    }

    public void stopRolling() {
        rolling = false;
        removeCallbacks(rollTask);
    }

    private void showItem(int position, boolean animate) {
        View old = getChildCount() > 0 ? getChildAt(0) : null;
        // A null convertView makes the adapter build a fresh view on every roll.
        View item = adapter.getView(position, null, this);
        index = position;
        removeAllViews();
        addView(item);
        // Only a replacement slides, and only after layout, when the height is non-zero. The new
        // view moves from one full height below up to 0 in 300 ms; the old view has already been
        // removed, so it does not animate out.
        if (animate && old != null && getHeight() > 0) {
            item.setTranslationY(getHeight());
            item.animate().translationY(0).setDuration(300).start();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Detaching removed the pending task but left rolling set, so the task is re-posted here.
        if (rolling) {
            removeCallbacks(rollTask);
            postDelayed(rollTask, INTERVAL);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(rollTask);
    }
}
