/*
 * A screen listing recycled user items, with pull-to-refresh and paged loading; each item can be
 * recovered, deleted or opened. The presenter fetches pages and reports back through the
 * UgcDataRecoveryView callbacks. The activity mirrors those results into the adapter and into the
 * state of the refresh view. Recover and delete requests come from two places: the operate dialog
 * opened from an item's more icon, and EventBus IntPairBean events. Both end in
 * presenter.recoveryOneData or deleteOneData with an id and a list position. On back, RESULT_OK is
 * set only when the presenter reports changes that need syncing.
 */
package cn.ralvitor.ecalendar.module.ugc.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.ralvitor.ecalendar.bean.EcalendarTableDataBean;
import cn.ralvitor.ecalendar.bean.net.ugc.RecoveryUgcDataBean;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.NoticeDialog2;
import cn.ralvitor.ecalendar.common.component.ui.BaseActivity;
import cn.ralvitor.ecalendar.common.customviews.smartrefresh.WeRefreshRecyclerView;
import cn.ralvitor.ecalendar.event.IntPairBean;
import cn.ralvitor.ecalendar.module.ugc.birthday.UgcDataRecoveryPresenter;
import cn.ralvitor.ecalendar.module.ugc.view.UgcDataRecoveryView;
import cn.ralvitor.ecalendar.module.ugc.compent.adapter.UcgRecoveryAdapter;
import cn.ralvitor.ecalendar.module.ugc.compent.dialog.UgcDataOperateDialog;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.article.ui.ArticleDetailActivity;
import cn.ralvitor.ecalendar.tools.notebook.RecordsDetailsActivity;
import cn.ralvitor.ecalendar.tools.notice.FestivalDetailActivity;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class UgcDataRecoveryActivity extends BaseActivity<UgcDataRecoveryPresenter, UgcDataRecoveryView>
        implements WeRefreshRecyclerView.ErrorRefreshListener, UgcDataRecoveryView
        , UcgRecoveryAdapter.OnRecoveryItemClickListener, UgcDataOperateDialog.OperateListener,
        OnLoadmoreListener, OnRefreshListener {
    @BindView(R.id.ucg_refresh_view)
    WeRefreshRecyclerView mUcgRefreshView;
    @BindView(R.id.ucg_ll_parent)
    LinearLayout mUgcLlParent;
    /**
     * Holds the loaded items; every position passed to the presenter and to removeItem indexes
     * into this list.
     */
    UcgRecoveryAdapter adapter;
    /**
     * Built once in initViews and reused for every item.
     */
    UgcDataOperateDialog operateDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ucg_recovery);
        ButterKnife.bind(this);
        // Registration is paired with the unregister in onDestroy, so IntPairBean events stop
        // arriving once the activity is destroyed.
        EventBus.getDefault().register(this);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A page view is tracked on every resume, including a return from a detail screen opened
        // here.
        AdEventTracker.trackEvent("page_view", -14L, 57, 0, "", "");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        // Without this, the caller receives the default RESULT_CANCELED.
        if (presenter.isNeedSync()) {//如果有删除或者恢复的云端数据
            setResult(Activity.RESULT_OK);
        }
        closePage();
    }

    @OnClick(R.id.ugc_bnt_back)
    public void onViewClicked() {
        onBackPressed();
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {//下拉刷新
        // This call differs from the initial load only in its second flag, which skips the loading
        // state.
        presenter.getRecycleData(true, false);
    }

    @Override
    public void onRetry() {//点击重试刷新
        presenter.getRecycleData(true, true);
    }

    @Override
    public void showLoadingDialog() {
        mUcgRefreshView.showLoading();
    }

    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {//上拉加载更多
        // A false first flag asks for the next page, which onDataLoaded then appends instead of
        // replacing the list.
        presenter.getRecycleData(false, false);
    }

    @Override
    public void onDelete(final long ugcId, final int position) {
        // No confirmation is shown once the activity is finishing.
        if (isFinishing()) {
            return;
        }
        NoticeDialog2 dialog = new NoticeDialog2(this);
        dialog.setTitle(R.string.delete_notice);
        // Deletion is requested only after the user confirms, and the click is tracked after the
        // request is made.
        dialog.setFirstButton(R.string.delete, v -> {
            presenter.deleteOneData(ugcId, position);
            AdEventTracker.trackEvent("click", -16L, 57, 0, "", "");

        });
        dialog.setSecondButton(R.string.cancel, v -> dialog.dismiss());
        dialog.show();
    }

    @Override
    public void onRecover(long ugcId, int position) {
        // Recovery starts at once, with no confirmation step, unlike delete.
        presenter.recoveryOneData(ugcId, position);
    }

    @Override
    public void onDataLoaded(boolean refresh, ArrayList<RecoveryUgcDataBean.RecoveryUgcItemData> list) {
        // A refresh replaces the whole list and leaves the loading or error state; a later page
        // only closes the footer and appends.
        if (refresh) {
            mUcgRefreshView.finishRefresh();
            adapter.setItems(list);
            mUcgRefreshView.showContent();
        } else {
            mUcgRefreshView.finishLoadMore();
            adapter.addItems(list);
        }

    }

    @Override
    public void showEmptyView(boolean showNoData) {
        // True means the first page came back empty, so the noData text replaces the list. False
        // means paging has reached the end, so the footer stops asking for more pages.
        if (showNoData) {
            mUcgRefreshView.closeHeaderOrFooter();
            mUcgRefreshView.setEmptyView(getResources().getString(R.string.noData));
        } else {
            mUcgRefreshView.finishLoadMore();
            mUcgRefreshView.markNoMoreData();
        }
    }

    @Override
    public void onDeleteSucceeded(int position) {
        showToastRes(R.string.delete_my_thread_success);
        // The position is the one captured when the dialog or event was raised.
        removeItem(position);

    }

    @Override
    public void onDeleteFailed() {
        showToastRes(R.string.ugc_delete_error_str);
    }

    @Override
    public void onRecoverFailed() {
        showToastRes(R.string.ugc_recovery_fail_str);
    }

    @Override
    public void onRecoverSucceeded(int position) {
        removeItem(position);
        showToastRes(R.string.ugc_recovery_success_str);
    }

    @Override
    public void showNetException() {
        super.showNetException();
        // The error state's retry action reaches onRetry, which reloads with the loading state
        // shown.
        mUcgRefreshView.showErrorState();
    }

    @Override
    public void onItemClick(View view, long ugcId, int position) {
        switch (view.getId()) {
            case R.id.ucg_more_img:
                // The dialog gets this item's id and position; the user's choice comes back to
                // onDelete or onRecover.
                if (operateDialog != null && !isFinishing()) {
                    operateDialog.setData(ugcId, position);
                    operateDialog.show();
                }
                break;

            case R.id.ucg_cl_parent: {
                RecoveryUgcDataBean.RecoveryUgcItemData data = adapter.getItems().get(position);
                // A null entry opens nothing.
                if (null == data) {
                    return;
                }
                EcalendarTableDataBean bean = data.getEcalendarTableDataBean();
                Intent intent = new Intent();
                intent.putExtra("isFromDataRecover", true);
                intent.putExtra("EcalendarTableDataBean", bean);
                intent.putExtra("position", position);
                // The target screen follows lineType and then subCatId. For example, lineType 2
                // with subCatId 1003 opens BirthDayActivity, lineType 10 opens
                // ArticleDetailActivity, and lineType 5 falls to RecordsDetailsActivity.
                if (bean.lineType == 2) {//生日或节日
                    if (bean.subCatId == 1003) {//生日
                        intent.setClass(this, BirthDayActivity.class);
                    } else if (bean.subCatId == 1004
                            || bean.subCatId == 1005) { //节日
                        intent.setClass(this, FestivalDetailActivity.class);
                    }
                } else if (bean.lineType == 10) {//文章
                    intent.setClass(this, ArticleDetailActivity.class);
                } else { // 记事详情
                    intent.setClass(this, RecordsDetailsActivity.class);
                }
                // When lineType is 2 but subCatId is none of 1003, 1004 or 1005 (for example
                // 1006), no class is set, the component stays null and nothing starts.
                if (intent.getComponent() != null) {
                    startActivity(intent);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * EventBus calls this on the main thread. first selects the action (1 recovers, 2 deletes, any
     * other value is ignored) and second is the list position. An out-of-range position is dropped
     * before the id lookup; with 3 items, second = 3 is ignored.
     */
    public void onEventMainThread(IntPairBean bean) {
        if (bean == null || presenter == null || adapter == null) {
            return;
        }
        if (bean.second < 0 || bean.second >= adapter.getItems().size()) {
            return;
        }
        long ugcId = adapter.getItems().get(bean.second).getId();
        if (bean.first == 1) {//恢复
            presenter.recoveryOneData(ugcId, bean.second);

        } else if (bean.first == 2) {//删除
            presenter.deleteOneData(ugcId, bean.second);
        }
    }

    @Override
    protected Class<UgcDataRecoveryView> modelClass() {
        return UgcDataRecoveryView.class;
    }

    @Override
    protected Class<UgcDataRecoveryPresenter> presenterClass() {
        return UgcDataRecoveryPresenter.class;
    }

    /**
     * When the last item is removed, the noData text is shown in place of the empty list.
     */
    private void removeItem(int position) {
        adapter.removeItem(position);
        if (adapter.getItems().size() == 0) {
            mUcgRefreshView.setEmptyView(getResources().getString(R.string.noData));
        }
    }

    private void initViews() {
        setupRootView(mUgcLlParent);

        // The adapter is attached before the first getRecycleData call, so onDataLoaded always has
        // a list to fill.
        adapter = new UcgRecoveryAdapter(this);
        adapter.setOnItemClickListener(this);
        mUcgRefreshView.getRecyclerView().setAdapter(adapter);
        mUcgRefreshView.getRecyclerView().setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        // The casts name the listener each setter takes, since this activity implements
        // both.
        mUcgRefreshView.setOnRefreshListener((OnRefreshListener) this);
        mUcgRefreshView.setOnLoadMoreListener((OnLoadmoreListener) this);
        mUcgRefreshView.setLoadMoreEnabled(true);
        mUcgRefreshView.setErrorRefreshListener(this);
        mUcgRefreshView.setRefreshEnabled(true);
        presenter.getRecycleData(true, true);//初始化刷新，要显示正在加载

        // The dialog reports its choices back to this activity through onDelete and onRecover.
        operateDialog = new UgcDataOperateDialog(this);
        operateDialog.setListener(this);
    }
}
