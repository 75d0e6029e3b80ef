/*
 * Lays out a plain vertical column of text views in code, then fills it: refreshAll computes the
 * solar date, weekday and lunar date into todayInfo, fills the festival and record lines from the
 * day's events, and starts the server request. When the server's TodayInfo arrives it replaces
 * todayInfo with the computed dates copied in, and the share button sends whichever todayInfo is
 * current at tap time. release cancels that request.
 */
package cn.ralvitor.ecalendar.module.main.component.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

import cn.ralvitor.ecalendar.bean.EcalendarTableDataBean;
import cn.ralvitor.ecalendar.common.EventDataLoader;
import cn.ralvitor.ecalendar.common.net.Callbacks;
import cn.ralvitor.ecalendar.module.main.config.TodayInfo;
import cn.ralvitor.ecalendar.module.main.config.TodayInfoRepository;
import cn.ralvitor.ecalendar.module.main.ui.TodayShareActivity;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;

/**
 * The today page: the date, the lunar date, the day's festivals and records, the day's guide from
 * the server (TodayInfoRepository), a share button (TodayShareActivity) and a back button.
 */
public class MainTodayLayout extends LinearLayout {

    public interface OnBackListener {
        void onBack();
    }

    private OnBackListener backListener;
    private final TodayInfoRepository repository = new TodayInfoRepository();
    private TodayInfo todayInfo = new TodayInfo();
    private TextView dateText;
    private TextView lunarText;
    private TextView guideText;
    private TextView festivalText;
    private TextView recordText;

    public MainTodayLayout(Context context) {
        this(context, null);
    }

    /**
     * The texts are added in call order, which is their top-to-bottom order on screen; refreshAll
     * runs last because it writes into these views.
     */
    public MainTodayLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // 16 dp converted to pixels by screen density, e.g. density 2.0 gives 32 px on each side.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        TextView back = addText("<");
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (backListener != null) {
                    backListener.onBack();
                }
            }
        });
        dateText = addText("");
        dateText.setTextSize(28);
        lunarText = addText("");
        guideText = addText("");
        festivalText = addText("");
        recordText = addText("");
        TextView share = addText("分享");
        share.setGravity(Gravity.CENTER);
        share.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), TodayShareActivity.class);
                // Before the server's answer arrives this carries only the locally computed dates
                // and no guide.
                intent.putExtra("today_info", todayInfo);
                getContext().startActivity(intent);
            }
        });
        refreshAll();
    }

    private TextView addText(String text) {
        TextView tv = new TextView(getContext());
        tv.setText(text);
        tv.setTextSize(16);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        tv.setPadding(0, pad, 0, pad);
        addView(tv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return tv;
    }

    public void setBackListener(OnBackListener listener) {
        this.backListener = listener;
    }

    /** Today's dates, then the festivals, the records and the server's guide. */
    public void refreshAll() {
        Calendar c = Calendar.getInstance();
        // Calendar months are 0-based, so 1 is added to get 1 to 12.
        int y = c.get(Calendar.YEAR), m = c.get(Calendar.MONTH) + 1, d = c.get(Calendar.DAY_OF_MONTH);
        CnNongLiManager manager = new CnNongLiManager();
        // The lunar result is read as year at index 0, month at 1, day at 2 and a leap-month flag
        // at 6.
        long[] nl = manager.calGongliToNongli(y, m, d);
        todayInfo.gongLi = y + "年" + m + "月" + d + "日";
        // DAY_OF_WEEK runs 1 (Sunday) to 7, so subtracting 1 gives an index 0 to 6 into weekDays.
        todayInfo.week = CnNongLiManager.weekDays[c.get(Calendar.DAY_OF_WEEK) - 1];
        // Lunar month and day are 1-based, so lunar month 1 and day 1 read the first entry of each
        // table.
        todayInfo.nongLi = manager.cyclicalm((int) nl[0] - 1864) + manager.AnimalsYear((int) nl[0]) + "年 "
                + (nl[6] == 1 ? "闰" : "") + CnNongLiManager.lunarMonth[(int) nl[1] - 1]
                + CnNongLiManager.lunarDate[(int) nl[2] - 1];
        dateText.setText(todayInfo.gongLi + " " + todayInfo.week);
        lunarText.setText(todayInfo.nongLi);
        refreshFestival();
        refreshRecords();
        loadTodayInfo();
    }

    /** The day's festivals (sub category 998 and 999 in the day's events). */
    public void refreshFestival() {
        festivalText.setText(joinTitles(true));
    }

    /** The day's own records (notes, schedules, reminders). */
    public void refreshRecords() {
        recordText.setText(joinTitles(false));
    }

    /**
     * Each call loads the day's events again, so refreshAll loads them twice; a null list gives an
     * empty string.
     */
    private String joinTitles(boolean festivals) {
        Calendar c = Calendar.getInstance();
        ArrayList<EcalendarTableDataBean> events = new EventDataLoader().getDayEvents(getContext(),
                c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
        StringBuilder sb = new StringBuilder();
        if (events != null) {
            for (EcalendarTableDataBean bean : events) {
                // Comparing the festival test with the flag picks sub categories 998 and 999 when
                // festivals is true and every other event when it is false.
                if ((bean.subCatId == 998 || bean.subCatId == 999) == festivals) {
                    // The two-space separator is added only before the second and later titles.
                    sb.append(sb.length() > 0 ? "  " : "").append(bean.title);
                }
            }
        }
        return sb.toString();
    }

    private void loadTodayInfo() {
        repository.loadTodayInfo(new Callbacks.FullListener() {
            @Override public void onStart() {}

            @Override public void onSuccess(Object result) {}

            @Override
            public void onFailure(Object result) {
                // status 1000: the day's guide, fortune and history
                if (result instanceof TodayInfo) {
                    // The server's object replaces the local one, so the dates computed in
                    // refreshAll are copied onto it first to keep the share page complete.
                    TodayInfo info = (TodayInfo) result;
                    info.gongLi = todayInfo.gongLi;
                    info.week = todayInfo.week;
                    info.nongLi = todayInfo.nongLi;
                    todayInfo = info;
                    // todayInfo is already replaced at this point; only the text update is skipped
                    // once the hosting activity is finishing.
                    if (getContext() instanceof Activity && ((Activity) getContext()).isFinishing()) {
                        return;
                    }
                    guideText.setText(todayInfo.guide);
                }
            }

            @Override public void onCancel(Object result) {}

            @Override public void onPause(Object result) {}

            @Override public void onResume(Object result) {}

            @Override public void onRetry(Object result) {}

            @Override public void onProgress(Object progress) {}

            @Override public void onFinish(Object result) {}
        });
    }

    /**
     * Cancels the repository's pending today-info request; call it when the page is taken down.
     */
    public void release() {
        repository.cancel();
    }
}
