/*
 * Runs one two-way sync of the signed-in account's calendar, note and article records with a
 * server. It also uploads the local media files those records point to. A worker thread loads
 * pending records, then posts them in batches of up to 20. The first request also carries the
 * categories, and after it the pending lists are reloaded. Records whose media then upload are
 * posted again. Returned items are written to the database inside a transaction, and the highest
 * tx seen is saved for the next run. A main-thread Handler animates a 0–10000 progress value and
 * reports it and the final result to a bound client through a Messenger. It handles a 1004 result
 * by checking the account and restarting, then resets the shared counters and stops the service.
 */
package cn.ralvitor.ecalendar.sync;

import cn.ralvitor.ecalendar.manager.CalendarRefreshManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import cn.ralvitor.log.Logger;
import cn.ralvitor.ecalendar.bean.CategoryItem;
import cn.ralvitor.ecalendar.bean.ECalendarTableArticleBean;
import cn.ralvitor.ecalendar.bean.EcalendarTableDataBean;
import cn.ralvitor.ecalendar.bean.SyncGroupBean;
import cn.ralvitor.ecalendar.bean.SyncItemBean;
import cn.ralvitor.ecalendar.bean.SyncResultBean;
import cn.ralvitor.ecalendar.bean.net.article.ArticleBean;
import cn.ralvitor.ecalendar.common.BroadcastUtils;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.common.api.ApiUrls;
import cn.ralvitor.ecalendar.common.helper.ClientConfigManager;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.ImageUploader;
import cn.ralvitor.ecalendar.manager.NetworkManager;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.refactoring.bean.EcalendarTableDataRecordBean;
import cn.ralvitor.ecalendar.refactoring.bean.data.MediaItem;
import cn.ralvitor.ecalendar.sync.account.AccountApi;
import cn.ralvitor.ecalendar.sync.account.AccountUtils;
import cn.ralvitor.ecalendar.weather.SyncDataFetcher;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Callers start it through the two static helpers, or bind to it and send what -1; either way the
 * work begins in requestSync, and it ends in the msgFinish case, which calls stopSelf.
 */
public class SynService extends Service {
    /**
     * Static, so every instance shares it. A round sets it to the server's result name, and local
     * failures set 2001, 2002 or 2003. msgFinish reads it and then puts it back to "1000".
     */
    private static String syncResultCode = "1000";
    private Context context;
    /**
     * Set in runSyncTask and cleared in msgFinish. While it is true, requestSync only reports
     * progress and does not start a second run.
     */
    private boolean syncing = false;

    // 同步发送json
    private ArrayList<JSONObject> uploadJsonList = new ArrayList<JSONObject>();
    // 需要上传本地资源的对象list
    private ArrayList<EcalendarTableDataBean> uploadBeans = new ArrayList<EcalendarTableDataBean>();
    /**
     * Counts filled from loadPendingData. They drop by one for each upload attempt, whatever its
     * outcome, and they feed the progress scale on the first server response.
     */
    private int picCount = 0, voiceCount = 0, attachmentCount = 0;
    // 进度控制
    private boolean progressInitialized = false;
    /**
     * The progress bar is normalised to 10000. When progressValue reaches it, msgProgress queues
     * msgFinish.
     */
    private int progressMax = 10000;
    private int progressValue = 0;
    /**
     * Units added but not yet shown. Loading adds 1600 and the tags round adds 400 + 1600, which
     * leaves 6400 for items and uploads, since progressScale = 6400 / count. Summed, these reach
     * 10000.
     */
    private int progressRemaining = 0;
    /**
     * How far one tick moves the bar. The msgTick case grows it as the backlog grows.
     */
    private int progressStep = 1;
    /**
     * Progress units per item or upload. It stays 1.0 until the first response sets it to 6400
     * divided by the number of known items.
     */
    private float progressScale = 1.0f;

    /**
     * uploadedCount adds the size of each batch sent. downloadedCount adds the returned items
     * beyond that number.
     */
    private int uploadedCount = 0, downloadedCount = 0;// 上传成功，下载成功或完成的数量
    /**
     * Comma-joined uuids of returned NOTE items; clearMediaActions uses them. runSyncTask sets it
     * back to null at the start of each run.
     */
    private StringBuffer noteIds = null;// 同步完成后，清除便签临时表中的多媒体发布状态（服务端返回后改）
    private int dialogCounter = 0;
    /**
     * Taken from the start intent. It is passed on as the "className" extra of the completion
     * broadcast and then emptied.
     */
    private String exceptClassName;
    /**
     * At most this many pending JSON records go into one request.
     */
    private final int maxBatchSize = 20;

