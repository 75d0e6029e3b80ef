/*
 * Creates or edits an alarm as either a normal alarm or a polling alarm, with two tabs to switch
 * between the pages. The first onCreateView reads tabId and data_id from the host activity's
 * intent, binds the tabs and shows the chosen page. Later calls reuse the cached root view after
 * detaching it from its old parent. Each page is built the first time it is shown and then kept.
 * checkAndConfirm saves through the current tab's page and, on success, closes the host with
 * RESULT_OK. The host must be an EFragmentActivity, because several methods cast to it.
 */
package cn.ralvitor.ecalendar.tools.ugc;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.NoticeDialog2;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.alarm.NormalAlarmView;
import cn.ralvitor.ecalendar.tools.alarm.PollAlarmView;

public class AddAlarmFragment extends Fragment implements View.OnClickListener{
    private View rootView = null;
    private Activity activity = null;
    /**
     * 选中的选项卡id
     */
    private int tabId = 0;
    /**
     * -1 means no existing data id; any other value hides the tab indicator in setupTabs.
     */
    private int dataId = -1;

    private TextView normalTab;                 //普通提醒
    private TextView pollTab;                   //轮询提醒
    private ViewGroup indicatorLayout;          //选项卡区域
    private LinearLayout containerLayout;       //内容区域

    private NormalAlarmView normalAlarmPage;    //普通提醒页面
    private PollAlarmView pollAlarmPage; //轮询提醒页面

