package cn.ralvitor.ecalendar.module.mine.view;

import cn.ralvitor.ecalendar.bean.net.PraiseListBean;
import cn.ralvitor.ecalendar.common.component.view.MvpView;

import java.util.List;

/**
 * Praise list callbacks. isRefresh and hasNext are passed as two separate flags with the list.
 */
public interface PraiseView extends MvpView {
    void showPraiseList(List<PraiseListBean.ListBean> list, boolean isRefresh, boolean hasNext);

    void showNoData();

    void finishLoading();
}