    /**
     * Account checks made in this run. requestSync resets it to 0; verifyAccount increments it.
     */
    private int retryCount;
    /**
     * Set from replyTo of a what -1 message. It is cleared by what -2 and at the end of msgFinish,
     * so each client only gets the result of the run it joined.
     */
    private Messenger clientMessenger = null;
    // handler处理类型
    private final int msgProgress = 1; // 同步进度
    private final int msgFinish = 2;// 同步完成
    private final int msgTick = 3;// 刷新进度条
    /**
     * Expects msg.obj to be an int[3] of picture, voice and attachment counts, and shows them in
     * SyncDialogActivity.
     */
    private final int msgNeedLogin = 41;// 提示本地多媒体数量
    /**
     * msgShowDialog restarts runSyncTask after a successful account check. msgRetry records 2003
     * and finishes.
     */
    private final int msgShowDialog = 51;// 帐号验证成功后重新同步
    private final int msgRetry = 52;// 帐号验证失败
    private final int msgServerError = 53;// 服务器错误

    @Override
    public IBinder onBind(Intent intent) {
        // Clients talk to the service only through this Messenger, so their messages run in the
        // main-thread handler below.
        return messenger.getBinder();
    }

    /**
     * 根据条件检测是否同步数据，有则进行同步操作
     * 
     * @param ctx
     */
    public static void startSyncExcept(Context ctx, String className) {
        // Does nothing unless an account is logged in. onStartCommand reads the className extra
        // before the delayed requestSync runs.
        if (!AccountUtils.isLogin(ctx)) {
            return;
        }
        CalendarUtils.log("数据改变-->我要同步..................................begin");
        try {
            Intent serviceIntent = new Intent(ctx, SynService.class);
            serviceIntent.putExtra("exceptClassName", className);
            // Any exception from startService is printed and dropped, so the caller never learns
            // the sync did not start.
            ctx.startService(serviceIntent);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Without the extra, onStartCommand reads a null exceptClassName and overwrites any earlier
     * value.
     */
    public static void startSyncService(Context ctx) {
        if (!AccountUtils.isLogin(ctx)) {
            return;
        }
        CalendarUtils.log("数据改变-->我要同步..................................begin");
        try {
            Intent serviceIntent = new Intent(ctx, SynService.class);
            ctx.startService(serviceIntent);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

    }

    @Override
    public void onCreate() {
        super.onCreate();

        MLog.w("SynService", "onCreate");

        // Fixes the API mode and loads the cached client config before any request is built.
        ApiUrls.setDebug(false);
        ClientConfigManager.getInstance().applyCachedConfig();
        this.context = this.getApplicationContext();

        // Listens for the SyncDialogActivity result. It resumes finishSyncTask on status 1 and
        // ends the run otherwise.
        dialogReceiver = new SyncDialogReceiver();
        IntentFilter cmdFilter = new IntentFilter("cn.ralvitor.ecalendar.sync.dialog");
        // On API 33 and later the receiver is registered as not exported, so only the app's own
        // broadcasts reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(dialogReceiver, cmdFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(dialogReceiver, cmdFilter);
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        MLog.w("SynService", "onStart");

        // Posted on the main-thread handler, so requestSync, and with it the syncing check, always
        // runs on that thread.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                CalendarUtils.log("开始同步---hahahh--onStart");
                requestSync(false);
            }
        }, 500);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        MLog.w("SynService", "onStartCommand");
        if (intent != null) {
            exceptClassName = intent.getStringExtra("exceptClassName");
        }

        // The super call is the one that calls onStart, which schedules the sync.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MLog.w("SynService", "onDestroy");
        try {
            // Wrapped in a try, so a failed unregister does not break service teardown.
            unregisterReceiver(dialogReceiver);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    private void requestSync(boolean requestBySelf) {
        CalendarUtils.log("显示上传对话框:" + requestBySelf);
        // With no network the client gets what 1002 with zero counts and code 2001. The syncing
        // flag and the other state are left untouched.
        if (!NetworkManager.isNetworkAvailable(context)) {
            if (clientMessenger != null) {
                Message m = Message.obtain(null, 1002, this.progressValue,
                        this.progressMax);
                Bundle b = new Bundle();
                b.putInt("fail", 0);
                b.putInt("upload", 0);
                b.putInt("download", 0);
                b.putString("resultCode", "2001");
                m.setData(b);
                try {
                    clientMessenger.send(m);
                } catch (RemoteException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
            CalendarUtils.log("同步没有网络");
            return;
        } else if (!AccountUtils.isLogin(context)) {
            return;
        } else {
            if (clientMessenger != null) {
                // Sent whether or not a run is in progress. A client that binds mid-run first sees
                // the current progress and then gets the later ticks.
                Message m = Message.obtain(null, 1001, this.progressValue,
                        this.progressMax);
                try {
                    clientMessenger.send(m);
                } catch (RemoteException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
            // Starts a new run only when none is active, and resets the account-check budget for
            // it.
            if (!syncing) {// 如果他没在同步
                retryCount = 0;
                runSyncTask(requestBySelf);
            }
        }
    }

    // 第一步，遍历数据库，查找需要同步的数据
    private void runSyncTask(boolean requestBySelf) {
        // These fields are reset on the calling thread before the worker starts, so the worker and
        // the handler see fresh values.
        syncing = true;
        uploadJsonList.clear();
        uploadBeans.clear();
        picCount = 0;
        voiceCount = 0;
        attachmentCount = 0;
        noteIds = null;

        progressMax = 10000;// 进度条归一化
        progressValue = 0;
        progressRemaining = 0;
        progressStep = 1;
        progressScale = 1.0f;

        uploadedCount = 0;
        downloadedCount = 0;
        CalendarUtils.log("同步startOneSynTask_step1");
        new Thread() {
            public void run() {
                // Prepares a Looper for the worker thread; loop() is never called on it.
                Looper.prepare();
                // Fills both pending lists and returns media counts. A shorter array leaves the
                // missing counts at 0: [3,1] gives 3 pictures, 1 voice and 0 attachments.
                int[] ret = SyncDataHelper.getInstance(SynService.this).loadPendingData(uploadJsonList, uploadBeans);
                picCount = ret.length > 0 ? ret[0] : 0;
                voiceCount = ret.length > 1 ? ret[1] : 0;
                attachmentCount = ret.length > 2 ? ret[2] : 0;

                // The first 1600 of the 10000 progress units.
                progressRemaining += 3200 / 2;

                CalendarUtils.log("startOneSynTask_step2");
                // Runs on the worker thread, so all network and database calls in finishSyncTask
                // block this thread, not the main thread.
                finishSyncTask();
            }
        }.start();
    }

    // 第二步，同步文本数据并上传多媒体
    private void finishSyncTask() {
        try {
            // The first syncWithServer call sends the categories and the pending text records.
            // Media uploads follow, and any records freed by them are sent in a second call.
            CalendarDatabase dbHelper = CalendarDatabase.getInstance(this);

            // 先同步文本 tag group userinfo
            syncWithServer(this, true);

            // 同步多媒体
            if (uploadBeans.size() > 0) {
                CalendarUtils.log("步骤2:上传资源" + uploadBeans.size() + "条");
                ImageUploader imageUploader = new ImageUploader(context);
                int size = uploadBeans.size();
                EcalendarTableDataBean bean;
                EcalendarTableDataRecordBean recordBean;
                // When a record succeeds it is removed, and i and size step back so the next bean
                // is not skipped. Beans that fail stay in uploadBeans, and msgFinish reports their
                // number as "fail".
                for (int i = 0; i < size; i++) {
                    boolean success = true;
                    bean = uploadBeans.get(i);
                    recordBean = (EcalendarTableDataRecordBean) bean;
                    // Returns false to hold the record back. The call also rewrites the record's
                    // title, data and media paths in place.
                    success = uploadMedia(imageUploader, recordBean);

                    // 3、保存到本地
                    if (recordBean.lineType == 1) {
                        // Runs whatever the upload result was, so the URLs of files that did
                        // upload are stored even when another file failed.
                        dbHelper.updateTaskTitleAndData(recordBean.eventId + "", recordBean.data, recordBean.title);
                    } else {
                        dbHelper.updateTaskData(recordBean.eventId + "", recordBean.data);
                    }

                    if (success) { // 4、加入上传列表
                        try {
                            JSONObject preData = null;
                            // Rebuilds the record's sync JSON after the database update, so the
                            // request carries the new remote URLs.
                            preData = SyncDataHelper.getInstance(this).getSyncJson(bean.eventId);
                            if (preData != null) {
                                uploadJsonList.add(preData);
                            }
                            uploadBeans.remove(i);
                            i--;
                            size--;
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    }
                }
            }

            // Only posts again when a record was freed for sending; this call sends no categories.
            if (uploadJsonList.size() > 0) {
                syncWithServer(this, false);
            }
            // Runs only after every round has succeeded, so noteIds holds every returned note.
            clearMediaActions(getApplicationContext());
            CalendarRefreshManager.getInstance(getApplication()).handleSyncFinished(SyncPrefs.getInstance(getApplicationContext()).getSyncAccount());

            // Forces the bar to 10000. That tick sends msgProgress, which sees progressValue >=
            // progressMax and queues msgFinish.
            handler.removeMessages(msgTick);
            progressValue = progressMax;
            progressRemaining = 0;
            handler.sendEmptyMessage(msgTick);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            if (syncResultCode.equals("1000")) {
                syncResultCode = "2002";
            }
            clearMediaActions(getApplicationContext());
            handler.sendEmptyMessage(msgFinish);
        }
    }

    private void syncWithServer(Context context, boolean addTags) throws Exception {
        SyncResultBean ret = new SyncResultBean();
        SyncPrefs conf = SyncPrefs.getInstance(context);

        // When tags are sent, the first round uses full=false and sends the categories alone.
        // Every later round uses full=true.
        boolean fullsync = true;
        JSONArray tags = null; // 分类
        // 同步纪念日、便签、备忘等信息
        if (addTags) {
            // 读取分类
            tags = SyncDataHelper.getInstance(this).getCategories();
            progressRemaining += 400;// 进度条 1/8
            fullsync = false;// 先上传用户数据
            progressRemaining += 3200 / 2;// 进度条归一化 1/2
        }
        // Upper bound of the server changes to fetch. It is replaced at the end only when a newer
        // tx comes back.
        long stopTx = conf.getLastSyncTx();
        // Empty start_tx on the first request. Later requests use the smallest tx from the
        // previous response.
        long backupId = 0; // 下次请求的起始tx
        long backupMax = 0, lastMax = 0; // 每次最大的updateTx
        SyncDataFetcher fetcher = new SyncDataFetcher(getApplicationContext());
        while (true) {
            ret.items.clear();
            JSONArray data = new JSONArray();
            String jsonData = "";
            int itemsCount = 0;
            // In the categories-only round, data stays an empty array and itemsCount stays 0, so
            // nothing is dropped from uploadJsonList.
            if (!fullsync && tags != null && tags.length() > 0) {
                // 只同步分类
                jsonData = "";
            } else {
                // Takes records from the head of the list without removing them. They are removed
                // only after the response has been saved.
                while (itemsCount < maxBatchSize && itemsCount < uploadJsonList.size()) {
                    data.put(uploadJsonList.get(itemsCount));
                    itemsCount++;
                }
                jsonData = data.toString();
            }

            // 通过http同步数据给云端
            ret = postSyncRequest(fetcher, fullsync, backupId, stopTx, tags, jsonData);
            // postSyncRequest sends the batch. Any name but "1000" is kept as the run's result
            // code, and the throw ends the whole sync through finishSyncTask's catch.
            if (!"1000".equals(ret.name)) {
                syncResultCode = ret.name;
                throw new Exception("sync Exception resultCode:" + syncResultCode);
            }

            // 保存分类
            if (ret.tags != null) {
                // The three category steps run in this order for each response that carries tags.
                CalendarDatabase dbHelper = CalendarDatabase.getInstance(context);
                dbHelper.markNoteBookGroupsSynced();
                for (CategoryItem tag : ret.tags) {
                    dbHelper.saveSyncedNoteBookGroup(tag);
                }
                dbHelper.deleteSyncedNoteBookGroups();
                // The field is nulled so a later round's response starts without it.
                ret.tags.clear();
                ret.tags = null;
            }

            // This runs once, after the categories are saved: the pending lists are reloaded with
            // the groups' server ids, and later rounds send data with full=true.
            if (fullsync == false) {
                // The lists are reloaded only after a categories-only round, so the records sent
                // next carry the saved groups.
                if (tags != null && tags.length() != 0) {// 只同步分类成功重新获取数据
                    uploadJsonList.clear();
                    uploadBeans.clear();
                    SyncDataHelper.getInstance(this).loadPendingData(uploadJsonList, uploadBeans);
                }
                tags = null;
                fullsync = true;// 发送分类-重发本地数据
            }

            // backupMax keeps the largest max tx over all rounds. For example, rounds with max 500
            // and then 480 leave backupMax at 500.
            lastMax = ret.getMaxTxTime();
            if (lastMax > backupMax) {
                backupMax = lastMax;
            }
            // The next request starts from this response's smallest tx. A response spanning
            // 420–500 makes the next start_tx 420.
            backupId = ret.getMinTxTime();

            // 保存日历数据，便签的保存特殊情况处理
            CalendarDatabase dbHelper = CalendarDatabase.getInstance(context);
            try {
                // setTransactionSuccessful is reached only when every item and group icon saved
                // without error. endTransaction runs in all cases.
                dbHelper.beginTransaction();
                for (SyncItemBean item : ret.items) {
                    // 发布便签成功
                    if (!item.uuid.equals("") && item.type.equals("NOTE")) {
                        // NOTE items with a non-empty uuid are collected. Two notes a and b give
                        // "a,b".
                        if (noteIds == null) {
                            noteIds = new StringBuffer();
                            noteIds.append(item.uuid);
                        } else {
                            noteIds.append("," + item.uuid);
                        }
                    }
                    dbHelper.saveSyncItem(item);
                }
                // 提前保存group的图标对应关系
                if (ret.groups != null) {
                    for (SyncGroupBean g : ret.groups) {
                        // Only groups with color "40" and a non-empty name get an icon saved.
                        if (g.color.equals("40") && !g.name.equals("")) {
                            dbHelper.saveGroupIcon(g.name);
                        }
                    }
                    ret.groups.clear();
                    ret.groups = null;
                }
                dbHelper.setTransactionSuccessful();
            } catch (Exception e) {
                throw e;
            } finally {
                dbHelper.endTransaction();
            }

            // 将上传成功的字符串删除
            for (int i = 0; i < itemsCount; i++) {
                // Drops the records just sent from the head of the list. After a categories-only
                // round itemsCount is 0, so nothing is removed.
                uploadJsonList.remove(0);
            }

            handler.removeMessages(msgTick);

            // 初始化进度条刻度
            if (progressInitialized == false) {
                // Runs for the first response only; msgFinish clears the flag again.
                progressInitialized = true;
                // The returned items are added to ret.count before it feeds the scale.
                ret.count += ret.items.size();
                // All work still expected. For example, count 20, 6 items returned, 4 pending
                // records, 2 beans and 3 pictures give 35 in total.
                float count = (float) (ret.count + uploadJsonList.size() + uploadBeans.size() + picCount + attachmentCount + voiceCount);
                if (count > 0f) {
                    // With 35 units of work, each is worth 6400 / 35 ≈ 182.86 progress units. With
                    // 0, the scale stays 1.0.
                    progressScale = (float) 6400 / count;
                }
                handler.sendEmptyMessage(msgTick);// 开始运行进度条
            }

            uploadedCount += data.length();
            // If 20 records were sent and 26 items came back, 6 count as downloaded. A reply
            // smaller than the batch adds 0.
            downloadedCount += (ret.items.size() - data.length()) > 0 ? ret.items.size() - data.length() : 0;
            syncResultCode = ret.name;

            // 6 items at 182.86 add 1097 after the int cast.
            progressRemaining = (int) (progressRemaining + ret.items.size() * progressScale);
            handler.sendEmptyMessage(msgTick);

            // 返回超过5条时继续请求
            if (ret.items.size() <= 5) {
                // Five or fewer returned items end the loop, and so does a larger reply from a
                // round that had records left unsent.
                break;
            }
        }

        // Saved only when the max tx moved past the previous stop, so a quiet sync keeps the old
        // value.
        if (backupMax > stopTx) {
            conf.setLastSyncTx(backupMax);
        }
    }

    private SyncResultBean postSyncRequest(SyncDataFetcher fetcher, boolean full, long backupId, long fetchTx,
            JSONArray tags, String postData) throws Exception {
        // Builds the form fields for one request; SyncDataFetcher returns the parsed result.
        SyncPrefs prefs = SyncPrefs.getInstance(SynService.this.context);

        Hashtable<String, String> params = new Hashtable<String, String>();

        //上传
        params.put("app_key", "YOUR_APP_KEY");
        params.put("uid", prefs.getSyncAccount());
        params.put("acctk", prefs.getSyncPassword());
        params.put("up", "ANDROID");
        params.put("device", prefs.getDevice());
        // full=true is sent as "0" and false as "1".
        params.put("full", full ? "0" : "1");
        // Null tags become an empty category field, which happens in every round after the first.
        params.put("category", tags == null ? "" : tags.toString());
        // 0 is sent as an empty start_tx.
        params.put("start_tx", backupId == 0 ? "" : backupId + "");
        params.put("stop_tx", fetchTx + "");
        params.put("requires", "NOTE,EVENT,FESTIVAL,TODO,ALERT,REC,ARTICLE");
        params.put("client", prefs.getAppInfo());
        params.put("data", postData);
        return fetcher.fetchSync(params);
    }

    /**
     * 上传多媒体
     *
     * @return 是否可以继续同步该条数据
     */
    private boolean uploadMedia(ImageUploader uploader, EcalendarTableDataRecordBean record) {
        // Stays true unless an upload fails while its local file still exists, or a cover image
        // yields no URL.
        boolean success = true;
        if (record != null) {
            if (record.recordData != null && record.recordData.medias != null) {
                for (MediaItem item : record.recordData.medias) {
                    // Skips media that have no path or whose path already starts with "http".
                    if (item.path.equals("") || item.path.startsWith("http")) {
                        // 上传路径为空或已经上传过
                        continue;
                    }
                    JSONObject uploadResult = null;
                    try {
                        // Types 1, 2 and 3 use the image, voice and file uploaders. Any other type
                        // leaves the result null and goes to the failure branch.
                        if (item.type == 1) {
                            uploadResult = uploader.upload(item.path);
                        } else if (item.type == 2) {
                            uploadResult = uploader.uploadVoice(item.path);
                        } else if (item.type == 3) {
                            uploadResult = uploader.uploadFile(item.path);
                        }
                        // An upload counts as done only when the response has status "1000". Then
                        // url and media_id replace the local path.
                        if (uploadResult != null && uploadResult.has("status") && uploadResult.getString("status").equals("1000")) {
                            String url = uploadResult.getString("url");
                            String mediaId = uploadResult.getString("media_id");
                            // Only lineType 1 records keep media tags in their title. Images get
                            // "!w320.jpg" added to their URL.
                            if (record.lineType == 1) {
                                record.title = replaceMediaTag(record.title, "file://" + item.path,
                                        url + (item.type == 1 ? "!w320.jpg" : ""), mediaId, item.type,
                                        item.name, item.length);
                            }
                            item.media_id = mediaId;
                            item.path = url;
                        } else {
                            // A failed upload holds the record back only if the file still exists.
                            // A file that has disappeared does not block the sync.
                            success = !(new File(item.path).exists());
                        }
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                        success = !new File(item.path).exists();
                    }

                    // Counted as soon as an attempt is made, even one that failed.
                    if (item.type == 1) {
                        picCount--;
                    } else if (item.type == 2) {
                        voiceCount--;
                    } else if (item.type == 3) {
                        attachmentCount--;
                    }
                    // Compound assignment truncates the float sum to int: 182.86 adds 182.
                    progressRemaining += progressScale;
                    // Posts a tick only when none is queued, so just one tick chain runs at a
                    // time.
                    if (!handler.hasMessages(msgTick)) {
                        handler.sendEmptyMessage(msgTick);
                    }
                }
            }
        }

        // 上传文章中的图片
        if (record != null && record.lineType == 10) {
            // For article records (lineType 10), every "img" entry whose data is local is
            // uploaded.
            ECalendarTableArticleBean articles = new ECalendarTableArticleBean();
            articles.fromArticleJson(record.data);
            if (articles.articles != null && !articles.articles.isEmpty()) {
                for (ArticleBean te : articles.articles) {
                    if (StringUtils.isEqual(te.type, "img")) {
                        // 本地数据
                        if (!StringUtils.isEmptyOrNull(te.data) && !te.data.startsWith("http:")) {
                            // Entries that start with "http:" are treated as already remote. Those
                            // with any other prefix are uploaded.
                            try {
                                JSONObject uploadResult = uploader.upload(te.data);
                                if (uploadResult != null && uploadResult.has("status") && uploadResult.getString("status").equals("1000")) {
                                    te.data = uploadResult.getString("url") + "!w320.jpg";
                                    // Data is rebuilt after each successful image, so partial
                                    // progress is kept even if a later image fails.
                                    record.data = articles.toArticleJson();
                                    Logger.info("upload pic result=" + te.data);
                                } else {
                                    // As with other media, failure blocks the record only while
                                    // the local file still exists.
                                    success = !(new File(te.data).exists());
                                }
                            } catch (Exception e) {
                                Logger.error(e.getMessage());
                                success = !(new File(te.data).exists());
                            }
                            picCount--;
                            progressRemaining += progressScale;
                            if (!handler.hasMessages(msgTick)) {
                                handler.sendEmptyMessage(msgTick);
                            }
                        }
                    }
                }
            }
        }

        // Picks the cover image: subCatId 5001 uses alarmData; lineType 2 uses birthdayData for
        // subCatId 1003 and festivalData otherwise.
        String imagePath = null;
        if (record != null) {
            if (5001 == record.subCatId) {
                if (record.alarmData != null) {
                    imagePath = record.alarmData.cover;
                }
            } else if (2 == record.lineType) {
                if (record.subCatId == 1003) {
                    if (record.birthdayData != null) {
                        imagePath = record.birthdayData.cover;
                    }
                } else {
                    if (record.festivalData != null) {
                        imagePath = record.festivalData.cover;
                    }
                }
            }
        }

        String picUrl = null;
        // Records with no cover path skip the upload and fall through to the branch that
        // serialises recordData.
        if (!TextUtils.isEmpty(imagePath)) {
            try {
                JSONObject object = uploader.upload(imagePath);
                if (object.has("status") && object.getString("status").equals("1000")) {
                    picUrl = object.getString("url");
                } else {
                    success = !(new File(imagePath).exists());
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
                success = !new File(imagePath).exists();
            }
            picCount--;
            progressRemaining += progressScale;
            if (!handler.hasMessages(msgTick)) {
                handler.sendEmptyMessage(msgTick);
            }

            // The URL is written back into the same data object the cover path came from, and that
            // object is serialised into data.
            if (!TextUtils.isEmpty(picUrl)) {
                if (record.lineType == 2) {
                    if (record.subCatId == 1003) {
                        if (record.birthdayData != null) {
                            record.birthdayData.cover = picUrl;
                            record.data = record.birthdayData.getDataStr();
                        }
                    } else {
                        if (record.festivalData != null) {
                            record.festivalData.cover = picUrl;
                            record.data = record.festivalData.getDataStr();
                        }
                    }
                } else if (5001 == record.subCatId) {
                    if (record.alarmData != null) {
                        record.alarmData.cover = picUrl;
                        record.data = record.alarmData.getDataStr();
                    }
                }

            } else {
                // With no URL the record is held back, even when the earlier file check passed.
                success = false;
            }
        } else if (record != null && record.recordData != null) {
            if (record.lineType != 10) {
                record.data = record.recordData.getDataStr();
            }
        }
        return success;
    }

    /**
     * 用上传后的地址和mediaId替换正文中的多媒体标签
     *
     * @param type
     *            1图片，2语音，3附件
     */
    public String replaceMediaTag(String body, String path, String newPath, String mediaTag, int type, String name,
            int length) {
        String newBody = body;
        String newMedia = "";
        String regx = "";
        if (type == 2) {
            newMedia = "<source src=\"" + newPath + "\" media_id=\"" + mediaTag + "\" media_name=\"" + name
                    + "\" length=\"" + length + "\" type=\"video/mp3\"/>";
            // Pattern.quote keeps the dots and slashes in the path literal, and the lazy .*?>
            // stops at the first '>', so only that tag is matched.
            regx = "<source\\ssrc=\"" + Pattern.quote(path) + "\".*?>";
            // quoteReplacement keeps any $ or \ in the URL or name from being read as group
            // references.
            newBody = body.replaceAll(regx, Matcher.quoteReplacement(newMedia));
        } else if (type == 1) {
            newMedia = "<img src=\"" + newPath + "\" media_id=\"" + mediaTag + "\"/>";
            regx = "<img\\ssrc=\"" + Pattern.quote(path) + "\".*?>";
            newBody = body.replaceAll(regx, Matcher.quoteReplacement(newMedia));
        } else if (type == 3) {
            newMedia = "< file src=\"" + newPath + "\" media_id=\"" + mediaTag + "\"/>";
            regx = "<file\\ssrc=\"" + Pattern.quote(path) + "\".*?>";
            newBody = body.replaceAll(regx, Matcher.quoteReplacement(newMedia));
        }

        return newBody;
    }

    /** 清除便签多媒体的action标记 */
    private void clearMediaActions(Context context) {
        // Does nothing when this run returned no notes.
        if (noteIds == null || noteIds.toString().equals("")) {
            return;
        }

        Cursor cr = null;
        CalendarDatabase dbHelper = CalendarDatabase.getInstance(context);
        // Column 0 of each row is read as the task id and column 1 as its JSON data.
        cr = dbHelper.queryNotesByUuids(noteIds.toString());
        if (cr != null && cr.moveToFirst()) {
            JSONObject data;
            JSONArray medias;
            JSONObject media;
            do {
                try {
                    data = new JSONObject(cr.getString(1));
                    medias = data.getJSONArray("medias");
                    int len = medias.length();
                    for (int i = 0; i < len; i++) {
                        media = medias.getJSONObject(i);
                        // Removes the "action" key from every media entry. Rows whose JSON does
                        // not parse, or that have no "medias", are skipped silently.
                        if (media.has("action")) {
                            media.remove("action");
                        }
                    }

                    dbHelper.updateTaskData(cr.getInt(0) + "", data.toString());
                } catch (Exception e) {
                }
            } while (cr.moveToNext());
        }
        if (cr != null) {
            cr.close();
        }
    }

    // 客户端处理命令集合
    private Handler handler = new Handler() {
        // Every branch runs on the main thread. The worker threads and the receiver only post to
        // this handler, apart from the shared fields they set directly.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                // Registers the client for replies and asks for a sync. If one is already running,
                // the client just joins it.
                case -1:
                    clientMessenger = msg.replyTo;
                    requestSync(true);
                    break;
                // Detaches the client, which then gets no further progress or result messages.
                case -2:
                    clientMessenger = null;
                    break;

                // Drains progressRemaining in growing steps. From 1600 with step 1, the count 1600
                // > 100 sets step 30. Then 1570/30 = 52 > 50 sets step 300, and the remainder
                // falls 1270, 970, 670, 370, 70. At 70 the count is 0, which sets step 7, raised
                // to 30.
                case msgTick:
                    if (progressRemaining > 0) {
                        int count = progressRemaining / progressStep;
                        if (count > 100) {
                            progressStep *= 30;
                        } else if (count > 50) {
                            progressStep *= 10;
                        } else if (count < 1) {
                            // Used when one step would overshoot. A tenth of the remainder, but
                            // never less than 30, so the bar ends in small visible moves.
                            progressStep = progressRemaining / 10;
                            if (progressStep < 30) {
                                progressStep = 30;
                            }
                        }
                        progressValue += progressStep;
                        progressRemaining -= progressStep;
                    }
                    // Every tick reports progress. Ticks repeat every 50 ms until the remainder is
                    // 0 or below.
                    sendEmptyMessage(msgProgress);
                    if (progressRemaining > 0) {
                        sendEmptyMessageDelayed(msgTick, 50);
                    }
                    break;

                // Sends what 1001 with arg1 = progressValue and arg2 = progressMax.
                case msgProgress:
                    try {
                        if (clientMessenger != null) {
                            Message m = Message.obtain(null, 1001, progressValue,
                                    progressMax);
                            clientMessenger.send(m);
                        }
                    } catch (RemoteException e) {
                        ThrowableExtension.printStackTrace(e);
                    } finally {
                        // Runs in finally, so reaching the maximum ends the run even if the client
                        // could not be reached.
                        if (progressValue >= progressMax) {
                            handler.sendEmptyMessage(msgFinish);
                        }
                    }
                    break;

                // On 1004 the run is stopped and the account is checked. verifyAccount increments
                // retryCount, so a third 1004 in a row (retryCount 2) gives up with 2002.
                case msgFinish:
                    // 结果码1004时验证帐号后重试
                    if (syncResultCode.equals("1004")) {
                        CalendarUtils.log(syncResultCode + "进入");
                        handler.removeMessages(msgTick);
                        syncing = false;

                        if (retryCount >= 2) {
                            syncResultCode = "2002";// 重试次数已用完
                            SynService.this.stopSelf();
                            return;
                        }

                        verifyAccount();
                        return;
                    }
                    CalendarUtils.log(syncResultCode + "不是1004");
                    try {
                        // Makes sure the client never gets a negative download count.
                        if (downloadedCount < 0) {// 无数据下载
                            downloadedCount = 0;
                        }
                        if (clientMessenger != null) {
                            Message m = Message.obtain(null, 1002, progressValue,
                                    progressMax);
                            Bundle b = new Bundle();
                            // "fail" is the number of records held back by media failures.
                            b.putInt("fail", uploadBeans.size());
                            b.putInt("upload", uploadedCount);
                            b.putInt("download", downloadedCount);
                            b.putString("resultCode", SynService.syncResultCode);
                            m.setData(b);
                            clientMessenger.send(m);
                        }

                        // The broadcast and the saved sync time only happen when the run succeeded
                        // and something was transferred.
                        if (syncResultCode.equals("1000") && uploadedCount + downloadedCount > 0) {
                            Intent i = BroadcastUtils.createActionIntent(SynService.this,
                                    "cn.ralvitor.ecalendar_SynService_Complete");
                            SyncPrefs.getInstance(getApplicationContext())
                                    .setLastLocalSyncTime(System.currentTimeMillis());
                            i.putExtra("upload", uploadedCount);
                            i.putExtra("download", downloadedCount);
                            // The className extra is sent once and then emptied, so a later run
                            // started without the extra does not repeat it.
                            if (!StringUtils.isEmptyOrNull(exceptClassName)) {
                                i.putExtra("className", exceptClassName);
                                exceptClassName = "";
                            }
                            getApplicationContext().sendBroadcast(i);
                        }

                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    } finally {
                        // Runs on every non-1004 finish. noteIds and retryCount are reset when the
                        // next run starts, not here.
                        handler.removeMessages(msgTick);
                        syncing = false;
                        clientMessenger = null;
                        syncResultCode = "1000";
                        progressInitialized = false;
                        progressMax = 10000;// 进度条归一化
                        progressValue = 0;
                        progressRemaining = 0;
                        progressStep = 1;
                        progressScale = 1.0f;
                        uploadedCount = 0;
                        downloadedCount = 0;
                    }
                    // The service stops itself after each finished run; any later start or bind
                    // creates a fresh run.
                    SynService.this.stopSelf();
                    break;
                case msgShowDialog:
                    // Goes straight to runSyncTask, skipping the network and login checks and
                    // keeping retryCount.
                    runSyncTask(false);
                    break;
                case msgRetry:
                    // 验证帐号失败后
                    syncResultCode = "2003";// 帐号不能用，跳出去做验证
                    // msgFinish is queued, so onAccountInvalid runs before the finish is handled.
                    handler.sendEmptyMessage(msgFinish);
                    AccountApi.onAccountInvalid(SynService.this);
                    break;
                case msgNeedLogin:
                    dialogCounter = 0;

                    // The separator is added only between non-zero parts. {2,0,1} gives the
                    // picture text, "、", the attachment text.
                    int[] num = (int[]) msg.obj;
                    StringBuilder sb = new StringBuilder();
                    sb.append(getString(R.string.youJustHave));
                    if (num[0] != 0) {
                        sb.append(getString(R.string.num_pic, num[0]));
                    }

                    if (num[1] != 0) {
                        if (num[0] != 0) {
                            sb.append("、");
                        }
                        sb.append(getString(R.string.num_voice, num[1]));
                    }

                    if (num[2] != 0) {
                        if (num[0] != 0 || num[1] != 0) {
                            sb.append("、");
                        }
                        sb.append(getString(R.string.num_attachment, num[2]));
                    }
                    sb.append(getString(R.string.youJustHave2));
                    // NEW_TASK is needed because the activity is started from a service context.
                    Intent i = new Intent(SynService.this, SyncDialogActivity.class);
                    i.putExtra("message", sb.toString());
                    i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                    break;
                case msgServerError:
                    CalendarUtils.showToast(getApplicationContext(), getString(R.string.server_err));
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Wraps the handler, so messages from bound clients land in handleMessage.
     */
    private final Messenger messenger = new Messenger(handler);

    // 验证用户名密码
    private void verifyAccount() {
        // Incremented on the main thread before the check starts, which is what limits msgFinish
        // to two checks.
        retryCount++;
        new Thread() {
            @Override
            public void run() {
                super.run();
                // Blocks this worker thread. 1000 restarts the run and 1005 or -1 ends it with
                // 2003. Any other result sends nothing, so the run simply stays ended.
                int result = AccountApi.checkAccount(SynService.this.getApplicationContext());
                if (result == 1000) {
                    handler.sendEmptyMessage(msgShowDialog);
                } else if (result == 1005 || result == -1) {
                    handler.sendEmptyMessage(msgRetry);
                }
            }
        }.start();
    }

    // 对话框结果广播
    private SyncDialogReceiver dialogReceiver;

    /**
     * Receives the SyncDialogActivity result. Status 1 resumes finishSyncTask off the main thread;
     * any other value, including a missing extra (read as 0), ends the run with 2003.
     */
    class SyncDialogReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int cmd = intent.getIntExtra("status", 0);
            if (cmd == 1) {
                // Each broadcast creates a new thread pool for one task.
                Executors.newCachedThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        finishSyncTask();
                    }

                });
            } else {
                syncResultCode = "2003";// 帐号不能用，跳出去做验证
                handler.sendEmptyMessage(msgFinish);
            }
        }
    }
}
