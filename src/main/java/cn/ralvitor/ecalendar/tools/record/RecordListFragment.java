/*
 * Shows the record list built by RecordListView and keeps it in step with app events. initViews
 * creates the list and its root view, and onCreateView only hands back that stored view. Lifecycle
 * calls are passed on to the list builder, while page start and end are reported to MobclickAgent.
 * Events that pass shouldHandleEvent reach handleEvent, which reloads the list. The selected
 * category lives in the builder, and each change is reported through the title listener.
 */
package cn.ralvitor.ecalendar.tools.record;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.BaseFragment;
import cn.ralvitor.ecalendar.common.GroupNameUtils;
import cn.ralvitor.ecalendar.event.PositionBean;
import cn.ralvitor.ecalendar.module.main.ui.MainActivity;

import com.umeng.analytics.MobclickAgent;

public class RecordListFragment extends BaseFragment {

    /**
     * This is null until initViews runs. The lifecycle, listener and category methods check it for
     * null before use.
     */
    private RecordListView itemBuilder = null;
    private RecordListCallback host;
    private UGCDataListActivity.TitleChangeListener listener;
    private View rootView;

    public static RecordListFragment newInstance(boolean isSelect) {
        RecordListFragment o = new RecordListFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isSelect", isSelect);
        o.setArguments(bundle);
        return o;
    }

    @Override
    public boolean canLoad() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // If the activity does not implement RecordListCallback, the cast fails, the exception is
        // swallowed and host stays null; that is why initViews checks host before using it.
        try {
            host = (RecordListCallback) getActivity();
        } catch (Exception e) {
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept across view recreations. An Android view can have only one parent, so
        // it is detached from the old one before being returned. Before initViews runs, this
        // method returns null.
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void setMainListener(MainActivity.MainListener listener_) {
        super.setMainListener(listener_);
        if (itemBuilder != null) {
            itemBuilder.setMainListener(listener_);
        }
    }

    @Override
    public void initViews() {
        itemBuilder = new RecordListView(getActivity(), true);
        itemBuilder.setMainListener(mainListener);
        rootView = itemBuilder.getView();
        // A one-pixel, invisible TextView is added as the list's first header.
        TextView topTip = new TextView(ApplicationManager.appContext);
        topTip.setHeight(1);
        topTip.setVisibility(View.INVISIBLE);
        itemBuilder.getListView().addHeaderView(topTip);
        if (listener != null) {
            listener.onTitleChanged(GroupNameUtils.getGroupNameByType(getActivity(), getSelectedCatId(), false));
        }
        if (host != null) {
            // The host receives the list view as soon as the list exists.
            host.onListScrolled(itemBuilder.getListView());
        }

    }

    @Override
    public void loadData() {
        itemBuilder.reload("");
    }

    @Override
    public void handleEvent(PositionBean positionBean) {

        switch (positionBean.typeId) {
            case 0:
                {
                    // && binds tighter than ||, so this reads lineType == 3 || (lineType == 5 &&
                    // subCatId != 5001) || subCatId == 8001. It must match the test in
                    // shouldHandleEvent.
                    if (positionBean.lineType == 3 || positionBean.lineType == 5
                            && positionBean.subCatId != 5001 || positionBean.subCatId == 8001) {
                        itemBuilder.reload("");
                    }
                }
                break;
            case 1:
            case 2:
            case 3:
            case 7:
            case 8:
            case 9:
            case 10: {
                itemBuilder.reload("");
            }
            break;
        }

    }

    @Override
    public boolean shouldHandleEvent(PositionBean positionBean) {
        if (positionBean.typeId == 0) {
            // While selected is set, typeId 0 events are refused, whatever their lineType or subCatId.
            if (selected) {
                return false;
            }
            return positionBean.lineType == 3 || positionBean.lineType == 5
                    && positionBean.subCatId != 5001 || positionBean.subCatId == 8001;
        }
        // These typeIds match the non-zero cases in handleEvent. Any other type is refused here
        // and would be ignored there too, so the two methods must change together.
        return positionBean.typeId == 1
                || positionBean.typeId == 3
                || positionBean.typeId == 7
                || positionBean.typeId == 8
                || positionBean.typeId == 9
                || positionBean.typeId == 2
                || positionBean.typeId == 10;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (itemBuilder != null) {
            itemBuilder.onResume();
        }
        // The page name must be identical in onPageStart and onPageEnd so the analytics start and
        // end calls pair up.
        MobclickAgent.onPageStart("main.recordView.record.event");
    }

    @Override
    public void onPause() {
        if (itemBuilder != null) {
            itemBuilder.onPause();
        }
        MobclickAgent.onPageEnd("main.recordView.record.event");
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (itemBuilder != null) {
            itemBuilder.onDestroy();
        }
        super.onDestroy();
    }

    private void setSelectedCatId(int catId) {
        if (itemBuilder != null) {
            itemBuilder.setSelectedCatId(catId);
        }
    }

    public int getSelectedCatId() {
        if (itemBuilder != null) {
            return itemBuilder.getSelectedCatId();
        }
        // -2 is returned when the builder does not exist. The same value is the reset in onEvent
        // and the default extra in onActivityResult.
        return -2;
    }

    public void onEvent(NoteChangeEvent event) {
        if (event != null) {
            // A type 2 event naming the selected category resets the selection to -2. The title is
            // refreshed for every non-null event either way.
            if (event.catId == getSelectedCatId() && event.type == 2) {
                setSelectedCatId(-2);
            }
            if (listener != null) {
                listener.onTitleChanged(GroupNameUtils.getGroupNameByType(getActivity(), getSelectedCatId(), false));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Request 105 with RESULT_OK carries the chosen category in the catid extra,
                // defaulting to -2. Choosing the current category returns early without updating
                // the title.
                case 105: {
                    if (data != null) {
                        int catid = data.getIntExtra("catid", -2);
                        if (getSelectedCatId() == catid) {
                            return;
                        }
                        setSelectedCatId(catid);
                        if (listener != null) {
                            listener.onTitleChanged(GroupNameUtils.getGroupNameByType(getActivity(), getSelectedCatId(),
                                    false));
                        }
                    }
                    break;
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void setListener(UGCDataListActivity.TitleChangeListener listener) {
        this.listener = listener;
    }
}
