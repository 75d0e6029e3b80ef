/*
 * Shows the tools tab: a list whose header holds a notice banner, a three-column grid of entry
 * tools and a search box, above groups of tools. initViews builds the header and adapters, then
 * asks the presenter for tool groups, banners and entries. These come back through showFindList,
 * showBannerList and showToolList. A HolidaySlot event reloads the tool groups. Each resume, and
 * each stop of scrolling, rechecks ad exposure; resume also records a page view. Up and down
 * swipes in the list are reported as their own event.
 */
package cn.ralvitor.ecalendar.module.main.ui;

import de.greenrobot.event.EventBus;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.ralvitor.log.Logger;
import cn.ralvitor.ecalendar.bean.AdDex24Bean;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.ETBaseListView;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.common.component.ui.BaseFragment;
import cn.ralvitor.ecalendar.common.util.ScreenUtils;
import cn.ralvitor.ecalendar.event.HolidaySlot;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.module.main.presenter.MainDataPresenter;
import cn.ralvitor.ecalendar.module.main.component.adapter.ToolEnterAdapter;
import cn.ralvitor.ecalendar.module.main.config.MainToolItem;
import cn.ralvitor.ecalendar.module.main.view.MainDataView;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.find.FindToolManager;
import cn.ralvitor.ecalendar.tools.find.HistoryToolsRecordActivity;
import cn.ralvitor.ecalendar.tools.find.ToolAdapter;
import cn.ralvitor.ecalendar.tools.find.ToolGroup;
import cn.ralvitor.ecalendar.tools.find.model.FindHomeCardPresenter;
import cn.ralvitor.ecalendar.tools.find.ui.SearchActivity;
import cn.ralvitor.ecalendar.tools.life.AdLayoutUtils;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.tools.read.ui.MineCollectActivity;
import cn.ralvitor.ecalendar.tools.record.NoticeBannerHolder;
import cn.psea.sdk.PeacockManager;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工具页
 *
 */
public class ToolsFragment extends BaseFragment<MainDataPresenter, MainDataView> implements MainDataView, View.OnClickListener {
    @BindView(R.id.parent_layout)
    LinearLayout mParentLayout;
    @BindView(R.id.tools_listView)
    ETBaseListView mToolsListView;
    @BindView(R.id.use_history_txt)
    ETADLayout mUseHistoryTxt;
    @BindView(R.id.collect_txt)
    ETADLayout mCollectTxt;

    /**
     * Kept across view recreation so the header, adapters and loaded data survive; onCreateView
     * reuses it.
     */
    private View rootView;
    /**
     * Created in initViews together with bannerLayout, enterRecyclerView and both adapters; the
     * show callbacks assume these exist, so they must arrive after initViews.
     */
    private NoticeBannerHolder recordBanner;
    private FrameLayout bannerLayout;
    private ToolAdapter findAdapter;
    private RecyclerView enterRecyclerView;
    private ToolEnterAdapter enterAdapter;

