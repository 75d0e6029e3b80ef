/*
 * Loads note list pages on background threads and delivers them to a Handler; it also keeps a list
 * of reminder requests that it hands to a listener. Each load() captures the current generation
 * and starts a thread that runs loadPage. When the thread finishes, it sends nothing if reset()
 * has changed the generation in the meantime. stop() and start() only decide whether the rows
 * travel with the message. schedule() and clear() act on the request list on the caller's thread
 * and do not touch loading.
 */
package cn.ralvitor.ecalendar.tools.notebook;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.ralvitor.ecalendar.bean.EcalendarTableDataBean;
import cn.ralvitor.ecalendar.common.EcalendarDateHelper;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;

import java.util.ArrayList;

/**
 * Loads the note list page by page (20 notes a page) off the main thread and posts each page to
 * the handler as message 4: arg1 the page, obj the rows (a date header, itemType 3, before the
 * first note of each day, then the notes, itemType 6) and "isHasNextPage" in its data. Results
 * that arrive while stopped, or after a reset, are dropped.
 */
public class NoteReminderScheduler {

    public static class LoadParams {
        public int catId = -2;
        public int pageIndex = 1;
        public boolean isSearch;
        public String keyword = "";
        /** 1 notes, 10 notes and articles. */
        public int dataType = 1;
    }

    public static class NoteReminderRequest {
        public int value;
        public int mode;
        public boolean isSilent;
        public String text = "";
    }

    public interface NoteScheduleListener {
        void onScheduled(NoteReminderRequest request);
    }

    private static final int PAGE_SIZE = 20;

    private final Context context;
    private final Handler handler;
    /**
     * Both fields are read on loader threads and written on the caller's thread, hence volatile.
     */
    private volatile boolean running = true;
    private volatile int generation;
    private NoteScheduleListener listener;
    private final ArrayList<NoteReminderRequest> requests = new ArrayList<>();

    public NoteReminderScheduler(Context context, Handler handler) {
        this.context = context.getApplicationContext();
        this.handler = handler;
    }

    public void start() {
        running = true;
    }

    public void stop() {
        running = false;
    }

    public void reset() {
        // Each load already running will find a different generation when it finishes, so its page
        // is not sent.
        generation++;
    }

