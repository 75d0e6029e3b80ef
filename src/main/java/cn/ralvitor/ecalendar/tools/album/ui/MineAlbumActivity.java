/*
 * Lists the user's albums in a two-column staggered grid with pull-to-refresh and automatic
 * load-more. initViews wires the refresh view and adapter back to this activity and asks the
 * presenter for the first page. Refresh, retry and some album change events reload from the start,
 * while load-more appends through appendTimeAlbums. The presenter switches between the grid and
 * the empty layout through the view callbacks, and tapping an album opens its detail page with its
 * id and state. The activity stays registered on EventBus from onCreate to onDestroy to receive
 * AlbumChangeEvent.
 */
package cn.ralvitor.ecalendar.tools.album.ui;

import de.greenrobot.event.EventBus;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.ralvitor.ecalendar.bean.net.album.MineTimeAlbumBean;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.component.ui.BaseActivity;
import cn.ralvitor.ecalendar.common.component.widget.decoration.StaggeredGridDecoration;
import cn.ralvitor.ecalendar.common.customviews.smartrefresh.WeRefreshRecyclerView;
import cn.ralvitor.ecalendar.event.AlbumChangeEvent;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.album.component.adapter.MineAlbumAdapter;
import cn.ralvitor.ecalendar.tools.album.presenter.AlbumListPresenter;
import cn.ralvitor.ecalendar.tools.album.view.TimeAlbumView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class MineAlbumActivity extends BaseActivity<AlbumListPresenter, TimeAlbumView> implements WeRefreshRecyclerView.ErrorRefreshListener,TimeAlbumView, BaseQuickAdapter.OnItemClickListener, OnLoadmoreListener, OnRefreshListener {
    @BindView(R.id.mine_album_refresh_layout)
    WeRefreshRecyclerView mRefreshRecyclerView;
    @BindView(R.id.album_new_txt)
    TextView mAlbumNewTxt;
    @BindView(R.id.mine_album_empty_layout)
    RelativeLayout mMineAlbumEmptyLayout;
    @BindView(R.id.mine_parent_layout)
    LinearLayout mMineParentLayout;

    private MineAlbumAdapter albumAdapter;
    private StaggeredGridLayoutManager layoutManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_album);
        ButterKnife.bind(this);
        // Paired with EventBus.getDefault().unregister(this) in onDestroy.
        EventBus.getDefault().register(this);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdEventTracker.trackEvent("page_view", -201L, 2, 1,"","");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEvent(AlbumChangeEvent bean) {
        // these change types are applied to the loaded list, any other reloads it
        if(4 == bean.type || 3 == bean.type || 0 == bean.type || 2 == bean.type){
            // The presenter gets the adapter's current list, so it can apply the change to the
            // items already on screen.
            presenter.handleAlbumChanged(bean, albumAdapter.getData());
        }else{
            presenter.requestAlbumList(true);
        }
    }

    @Override
    public void showLoading() {
        // Despite its name, this hides the grid and shows the empty layout; showTabCount calls it
        // when the last album is removed.
        mRefreshRecyclerView.setVisibility(View.GONE);
        mMineAlbumEmptyLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        // Only marks that no more data remains, which stops further load-more requests.
        mRefreshRecyclerView.markNoMoreData();
    }

    @Override
    public void showTimeAlbums(List<MineTimeAlbumBean> albumList) {
        mRefreshRecyclerView.showContent();
        mMineAlbumEmptyLayout.setVisibility(View.GONE);
        // setNewData replaces the whole list for a fresh load; appendTimeAlbums adds to its end
        // for load-more.
        albumAdapter.setNewData(albumList);
    }

    @Override
    public void showSelectedTab(int id) {
        // The id argument is not used; the whole grid is redrawn.
        albumAdapter.notifyDataSetChanged();
    }

    @Override
    public void showTabCount(int id) {
        // The adapter's remove takes a position, so id is used as an index into the list; removing
        // the last item switches to the empty layout.
        albumAdapter.remove(id);
        if(albumAdapter.getData().size() == 0){
            showLoading();
        }
    }

    @Override
    public void showEmptyView() {
        // Puts the grid container in its loading state and hides the empty layout, the reverse of
        // showLoading.
        mRefreshRecyclerView.setVisibility(View.VISIBLE);
        mRefreshRecyclerView.showLoading();
        mMineAlbumEmptyLayout.setVisibility(View.GONE);
    }

    @Override
    public void appendTimeAlbums(List<MineTimeAlbumBean> albumList) {
        albumAdapter.addData(albumList);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        long id = albumAdapter.getData().get(position).getId();
        int state = albumAdapter.getData().get(position).getState();
        // The id is passed to the detail page as a string, together with the album's state.
        NewAlbumDetailActivity.start(this, String.valueOf(id),state);
    }

    @OnClick(R.id.button_back)
    public void onBackClick() {
        closePage();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        presenter.requestAlbumList(true);
    }

    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        presenter.requestAlbumList(false);
    }

    @Override
    public void onRetry() {
        presenter.requestAlbumList(true);
    }

    @Override
    public void hideEmptyView() {
        mRefreshRecyclerView.showContent();
    }

    @Override
    public void showRetry() {
        mRefreshRecyclerView.finishLoadMore();
    }

    @Override
    protected Class<AlbumListPresenter> presenterClass() {
        return AlbumListPresenter.class;
    }

    @Override
    protected Class<TimeAlbumView> modelClass() {
        return TimeAlbumView.class;
    }

    private void initViews() {
        setupRootView(mMineParentLayout);
        CalendarUtils.setRoundBackground(mAlbumNewTxt, getResources().getDimensionPixelSize(R.dimen.common_len_36px), ContextCompat.getColor(this, R.color.color_f4f4f4), ContextCompat.getColor(this, R.color.color_a0a0a0));
        mRefreshRecyclerView.getRecyclerView().setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Two vertical columns; GAP_HANDLING_NONE stops the layout manager from moving items
        // between columns to fill gaps.
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        mRefreshRecyclerView.getRecyclerView().setLayoutManager(layoutManager);
        mRefreshRecyclerView.getRecyclerView().addItemDecoration(new StaggeredGridDecoration(getResources().getDimensionPixelSize(R.dimen.common_len_20px)));
        albumAdapter = new MineAlbumAdapter(new ArrayList<MineTimeAlbumBean>());
        albumAdapter.setOnItemClickListener(this);
        mRefreshRecyclerView.getRecyclerView().setAdapter(albumAdapter);
        mRefreshRecyclerView.setRefreshEnabled(true);
        mRefreshRecyclerView.setLoadMoreEnabled(true);
        // Auto load-more asks for the next page when the end of the list is reached, through
        // onLoadmore with false.
        mRefreshRecyclerView.setAutoLoadMoreEnabled(true);
        mRefreshRecyclerView.setOnLoadMoreListener(this);
        mRefreshRecyclerView.setOnRefreshListener(this);
        // The error view's retry button calls onRetry, which reloads from the first page just as a
        // pull-to-refresh does.
        mRefreshRecyclerView.setErrorRefreshListener(this);
        // The first page is requested only after the adapter is attached, because the results are
        // written into it.
        presenter.requestAlbumList(true);
    }
}
