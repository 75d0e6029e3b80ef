/*
 * Loads paged recycle-bin entries and deletes or restores single entries through
 * RecycleBinRequest, then reports each outcome to UgcDataRecoveryView. getRecycleData keeps the
 * next page to request in mPageNumber. A call with refresh set starts again from page one, and
 * later calls go on from where the last response left off. Delete and restore responses set
 * isNeedSync, which the caller can read afterwards, and clear cancels the requests
 * RecycleBinRequest still has running.
 */
package cn.ralvitor.ecalendar.module.ugc.birthday;

import cn.ralvitor.ecalendar.bean.net.ugc.RecoveryUgcDataBean;
import cn.ralvitor.ecalendar.common.component.presenter.Presenter;
import cn.ralvitor.ecalendar.common.net.Callbacks;
import cn.ralvitor.ecalendar.common.net.NetResponse;
import cn.ralvitor.ecalendar.module.ugc.service.RecycleBinRequest;
import cn.ralvitor.ecalendar.module.ugc.view.UgcDataRecoveryView;

public class UgcDataRecoveryPresenter implements Presenter{
    private RecycleBinRequest mUgcDataRecoveryModel;
    /**
     * Becomes true once any delete or restore response arrives through onFailure, whatever its
     * status, and nothing here resets it.
     */
    private boolean isNeedSync = false;
    private UgcDataRecoveryView mIUgcDataRecoveryView;

    public UgcDataRecoveryPresenter(UgcDataRecoveryView iUgcDataRecoveryView) {
        mIUgcDataRecoveryView = iUgcDataRecoveryView;
        mUgcDataRecoveryModel = new RecycleBinRequest();
    }

    public boolean isNeedSync() {
        return isNeedSync;
    }

    /**
     * Page to request next; it is 0 until a refresh call sets it to 1.
     */
    private int mPageNumber;

    /**
     * For example, refresh=true requests page 1 and the response moves mPageNumber to 2, so a
     * following call with refresh=false asks for page 2.
     */
    public void getRecycleData(final boolean refresh, final boolean showLoading) {
        if (refresh) {
            mPageNumber = 1;
        }
        mUgcDataRecoveryModel.loadRecycleBin(mPageNumber, new Callbacks.EmptyListener() {
            @Override
            public void onSuccess(Object result) {
                super.onSuccess(result);
                if (showLoading) {
                    mIUgcDataRecoveryView.showLoadingDialog();
                }
            }
            @Override
            public void onFailure(Object result) {
                // The counter goes up on every response that reaches this callback, including ones
                // that are not page data or that carry an empty list.
                mPageNumber++;
                if (result instanceof RecoveryUgcDataBean.RecoveryUgcData) {
                    RecoveryUgcDataBean.RecoveryUgcData data = (RecoveryUgcDataBean.RecoveryUgcData) result;
                    if (data.list != null && data.list.size() > 0) {
                        // data.page == 1 tells the view whether this is the first page; an empty
                        // or null list goes to showEmptyView with the same flag.
                        mIUgcDataRecoveryView.onDataLoaded(data.page == 1, data.list);
                    } else {
                        mIUgcDataRecoveryView.showEmptyView(data.page == 1);
                    }
                } else {
                    mIUgcDataRecoveryView.showNetException();
                }
            }

            @Override
            public void onCancel(Object result) {
                mIUgcDataRecoveryView.showNetException();
            }
        });
    }

    /**
     * 删除单条数据
     */
    public void deleteOneData(final long id, final int position) {
        mUgcDataRecoveryModel.deleteRecycleItem(id, new Callbacks.EmptyListener() {
            @Override
            public void onSuccess(Object result) {
                super.onSuccess(result);

            }

            @Override
            public void onFailure(Object result) {
                isNeedSync = true;
                if (result instanceof NetResponse) {
                    NetResponse netResponse = (NetResponse) result;
                    // Status 1000 is the only value taken as a successful delete, and the caller's
                    // position is handed back to the view unchanged.
                    if (netResponse.status == 1000) {
                        mIUgcDataRecoveryView.onDeleteSucceeded(position);
                    } else {
                        mIUgcDataRecoveryView.onDeleteFailed();
                    }
                } else {
                    mIUgcDataRecoveryView.onDeleteFailed();
                }
            }

            @Override
            public void onCancel(Object result) {
                mIUgcDataRecoveryView.onDeleteFailed();

            }
        });

    }

    /**
     * 恢复单条数据
     */
    public void recoveryOneData(final long id, final int position) {
        mUgcDataRecoveryModel.recoverRecycleItem(id, new Callbacks.EmptyListener() {
            @Override
            public void onSuccess(Object result) {
                super.onSuccess(result);
            }

            @Override
            public void onFailure(Object result) {
                isNeedSync = true;
                if (result instanceof NetResponse) {
                    NetResponse netResponse = (NetResponse) result;
                    // Same check as for delete: any other status, a result that is not a
                    // NetResponse, or a cancel all end in onRecoverFailed.
                    if (netResponse.status == 1000) { // 恢复成功
                        mIUgcDataRecoveryView.onRecoverSucceeded(position);

                    } else { // 恢复失败
                        mIUgcDataRecoveryView.onRecoverFailed();
                    }

                } else {
                    mIUgcDataRecoveryView.onRecoverFailed();
                }
            }

            @Override
            public void onCancel(Object result) {
                mIUgcDataRecoveryView.onRecoverFailed();
            }
        });

    }

    @Override
    public void clear() {
        mUgcDataRecoveryModel.cancelRecycleRequests();
    }
}
