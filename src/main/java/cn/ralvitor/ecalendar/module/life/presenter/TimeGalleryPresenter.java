/*
 * Loads the time gallery backgrounds for a TimeGalleryView, first from cache and then page by page
 * from the network. initTimeGallery reads the cached detail on an io thread and handles it on the
 * main thread. It shows a non-empty list, or else falls back to a refreshing network load.
 * requestTimeGallery fetches page mGalleryPage with mTimestamp, and each batch it gets moves the
 * page on and stores that batch's timestamp for the next call.
 */
package cn.ralvitor.ecalendar.module.life.presenter;

import android.content.Context;

import cn.ralvitor.log.Logger;
import cn.ralvitor.ecalendar.bean.net.LifeCycleDetailBean;
import cn.ralvitor.ecalendar.common.component.presenter.Presenter;
import cn.ralvitor.ecalendar.common.net.Callbacks;
import cn.ralvitor.ecalendar.module.life.view.TimeGalleryView;
import cn.ralvitor.ecalendar.tools.life.request.LifeCircleRequest;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class TimeGalleryPresenter implements Presenter {
    private TimeGalleryView mView;
    private LifeCircleRequest mGetCycleDetailNetUnit;
    private static final int FIRST_PAGE = 1;
    /**
     * Next page to request; starts at 1 and is reset there by a refresh.
     */
    private int mGalleryPage = FIRST_PAGE;

    /**
     * Timestamp returned with the last batch and sent with the next request; it is 0 on a refresh.
     */
    private long mTimestamp;

    public TimeGalleryPresenter(TimeGalleryView view) {
        mView = view;
        mGetCycleDetailNetUnit = new LifeCircleRequest("HomeTimeGallery");
    }

    public void initTimeGallery(final Context context) {
        mGalleryPage = FIRST_PAGE;
        Observable.create(new ObservableOnSubscribe() {
            @Override
            public void subscribe(ObservableEmitter emitter) throws Exception {
                if (mGetCycleDetailNetUnit != null){
                    LifeCycleDetailBean lifeCycleDetailBean = mGetCycleDetailNetUnit.getCachedDetail(context);
                    emitter.onNext(lifeCycleDetailBean);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {
            @Override
            public void onSubscribe(Disposable disposable) {
            }

            @Override
            public void onNext(Object value) {
                LifeCycleDetailBean lifeCycleDetailBean = (LifeCycleDetailBean) value;
                if (lifeCycleDetailBean != null && lifeCycleDetailBean.timeMainBgBeanList != null && !lifeCycleDetailBean.timeMainBgBeanList.isEmpty()) {
                    mView.showTimeMainBgs(lifeCycleDetailBean.timeMainBgBeanList);
                    // A cache hit counts as page 1, so a following load-more asks for page 2 with
                    // the cached timestamp.
                    mGalleryPage++;
                    mTimestamp = lifeCycleDetailBean.timestamp;
                } else {
                    requestTimeGallery(context, true);
                }
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        });
    }

    public void requestTimeGallery(final Context context, final boolean pullRefresh) {
        if (pullRefresh) {
            mGalleryPage = FIRST_PAGE;
            mTimestamp = 0;
        }

        mGetCycleDetailNetUnit.loadCircleDetail(context, mGalleryPage, mTimestamp, new Callbacks.EmptyListener() {
            @Override
            public void onFailure(Object result) {
                // The listener's onFailure is where a loaded batch arrives. A LifeCycleDetailBean
                // result replaces the list on a refresh or is appended otherwise, and then the
                // paging state advances.
                if (result instanceof LifeCycleDetailBean) {
                    LifeCycleDetailBean lifeCycleDetailBean = (LifeCycleDetailBean) result;
                    if (pullRefresh) {
                        mView.showTimeMainBgs(lifeCycleDetailBean.timeMainBgBeanList);
                    } else {
                        mView.appendTimeMainBgs(lifeCycleDetailBean.timeMainBgBeanList);
                    }
                    mGalleryPage += 1;
                    mTimestamp = lifeCycleDetailBean.timestamp;
                }
            }


            @Override
            public void onCancel(Object arg1) {
                if (arg1 instanceof String) {
                    Logger.log("requestTimeGallery " + arg1);
                }

                // Only a refresh reports the error to the view. A failed load-more stays silent
                // and leaves the page unchanged, so the next call retries the same page.
                if (pullRefresh) {
                    mView.showGalleryError();
                }
            }
        });
    }

    @Override
    public void clear() {

    }
}
