/*
 * Shows a page with today's Gregorian and lunar dates in its header and a DataFootView card pager
 * filled from cached JSON. initViews sets the header, creates messageHandler, adds the pager to
 * mLifeContent and starts loadCachedCards on a background task. That task reads the
 * "MainDataPagerView" cache entry and passes it to parseCards. parseCards fills the shared cards
 * list and posts refreshMessageWhat, and handlerMessage then hands cards to the pager. A second
 * message, sent 2000 ms later, and every time scrolling becomes idle, triggers
 * adjustContentHeight. That method checks what is visible inside the content area.
 */
package cn.ralvitor.ecalendar.module.calendar.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.ralvitor.log.Logger;
import cn.ralvitor.ecalendar.DataFootView;
import cn.ralvitor.ecalendar.MainDataPagerView;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.common.component.presenter.PresenterImpl;
import cn.ralvitor.ecalendar.common.component.ui.BaseActivity;
import cn.ralvitor.ecalendar.common.component.view.MvpView;
import cn.ralvitor.ecalendar.common.helper.StatusBarHelper;
import cn.ralvitor.ecalendar.common.util.ScreenUtils;
import cn.ralvitor.ecalendar.manager.CacheManager;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.ChannelManager;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.life.AdLayoutUtils;
import cn.ralvitor.ecalendar.tools.life.LifeItem;
import cn.ralvitor.ecalendar.tools.life.bean.LifeCardBean;
import cn.ralvitor.ecalendar.tools.life.bean.LifeItemBean;
import cn.ralvitor.ecalendar.tools.notebook.NoteTextHelper;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 公历生活条目页
 */

