/*
 * Shows the users who praised a post in a pull-to-refresh RecyclerView that pages with load-more.
 * The post id comes from the "postId" intent extra. Every request sends it to the presenter with a
 * flag: true for the first load or a pull-to-refresh, false for the next page. The presenter
 * answers through the PraiseView callbacks: showPraiseList replaces or appends adapter rows, and
 * finishLoading and showNoData stop the spinners. Tapping a row opens that user's homepage.
 */
package cn.ralvitor.ecalendar.module.mine.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.ralvitor.ecalendar.bean.net.PraiseListBean;
import cn.ralvitor.ecalendar.common.component.adapter.BaseRecyclerAdapter;
import cn.ralvitor.ecalendar.common.component.ui.BaseActivity;
import cn.ralvitor.ecalendar.common.customviews.smartrefresh.WeRefreshRecyclerView;
import cn.ralvitor.ecalendar.module.mine.component.adapter.PraiseListAdapter;
import cn.ralvitor.ecalendar.module.mine.presenter.PraiseListPresenter;
import cn.ralvitor.ecalendar.module.mine.view.PraiseView;
import cn.ralvitor.ecalendar.play.R;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.List;

public class PraiseListActivity extends BaseActivity<PraiseListPresenter, PraiseView> implements BaseRecyclerAdapter.OnItemClickListener, PraiseView, OnLoadmoreListener, OnRefreshListener {
    @BindView(R.id.we_refresh)
    WeRefreshRecyclerView weRefresh;
    @BindView(R.id.cl_parent)
    ConstraintLayout clParent;

    /**
     * Created in initView; it holds every row shown so far, and onItemClick indexes into its items
     * by adapter position.
     */
    PraiseListAdapter adapter;
    /**
     * Stays 0 when the launching intent has no "postId" extra, and that 0 is then sent on every
     * request.
     */
    private int postId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_praise_list);
        ButterKnife.bind(this);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logs a page view each time the screen comes to the foreground, including on return from
        // a user homepage.
        cn.ralvitor.ecalendar.common.AdEventTracker.trackEvent("page_view", -401L, 7, 0, "", "");
    }

    private void initView() {
        setupRootView(clParent);
        RecyclerView recyclerView = weRefresh.getRecyclerView();
        postId = getIntent().getIntExtra("postId", 0);
        presenter.requestPraiseListData(postId, true);
        weRefresh.setRefreshEnabled(true);
        weRefresh.setLoadMoreEnabled(true);
        // The activity is its own refresh, load-more and item-click listener, so all three
        // callbacks route back to the presenter or to navigation in this class.
        weRefresh.setOnRefreshListener((OnRefreshListener) this);
        weRefresh.setOnLoadMoreListener((OnLoadmoreListener) this);
        adapter = new PraiseListAdapter(this);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    }

    @Override
    protected Class<PraiseListPresenter> presenterClass() {
        return PraiseListPresenter.class;
    }

    @Override
    protected Class<PraiseView> modelClass() {
        return PraiseView.class;
    }

    @Override
    public void showPraiseList(List<PraiseListBean.ListBean> list, boolean isRefresh, boolean hasNext) {
        // Load-more is switched off when hasNext is false and back on when it is true.
        if (!hasNext) {
            weRefresh.setLoadMoreEnabled(false);
        } else {
            weRefresh.setLoadMoreEnabled(true);
        }
        // A refresh drops the old rows through setItems, while a load-more keeps them and appends
        // the new page, so older rows keep their adapter positions while paging.
        if (isRefresh) {
            weRefresh.finishRefresh();
            adapter.setItems(list);
        } else {
            adapter.addItems(list);
            weRefresh.finishLoadMore();
        }
    }

    @Override
    public void finishLoading() {
        weRefresh.finishRefresh();
        // Closes whichever header or footer is still open, so a request that produced no list
        // leaves no spinner running.
        weRefresh.closeHeaderOrFooter();
    }

    @Override
    public void showNoData() {
        // Replaces the list area with the no-data message and stops any open header or footer
        // animation.
        weRefresh.setEmptyView(getString(R.string.noData));
        weRefresh.closeHeaderOrFooter();
    }

    @OnClick({R.id.button_back, R.id.rl_nav})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.button_back:
                finish();
                break;
            case R.id.rl_nav:
                break;
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        presenter.requestPraiseListData(postId, true);
    }

    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        // Only the post id and a false flag are passed, so tracking which page comes next is left
        // to the presenter.
        presenter.requestPraiseListData(postId, false);
    }

    @Override
    public void onItemClick(View itemView, int position) {
        // The position from the click callback indexes the same list that setItems and addItems
        // built.
        PraiseListBean.ListBean ts = adapter.getItems().get(position);
        Intent intent = new Intent(this, PerHomepageActivity.class);
        intent.putExtra("fromPage", "wenzhang");
        intent.putExtra("userKey", ts.getUser_key());
        startActivity(intent);
    }
}