    /**
     * The inflated root is cached across view recreation. A reused root is first detached from its
     * old parent, because a view can have only one parent. Binding and initViews run only on first
     * inflation; the event bus registration, undone in onDestroyView, runs on every creation.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_tools_view, container, false);
            ButterKnife.bind(this, rootView);
            EventBus.getDefault().register(this);
            initViews();
        } else {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
            EventBus.getDefault().register(this);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    /**
     * Only forwards the visibility change to the presenter.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        presenter.handleFragmentHiddenChanged(hidden);
    }

    @Override
    public void clear() {

    }

    /**
     * Pairs with the registration in onCreateView; the next onCreateView registers again on the
     * cached view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 刷新
     */
    @Override
    public void refresh() {
        // Records a page view, then a view event with from=1, then rechecks which banner ads are
        // on screen. If the JSON put throws, only the second event is skipped.
        AdEventTracker.trackEvent("page_view", -106L, 2, 0, "", "");
        JSONObject object = new JSONObject();
        try {
            object.put("from", "1");
            AdEventTracker.trackEvent("view", -1L, 52, 0, "", object.toString());
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
        adjustBannerLayout();
    }

    /**
     * Called by the event bus for each HolidaySlot posted while registered; reloads tool groups
     * only while attached.
     */
    public void onEvent(HolidaySlot holidaySlot) {
        if (isAdded() && getActivity() != null) {
            presenter.initLifeToolData();
        }
    }

    @Override
    public void showFindList(ArrayList<ToolGroup> result) {
        // Replaces all groups and redraws the list.
        findAdapter.setGroups(result);
        findAdapter.notifyDataSetChanged();
    }

    @Override
    public void showBannerList(ArrayList<AdDex24Bean> datalist) {
        // Null or empty hides both the container and the banner; otherwise both are shown and the
        // banner gets the new data.
        if (datalist == null || datalist.isEmpty()){
            bannerLayout.setVisibility(View.GONE);
            recordBanner.setVisible(false);
        }else {
            bannerLayout.setVisibility(View.VISIBLE);
            recordBanner.setVisible(true);
            recordBanner.setData(datalist);
        }
    }

    @Override
    public void showToolList(List<MainToolItem> mList) {
        // When the list is empty only the grid is hidden; the adapter keeps its previous items.
        if (mList == null || mList.isEmpty()) {
            enterRecyclerView.setVisibility(View.GONE);
        } else {
            enterRecyclerView.setVisibility(View.VISIBLE);
            enterAdapter.setItems(mList);
        }
    }

    @OnClick(R.id.use_history_txt)
    public void onUseHistoryTxtClicked() {
        if (isAdded() && getActivity() != null) {
            // reportClick sends the click with the event parameters set in initViews before the
            // page is opened.
            mUseHistoryTxt.reportClick();
            startActivity(new Intent(getActivity(), HistoryToolsRecordActivity.class));
        }
    }

    @OnClick(R.id.collect_txt)
    public void onCollectTxtClicked() {
        if (isAdded() && getActivity() != null) {
            mCollectTxt.reportClick();
            startActivity(new Intent(getActivity(), MineCollectActivity.class));
        }
    }

    @Override
    public void onClick(View v) {
        // Only the header's search box is wired to this listener.
        if (v.getId() == R.id.search_layout) {
            if (isAdded() && getActivity() != null) {
                startActivity(new Intent(getActivity(), SearchActivity.class));
                JSONObject object = new JSONObject();
                try {
                    object.put("from", "1");
                    // The click event with from=1 is recorded after the search page is started; a
                    // JSON failure only skips the event.
                    AdEventTracker.trackEvent("click", -1L, 52, 0, "", object.toString());
                } catch (Exception e) {
                    Logger.error(e.getMessage());
                }
            }
        }
    }

    public void refreshFindAdapter() {
        // Does nothing when detached or before initViews has created the adapter.
        if (!isAdded() || getActivity() == null) {
            return;
        }
        if (findAdapter != null) {
            findAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected Class<MainDataPresenter> presenterClass() {
        return MainDataPresenter.class;
    }

    @Override
    protected Class<MainDataView> modelClass() {
        return MainDataView.class;
    }

    private void initViews() {
        // Returns early when detached, which leaves the header and adapters uncreated.
        if (getActivity() == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mParentLayout.setPadding(0, ScreenUtils.getStatusBarHeight(getActivity()), 0, 0);
        }
        // Event ids that the two buttons report when clicked.
        mUseHistoryTxt.setEventParams(-108L, 2, 0);
        mCollectTxt.setEventParams(-107L, 2, 0);
        mToolsListView.setOnScrollListener(scrollListener);
        mToolsListView.setOnUpDownScrollListener(upDownListener);

        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_tools_page_header, null);
        bannerLayout = (FrameLayout) headerView.findViewById(R.id.tools_banner_layout);
        recordBanner = new NoticeBannerHolder(getActivity());
        bannerLayout.addView(recordBanner.getView());
        enterRecyclerView = (RecyclerView) headerView.findViewById(R.id.tools_enter_view);
        // Entry tools are laid out three per row.
        enterRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));

        enterAdapter = new ToolEnterAdapter(getActivity());
        enterRecyclerView.setAdapter(enterAdapter);
        RelativeLayout searchLayout = headerView.findViewById(R.id.search_layout);
        searchLayout.setOnClickListener(this);
        mToolsListView.addHeaderView(headerView);

        findAdapter = new ToolAdapter(getActivity(), mToolsListView);
        mToolsListView.setAdapter(findAdapter);

        // Data loading starts only after the header and all adapters exist, since the show
        // callbacks write into them. The tools delivered for position 67 fill the groups; with
        // none delivered the built-in common tools are shown.
        new FindHomeCardPresenter().addPopInfo(PeacockManager.getInstance(getActivity(), ThemeColors.PEACOCK_APP_ID)
                .getCommonADJSONData(getActivity(), 67, ""));
        // The data model is set before the loads run; then groups, banner and entries are
        // requested in that order.
        presenter.setLifeDataModel(FindToolManager.getInstance(getActivity()));
        presenter.initLifeToolData();
        presenter.initBannerData();
        presenter.initToolEnter();
    }

    /**
     * Passes the visible band between the top bar and the bottom bar to checkAdExposure. At
     * density 3 with a 72 px status bar on a 1920 px screen: top = 72 + 138 = 210, bottom = 1920 -
     * 150 = 1770. Failures are only printed.
     */
    private void adjustBannerLayout() {
        try {
            int top = CalendarUtils.getStatusBarHeight(getActivity()) + CalendarUtils.dipToPx(getActivity(), 46.0f);
            int bottom = ThemeColors.screenHeight - CalendarUtils.dipToPx(getActivity(), 50.0f);
            AdLayoutUtils.checkAdExposure(mParentLayout, top, bottom);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Direction 0 is reported as orient 4 and any other value as 3. After a JSON failure the event
     * is still sent with whatever fields were set.
     */
    private void reportSwipe(int direction) {
        if (getActivity() == null) {
            return;
        }
        JSONObject componentObj = new JSONObject();
        try {
            componentObj.put("path", "cn.ralvitor.ecalendar.tools.find.LifeFindFragment");
            componentObj.put("orient", direction == 0 ? 4 : 3);
            componentObj.put("components", "");
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        PeacockManager.getInstance(getActivity(), ThemeColors.appKey).onEvent(getActivity(), "scr-swipe", componentObj);
    }

    /**
     * Rechecks ad exposure only when scrolling stops, not on each scroll step.
     */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                adjustBannerLayout();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    };

    /**
     * Reports each up or down swipe that the list detects.
     */
    private ETBaseListView.OnUpDownScrollListener upDownListener = (direction) -> reportSwipe(direction);
}
