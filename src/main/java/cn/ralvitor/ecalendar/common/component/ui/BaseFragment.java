/*
 * Base fragment that builds its presenter by reflection in onCreate and loads data lazily, once.
 * It also offers toast, login, page-closing and loading-dialog helpers that check the fragment is
 * attached. loadData runs at most once, on whichever comes second of onActivityCreated and a true
 * visible hint. When the view is destroyed, the presenter is cleared and queued WeakHandler tasks
 * are dropped. Unlike the base activity, the loading dialog here appears at once, with no delay.
 */
package cn.ralvitor.ecalendar.common.component.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.lang.reflect.Constructor;

import cn.ralvitor.log.Logger;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.component.presenter.Presenter;
import cn.ralvitor.ecalendar.common.component.widget.LoadingDialog;
import cn.ralvitor.ecalendar.common.util.WeakHandler;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.module.mine.ui.LoginTransActivity;
import cn.ralvitor.ecalendar.play.R;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public abstract class BaseFragment<T extends Presenter, K> extends Fragment {
    private WeakHandler taskRunner;
    private LoadingDialog loadingDialog;
    protected T presenter;
    private boolean dataLoaded = false;
    private boolean isActivityCreated = false;
    /**
     * Starts false, so a fragment that never receives setUserVisibleHint(true), for example one
     * not hosted in a pager, never runs loadData.
     */
    private boolean isVisibleToUser = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPresenter();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isActivityCreated = true;
        // Handles the case where the visible hint arrived before the activity was created.
        tryLazyLoad();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        // A false hint only records the state. It never undoes a load.
        if (isVisibleToUser) {
            tryLazyLoad();
        }
    }

    protected abstract Class<T> presenterClass();

    protected abstract Class<K> modelClass();

    public void loadData(){

    }

    public void tryLazyLoad(){
        // Example: a pager page created off screen has isActivityCreated true and isVisibleToUser
        // false, so nothing loads. When the user swipes to it, the true hint triggers the single
        // load.
        if (isVisibleToUser && isActivityCreated && !dataLoaded){
            loadData();
            // The flag is set only after loadData returns, so a load that throws will run again on
            // the next trigger. onDestroyView does not reset it, so a recreated view of the same
            // instance does not reload.
            dataLoaded = true;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The presenter is built in onCreate, not with the view. A view recreated after this point
        // keeps the same, now-cleared presenter.
        if (presenter != null) {
            presenter.clear();
        }
        if (taskRunner != null) {
            taskRunner.removeCallbacksAndMessages(null);
        }
    }

    public void goToLogin() {
        if (isAdded() && getActivity() != null) {
            Intent intent = new Intent(getActivity(), LoginTransActivity.class);
            startActivity(intent);
        }
    }

    public void showLogin(String view) {
        if (isAdded() && getActivity() != null) {
            LoginTransActivity.start(getActivity(), view);
        }
    }

    public void showToast(String msg) {
        CalendarUtils.showToast(getActivity(), msg);
    }

    public void showToastRes(int msgId) {
        CalendarUtils.showToast(getActivity(), msgId);
    }

    public void closePage() {
        if (isAdded() && getActivity() != null) {
            ((EFragmentActivity) getActivity()).close();
        }
    }

    public void showCheckNetError() {
        showToastRes(R.string.checknet);
    }

    public void showNetException() {
        showToastRes(R.string.netException);
    }

    public void showLoadingDialog() {
        showLoading("");
    }

    public void hideLoadingDialog() {
        // Showing is not delayed here, so there is no pending task to cancel before dismissing.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void showLoading(String msg) {
        if (isAdded() && getActivity() != null) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(getActivity());
            }
            loadingDialog.setLoadingText(msg);
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        }
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        if (taskRunner == null) {
            taskRunner = new WeakHandler();
        }
        taskRunner.postDelayed(runnable, delayMillis);
    }

    @SuppressWarnings("unchecked")
    protected void initPresenter() {
        try {
            Class<T> clazz = presenterClass();
            // The fragment itself is passed as the constructor argument, so it must be an instance
            // of modelClass.
            Constructor<T> constructor = clazz.getConstructor(modelClass());
            presenter = constructor.newInstance(this);
        } catch (Exception e) {
            Logger.error("Init presenter throw an error : [" + e.getMessage() + "]");
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * ViewPager切换fragment，通过makeFragmentName()获取Tag，再通过FragmentManager后去fragment，最后通过类型的转换，才能调用fragment中的public修饰的方法；
     * 如果是通过位置索引从ViewPager直接拿不到Tag，因为makeFragmentName()是一个保护修饰；
     *
     * @param viewPagerId viewPager的Id
     * @param index       fragment对应的索引
     * @return Tag
     */
    protected String makeFragmentName(int viewPagerId, long index) {
        return "android:switcher:" + viewPagerId + ":" + index;
    }
}
