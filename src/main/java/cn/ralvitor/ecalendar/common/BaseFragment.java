/*
 * Lazy-loading base for pages: onCreate reads the selected flag, calls initViews, then tryLoad,
 * and registers with EventBus, which onDestroy undoes. tryLoad runs loadData at most once, guarded
 * by dataLoaded, either at once when selected or 300 ms later on the main handler. PositionBean
 * events reaching onEvent are handled at once on a selected page; otherwise they wait in
 * pendingLoad until setSelectedState selects the page, which then calls loadData.
 */
package cn.ralvitor.ecalendar.common;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.CalendarFragment;
import cn.ralvitor.ecalendar.event.PositionBean;
import cn.ralvitor.ecalendar.module.main.ui.MainActivity;
import cn.ralvitor.ecalendar.tools.notebook.NoteListFragment;
import cn.ralvitor.ecalendar.tools.record.RecordListFragment;
import de.greenrobot.event.EventBus;

/**
 * 懒加载Fragment基类<br>
 * 子类可以重写handleEvent，处理事件消息，和initViews，初始化一些views的资源
 */

public abstract class BaseFragment extends Fragment{
    public ApplicationManager appManager = null;
    /** 是否为选中(可见)状态，onCreate时从参数中读取 */
    public boolean selected = false;
    /** 是否已经加载过数据(只有在onCreate调用之后，该值才有效) */
    public boolean dataLoaded = false;
    /** 不可见时收到了需要处理的事件，等到可见时再加载 */
    public boolean pendingLoad = false;
    /** 数据事件类型 */
    public int eventType = 1;
    public MainActivity.MainListener mainListener;

    public BaseFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments the page counts as unselected, so its first load is delayed.
            selected = getArguments().getBoolean("isSelect");
        }
        appManager = ApplicationManager.getInstance();
        initViews();
        tryLoad();
        // Registration comes after tryLoad, so events posted before this point are not received.
        EventBus.getDefault().register(this);
    }

    public abstract void initViews();

    public void tryLoad(){
        if (dataLoaded){
            return;
        }else if (!canLoad()){
            dataLoaded = true;
            return;
        }
        if (selected){
            loadData();
        }else {
            // dataLoaded is set at once below, so a second tryLoad within the 300 ms delay does
            // not schedule another load.
            ApplicationManager.mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadData();
                }
            },300L);
        }
        dataLoaded = true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onSelectedChanged(boolean selected) {}

    public void setSelectedState(boolean selected) {
        this.selected = selected;
        onSelectedChanged(this.selected);
        // A pending event is replayed as a full loadData rather than handleEvent, and only after
        // the first load has started.
        if (this.selected && dataLoaded && pendingLoad){
            loadData();
            pendingLoad = false;
        }
    };

    public void onEvent(PositionBean which) {
        // Events with typeId 11 reach only CalendarFragment, NoteListFragment and
        // RecordListFragment; every other event reaches any loaded page.
        if (dataLoaded && (which.typeId != 11
                || TextUtils.equals(getClass().getName(), CalendarFragment.class.getName()) || TextUtils.equals(getClass().getName(), NoteListFragment.class.getName())
                || TextUtils.equals(getClass().getName(), RecordListFragment.class.getName()))) {
            String tag = getClass().getName();
            // An event whose text equals this page's class name is dropped and clears any pending
            // load.
            if (which.text.equals(tag)){
                pendingLoad = false;
                return;
            }
            eventType = which.lineType;
            // pendingLoad is overwritten, not accumulated: a later event rejected by
            // shouldHandleEvent cancels an earlier pending one.
            pendingLoad = shouldHandleEvent(which);
            if (selected && pendingLoad){
                handleEvent(which);
                pendingLoad = false;
            }
        }
    }
    public abstract void handleEvent(PositionBean which);
    public abstract boolean shouldHandleEvent(PositionBean which);

    public abstract void loadData();

    public boolean canLoad(){
        return true;
    }

    public void setMainListener(MainActivity.MainListener mainListener) {
        this.mainListener = mainListener;
    }

    /** Whether the page covers the whole screen (no tab bar under it). */
    public boolean isFullScreen() {
        return false;
    }

    /** The page's opening animation has run. */
    public void onStartAnimation() {
    }

    /** A page over this one starts to close; true when this page runs the close animation. */
    public boolean onCloseAnimationStart(PositionBean positionBean) {
        return false;
    }

    /** A page over this one has closed. */
    public void onCloseAnimationEnd(PositionBean positionBean) {
    }

    /** The tab host's listener of the page's pull and tab events. */
    public void setPageListener(MainActivity.MainPageListener pageListener) {
    }
}
