/*
 * Callbacks a presenter sends to a recovery list view: a loaded page of items, the empty state,
 * and the outcome of recover and delete actions.
 */
package cn.ralvitor.ecalendar.module.ugc.view;

import cn.ralvitor.ecalendar.bean.net.ugc.RecoveryUgcDataBean;
import cn.ralvitor.ecalendar.common.component.view.MvpView;

import java.util.ArrayList;

/**
 * For showEmptyView and onDataLoaded, the presenter sets the boolean to data.page == 1.
 */
public interface UgcDataRecoveryView extends MvpView {
    void onDeleteFailed();

    void onRecoverFailed();

    void onDataLoaded(boolean isRefresh, ArrayList<RecoveryUgcDataBean.RecoveryUgcItemData> recoveryUgcItemDataList);

    void showEmptyView(boolean showNoData);

    /**
     * Success callbacks carry an item position, while the failure callbacks take no argument.
     */
    void onRecoverSucceeded(int position);

    void onDeleteSucceeded(int position);
}
