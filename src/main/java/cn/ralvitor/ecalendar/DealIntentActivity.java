package cn.ralvitor.ecalendar;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import cn.ralvitor.ecalendar.bean.EcalendarTableDataBean;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.BroadcastUtils;
import cn.ralvitor.ecalendar.common.DataLoader;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.common.UmengEventHelper;
import cn.ralvitor.ecalendar.keeplive.KeepLiveManager;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.EcalendarItemActions;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.share.ShareDialog;
import cn.ralvitor.ecalendar.tools.share.ShareHelper;
import cn.psea.sdk.PeacockManager;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class DealIntentActivity extends EFragmentActivity implements View.OnClickListener {
    private Context context;
    private LoadingView loadingView;
    /**
     * Both default to empty, so a share URL without mch_id or appid yields actions such as
     * "__zhwnl_share_succ"; with mch_id=m1 and appid=a2 the success action is
     * "m1_a2_zhwnl_share_succ".
     */
    private String mchId = "";
    private String appId = "";
    /**
     * Created in onCreate before any branch runs, so the share callback can always set an action
     * on it.
     */
    private Intent shareIntent;
    /**
     * True while a direct share or dialog is waiting; onCreate then skips close() and the callback
     * closes the activity instead.
     */
    private boolean shareLaunched = false;
    private String params;
    /**
     * Each outcome broadcasts the merchant-prefixed action with its own suffix, then closes, so
     * every share result ends this activity.
     */
    private ShareDialog.ShareCallback shareCallback = new ShareDialog.ShareCallback() {
        @Override
        public void onSuccess() {
            CalendarUtils.log("share--->_zhwnl_share_succ");
            shareIntent.setAction(mchId + "_" + appId + "_zhwnl_share_succ");
            BroadcastUtils.sendBroadcastIntent(context, shareIntent);
            close();
        }

        @Override
        public void onComplete() {
            CalendarUtils.log("share--->_zhwnl_share_cancel");
            shareIntent.setAction(mchId + "_" + appId + "_zhwnl_share_cancel");
            BroadcastUtils.sendBroadcastIntent(context, shareIntent);
            close();
        }

        @Override
        public void onFailure() {
            CalendarUtils.log("share--->_zhwnl_share_fail");
            shareIntent.setAction(mchId + "_" + appId + "_zhwnl_share_fail");
            BroadcastUtils.sendBroadcastIntent(context, shareIntent);
            close();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        //开启保活服务
        KeepLiveManager.startKeepAliveService(context);
        String action = getIntent().getAction();
        shareIntent = new Intent();
        // Only the two saveshare paths can clear this, and only when params is non-empty; every
        // other route ends in the close check below.
        boolean isFinish = true;
        if (Intent.ACTION_VIEW.equals(action)) {
            Uri uri = getIntent().getData();
            if (uri != null) {
                String dataStr = uri.toString();
                if (dataStr.startsWith("zhwnl://" + "calendar")) {
                    Intent intent;
                    String date = uri.getQueryParameter("date");
                    int[] dateArray = parseDate(date);
                    intent = new Intent(context, ECalendar.class);
                    // Extras go in only when month and day are non-zero, so a missing or badly
                    // sized date opens ECalendar on its default view; the year is not checked
                    // here.
                    if (dateArray[2] != 0 && dateArray[1] != 0) {
                        intent.putExtra("bootInterfaceFromWidget", 0);
                        intent.putExtra("yearFromWidget", dateArray[0]);
                        intent.putExtra("monthFromWidget", dateArray[1]);
                        intent.putExtra("dateFromWidget", dateArray[2]);
                    }
                    context.startActivity(intent);
                    // Counts this as an app start from a third party.
                    PeacockManager.getInstance(context, ThemeColors.peacockKey).onEvent(ApplicationManager.appContext,
                            "app-start", UmengEventHelper.buildStartParams("app_third_party"));
                } else if (dataStr.startsWith("zhwnl://" + "almanac")) {
                    String date = uri.getQueryParameter("date");
                    int[] dateArray = parseDate(date);
                    String sysId = uri.getQueryParameter("type");
                    // Stays 0 when "type" is missing or not a number, so only type=1 selects tab
                    // 1.
                    int type = 0;
                    if (!TextUtils.isEmpty(sysId)) {
                        try {
                            type = Integer.parseInt(sysId);
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    }
                    Intent intent = new Intent();
                    // Unlike the calendar route, this one also requires a non-zero year before
                    // passing the date.
                    if (dateArray[2] != 0 && dateArray[1] != 0 && dateArray[0] != 0) {
                        intent.putExtra("year", dateArray[0]);
                        intent.putExtra("month", dateArray[1]);
                        intent.putExtra("date", dateArray[2]);
                    }
                    if (type == 1) {
                        intent.putExtra("tabId", 1);
                    } else {
                        intent.putExtra("tabId", 0);
                    }
                    intent.setClass(DealIntentActivity.this, ECalendar.class);
                    intent.putExtra(ECalendar.KEY_FROM_CLASS, getClass().getName());
                    intent.putExtra("startActivityWhenFinish", 12);
                    startActivity(intent);
                } else if (dataStr.startsWith("zhwnl://" + "saveshare")) {
                    params = uri.getQueryParameter("params");
                    // The activity stays open to load data only when the link carries a non-empty
                    // params value.
                    isFinish = TextUtils.isEmpty(params);
                } else if (dataStr.startsWith("zhwnl://" + "main/adddata")) {
                    addDataFromUrl(dataStr);
                } else if (dataStr.startsWith("zhwnl://" + "tools/share")) {
                    // The result decides whether onCreate closes now or leaves it to the share
                    // callback.
                    shareLaunched = shareFromUrl(dataStr);
                } else if (dataStr.startsWith("zhwnl://" + "login")) {
                    CalendarUtils.handleLoginUrl(context, dataStr, null);
                } else if (dataStr.startsWith("zhwnl://" + "tools/post")) {
                    String source = uri.getQueryParameter("start_from");
                    // The start event is reported only when the link names its source.
                    if (!TextUtils.isEmpty(source)) {
                        PeacockManager.getInstance(context, ThemeColors.peacockKey).onEvent(ApplicationManager.appContext,
                                "app-start", UmengEventHelper.buildStartParams(source), 1);
                    }
                    CalendarUtils.handleUrl(context, dataStr, (Intent) null);
                } else if (dataStr.startsWith("zhwnl://")) {
                    context.startActivity(new Intent(context, ECalendar.class));
                }
            }
        } else {
            // Non-VIEW intents with matching data only open or resurface the app, without
            // following the link's path.
            Uri uri = getIntent().getData();
            if (uri != null) {
                String dataStr = uri.toString();
                if (dataStr.startsWith("zhwnl://") || dataStr.equals("tbopenYOUR_APP_KEY")) {
                    // With no counted activities ECalendar is started fresh; otherwise a
                    // MAIN/LAUNCHER intent with RESET_TASK_IF_NEEDED brings the existing task
                    // forward.
                    if (ApplicationManager.getInstance().getActivityCount() == 0) {
                        context.startActivity(new Intent(context, ECalendar.class));
                    } else {
                        try {
                            ComponentName cn = new ComponentName(DealIntentActivity.this.getPackageName(), ECalendar.class.getName());
                            Intent intent = new Intent("android.intent.action.MAIN");
                            intent.setComponent(cn);
                            intent.addCategory("android.intent.category.LAUNCHER");
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                            startActivity(intent);
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    }
                }
            } else {
                // With no data URI, the intent may carry the saveshare request as plain extras.
                String action1 = getIntent().getStringExtra("action");
                params = getIntent().getStringExtra("params");
                if (TextUtils.equals(action1, "saveshare")) {
                    isFinish = TextUtils.isEmpty(params);
                }
            }
        }

        if (isFinish) {
            // A pending share leaves the activity open, and shareCallback closes it later.
            if (!shareLaunched) {
                close();
            }
        } else {
            // The layout must be set before initLoadingView, and loadingView must exist before
            // fetchData, because the handler shows and hides it.
            setContentView(R.layout.activity_deal_intent_new);
            initLoadingView();
            fetchData(params);
        }


    }

    /**
     * Returns whether the activity should stay open to wait for the share result.
     */
    private boolean shareFromUrl(String dataStr) {
        // Stays true only for weibo and for the dialog fallback; the other direct channels finish
        // at once.
        boolean keepOpen = true;
        try {
            // A URL without a query string returns true before any dialog is built.
            if (!dataStr.contains("?")) {
                return true;
            }
            String titile = "";
            String desc = "";
            String img = "";
            String url = "";
            String type = "";
            int index = TextUtils.indexOf(dataStr, "?");
            // Splits the query by hand on "&" and decodes each value, so
            // "title=Hi%20there&type=wx" gives a title of "Hi there" and a type of "wx"; if a key
            // repeats, the later one wins.
            String[] shares = TextUtils.split(TextUtils.substring(dataStr, index + 1, dataStr.length()), "&");
            for (String str : shares) {
                int keyEnd = TextUtils.indexOf(str, "=");
                String key = keyEnd < 0 ? str : TextUtils.substring(str, 0, keyEnd);
                if (key.equals("type")) {
                    int subIndex = TextUtils.indexOf(str, "=");
                    type = Uri.decode(TextUtils.substring(str, subIndex + 1, str.length()));
                } else if (key.equals("title")) {
                    int subIndex = TextUtils.indexOf(str, "=");
                    titile = Uri.decode(TextUtils.substring(str, subIndex + 1, str.length()));
                } else if (key.equals("desc")) {
                    int subIndex = TextUtils.indexOf(str, "=");
                    desc = Uri.decode(TextUtils.substring(str, subIndex + 1, str.length()));
                } else if (key.equals("img")) {
                    int subIndex = TextUtils.indexOf(str, "=");
                    img = Uri.decode(TextUtils.substring(str, subIndex + 1, str.length()));
                } else if (key.equals("url")) {
                    int subIndex = TextUtils.indexOf(str, "=");
                    url = Uri.decode(TextUtils.substring(str, subIndex + 1, str.length()));
                } else if (key.equals("mch_id")) {
                    int subIndex = TextUtils.indexOf(str, "=");
                    mchId = Uri.decode(TextUtils.substring(str, subIndex + 1, str.length()));
                } else if (key.equals("appid")) {
                    int subIndex = TextUtils.indexOf(str, "=");
                    appId = Uri.decode(TextUtils.substring(str, subIndex + 1, str.length()));
                }
            }

            ShareDialog shareDialog = new ShareDialog(this);
            shareDialog.setShareCallback(shareCallback);
            shareDialog.prepareShare();
            shareDialog.unregisterEvents();
            // mchId and appId must be parsed before this call, because the loop above fills them.
            shareDialog.setShareTitleAndContent(mchId, appId);
            shareDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {

                }
            });
            // An empty or missing title falls back to the app name string.
            shareDialog.setShareContent(TextUtils.isEmpty(titile) ? getString(R.string.app_name3) : titile, desc, img, url);
            // An empty or unknown type shows the full share dialog; only pyq and wx also pass the
            // merchant ids to ShareHelper.
            switch (type) {
                case "pyq":
                    keepOpen = false;
                    ShareHelper.setMerchantInfo(mchId, appId);
                    ShareDialog.shareManager.shareTo("pyq");
                    break;
                case "wx":
                    keepOpen = false;
                    ShareHelper.setMerchantInfo(mchId, appId);
                    ShareDialog.shareManager.shareTo("wx");
                    break;
                case "qq":
                    keepOpen = false;
                    ShareDialog.shareManager.shareTo("qq");
                    break;
                case "qzone":
                    keepOpen = false;
                    ShareDialog.shareManager.shareTo("qq_zone");
                    break;
                case "weibo":
                    ShareDialog.shareManager.shareTo("weibo");
                    break;
                case "copy":
                    keepOpen = false;
                    ShareDialog.shareManager.shareTo("cpty_2_clip");
                    break;
                default:
                    shareDialog.show();
                    break;
            }
            return keepOpen;
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            return keepOpen;
        }

    }

    @Override
    public boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    public boolean isImmersiveEnabled() {
        return false;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * DataLoader reports back through handler with message codes 10000 and 10001.
     */
    public void fetchData(String params) {
        DataLoader loader = new DataLoader();
        loader.load(this, params, handler);
    }

    public void addDataFromUrl(String url) {
        CalendarUtils.handleAddDataUrl(this, url, true);
    }

    /**
     * Built as a field, so it is bound to the looper of the thread that constructs the activity;
     * 10000 shows the spinner, and 10001 hides it, acts on the loaded item or shows a toast, then
     * closes.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10000: {
                    loadingView.setVisibility(View.VISIBLE);
                }
                break;
                case 10001: {
                    loadingView.setVisibility(View.GONE);
                    EcalendarTableDataBean tableDataBean = (EcalendarTableDataBean) msg.obj;
                    if (tableDataBean != null) {
                        new EcalendarItemActions(DealIntentActivity.this).onItemClick(tableDataBean);
                    } else {
                        CalendarUtils.showToast(context, "数据保存失败，或此类数据已经不支持添加");
                    }
                    close();
                }
                break;
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Valid only after setContentView, or findViewById finds no loadingView.
     */
    private void initLoadingView() {
        loadingView = (LoadingView) findViewById(R.id.loadingView);
    }

    /**
     * Reads an 8-character string as 4-digit year, 2-digit month and 2-digit day, with no range
     * check: "12345678" gives [1234, 56, 78]. Any other length gives all zeros, and "1234ab78"
     * stops at the month and leaves [1234, 0, 0].
     */
    private int[] parseDate(String date) {
        int[] dateArray = new int[3];
        if (!TextUtils.isEmpty(date) && date.length() == 8) {
            try {
                dateArray[0] = Integer.parseInt(date.substring(0, 4));
                dateArray[1] = Integer.parseInt(date.substring(4, 6));
                dateArray[2] = Integer.parseInt(date.substring(6, 8));
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return dateArray;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only stores the new intent for later getIntent calls; the routing in onCreate does not
        // run again for it.
        setIntent(intent);
    }
}
