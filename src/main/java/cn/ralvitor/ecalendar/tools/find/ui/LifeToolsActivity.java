/*
 * Shows a list of tool groups driven by LifeToolPresenter. onCreate binds the views, and initViews
 * then attaches the scroll listeners, a footer with history and collect entries, the adapter and a
 * LifeToolsHeaderView. After that it gives the presenter a data model and asks it to load, and the
 * presenter delivers groups back through showItems. onResume reports header exposure and a page
 * view. When scrolling stops, visible items are rechecked; each up or down scroll sends a swipe
 * event.
 */
package cn.ralvitor.ecalendar.tools.find.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.ETBaseListView;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.common.component.ui.BaseActivity;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.find.FindToolManager;
import cn.ralvitor.ecalendar.tools.find.HistoryToolsRecordActivity;
import cn.ralvitor.ecalendar.tools.find.ToolAdapter;
import cn.ralvitor.ecalendar.tools.find.ToolGroup;
import cn.ralvitor.ecalendar.tools.find.component.widget.LifeToolsHeaderView;
import cn.ralvitor.ecalendar.tools.find.presenter.LifeToolPresenter;
import cn.ralvitor.ecalendar.tools.find.view.FindListView;
import cn.ralvitor.ecalendar.tools.life.AdLayoutUtils;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.tools.read.ui.MineCollectActivity;
import cn.psea.sdk.PeacockManager;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LifeToolsActivity extends BaseActivity<LifeToolPresenter, FindListView> implements View.OnClickListener, FindListView {
    @BindView(R.id.content_list_view)
    ETBaseListView mContentListView;
    @BindView(R.id.parent_layout)
    LinearLayout mParentLayout;

    private ToolAdapter adapter;
    private LifeToolsHeaderView headerView;
    private ETADLayout collectLayout;
    private ETADLayout historyLayout;
    /**
     * Only the change to idle triggers work, so the visibility check runs once per stop instead of
     * on every scroll frame; onScroll is left empty.
     */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == SCROLL_STATE_IDLE) {
                updateBackTopPosition();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    };
    private ETBaseListView.OnUpDownScrollListener upDownListener = new ETBaseListView.OnUpDownScrollListener() {
        @Override
        public void onUpDownScroll(int scrollType) {
            reportSwipe(scrollType);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_life_tools);
        // Must run before initViews, which reads mContentListView and mParentLayout; without it
        // both are still null.
        ButterKnife.bind(this);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // headerView is created in initViews during onCreate, so it is already set by the time
        // onResume runs.
        headerView.reportExposure();
        AdEventTracker.trackEvent("page_view", -206L, 2, 1, "", "");
    }


    @Override
    public void showItems(ArrayList<ToolGroup> groups) {
        // The new groups replace the adapter's data, and the notify call makes the list redraw
        // them.
        adapter.setGroups(groups);
        adapter.notifyDataSetChanged();
    }

    @OnClick(R.id.button_back)
    public void onBackClick() {
        closePage();
    }

    private void initViews() {
        setupRootView(mParentLayout);
        mContentListView.setOnScrollListener(scrollListener);
        mContentListView.setOnUpDownScrollListener(upDownListener);
        mContentListView.setBackgroundColor(ContextCompat.getColor(LifeToolsActivity.this, R.color.color_f9f9f9));

        // Inflated with a null parent, so no parent layout params are applied to the footer root.
        View footerView = LayoutInflater.from(this).inflate(R.layout.view_life_find_history, null);
        historyLayout = footerView.findViewById(R.id.et_foot_history);
        collectLayout = footerView.findViewById(R.id.et_foot_collect);
        // Each footer entry gets the event ids that its reportClick uses later in onClick.
        collectLayout.setEventParams(-108L, 2, 0);
        historyLayout.setEventParams(-107L, 2, 0);
        historyLayout.setOnClickListener(this);
        collectLayout.setOnClickListener(this);
        mContentListView.addFooterView(footerView);
        adapter = new ToolAdapter(this, mContentListView);
        mContentListView.setAdapter(adapter);
        headerView = new LifeToolsHeaderView(this);
        mContentListView.addHeaderView(headerView);
        // The data model has to be set before initLifeToolData, which loads the groups that later
        // reach showItems.
        presenter.setLifeDataModel(FindToolManager.getInstance(this));
        presenter.initLifeToolData();
    }

    private void updateBackTopPosition() {
        try {
            int statusBarHeight = CalendarUtils.getStatusBarHeight(this);
            // Example: a 72 px status bar and 46dp at density 3 (138 px) give btnTop 210. With
            // screenHeight 2340, subtracting 50dp (150 px) gives listHeight 2190.
            int barHeight = CalendarUtils.dipToPx(this, 46f);
            int btnTop = statusBarHeight + barHeight;
            int listHeight = ThemeColors.screenHeight - CalendarUtils.dipToPx(this, 50f);
            AdLayoutUtils.checkVisibleItems(mContentListView, btnTop, listHeight);
        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
        }
    }

    private void reportSwipe(int scrollType) {
        JSONObject object = new JSONObject();
        try {
            object.put("path", "cn.ralvitor.ecalendar.tools.find.LifeFindFragment");
            // scrollType 0 maps to orient 4, and every other value maps to 3.
            object.put("orient", scrollType == 0 ? 4 : 3);
            object.put("components", "");
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        PeacockManager.getInstance(this, ThemeColors.peacockAppKey).onEvent(this, "scr-swipe", object);
    }

    @Override
    protected Class<LifeToolPresenter> presenterClass() {
        return LifeToolPresenter.class;
    }

    @Override
    protected Class<FindListView> modelClass() {
        return FindListView.class;
    }

    @Override
    public void onClick(View view) {
        // Compares object identity with the stored footer views; clicks from any other view do
        // nothing.
        if (view == historyLayout) {
            // The click is reported before navigation, using the params set in initViews.
            historyLayout.reportClick();
            Intent intent = new Intent(LifeToolsActivity.this, HistoryToolsRecordActivity.class);
            startActivity(intent);
        } else if (view == collectLayout) {
            collectLayout.reportClick();
            Intent intent;
            intent = new Intent(LifeToolsActivity.this, MineCollectActivity.class);
            startActivity(intent);
        }
    }
}
