package cn.ralvitor.ecalendar.common;

import android.content.Context;
import android.os.Handler;

import org.json.JSONObject;

import cn.ralvitor.ecalendar.bean.EcalendarTableDataBean;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.CalendarRefreshManager;

/**
 * Saves an item handed in by a link (zhwnl://saveshare or zhwnl://main/adddata, "params": the
 * item's JSON as EcalendarTableDataBean.toJson writes it) as a new local item.
 */
public class DataLoader {

    /**
     * Tells the handler 10000 at once, then 10001 with the saved item, or null when params is not
     * an item's JSON or the row could not be written. A saved item is announced on the handler's
     * thread as the add screens announce theirs, so the calendar, widgets and sync pick it up.
     */
    public void load(Context context, final String params, final Handler handler) {
        final Context appContext = context.getApplicationContext();
        handler.sendEmptyMessage(10000);
        new Thread(new Runnable() {
            @Override
            public void run() {
                EcalendarTableDataBean saved = null;
                try {
                    new JSONObject(params);
                    EcalendarTableDataBean bean = new EcalendarTableDataBean();
                    bean.fromJson(params);
                    // A new row of this device: no local id, no server id, not synced yet.
                    bean.serverId = "";
                    bean.isSync = 0;
                    bean.flag = 5;
                    bean.updateTime = System.currentTimeMillis();
                    long id = CalendarDatabase.getInstance(appContext).insertTableData(bean);
                    if (id > 0) {
                        bean.eventId = (int) id;
                        saved = bean;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                CalendarRefreshManager.getInstance(appContext).saveNotice(bean.eventId, bean.flag, bean.lineType, bean.subCatId);
                            }
                        });
                    }
                } catch (Exception e) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                }
                handler.obtainMessage(10001, saved).sendToTarget();
            }
        }).start();
    }
}
