/*
 * Spreads a change to a notice or note across the app. It posts an EventBus event, schedules
 * delayed broadcasts that tell screens and home-screen widgets to reload, cancels the changed
 * item's pending notification and alarm, and starts a sync. The entry points pick between
 * sendRefresh (message 0, per-notice broadcast) and sendRefreshWWD (message 1, database-changed
 * broadcast). Both post to mHandler with a 1500 ms delay and drop any earlier message of the same
 * kind, and the handler sends the broadcasts from a background thread. All work uses the static
 * appContext, so getInstance must run before any other method.
 */
package cn.ralvitor.ecalendar.manager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.common.BroadcastUtils;
import cn.ralvitor.ecalendar.event.AlmanacSlot;
import cn.ralvitor.ecalendar.event.PositionBean;
import cn.ralvitor.ecalendar.service.PushServiceManager;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.sync.SynService;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class CalendarRefreshManager {
    private static CalendarRefreshManager sInstance;
    /**
     * Static, and overwritten with the application context on every getInstance call.
     */
    private static Context appContext;

    public static CalendarRefreshManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CalendarRefreshManager(context.getApplicationContext());
        }
        appContext = context.getApplicationContext();
        return sInstance;
    }

    /**
     * The argument is ignored; the context lives only in the static appContext.
     */
    private CalendarRefreshManager(Context ctx){

    }

    public void saveNotice(int needid, int manipulatetype, int notetype, int subCatId) {
        saveNoticeAndSync(needid, manipulatetype, notetype, subCatId, false, "");
    }
    /**
     * 保存后同步数据，不传递操作id
     * @param isPostEvent 为true时不发送保存事件
     * @param manipulateId 不使用
     */
    public void saveNoticeAndSync(int needid, int manipulatetype, int notetype, int subCatId,boolean isPostEvent,String manipulateId){
        // manipulateId is not forwarded: an empty id goes through, so the event never carries an
        // id and a full sync starts instead of startSyncExcept.
        saveNoticeWithSync(needid,manipulatetype,notetype,subCatId, isPostEvent,"", 0);
    }

    /**
     * 保存后同步数据，操作id随事件一起发送并用于同步
     */
    public void saveNoticeAndSyncWithId(int needid, int manipulatetype, int notetype, int subCatId,boolean isPostEvent,String manipulateId){
        saveNoticeWithSync(needid,manipulatetype,notetype,subCatId, isPostEvent,manipulateId, 0);
    }

    /**
     * 保存备忘录调用方法
     * @param manipulatetype 操作类型 增加 删除
     * @param notetype 提醒类型
     * @param manipulateId 操作的id，不为空时随事件一起发送并用于同步
     * @param level 为1时事件带上层级，且不进行同步
     */
    public void saveNoticeWithSync(int needid, int manipulatetype, int notetype, int subCatId,boolean isPostEvent,String manipulateId, int level){
        if (!isPostEvent) {
            // Level 1 takes precedence over a non-empty manipulateId, so a level event never
            // carries the id. Otherwise the id is attached only when it is non-empty.
            if(level == 1) {
                PositionBean positionBean = new PositionBean(0);
                positionBean.setItemType(manipulatetype, notetype, subCatId);
                positionBean.setLevel(level);
                de.greenrobot.event.EventBus.getDefault().post(positionBean);
            }else if(TextUtils.isEmpty(manipulateId)) {
                PositionBean positionBean = new PositionBean(0);
                positionBean.setItemType(manipulatetype, notetype, subCatId);
                de.greenrobot.event.EventBus.getDefault().post(positionBean);
            }else {
                PositionBean positionBean = new PositionBean(0,manipulateId);
                positionBean.setItemType(manipulatetype,notetype,subCatId);
                de.greenrobot.event.EventBus.getDefault().post(positionBean);
            }
        }

        // Only one refresh path runs. notetype 1 always wins, even when subCatId is 5001.
        if (notetype == 1) {
            BroadcastUtils.sendBroadcastAction(appContext, "cn.ralvitor.ecalendar_ACTION_TORRALOR_ACTION_NOTEBOOKWIDGET_DBCHANGED");
        } else if (subCatId == 5001) {
            sendRefreshWWD(manipulatetype, needid);
        } else {
            sendRefresh(manipulatetype, needid);
        }

        // Level 1 saves never sync. A non-empty id starts a sync that excludes that item;
        // otherwise a full sync starts.
        if(level != 1){
            if(StringUtils.isEmptyOrNull(manipulateId)){
                SynService.startSyncService(appContext);
            }else{
                SynService.startSyncExcept(appContext,manipulateId);
            }
        }



        // Type 7 is announced as DelOneNotice by the handler; deletions also post AlmanacSlot.
        if (manipulatetype == 7) {
            de.greenrobot.event.EventBus.getDefault().post(new AlmanacSlot());
        }
    }

    public void resetAllNotices() {
        de.greenrobot.event.EventBus.getDefault().post(new PositionBean(9));
        BroadcastUtils.sendBroadcastAction(appContext, "cn.ralvitor.ecalendar_ACTION_TORRALOR_ACTION_NOTEBOOKWIDGET_DBCHANGED");
        // Both paths run with type 5 and id -1, so nothing is cancelled and each path only
        // schedules its broadcasts.
        sendRefreshWWD(5, -1);
        sendRefresh(5, -1);
        SynService.startSyncService(appContext);
    }

    /** After a sync: the calendar, notices and widgets reload from the database. */
    public void handleSyncFinished(String account) {
        CalendarUtils.log("sync finished: " + account);
        // Type 5 skips the notification cancel, so the delayed broadcast is AddOneNotice with
        // noticeId -1.
        sendRefresh(5, -1);
        CalendarUtils.refreshWidgets(appContext);
    }

    public void sendRefresh(int manipulatetype, int needid) {
        CalendarUtils.log("w", "@@@", "refresh:" + System.currentTimeMillis());
        // Adds (type 5) have nothing scheduled yet. For other types, the notification keyed by the
        // item's request code is removed.
        if (manipulatetype != 5) {
            PushServiceManager.getInstance().cancelNotice(appContext, CalendarUtils.getRequestCode(appContext, needid, 1));
        }
        // Debounce: a pending message 0 is replaced. For example, saves at 0, 500 and 1000 ms
        // produce one broadcast at about 2500 ms, carrying only the last call's type and id.
        mHandler.removeMessages(0);
        Message msg = mHandler.obtainMessage(0, manipulatetype, needid);
        mHandler.sendMessageDelayed(msg, 1500);
    }

    private void sendRefreshWWD(int manipulatetype, int needid) {
        // -1 means no specific item, as in resetAllNotices; such calls, and adds, cancel nothing.
        if (needid != -1 && manipulatetype != 5) {
            PushServiceManager.getInstance().cancelNotice(appContext, CalendarUtils.getRequestCode(appContext, needid, 1));
            cancelAlarm(appContext, needid, true);
        }

        // Same 1500 ms debounce as sendRefresh, but message 1 has no arguments, so merged calls
        // lose nothing.
        mHandler.removeMessages(1);
        Message msg = mHandler.obtainMessage(1);
        mHandler.sendMessageDelayed(msg, 1500);
    }

    private void cancelAlarm(Context ctx, int delid, boolean refresh) {
        if (refresh)
            CalendarDatabase.getInstance(ctx).refreshOtherData(delid);
        AlarmManager mgr = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);

        // AlarmManager.cancel removes only alarms whose PendingIntent matches this one in action
        // and request code.
        Intent getneedremindid = BroadcastUtils.createActionIntent(ctx, "cn.ralvitor.ecalendar_ACTION_TORRALOR_ECALENDAR_GETNEEDREMINDID");

        mgr.cancel(PendingIntent.getBroadcast(ctx, CalendarUtils.getRequestCode(ctx, delid, 1), getneedremindid, 0));
    }

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that first calls
     * getInstance, so that thread must have a Looper, as the main thread does. Both branches hand
     * the broadcasts to a new single-thread executor so handleMessage returns at once.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // arg1 carries manipulatetype and arg2 the notice id, matching obtainMessage(0,
                // manipulatetype, needid).
                final int needid = msg.arg2;
                final int manipulatetype = msg.arg1;

                Executor executor = Executors.newSingleThreadExecutor();
                executor.execute(new Runnable() {

                    @Override
                    public void run() {
                        CalendarUtils.log( "e", "RefreshManager", "Thread.start......");
                        Intent intent = new Intent();
                        intent.putExtra("noticeId", needid);
                        // 5 is add, 6 update and 7 delete; any other type is announced as an add.
                        switch (manipulatetype) {
                            case 5:
                                intent.setAction("cn.ralvitor.ecalendar_ACTION_TORRALOR_ECALENDAR_AddOneNotice");
                                break;
                            case 6:
                                intent.setAction("cn.ralvitor.ecalendar_ACTION_TORRALOR_ECALENDAR_UpdateOneNotice");
                                break;
                            case 7:
                                intent.setAction("cn.ralvitor.ecalendar_ACTION_TORRALOR_ECALENDAR_DelOneNotice");
                                break;
                            default:
                                intent.setAction("cn.ralvitor.ecalendar_ACTION_TORRALOR_ECALENDAR_AddOneNotice");
                                break;
                        }

                        BroadcastUtils.sendBroadcastIntent(appContext, intent);

                        // Widget, month-widget and festival-task updates follow every per-notice
                        // broadcast.
                        BroadcastUtils.sendBroadcastAction(appContext, "cn.ralvitor.ecalendar_CC_ETOUC_CALENDAR_WIDGET_UPDATE");
                        BroadcastUtils.sendBroadcastAction(appContext, "cn.ralvitor.ecalendar_CC_ETOUCH_ECALENDAR_WIDGET_MONTH_UPDATE");
                        BroadcastUtils.sendBroadcastAction(appContext, "cn.ralvitor.ecalendar_CN.ETOUCH.ECALENDAR.FESTIVAL_TASK_HAS_CHANGED");
                        CalendarUtils.log("e", "RefreshManager", "Thread.end......");
                    }
                });
            } else if (msg.what == 1) {
                Executor executor = Executors.newSingleThreadExecutor();
                executor.execute(new Runnable() {

                    @Override
                    public void run() {

                        // Message 1 sends the generic database-changed action instead of a
                        // per-notice one, followed by the same three update broadcasts.
                        BroadcastUtils.sendBroadcastAction(appContext, "cn.ralvitor.ecalendar_ACTION_TORRALOR_ECALENDAR_DBCHANGED");
                        BroadcastUtils.sendBroadcastAction(appContext, "cn.ralvitor.ecalendar_CC_ETOUC_CALENDAR_WIDGET_UPDATE");
                        BroadcastUtils.sendBroadcastAction(appContext, "cn.ralvitor.ecalendar_CC_ETOUCH_ECALENDAR_WIDGET_MONTH_UPDATE");
                        BroadcastUtils.sendBroadcastAction(appContext, "cn.ralvitor.ecalendar_CN.ETOUCH.ECALENDAR.FESTIVAL_TASK_HAS_CHANGED");

                    }
                });
            }


            super.handleMessage(msg);
        }
    };
}
