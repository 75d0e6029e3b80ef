/*
 * Loads one page of calendar database rows for a category and turns each row into a display bean
 * with its title, dates, next occurrence and lunar text. A single instance bound to the
 * application context keeps the current page list and a has-more flag, and page 1 also resets the
 * stored paging state. Each call replaces the page list, so the returned list holds only the
 * requested page.
 */
package cn.ralvitor.ecalendar.tools.record;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.bean.EcalendarTableDataBean;
import cn.ralvitor.ecalendar.common.AppSettings;
import cn.ralvitor.ecalendar.common.EcalendarDateHelper;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.refactoring.bean.EcalendarTableDataRecordBean;

import java.util.ArrayList;

public class RecordListLoader {
    /**
     * Created once with the application context and reused by every later getInstance call.
     */
    private static RecordListLoader instance;
    private Context context;
    private ArrayList<EcalendarTableDataBean> records = new ArrayList<>();
    private ArrayList<EcalendarTableDataBean> cachedRecords = new ArrayList<>();
    private int pageIndex = 1;
    private boolean hasMore = false;
    private int loadedEnd;
    private boolean loading = false;
    private int loadedStart;
    private CnNongLiManager lunarManager = new CnNongLiManager();

    public static RecordListLoader getInstance(Context cxt) {
        if (instance == null) {
            instance = new RecordListLoader(cxt.getApplicationContext());
        }
        return instance;
    }

    private RecordListLoader(Context cxt) {
        this.context = cxt;
    }

    public boolean isHasMore() {
        return this.hasMore;
    }

    public boolean isLoading() {
        return this.loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * Rebuilds records from the requested page for filterFlag and returns that same list instance
     * each time. loading is set to true here and only setLoading clears it.
     */
    public ArrayList<EcalendarTableDataBean> loadRecords(int filterFlag, int page) {
        this.loading = true;
        // Cleared on every call, not only on page 1, so earlier pages never stay in the result.
        this.records.clear();
        this.pageIndex = page;
        // Page 1 also resets the cache list and the loaded range bounds.
        if (page == 1) {
            this.records.clear();
            this.cachedRecords.clear();
            this.loadedStart = 0;
            this.loadedEnd = 0;
        }
        Cursor cursor = CalendarDatabase.getInstance(this.context).queryPageByCategory(filterFlag, page);
        boolean isShowRing = AppSettings.getInstance(this.context).isSupported();
        if (cursor != null) {
            int resultNum = cursor.getCount();
            if (cursor.moveToFirst()) {
                do {
                    int lineType = cursor.getInt(5);
                    int catId = cursor.getInt(8);
                    int typeId = cursor.getInt(28);
                    EcalendarTableDataBean bean = EcalendarDateHelper.createBean(lineType, typeId);
                    bean.eventId = cursor.getInt(0);
                    bean.serverId = cursor.getString(1);
                    bean.flag = cursor.getInt(2);
                    bean.isSync = cursor.getInt(3);
                    bean.lineType = lineType;
                    bean.title = cursor.getString(6);
                    bean.subtitle = cursor.getString(6);
                    bean.note = cursor.getString(7);
                    bean.catId = catId;
                    bean.subCatId = typeId;
                    // A null or blank title falls back to the subtype's category name.
                    bean.title = bean.title == null || TextUtils.isEmpty(bean.title.trim())
                            ? CalendarUtils.getCategoryName(this.context, bean.subCatId)
                            : bean.title;
                    bean.isRing = cursor.getInt(9);
                    bean.isNormal = cursor.getInt(11);
                    bean.startYear = cursor.getInt(12);
                    bean.startMonth = cursor.getInt(13);
                    bean.startDate = cursor.getInt(14);
                    bean.startHour = cursor.getInt(15);
                    bean.startMinute = cursor.getInt(16);
                    bean.cycle = cursor.getInt(23);
                    bean.cycleWeek = cursor.getInt(24);
                    bean.data = cursor.getString(25);
                    bean.otherData = cursor.getString(26);
                    bean.createTime = cursor.getLong(27);
                    bean.applyExtraData(bean.data);
                    bean.statusFlag = 0;
                    // Ringing is turned off when unsupported, and below always for lineType 1.
                    if (!isShowRing) {
                        bean.isRing = 0;
                    }
                    bean.itemType = 5;
                    EcalendarDateHelper.fillNextDate(bean);
                    if (bean.lineType == 1) {
                        bean.isRing = 0;
                    }
                    if (bean.lineType == 8 || bean.lineType == 1) {
                        ((EcalendarTableDataRecordBean) bean).formatTextWithTitle();
                    }
                    bean.lunarText = CalendarUtils.getLunarText(bean.lunarCode);
                    this.records.add(bean);
                } while (cursor.moveToNext());
            }
            // Fewer than 20 rows marks the last page; a page of exactly 20 rows reports more even
            // when no further rows exist.
            this.hasMore = resultNum < 20 ? false : true;
            cursor.close();
        } else {
            // Without a cursor there are no more pages.
            this.hasMore = false;
        }
        return this.records;
    }
}
