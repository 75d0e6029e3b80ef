/*
 * Shows a paged topic list inside a refreshable recycler view and opens a detail page when a topic
 * is tapped. The first load and each pull-to-refresh ask the presenter for topics from the current
 * time with false, while load-more asks from lastTopicTime with true. The presenter answers
 * through showTopics, which records the time for the next page and either replaces or appends the
 * adapter's items depending on isLoadMore. Page views and topic clicks are both reported to
 * AdEventTracker under category 7.
 */
package cn.ralvitor.ecalendar.module.calendar.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.ralvitor.ecalendar.bean.net.calendar.TopicListBean;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.component.adapter.BaseRecyclerAdapter;
import cn.ralvitor.ecalendar.common.component.ui.BaseActivity;
import cn.ralvitor.ecalendar.common.customviews.smartrefresh.WeRefreshRecyclerView;
import cn.ralvitor.ecalendar.common.helper.StatusBarHelper;
import cn.ralvitor.ecalendar.module.calendar.component.adapter.CalendarTopicAdapter;
import cn.ralvitor.ecalendar.module.calendar.presenter.CalendarTopicPresenter;
import cn.ralvitor.ecalendar.module.calendar.view.TopicView;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.life.LifeDetailsActivity;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.List;

/**
 * This is a topic list with refresh and load-more. OnRefreshListener and OnLoadmoreListener are
 * the two listener interfaces this activity registers on weRefresh in initViews.
 */
public class CalendarTopicListActivity extends BaseActivity<CalendarTopicPresenter, TopicView> implements
        BaseRecyclerAdapter.OnItemClickListener, TopicView, OnLoadmoreListener, OnRefreshListener {

    @BindView(R.id.we_refresh)
    WeRefreshRecyclerView weRefresh;
    @BindView(R.id.ll_parent)
    LinearLayout          mLinearLayout;
    @BindView(R.id.tool_bar_title_txt)
    TextView              toolBarTitleTxt;
    @BindView(R.id.tool_bar_menu_txt)
    TextView              toolBarMenuTxt;
    @BindView(R.id.tool_bar_right_txt)
    TextView              toolBarRightTxt;

    /**
     * Created in initViews, then read by showTopics to fill the list and by onItemClick to look up
     * the tapped topic.
     */
    CalendarTopicAdapter topicAdapter;
    /**
     * This holds the time value from the last showTopics call, and the next load-more continues
     * from it.
     */
    long                 lastTopicTime;

    @Override
    protected Class<CalendarTopicPresenter> presenterClass() {
        return CalendarTopicPresenter.class;
    }

    @Override
    protected Class<TopicView> modelClass() {
        return TopicView.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hot_topic);
        ButterKnife.bind(this);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Category 7 here matches the category used for topic clicks in onItemClick.
        AdEventTracker.trackEvent("page_view", -1L, 7, 0, "", "");
    }

    @OnClick({R.id.tool_bar_right_txt, R.id.tool_bar_back_img})
    public void onViewClicked(View view) {
        // Only the back image does anything; a click on tool_bar_right_txt is bound but falls to
        // the default branch.
        switch (view.getId()) {
            case R.id.tool_bar_back_img:
                closePage();
                break;
            default:
                break;

        }
    }

    /**
     * This continues from lastTopicTime and passes true as the second argument, unlike the first
     * load and refresh.
     */
    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        presenter.getTopicList(lastTopicTime, true);
    }

    /**
     * This restarts from the current time with false, the same call as the first load in
     * initViews.
     */
    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        presenter.getTopicList(System.currentTimeMillis(), false);
    }

    @Override
    public void hideLoadingDialog() {
        super.hideLoadingDialog();
    }

    @Override
    public void showNetException() {
        super.showNetException();
        // After the base class handles the error, weRefresh is switched to its loading state.
        weRefresh.showLoading();
    }

    @Override
    public void showEmpty() {
        // The empty state shows the noData string instead of the list.
        weRefresh.setEmptyView(getResources().getString(R.string.noData));
    }

    @Override
    public void showTopics(List<TopicListBean> topics, boolean more, long time, boolean isLoadMore) {
        // Every response overwrites the time, refresh included, so the next load-more continues
        // from the newest page received rather than an older one.
        lastTopicTime = time;
        weRefresh.showContent();
        // A load-more response ends the load-more animation and appends, so 20 items plus 10 new
        // give 30. A refresh or first load ends the refresh animation and replaces the whole list.
        if (isLoadMore) {
            weRefresh.finishLoadMore();
            topicAdapter.addItems(topics);
        } else {
            weRefresh.finishRefresh();
            topicAdapter.setItems(topics);
        }
        // No-more-data is marked only when the presenter reports more as false. It is never
        // cleared in this class.
        if (!more)
            weRefresh.markNoMoreData();
    }

    @Override
    public void showToast(String str) {
        super.showToast(str);
    }

    private void initViews() {
        StatusBarHelper.setStatusBarColor(this, ContextCompat.getColor(this, R.color.trans), true);
        setToolBarTitleRes(R.string.calendar_topic_all_title);
        presenter.getTopicList(System.currentTimeMillis(), false);
        topicAdapter = new CalendarTopicAdapter(this);
        topicAdapter.setOnItemClickListener(this);
        weRefresh.getRecyclerView().setAdapter(topicAdapter);
        // Vertical and not reversed, so the first topic sits at the top.
        weRefresh.getRecyclerView().setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // This activity itself receives both the refresh and the load-more callbacks.
        weRefresh.setOnRefreshListener(this);
        weRefresh.setOnLoadMoreListener(this);
    }

    /**
     * position indexes the adapter's items directly. The post id is sent as a string under "tid".
     */
    @Override
    public void onItemClick(View view, int position) {
        Intent intent = new Intent();
        intent.setClass(this, LifeDetailsActivity.class);
        // position must be a valid index into the adapter's items, or get throws.
        TopicListBean item = topicAdapter.getItems().get(position);
        intent.putExtra("tid", String.valueOf(item.getPost_id()));
        // The mold value is passed unchanged under "md", alongside "tid".
        intent.putExtra("md", item.getMold());
        startActivity(intent);
        // The post id is passed as the event's id, so each click is tracked per topic.
        AdEventTracker.trackEvent("click", item.getPost_id(), 7, 0, "", "");
    }
}
