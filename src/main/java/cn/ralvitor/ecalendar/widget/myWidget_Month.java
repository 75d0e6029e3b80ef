/*
 * Renders a month calendar app widget as one bitmap inside a RemoteViews layout. onReceive turns
 * the custom update broadcast, a general widget-update broadcast and the system date change into
 * onUpdate for every placed month widget. onUpdate builds each widget's views with buildViews.
 * buildViews reads today's date, the widget's stored alpha and the week-start setting, and has
 * drawMonth paint the grid. drawMonth gets the small line under each day from lunarText.
 */
package cn.ralvitor.ecalendar.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.RemoteViews;

import java.util.Calendar;

import cn.ralvitor.ecalendar.ECalendar;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.AppSettings;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.nongliManager.CnJieQiManager;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.play.R;

/**
 * The month widget: this month's grid with each day's lunar date (the month's name on its first
 * day, a solar term on its day), today marked. Its background opacity is the one stored by
 * ConfigureMonthActivity ("widget" + id: the style digit, then the alpha 0..255). Weeks start on
 * Sunday or Monday as the calendar setting says (AppSettings 34: 0 Sunday, 1 Monday).
 */
public class myWidget_Month extends AppWidgetProvider {
    public static final String UPDATE_ACTION = "cn.ralvitor.ecalendar_CC_ETOUCH_ECALENDAR_WIDGET_MONTH_UPDATE";

    private static final int CELL_W = 96;
    private static final int CELL_H = 84;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class still dispatches the standard widget broadcasts to onUpdate and the other
        // callbacks.
        super.onReceive(context, intent);
        String action = intent.getAction();
        if (UPDATE_ACTION.equals(action) || Intent.ACTION_DATE_CHANGED.equals(action)
                || "cn.ralvitor.ecalendar_CC_ETOUC_CALENDAR_WIDGET_UPDATE".equals(action)) {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            // Refreshes every month widget, not only those named in the intent.
            onUpdate(context, manager, manager.getAppWidgetIds(new ComponentName(context, myWidget_Month.class)));
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int id : appWidgetIds) {
            appWidgetManager.updateAppWidget(id, buildViews(context, id));
        }
    }

    static RemoteViews buildViews(Context context, int widgetId) {
        Calendar c = Calendar.getInstance();
        // Calendar months count from 0, so one is added to get 1 to 12.
        int year = c.get(Calendar.YEAR), month = c.get(Calendar.MONTH) + 1, today = c.get(Calendar.DAY_OF_MONTH);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_month_grid);
        views.setTextViewText(R.id.tv_widget_month_title, year + "年" + month + "月");
        views.setImageViewBitmap(R.id.iv_widget_month_grid, drawMonth(year, month, today, alphaOf(context, widgetId),
                AppSettings.getInstance(context).getSettingThirtyFour() == 0 ? 0 : 1));
        Intent open = new Intent(context, ECalendar.class);
        open.putExtra(ECalendar.EXTRA_TARGET_CLASS, myWidget_Month.class.getName());
        open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A distinct action for each widget keeps their PendingIntents apart. The request code is
        // always 0, and extras alone do not make two intents different.
        open.setAction("widget_month" + widgetId);
        views.setOnClickPendingIntent(R.id.iv_widget_month_grid,
                PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_IMMUTABLE));
        return views;
    }

    /** The stored background alpha of a widget, opaque when none is stored. */
    static int alphaOf(Context context, int widgetId) {
        String value = AppPreferences.getInstance(context).getString("widget" + widgetId, "");
        try {
            // Skips the style digit, so a stored "1128" gives 128. An empty or unparsable value
            // falls back to 255.
            return Integer.parseInt(value.substring(1));
        } catch (Exception e) {
            return 255;
        }
    }

    /** Draws the month grid: a week-day row, then six weeks from Sunday (weekFirst 0) or Monday (1). */
    static Bitmap drawMonth(int year, int month, int today, int alpha, int weekFirst) {
        // One header row and six week rows of 96 by 84 px cells, 672 by 588 px in all.
        Bitmap bitmap = Bitmap.createBitmap(CELL_W * 7, CELL_H * 7, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Only the white background takes the widget's alpha; the text and the today mark stay
        // opaque.
        canvas.drawColor(Color.argb(alpha, 255, 255, 255));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);
        String[] week = {"日", "一", "二", "三", "四", "五", "六"};
        paint.setTextSize(30);
        paint.setColor(Color.DKGRAY);
        for (int i = 0; i < 7; i++) {
            // Rotates the day names. With weekFirst 1 the first column is Monday and Sunday lands
            // in the last.
            canvas.drawText(week[(i + weekFirst) % 7], CELL_W * i + CELL_W / 2f, CELL_H * 0.6f, paint);
        }
        CnNongLiManager manager = new CnNongLiManager();
        CnJieQiManager jieqi = new CnJieQiManager(year, month);
        Calendar c = Calendar.getInstance();
        // Day 1 of the month; only its day of the week is used.
        c.set(year, month - 1, 1);
        // The column of day 1, counted from the first day of the week. A month starting on a
        // Sunday (DAY_OF_WEEK 1) starts in column 0 with weekFirst 0, and in column (1 - 1 - 1 +
        // 7) % 7 = 6 with weekFirst 1.
        int first = (c.get(Calendar.DAY_OF_WEEK) - 1 - weekFirst + 7) % 7;
        int days = manager.getGongliOneMonthDays(year, month);
        for (int d = 1; d <= days; d++) {
            // Day d's cell number across the grid; its row is cell / 7 below the header. A 31-day
            // month starting in column 6 ends at cell 36, which is row 6, the last row.
            int cell = first + d - 1;
            float cx = CELL_W * (cell % 7) + CELL_W / 2f;
            float top = CELL_H * (1 + cell / 7);
            if (d == today) {
                paint.setColor(ThemeColors.themeColor);
                // The disc is drawn before the texts, so today's numbers sit on top of it in
                // white.
                canvas.drawCircle(cx, top + CELL_H / 2f, CELL_H / 2f - 4, paint);
            }
            // Turns the column back into a day of the week, 0 for Sunday and 6 for Saturday, so
            // weekends are red whichever day starts the week.
            boolean weekend = (cell + weekFirst) % 7 == 0 || (cell + weekFirst) % 7 == 6;
            paint.setColor(d == today ? Color.WHITE : weekend ? Color.rgb(0xE0, 0x40, 0x40) : Color.BLACK);
            paint.setTextSize(34);
            canvas.drawText(String.valueOf(d), cx, top + CELL_H * 0.48f, paint);
            paint.setTextSize(20);
            canvas.drawText(lunarText(manager, jieqi, year, month, d), cx, top + CELL_H * 0.82f, paint);
        }
        return bitmap;
    }

    /** The text under a day: its solar term, else the lunar month on day 1, else the lunar day. */
    static String lunarText(CnNongLiManager manager, CnJieQiManager jieqi, int year, int month, int day) {
        String term = jieqi.getJieQi(day);
        if (term.length() > 0) {
            return term;
        }
        long[] nl = manager.calGongliToNongli(year, month, day);
        // The first day of a lunar month shows the month's name instead of the day number, with
        // the 闰 prefix when nl[6] is 1.
        if (nl[2] == 1) {
            return (nl[6] == 1 ? "闰" : "") + CnNongLiManager.lunarMonth[(int) nl[1] - 1];
        }
        return CnNongLiManager.lunarDate[(int) nl[2] - 1];
    }
}