public class LifeTabActivity extends BaseActivity<PresenterImpl, MvpView> implements MvpView,
        ChannelManager.HandlerCallback {

    /**
     * Bound by ButterKnife.bind in onCreate; initViews relies on them being set.
     */
    @BindView(R.id.life_content)
    FrameLayout mLifeContent;
    @BindView(R.id.gl_title_txt)
    TextView    mGlTitleTxt;
    @BindView(R.id.nl_title_txt)
    TextView    mNlTitleTxt;
    @BindView(R.id.life_tab_layout)
    LinearLayout mLifeTabLayout;

    /**
     * Created in initViews. onDestroy unregisters its event bus subscription.
     */
    private DataFootView tabPagerController;

    /**
     * Read from the "tab_id" extra and reported as the category of the page_view event.
     */
    private String tabId;

    /**
     * Must exist before loadCachedCards starts, because the background task and parseCards post
     * through it.
     */
    private ChannelManager.ChannelHandler messageHandler;

    /**
     * Being final and initialised with constants, these are compile-time constants, which is what
     * allows them to serve as case labels in handlerMessage.
     */
    private final int loadMessageWhat    = 4;
    private final int refreshMessageWhat = 2;

    /**
     * Written by parseCards from the background task and read in handlerMessage when the refresh
     * message arrives.
     */
    private ArrayList<LifeItem> cards = new ArrayList<>();

    @Override
    protected Class<PresenterImpl> presenterClass() {
        return PresenterImpl.class;
    }

    @Override
    protected Class<MvpView> modelClass() {
        return MvpView.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_life_tab);
        ButterKnife.bind(this);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            JSONObject data = new JSONObject();
            data.put("category", tabId);
            // If tabId is null, JSONObject.put removes the key, so the payload becomes "{}"; any
            // failure is only logged.
            AdEventTracker.trackEvent("page_view", -1L, 28, 0, "", data.toString());
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through closePage instead of the default finish.
        closePage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guards against onDestroy running before initViews has created the controller.
        if (tabPagerController != null) {
            tabPagerController.unregisterBus();
        }
    }

    @OnClick(R.id.tool_bar_back_img)
    public void onViewClicked() {
        onBackPressed();
    }

    private void initViews() {
        StatusBarHelper.setStatusBarColor(this, ContextCompat.getColor(this,R.color.trans),true);
        statusBarEnabled = false;
        // With a transparent status bar, on KitKat and later the top padding equal to the status
        // bar height keeps the header out from under it.
        if (StatusBarHelper.isKitKatOrLater()) {
            mLifeTabLayout.setPadding(0, ScreenUtils.getStatusBarHeight(this), 0, 0);
        }
        Intent intent = getIntent();
        if (intent != null) {
            tabId = intent.getStringExtra("tab_id");
        }
        messageHandler = new ChannelManager.ChannelHandler(this);
        showDateTitles();
        // Of the scroll callbacks, only onScrollStateChanged acts: once scrolling comes to rest,
        // it re-runs the exposure check.
        tabPagerController = new DataFootView(this, getSupportFragmentManager(), new MainDataPagerView.CardScrollCallback() {
            @Override
            public void onPageScrolled(int position) {

            }

            @Override
            public void onHeaderOffset(int offset) {

            }

            @Override
            public void onFooterOffset(int offset) {

            }

            @Override
            public void onNextCard(int diff) {

            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    adjustContentHeight();
                }
            }

            @Override
            public void onReachBottom() {

            }
        }, 5);
        // The pager fills the width and takes the height of its own content inside mLifeContent.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mLifeContent.addView(tabPagerController.getView(), params);
        loadCachedCards();
        tabPagerController.showDefaultTab();
    }

    private void loadCachedCards() {
        ApplicationManager.getInstance().runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    String content = "";
                    // Column 2 of the first cache row holds the JSON. A missing or empty row
                    // leaves content empty, and then nothing is parsed or posted.
                    Cursor cursor = CacheManager.getInstance(LifeTabActivity.this).queryCache("MainDataPagerView");
                    if (null != cursor) {
                        if (cursor.moveToFirst()) {
                            content = cursor.getString(2);
                        }
                        cursor.close();
                    }
                    if (!TextUtils.isEmpty(content)) {
                        parseCards(content, false);
                        // The exposure check waits 2000 ms, giving the refresh posted by
                        // parseCards time to lay out the cards.
                        messageHandler.sendEmptyMessageDelayed(loadMessageWhat, 2000);
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        });
    }

    /**
     * Synchronized so that concurrent parses cannot interleave on cards. It returns false when the
     * "cards" array is missing or empty, or on any exception; a missing "data" object ends up here
     * too. It returns true when parsing succeeds, and also when status is not 1000, in which case
     * cards is left untouched. The form flag is passed on to LifeCardBean.parse.
     */
    private synchronized boolean parseCards(String param, boolean form) {
        try {
            JSONObject object = new JSONObject(param);
            JSONArray array;
            if (object.optInt("status") == 1000) {
                // Cleared before reading, so a response with an empty array also leaves cards
                // empty.
                cards.clear();
                array = object.optJSONObject("data").optJSONArray("cards");
                int count = (array != null) ? array.length() : 0;
                if (count == 0) {
                    return false;
                }
                for (int i = 0; i < count; i++) {
                    JSONObject cardObject = array.getJSONObject(i);
                    if (cardObject == null) {
                        continue;
                    }
                    LifeItem itemGroup = new LifeItem();
                    LifeCardBean cardBean = new LifeCardBean();
                    cardBean.parse(cardObject, form);
                    itemGroup.data = cardBean;
                    // Only cards of type 9 that have at least one item contribute, and each adds a
                    // single entry wrapping its first item. For example, three cards of which only
                    // the second is type 9 with items give a list of one.
                    if (cardBean.cardType == 9) {
                        LifeItem life = new LifeItem();
                        life.type = 9;
                        if (cardBean.items != null && cardBean.items.size() > 0) {
                            LifeItemBean lifeItemBean = cardBean.items.get(0);
                            life.data = lifeItemBean;
                            applyEventCount(lifeItemBean);
                            cards.add(life);
                        }
                    }
                }
                if (cards != null && cards.size() > 0) {
                    // A refresh is posted only when at least one entry was produced, so an
                    // all-filtered response leaves the pager as it was.
                    messageHandler.sendEmptyMessage(refreshMessageWhat);
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            return false;
        }
        return true;
    }

    private void applyEventCount(LifeItemBean lifeItem) {
        // The count is looked up by the item id as a string. A positive result overwrites
        // remindCount; zero or less leaves the parsed value in place.
        int need_remind_count = CalendarDatabase.getInstance(this).findIdByOtherData(lifeItem.itemId + "");
        if (need_remind_count > 0) {
            lifeItem.remindCount = (need_remind_count);
        }
    }

    private void showDateTitles() {
        try {
            Calendar cl = Calendar.getInstance();
            int curYear = cl.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, so 1 is added to get the month number that the title
            // and lunar conversion use.
            int curMonth = cl.get(Calendar.MONTH) + 1;
            int curDate = cl.get(Calendar.DAY_OF_MONTH);
            mGlTitleTxt.setText(getString(R.string.month_date_week_holder, curMonth, curDate, NoteTextHelper.getWeekdayName(curYear, curMonth, curDate, true)));
            CnNongLiManager manager = new CnNongLiManager();
            long[] lunarArray = manager.calGongliToNongli(curYear, curMonth, curDate);
            StringBuffer buffer = new StringBuffer();
            buffer.append(manager.cyclicalm((int) lunarArray[0] - 1864) + getString(R.string.str_year));
            buffer.append(" ");
            // A value of 1 at index 6 marks a leap month, which puts the leap prefix before the
            // month name.
            if ((int) lunarArray[6] == 1) {
                buffer.append(getString(R.string.run));
            }
            // The lunar month and day are one-based, so 1 is subtracted to index the name tables.
            buffer.append(CnNongLiManager.lunarMonth[(int) lunarArray[1] - 1]).append(CnNongLiManager.lunarDate[(int) lunarArray[2] - 1]);
            mNlTitleTxt.setText(buffer.toString());
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    @Override
    public void handlerMessage(Message msg) {
        switch (msg.what) {
            case refreshMessageWhat:
                // Refreshes only with a non-empty list, so an early or empty message changes
                // nothing.
                if (null != tabPagerController && cards != null && cards.size() > 0) {
                    tabPagerController.setData(cards);
                }
                break;
            case loadMessageWhat:
                adjustContentHeight();
                break;
        }
    }

    private void adjustContentHeight() {
        try {
            // The visible band runs from 0 to the screen height minus 50 dp. For example, if 50 dp
            // converts to 150 px on a 1920 px screen, the band ends at 1770.
            AdLayoutUtils.checkExposure(mLifeContent, 0, ThemeColors.screenHeight - CalendarUtils.dipToPx(this, 50.0f));
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }
}
