/*
 * Shows a paged, pull-to-refresh list of AttentionBean users for the user key taken from the host
 * activity's intent. User gestures (refresh, load more, retry, row and follow taps) go to
 * AttentionPresenter, which calls back through the AttentionView methods here to replace, append,
 * end paging, show the empty or error state, or update one row. Each callback returns early once
 * the fragment is detached, so results that arrive late are dropped. listType is 0 until
 * setListType is called, and every request reads its current value.
 */
package cn.ralvitor.ecalendar.module.mine.ui;

import de.greenrobot.event.EventBus;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.ralvitor.ecalendar.bean.net.mine.AttentionBean;
import cn.ralvitor.ecalendar.event.BooleanFlagBean;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.component.adapter.BaseRecyclerAdapter;
import cn.ralvitor.ecalendar.common.component.ui.BaseFragment;
import cn.ralvitor.ecalendar.common.customviews.smartrefresh.WeRefreshRecyclerView;
import cn.ralvitor.ecalendar.module.mine.component.adapter.HomepageFansAdapter;
import cn.ralvitor.ecalendar.module.mine.presenter.AttentionPresenter;
import cn.ralvitor.ecalendar.module.mine.view.AttentionView;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.sync.account.AccountUtils;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.List;

public class PerFansFragment extends BaseFragment<AttentionPresenter, AttentionView>
        implements BaseRecyclerAdapter.OnItemClickListener,
        WeRefreshRecyclerView.ErrorRefreshListener, AttentionView, HomepageFansAdapter.FansActionListener, OnLoadmoreListener, OnRefreshListener {
    /**
     * Filled by ButterKnife.bind in onCreateView and null before that.
     */
    @BindView(R.id.recycler_view)
    WeRefreshRecyclerView mRefreshRecyclerView;
    private HomepageFansAdapter adapter;
    private View rootView;
    /**
     * Sent with every presenter request; in showEmpty, 1 selects the follow empty text and any
     * other value selects the fans text.
     */
    private int listType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // the root view is cached and reused when the fragment view is recreated
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_recycler_view, container, false);
            ButterKnife.bind(this, rootView);

            // Runs only on the first inflation, so listeners and the adapter are set up once per
            // fragment instance, not each time the view is recreated.
            initRecyclerView();
        } else {
            // A cached view still attached to an old container must be detached first, because
            // Android throws when a view that already has a parent is added to another.
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        if (!isAdded() || getActivity() == null) {
            return;
        }
        // Differs from onLoadmore only in the second argument and from onRetry only in the third;
        // the presenter decides what these flags mean.
        presenter.requestList(listType, true, false);
    }

    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        if (!isAdded() || getActivity() == null) {
            return;
        }
        presenter.requestList(listType, false, false);
    }

    @Override
    public void showAttentions(List<AttentionBean> list) {
        if (!isAdded() || getActivity() == null) {
            return;
        }

        mRefreshRecyclerView.showContent();

        // Clearing first makes the new list replace the rows on screen instead of adding to them.
        adapter.clearItems();
        adapter.setItems(list);
    }

    @Override
    public void appendAttentions(List<AttentionBean> list) {
        if (!isAdded() || getActivity() == null) {
            return;
        }

        // Adds the next page below the rows already shown, unlike showAttentions, which replaces
        // them.
        adapter.addItems(list);
    }

    @Override
    public void showEmpty() {
        if (!isAdded() || getActivity() == null) {
            return;
        }
        if (listType == 1) {
            mRefreshRecyclerView.setEmptyView(getString(R.string.homepage_follow_empty_title));
        } else {
            mRefreshRecyclerView.setEmptyView(getString(R.string.homepage_fans_empty_title));
        }
    }

    @Override
    public void showLoadError() {
        if (!isAdded() || getActivity() == null) {
            return;
        }

        mRefreshRecyclerView.showErrorState();
    }

    @Override
    public void hideRefresh() {
        if (!isAdded() || getActivity() == null) {
            return;
        }

        mRefreshRecyclerView.finishLoadMore();
    }

    @Override
    public void refreshItem(int position) {
        if (!isAdded() || getActivity() == null) {
            return;
        }

        // Passes 273 as the change payload, which RecyclerView hands to the adapter's
        // payload-aware bind for this single row.
        adapter.notifyItemChanged(position, 273);
    }

    @Override
    public void onFollowChanged(boolean isFollow) {
        // Posted before the attachment check, so EventBus subscribers learn of the follow change
        // even after this fragment is detached.
        EventBus.getDefault().post(new BooleanFlagBean(isFollow));
        if (!isAdded() || getActivity() == null) {
            return;
        }
        if (isFollow) {
            showToastRes(R.string.txt_attention);
            // Follow and unfollow differ in the tracking call only by the second argument, -6
            // versus -7.
            AdEventTracker.trackEvent("view", -6L, 56, 0, "", "");

        } else {
            showToastRes(R.string.txt_cancle_attention);
            AdEventTracker.trackEvent("view", -7L, 56, 0, "", "");
        }
    }

    @Override
    public void finishLoadMore() {
        if (!isAdded() || getActivity() == null) {
            return;
        }

        // Tells the refresh view that no further pages exist.
        mRefreshRecyclerView.markNoMoreData();
    }

    @Override
    public void hideLoading() {
        if (!isAdded() || getActivity() == null) {
            return;
        }

        mRefreshRecyclerView.showLoading();
    }

    @Override
    public void onRetry() {
        if (!isAdded() || getActivity() == null) {
            return;
        }

        presenter.requestList(listType, true, true);
    }

    @Override
    public void onFollowClick(AttentionBean bean, int position) {
        if (!isAdded() || getActivity() == null) {
            return;
        }

        // The login check result and the prompt text are passed along, and the presenter decides
        // what to do with the follow tap.
        presenter.handleFollowEvent(bean, position, AccountUtils.checkLogin(getActivity()), getString(R.string.please_login));
    }

    @Override
    public void onItemClick(View view, int position) {
        // The bounds check drops stale clicks, for example position 5 when only five items
        // (indices 0 to 4) remain after the list was replaced.
        if (!isAdded() || getActivity() == null || position >= adapter.getItems().size()) {
            return;
        }

        AttentionBean bean = (AttentionBean) adapter.getItems().get(position);
        Intent intent = new Intent(getActivity(), PerHomepageActivity.class);
        intent.putExtra("fromPage", "gerenzhuye");
        // The clicked user's use_key becomes the userKey extra, the same extra loadData reads, so
        // the new page lists that user's relations.
        intent.putExtra("userKey", bean.use_key);
        startActivity(intent);
    }

    @Override
    public void loadData() {
        if (!isAdded() || getActivity() == null) {
            return;
        }
        Intent intent = getActivity().getIntent();
        // Every instance hosted in the same activity reads the same user key from that activity's
        // intent.
        presenter.setUserKey(intent.getStringExtra("userKey"), listType);
    }

    public void setListType(int listType) {
        this.listType = listType;
    }

    private void initRecyclerView() {
        mRefreshRecyclerView.setRefreshEnabled(true);
        mRefreshRecyclerView.setOnRefreshListener((OnRefreshListener) this);
        mRefreshRecyclerView.setLoadMoreEnabled(true);
        mRefreshRecyclerView.setAutoLoadMoreEnabled(true);
        mRefreshRecyclerView.setOnLoadMoreListener((OnLoadmoreListener) this);
        mRefreshRecyclerView.setErrorRefreshListener(this);
        mRefreshRecyclerView.setHeaderTranslationContentEnabled(false);
        // Load-more is not triggered while the list is shorter than the screen, so a short first
        // page does not start a second request.
        mRefreshRecyclerView.setLoadMoreWhenContentNotFull(false);
        mRefreshRecyclerView.setEmptyTopMargin(getResources().getDimensionPixelSize(R.dimen.common_len_200px));
        mRefreshRecyclerView.setEmptyErrorImg(R.drawable.img_moren);
        mRefreshRecyclerView.setEmptyErrorTxtColor(ContextCompat.getColor(getActivity(), R.color.color_BABABA));
        mRefreshRecyclerView.getRecyclerView().setLayoutManager(new LinearLayoutManager(getActivity()));
        mRefreshRecyclerView.getRecyclerView().setOverScrollMode(View.OVER_SCROLL_NEVER);

        adapter = new HomepageFansAdapter(getActivity());
        // The adapter takes two listener kinds: row clicks reach onItemClick, and follow actions
        // reach onFollowClick through the next call.
        adapter.setOnItemClickListener((BaseRecyclerAdapter.OnItemClickListener) this);
        adapter.setOnItemClickListener((HomepageFansAdapter.FansActionListener) this);
        mRefreshRecyclerView.getRecyclerView().setAdapter(adapter);
    }

    @Override
    protected Class<AttentionPresenter> presenterClass() {
        // Matches the AttentionPresenter type argument given to BaseFragment, just as modelClass
        // matches AttentionView.
        return AttentionPresenter.class;
    }

    @Override
    protected Class<AttentionView> modelClass() {
        return AttentionView.class;
    }
}
