/*
 * Drives a life-item list through numbered messages that a ChannelHandler passes back into
 * handlerMessage. Message 2 pushes the items into the adapter. Message 3 schedules message 4 after
 * 400 ms, keeping only the last request. Message 4 scrolls to pendingPosition with an offset near
 * the screen bottom and calls the restore listener. Message 5 selects a row, attaches the scroll
 * listener and tells observers true. The static scrollPosition and scrollOffset hold the last
 * restored place for all instances.
 */
package cn.ralvitor.ecalendar;

import android.app.Activity;
import android.os.Message;
import android.widget.AbsListView;

import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.ChannelManager;
import cn.ralvitor.ecalendar.tools.life.AdLayoutUtils;
import cn.ralvitor.ecalendar.tools.life.LifeItem;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class LifeListController implements ChannelManager.HandlerCallback {

    // Observable that marks itself changed before each notification.
    private class StateObservable extends Observable {

        @Override
        public synchronized void addObserver(Observer observer) {
            super.addObserver(observer);
        }

        @Override
        public void notifyObservers() {
            // Observable only notifies when its changed flag is set, so setting it here makes
            // every call reach the observers.
            setChanged();
            super.notifyObservers();
        }

        @Override
        public void notifyObservers(Object data) {
            setChanged();
            super.notifyObservers(data);
        }
    }
    public static int scrollPosition;
    public static int scrollOffset;
    private Activity activity = null;
    private OuterListView listView;
    private ArrayList<LifeItem> lifeItems;
    private int pendingPosition = 0;

    private DataFootView lifeAdapter;
    private AbsListView.OnScrollListener scrollListener;
    private StateObservable stateObservable = new StateObservable();
    /**
     * Constructed with this controller as its callback, so the messages sent through it reach
     * handlerMessage.
     */
    private ChannelManager.ChannelHandler handler = new ChannelManager.ChannelHandler(this);
    private OnRestoredListener callback;

    public LifeListController(Activity activity, OuterListView listView) {

        this.activity = activity;
        this.listView = listView;
    }

    /**
     * Observers receive the flag boxed as a Boolean.
     */
    public void notifyStateChanged(boolean data) {

        stateObservable.notifyObservers(data);
    }

    @Override
    public void handlerMessage(Message msg) {

        switch (msg.what) {
            case 2:
                // An empty or absent item list is skipped, so the adapter's current rows are not
                // replaced with nothing.
                if (lifeAdapter != null && lifeItems != null && lifeItems.size() > 0) {
                    lifeAdapter.setData(lifeItems);
                }
                break;
            case 3:
                // 延迟400毫秒恢复位置，重复请求只保留最后一次
                if (handler.hasMessages(4)) {
                    handler.removeMessages(4);
                }
                // Example: three code-3 messages 100 ms apart lead to one restore, 400 ms after
                // the last one.
                handler.sendEmptyMessageDelayed(4, 400L);
                break;
            case 4:
                restorePosition();
                break;
            case 5:
                if (listView != null) {
                    // msg.arg1 is the row to select. The scroll listener is attached after the
                    // jump, and observers are told true only after both steps.
                    listView.setSelection(msg.arg1);
                    listView.setOnScrollListener(scrollListener);
                    notifyStateChanged(true);
                }
                break;
            default:
                break;
        }
    }

    public void setListScrollable(boolean scrollable) {

        listView.setCanScroll(scrollable);
    }

    public boolean isAtTop() {

        // True only when the first row is at least partly visible; its scroll offset is not
        // checked.
        return listView.getFirstVisiblePosition() == 0;
    }

    private void restorePosition() {

        try {
            scrollPosition = pendingPosition;
            // The offset is the screen height minus 50 dp in pixels. Example: a 1920 px screen at
            // density 3 gives 1920 − 150 = 1770.
            scrollOffset = ThemeColors.screenHeight - CalendarUtils.dipToPx(activity, 50.0F);
            AdLayoutUtils.scrollToPosition(listView, scrollPosition, scrollOffset);
            if (callback != null) {
                callback.onRestored();
            }
        } catch (Exception e) {
            // Any exception stops the restore before the callback, so onRestored is not called on
            // failure.
            ThrowableExtension.printStackTrace(e);
        }
    }

    public interface OnRestoredListener {

        void onRestored();
    }
}
