/*
 * Fills the main data view with life-tool groups, quick-access tools and banners. Data comes from
 * a FindToolManager model and from the notice-light and record caches. The list-building work runs
 * on an Rx IO thread, and results reach the view on the Android main thread.
 */
package cn.ralvitor.ecalendar.module.main.presenter;

import cn.ralvitor.ecalendar.bean.AdDex24Bean;
import cn.ralvitor.ecalendar.bean.EcalendarNoticeLightBean;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.component.presenter.Presenter;
import cn.ralvitor.ecalendar.module.main.view.MainDataView;
import cn.ralvitor.ecalendar.tools.find.FindToolManager;
import cn.ralvitor.ecalendar.tools.find.ToolGroup;
import cn.ralvitor.ecalendar.tools.record.NoticeLightLoader;
import cn.ralvitor.ecalendar.tools.record.RecordManager;

import rx.Observable;
import rx.Subscriber;

import java.util.ArrayList;

public class MainDataPresenter implements Presenter {
    private FindToolManager mModel;
    private MainDataView mView;


    public MainDataPresenter(MainDataView mainDataView) {
        this.mView = mainDataView;
    }

    /**
     * Must be called before initLifeToolData or initToolEnter; without a model both show nothing.
     */
    public void setLifeDataModel(FindToolManager model){
        mModel = model;
    }

    public void handleFragmentHiddenChanged(boolean hidden){
        if (!hidden){
            mView.refresh();
        }else {
            mView.clear();
        }
    }

    public void initLifeToolData(){
        // With no model the observable neither emits nor completes, so the view is left unchanged.
        Observable.create(subscriber -> {
            if (mModel != null) {
                ArrayList<ToolGroup> groups = mModel.displayGroups;
                subscriber.onNext(groups);
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).
                observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).
                subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Object o) {
                        showGroups((ArrayList) o);
                    }

                    public void showGroups(ArrayList<ToolGroup> groups) {
                        // Null or empty group lists are skipped, so an existing list is not
                        // replaced with an empty one.
                        if (groups != null && !groups.isEmpty()) {
                            mView.showFindList(groups);
                        }
                    }
                });
    }

    public void initToolEnter(){
        // This runs at once on the calling thread, unlike the two Rx-based loaders.
        if(mModel!=null){
            mView.showToolList(mModel.getQuickAccessItems());
        }
    }

    public void initBannerData(){

        // Builds the banner list on an IO thread: the notice-light entry goes first if one exists,
        // then every cached record item, so two record items plus a notice give three banners with
        // the notice at index 0.
        Observable.create(subscriber -> {
            ArrayList<AdDex24Bean> tempList = new ArrayList<>();
            EcalendarNoticeLightBean noticeLightBean = new NoticeLightLoader().getNoticeLightBean(ApplicationManager.appContext);
            if (noticeLightBean != null) {
                AdDex24Bean adBean = new AdDex24Bean();
                // Wraps the notice in an AdDex24Bean marked as already downloaded, so it can sit
                // in the same list as the record items.
                adBean.isDownloaded = true;
                adBean.noticeLightBean = noticeLightBean;
                tempList.add(adBean);
            }
            if (RecordManager.getInstance().getCachedData() != null && RecordManager.getInstance().getCachedData().items.size() > 0) {
                tempList.addAll(RecordManager.getInstance().getCachedData().items);
            }
            // Emits even an empty list; showBanners then skips the view update.
            subscriber.onNext(tempList);
        })
                .subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Object o) {
                showBanners((ArrayList) o);
            }

            public void showBanners(ArrayList<AdDex24Bean> list){
                if(list!=null && !list.isEmpty()){
                    mView.showBannerList(list);
                }

            }
        });

    }




    @Override
    public void clear() {

    }

}
