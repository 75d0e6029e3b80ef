/*
 * Loads a paged list of praise entries for a numeric user id into a PraiseView, keeping a time
 * cursor between pages.
 */
package cn.ralvitor.ecalendar.module.mine.presenter;

import cn.ralvitor.ecalendar.bean.net.PraiseListBean;
import cn.ralvitor.ecalendar.common.component.presenter.Presenter;
import cn.ralvitor.ecalendar.common.net.Callbacks;
import cn.ralvitor.ecalendar.module.mine.request.PraiseListRequest;
import cn.ralvitor.ecalendar.module.mine.view.PraiseView;

public class PraiseListPresenter implements Presenter {

    private PraiseView       mIPraiseListView;
    /**
     * Zero marks the first page. A refresh resets it to zero, and each response with items
     * replaces it with that response's start_time.
     */
    private long             mTimestamp          = 0;
    private PraiseListRequest mPraiseListModel = new PraiseListRequest();

    public PraiseListPresenter(PraiseView iPraiseListView) {
        mIPraiseListView = iPraiseListView;
    }

    public void requestPraiseListData(long uid, final boolean refresh) {
        if (refresh) {
            mTimestamp = 0;
        }
        mPraiseListModel.getPraiseList(uid, mTimestamp, new Callbacks.EmptyListener() {

            @Override
            public void onFailure(Object result) {
                PraiseListBean.PraiseListData data = (PraiseListBean.PraiseListData) result;
                // A null or empty page leaves the cursor where it was and shows the no-data view,
                // on load-more as well as on refresh. The has-more flag reaches the view only
                // together with a non-empty list.
                if (data != null && data.getList() != null && data.getList().size() > 0) {
                    mTimestamp = data.getStart_time();
                    mIPraiseListView.showPraiseList(data.getList(), refresh, data.isHas_more());
                } else {
                    mIPraiseListView.showNoData();
                }

            }

            @Override
            public void onCancel(Object error) {
                // A cancelled request calls finishLoading.
                mIPraiseListView.finishLoading();
            }
        });
    }

    @Override
    public void clear() {
        mPraiseListModel.cancelAll();
    }
}