    public static AddAlarmFragment newInstance() {
        return new AddAlarmFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Because the root view is cached, the pages and their state survive when the fragment's
        // view is recreated.
        if (rootView == null) {
            activity = getActivity();
            rootView = getActivity().getLayoutInflater().inflate(R.layout.fragment_add_alarm, null);
            readIntentExtras();
            bindViews();
            setupTabs();
        } else {
            // A view can have only one parent, so the cached root is removed from its old
            // container first; adding it again while it is still attached would throw.
            if (rootView.getParent() != null) {
                ViewGroup parent = (ViewGroup) rootView.getParent();
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void readIntentExtras() {
        Intent intent = activity.getIntent();
        // Defaults to tab 0 and data id -1 when the extras are absent.
        tabId = intent.getIntExtra("tabId", 0);
        dataId = intent.getIntExtra("data_id", -1);
    }

    private void bindViews() {
        normalTab = (TextView) rootView.findViewById(R.id.tv_normal);
        normalTab.setOnClickListener(this);
        pollTab = (TextView) rootView.findViewById(R.id.tv_poll);
        pollTab.setOnClickListener(this);

        indicatorLayout = (ViewGroup) rootView.findViewById(R.id.ll_indicator);
        containerLayout = (LinearLayout) rootView.findViewById(R.id.ll_contains);
    }

    private void setupTabs() {
        selectTab(tabId);
        // The indicator is hidden after the tab is selected, so with an existing data id the user
        // cannot switch away from the tab the intent chose.
        if (dataId != -1) {
            hideIndicator();
        }
        showPage(tabId);
    }

    private void showPage(int tabId) {
        // All children are removed first, so the container holds only one page at a time.
        containerLayout.removeAllViews();
        if (tabId == 0) {
            if (normalAlarmPage == null) {
                // The page is created only on its first display and reused afterwards, so
                // switching back returns the same instance.
                normalAlarmPage = new NormalAlarmView(activity, dataId);
            }
            containerLayout.addView(normalAlarmPage.getView());
        } else {
            if (pollAlarmPage == null)
                pollAlarmPage = new PollAlarmView(activity, dataId);
            containerLayout.addView(pollAlarmPage.getRootView());
        }
    }

    public void finishHost(){
        ((EFragmentActivity) activity).close();
    }

    /**
     * Only the current tab's page is saved. result stays false if that page was never created or
     * its save reports failure, and then nothing further happens.
     */
    public void checkAndConfirm(){
        boolean result = false;
        if (tabId == 0) {
            if (normalAlarmPage != null) {
                result = normalAlarmPage.save();
            }
        } else {
            if (pollAlarmPage != null) {
                result = pollAlarmPage.submitAlarm();
            }
        }
        if(result) {
            if(activity != null){
                // On API 29 or newer, with notifications disabled and a specific device
                // manufacturer, the user is prompted before closing. Both buttons still finish
                // with RESULT_OK, and one of them also opens the notification settings.
                if (Build.VERSION.SDK_INT >= 29 && !CalendarUtils.isNotificationEnabled
                        (activity) && StringUtils.isEqual( android.os.Build.MANUFACTURER,"HUAWEI")) {
                    NoticeDialog2 noticeDialog = new NoticeDialog2(activity);
                    noticeDialog.setTitle(R.string.notice);
                    noticeDialog.centerMessage();
                    // The prompt cannot be dismissed with back or by an outside touch, so the user
                    // must press one of the buttons, and each of them calls finishWithResult.
                    noticeDialog.setCancelable(false);
                    noticeDialog.setCanceledOnTouchOutside(false);
                    noticeDialog.setMessage(getString(R.string.mine_dialog_title));
                    noticeDialog.setFirstButton(getString(R.string.go2set), v -> {
                        CalendarUtils.openNotificationSettings(activity);
                        finishWithResult();
                    });
                    noticeDialog.setSecondButton(getResources().getString(R.string.cancel), v -> {
                        noticeDialog.dismiss();
                        finishWithResult();
                    });
                    noticeDialog.show();
                } else {
                    finishWithResult();
                }
            }
        }
    }

    private void finishWithResult(){
        // The result is set before close, so the caller's onActivityResult receives RESULT_OK.
        activity.setResult(Activity.RESULT_OK);
        ((EFragmentActivity) activity).close();
        AdEventTracker.trackEvent("click", -11071L, 22, 0, "", "");
    }

    @Override
    public void onClick(View v) {
        if (v == normalTab) {
            // Tapping the tab that is already selected returns early and leaves the page
            // untouched.
            if (tabId == 0) {
                return;
            }
            selectTab(0);
        } else if (v == pollTab) {
            if (tabId == 1) {
                return;
            }
            selectTab(1);
        }
    }

    private void hideIndicator() {
        indicatorLayout.setVisibility(View.GONE);
    }

    /**
     * 选中tab
     *
     * @param tabId 选项卡id
     */
    public void selectTab(int tabId) {
        // The field is set first because updateTabStyles and showPage both read it.
        this.tabId = tabId;
        updateTabStyles();
        showPage(this.tabId);
    }

    private void updateTabStyles() {
        // The selected tab gets the theme colour with a 13 dp corner radius and white text; the
        // other tab turns transparent with no radius and dark text. Leaving the polling page hides
        // its keyboard, and leaving the normal page stops it.
        if (tabId == 0) {
            if (pollAlarmPage != null) {
                pollAlarmPage.hideKeyboard();
            }
            //普通
            CalendarUtils.setRoundBackground(normalTab, 0, 0, 0, ThemeColors.themeTabColor,
                    ThemeColors.themeTabColor, CalendarUtils.dipToPx(activity, 13));
            normalTab.setTextColor(getResources().getColor(R.color.white));
            //轮询
            CalendarUtils.setRoundBackground(pollTab, 0, 0, 0, getResources().getColor(R.color.trans),
                    getResources().getColor(R.color.trans), 0);
            pollTab.setTextColor(getResources().getColor(R.color.color_222222));
        } else {
            if (normalAlarmPage != null) {
                normalAlarmPage.stop();
            }
            //轮询
            CalendarUtils.setRoundBackground(pollTab, 0, 0, 0, ThemeColors.themeTabColor,
                    ThemeColors.themeTabColor, CalendarUtils.dipToPx(activity, 13));
            pollTab.setTextColor(getResources().getColor(R.color.white));
            //普通
            CalendarUtils.setRoundBackground(normalTab, 0, 0, 0, getResources().getColor(R.color.trans),
                    getResources().getColor(R.color.trans), 0);
            normalTab.setTextColor(getResources().getColor(R.color.color_222222));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the current tab's page is refreshed on resume: the normal page gets its own
        // onResume, and the polling page re-reads its ring selection.
        if (tabId == 0) {
            if (normalAlarmPage != null) {
                normalAlarmPage.onResume();
            }
        } else {
            if (pollAlarmPage != null) {
                pollAlarmPage.refreshRingSelection();
            }
        }

    }

    /**
     * Always consumes the back press and closes the host without saving.
     */
    public boolean handleBackPress() {
        ((EFragmentActivity) activity).close();
        return true;
    }

    /**
     * Acts on both pages whether or not they are visible; does nothing for a page not yet created.
     */
    public void stopPages() {
        if (normalAlarmPage != null) {
            normalAlarmPage.stop();
        }
        if (pollAlarmPage != null) {
            pollAlarmPage.hideKeyboard();
        }
    }
}