    public void load(final LoadParams params) {
        // Captured before the thread starts; this value, not the field, is compared once the page
        // is built.
        final int gen = generation;
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<EcalendarTableDataBean> rows = new ArrayList<>();
                boolean hasNext = loadPage(context, params, rows);
                if (handler == null || gen != generation) {
                    return;
                }
                // While stopped, the message is still sent with the page number and hasNext, but
                // with null in place of the rows, so the receiver must accept a null obj.
                Message msg = handler.obtainMessage(4, params.pageIndex, 0, running ? rows : null);
                Bundle data = new Bundle();
                data.putBoolean("isHasNextPage", hasNext);
                msg.setData(data);
                handler.sendMessage(msg);
            }
        }).start();
    }

    /** Fills rows with one page and returns whether a further page may exist. */
    static boolean loadPage(Context context, LoadParams params, ArrayList<EcalendarTableDataBean> rows) {
        CalendarDatabase db = CalendarDatabase.getInstance(context);
        // dataType 10 picks the query that includes articles; any other value uses the notes-only
        // query.
        Cursor cursor = params.dataType == 10 ? db.queryNotesWithArticlesPage(params.catId, params.pageIndex)
                : db.queryNotesPage(params.catId, params.pageIndex);
        if (cursor == null) {
            return false;
        }
        int count = 0;
        EcalendarTableDataBean lastHeader = null;
        while (cursor.moveToNext()) {
            // count includes rows dropped by the search filter below, so paging follows database
            // pages, not visible rows.
            count++;
            EcalendarTableDataBean bean = EcalendarDateHelper.createBean(
                    cursor.getInt(cursor.getColumnIndex("lineType")), cursor.getInt(cursor.getColumnIndex("sub_catid")));
            readRow(cursor, bean);
            // Filters only when searching with a non-empty keyword. The match is case-sensitive
            // over title and note joined, so a keyword that spans the end of the title and the
            // start of the note also matches.
            if (params.isSearch && params.keyword != null && !params.keyword.isEmpty()
                    && !(bean.title + bean.note).contains(params.keyword)) {
                continue;
            }
            // A header is added whenever year, month or day differs from the last header.
            // lastHeader starts null on each call, so every page opens with a header even when it
            // continues the previous page's day. Notes dated 5, 5 and 6 give header 5, note, note,
            // header 6, note.
            if (lastHeader == null || lastHeader.startYear != bean.startYear || lastHeader.startMonth != bean.startMonth
                    || lastHeader.startDate != bean.startDate) {
                lastHeader = new EcalendarTableDataBean();
                lastHeader.itemType = 3;
                lastHeader.startYear = bean.startYear;
                lastHeader.startMonth = bean.startMonth;
                lastHeader.startDate = bean.startDate;
                if (!rows.isEmpty()) {
                    // Marks the row before each new header as the end of its day group; the first
                    // header finds rows empty and marks nothing.
                    rows.get(rows.size() - 1).isGroupEnd = true;
                }
                rows.add(lastHeader);
            }
            bean.itemType = 6;
            rows.add(bean);
        }
        cursor.close();
        if (!rows.isEmpty()) {
            // Marks the last row, so the final group also ends with isGroupEnd set.
            rows.get(rows.size() - 1).isGroupEnd = true;
        }
        // A page of 20 rows or more means another page may follow, and fewer means this was the
        // last. A final page of exactly 20 still reports true, and the next load then returns no
        // rows.
        return count >= PAGE_SIZE;
    }

    static void readRow(Cursor c, EcalendarTableDataBean bean) {
        bean.eventId = c.getInt(c.getColumnIndex("id"));
        bean.serverId = c.getString(c.getColumnIndex("sid"));
        bean.flag = c.getInt(c.getColumnIndex("flag"));
        bean.isSync = c.getInt(c.getColumnIndex("isSyn"));
        bean.lineType = c.getInt(c.getColumnIndex("lineType"));
        bean.title = c.getString(c.getColumnIndex("title"));
        bean.note = c.getString(c.getColumnIndex("note"));
        bean.catId = c.getInt(c.getColumnIndex("catId"));
        bean.isRing = c.getInt(c.getColumnIndex("isRing"));
        bean.isNormal = c.getInt(c.getColumnIndex("isNormal"));
        bean.startYear = c.getInt(c.getColumnIndex("syear"));
        bean.startMonth = c.getInt(c.getColumnIndex("smonth"));
        bean.startDate = c.getInt(c.getColumnIndex("sdate"));
        bean.startHour = c.getInt(c.getColumnIndex("shour"));
        bean.startMinute = c.getInt(c.getColumnIndex("sminute"));
        bean.cycle = c.getInt(c.getColumnIndex("cycle"));
        bean.cycleWeek = c.getInt(c.getColumnIndex("cycleweek"));
        bean.data = c.getString(c.getColumnIndex("data"));
        bean.otherData = c.getString(c.getColumnIndex("otherData"));
        bean.time = c.getLong(c.getColumnIndex("time"));
        bean.subCatId = c.getInt(c.getColumnIndex("sub_catid"));
        bean.star = c.getInt(c.getColumnIndex("star"));
        // Must come after data is read above, since it is passed bean.data.
        bean.applyExtraData(bean.data);
    }

    public void setListener(NoteScheduleListener listener) {
        this.listener = listener;
    }

    public void clear() {
        // Empties the kept requests only; the listener is not told.
        requests.clear();
    }

    /** Keeps the request and tells the listener. */
    public void schedule(Context context, NoteReminderRequest request) {
        // Requests are kept even when no listener is set.
        requests.add(request);
        if (listener != null) {
            listener.onScheduled(request);
        }
    }
}
