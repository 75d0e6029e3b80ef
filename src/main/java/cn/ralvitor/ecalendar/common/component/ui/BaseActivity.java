/*
 * Base screen that connects a presenter, a delayed loading dialog and an optional toolbar to an
 * activity. onCreate builds the presenter by reflection: presenterClass names its type, modelClass
 * names the constructor's parameter type, and the activity itself is passed as the argument.
 * Delayed tasks run on a WeakHandler that is created on first use. onDestroy empties that handler
 * and clears the presenter. The toolbar setters first call initToolBar, which finds the toolbar
 * views once and routes their clicks to goBack, onToolBarMenuClick and onToolBarRightClick.
 */
package cn.ralvitor.ecalendar.common.component.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.reflect.Constructor;

import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.common.component.presenter.Presenter;
import cn.ralvitor.ecalendar.common.component.widget.LoadingDialog;
import cn.ralvitor.ecalendar.common.util.WeakHandler;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.module.mine.ui.LoginTransActivity;
import cn.ralvitor.ecalendar.play.R;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public abstract class BaseActivity<T extends Presenter, K> extends EFragmentActivity{

    /**
     * Created by the first postDelayed or postRunnable call. Stays null if neither is called,
     * which is why onDestroy checks it.
     */
    private WeakHandler taskRunner;
    private LoadingDialog loadingDialog;
    /**
     * One instance is reused for every show request so that hideLoadingDialog can cancel it by
     * passing the same object.
     */
    private Runnable loadingRunnable;

    protected T presenter;
    private RelativeLayout toolBarLayout;
    private TextView toolBarTitleText;
    private ImageView toolBarBackImg;
    private TextView toolBarMenuText;
    private TextView toolBarRightText;
    public ViewGroup contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPresenter();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is null if reflection failed in initPresenter.
        if (presenter != null) {
            presenter.clear();
        }
        if (taskRunner != null) {
            // Drops queued tasks, such as a loading dialog still waiting on its delay, when the
            // activity is destroyed.
            taskRunner.removeCallbacksAndMessages(null);
        }
    }

    public void goToLogin() {
        Intent intent = new Intent(this, LoginTransActivity.class);
        startActivity(intent);
    }

    public void showLogin(String from) {
        LoginTransActivity.start(this, from);
    }

    public void showToast(String msg) {
        CalendarUtils.showToast(this, msg);
    }

    public void showToastRes(int msgId) {
        CalendarUtils.showToast(this, msgId);
    }

    public void closePage() {
        close();
    }

    public void showCheckNetError() {
        showToastRes(R.string.checknet);
    }

    public void showNetException() {
        showToastRes(R.string.netException);
    }

    public void goBack() {
        onBackPressed();
    }

    public void showLoadingDialog() {
        // The dialog appears only if it is not hidden within 1000 ms, so quick operations never
        // flash it.
        showDelayedLoadingDialog("", 1000L);
    }

    public void hideLoadingDialog() {
        // postRunnable removes a show that is still waiting on its delay. The check below
        // dismisses a dialog that is already visible.
        postRunnable(loadingRunnable);
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void showLoading(String text) {
        showDelayedLoadingDialog(text, 1000L);
    }

    public void showDelayedLoadingDialog(String msg, long duration) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        // The text changes at once, even if the dialog is already on screen.
        loadingDialog.setLoadingText(msg);
        if (loadingRunnable == null) {
            loadingRunnable = () -> {
                // Two overlapping requests post two runs of this runnable. The second run finds
                // the dialog showing and does nothing.
                if (!loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
            };
        }
        postDelayed(loadingRunnable, duration);
    }

    public void setToolBarTitle(String title) {
        initToolBar();
        // The screen's layout must contain tool_bar_layout. Without it, initToolBar returns early
        // and this field stays null.
        toolBarTitleText.setText(title);
        toolBarTitleText.setVisibility(View.VISIBLE);
    }

    public void setToolBarTitleBoldRes(int msgId) {
        initToolBar();
        toolBarTitleText.setText(getString(msgId));
        // setFakeBoldText thickens the drawn strokes without changing the typeface.
        toolBarTitleText.getPaint().setFakeBoldText(true);
        toolBarTitleText.setVisibility(View.VISIBLE);
    }

    public void setToolBarTitleRes(int msgId) {
        initToolBar();
        toolBarTitleText.setText(getString(msgId));
        toolBarTitleText.setVisibility(View.VISIBLE);
    }

    public void setToolBarMenuTextRes(int msgId) {
        initToolBar();
        toolBarMenuText.setText(getString(msgId));
        toolBarMenuText.setVisibility(View.VISIBLE);
    }

    public void hideToolBarMenuText() {
        initToolBar();
        // INVISIBLE keeps the menu text's space in the layout, while the right text is hidden with
        // GONE and gives its space up.
        toolBarMenuText.setVisibility(View.INVISIBLE);
    }

    public void hideToolBarRightText() {
        initToolBar();
        toolBarRightText.setVisibility(View.GONE);
    }

    public void setToolBarRightTextRes(int msgId) {
        // This also runs initToolBar, and it hides the menu text so that only the right text is
        // shown.
        hideToolBarMenuText();
        toolBarRightText.setText(msgId);
        toolBarRightText.setVisibility(View.VISIBLE);
    }

    public void setToolBarBackIcon(int id) {
        initToolBar();
        toolBarBackImg.setImageResource(id);
        toolBarBackImg.setVisibility(View.VISIBLE);
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        if (taskRunner == null) {
            taskRunner = new WeakHandler();
        }
        taskRunner.postDelayed(runnable, delayMillis);
    }

    /**
     * Removes pending runs of the runnable rather than posting it. hideLoadingDialog uses this to
     * cancel a delayed show.
     */
    public void postRunnable(Runnable runnable) {
        if (taskRunner == null) {
            taskRunner = new WeakHandler();
        }
        taskRunner.removeCallbacks(runnable);
    }

    protected abstract Class<T> presenterClass();

    /**
     * Parameter type of the public constructor that initPresenter looks up on the presenter class.
     */
    protected abstract Class<K> modelClass();

    @SuppressWarnings("unchecked")
    protected void initPresenter() {
        try {
            Class<T> clazz = presenterClass();
            // getConstructor finds only a public constructor with exactly this parameter type. For
            // PresenterImpl(MvpView), modelClass must return MvpView.class, and this activity must
            // be an instance of it for newInstance to succeed.
            Constructor<T> constructor = clazz.getConstructor(modelClass());
            presenter = constructor.newInstance(this);
        } catch (Exception e) {
            MLog.e("Init presenter throw an error : [" + e.getMessage() + "]");
            ThrowableExtension.printStackTrace(e);
        }
    }

    protected void initToolBar() {
        // The lookup runs once. After toolBarLayout is set, later calls skip everything.
        if (toolBarLayout == null) {
            toolBarLayout = findViewById(R.id.tool_bar_layout);
            // When the layout has no toolbar, nothing is cached, so the lookup is tried again on
            // the next call.
            if (toolBarLayout == null)
                return;
            // When rootLayout is set, its second child is used as the content view. Otherwise the
            // first child of the window's content frame is used.
            if (rootLayout != null)
                contentView = (ViewGroup) rootLayout.getChildAt(1);
            else
                contentView = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
            setupRootView(contentView);
            toolBarBackImg = findViewById(R.id.tool_bar_back_img);
            toolBarTitleText = findViewById(R.id.tool_bar_title_txt);
            toolBarMenuText = findViewById(R.id.tool_bar_menu_txt);
            toolBarRightText = findViewById(R.id.tool_bar_right_txt);
            // By this point toolBarLayout is already set. So if the menu text is missing, the
            // click listeners are never attached and the lookup is not retried.
            if (toolBarMenuText == null)
                return;
            CalendarUtils.setRoundBackground(toolBarMenuText, CalendarUtils.dipToPx(this, 50.0F), ThemeColors.themeColor, ThemeColors.themeColorLight);
            toolBarBackImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goBack();
                }
            });
            toolBarMenuText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onToolBarMenuClick();
                }
            });
            toolBarRightText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onToolBarRightClick();
                }
            });
        }
    }

    /**
     * Hook for subclasses. It is empty here, so a tap on the menu text does nothing unless this is
     * overridden.
     */
    public void onToolBarMenuClick() {

    }

    public void onToolBarRightClick() {

    }

    public void showGuide(View view) {
        ViewGroup rootContainer = findViewById(android.R.id.content);
        // A view that already has a parent is skipped, because adding it again would throw
        // IllegalStateException. Calling this twice with the same view is therefore harmless.
        if (view != null && view.getParent() == null) {
            rootContainer.addView(view);
        }
    }

    public void showSoftInputFromWindow(View focusView) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && focusView != null) {
            // The input method shows the keyboard for the view that has focus, so focus is
            // requested first.
            focusView.requestFocus();
            imm.showSoftInput(focusView, 0);
        }
    }

    public void hideSoftInputFromWindow(View focusView) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && focusView != null) {
            imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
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
        // For a pager with id 100 and index 2, this returns "android:switcher:100:2".
        return "android:switcher:" + viewPagerId + ":" + index;
    }
}
