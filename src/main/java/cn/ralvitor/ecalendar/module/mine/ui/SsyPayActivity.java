/*
 * Runs a payment flow for one item. On creation it shows a loading state and requests an order for
 * the item id and pay method taken from the intent. From the order response it either confirms an
 * already-paid order, opens a page from the order's payment info, or builds a signed payment URL
 * and opens it in WebViewActivity for a result. Every UI change goes through uiHandler as a
 * LOADING, SUCCESS or FAILURE message; handlerMessage turns these into view updates, a delayed
 * success screen or a delayed close that returns payStatus and payDesc extras. The paying flag is
 * shared by startPay, the network callbacks, onClick and onKeyDown: while it is set, the back key
 * and taps outside the card are ignored, and a repeated startPay call returns at once.
 */
package cn.ralvitor.ecalendar.module.mine.ui;

import de.greenrobot.event.EventBus;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.log.Logger;
import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.event.LongValueHolder;
import cn.ralvitor.ecalendar.bean.TongjiData;
import cn.ralvitor.ecalendar.bean.net.PayOrderBean;
import cn.ralvitor.ecalendar.bean.net.PayResultBean;
import cn.ralvitor.ecalendar.bean.net.mine.SsyPayResult;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.net.Callbacks;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.ChannelManager;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.pay.PayApiClient;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class SsyPayActivity extends EFragmentActivity implements View.OnClickListener, ChannelManager.HandlerCallback {

    /**
     * Set each time startPay runs. It drives both the minimum one-second loading display and the
     * 15-minute rule for reusing an order.
     */
    private long startTime;
    private boolean paying = false;
    /**
     * Set only when a "ssyw" order comes back with status 4. It makes the action button query the
     * payment result instead of opening payment again.
     */
    private boolean orderPaid = false;
    /**
     * Read from the "isPostEvent" extra. Together with a positive itemId, it makes a successful
     * payment post a LongValueHolder on the default EventBus.
     */
    private boolean postEvent = false;
    private final int MSG_LOADING = 0;
    private final int MSG_SUCCESS = 1;
    private final int MSG_FAILURE = 2;
    /**
     * Constructed with this activity as its callback, so the MSG_* messages sent below are handled
     * in handlerMessage.
     */
    private ChannelManager.ChannelHandler uiHandler = new ChannelManager.ChannelHandler(this);

    private Activity activity;
    private RelativeLayout rootLayout;
    private LinearLayout contentLayout;
    private ImageView typeIcon;
    private ImageView pointIcon;
    private TextView contentText;
    private TextView actionButton;
    private GifImageView payingGif;
    private PayApiClient payHelper;
    private TongjiData tongjiData;

    /**
     * The last order response. It is null before the first response and again after a failed
     * "ssyw" order, and either case makes the action button request a fresh order.
     */
    private PayOrderBean orderBean;
    private String payMethod;
    private long itemId;


    /**
     * These request codes tell the page opened from an order's ext_url apart from the page built
     * by launchWebPay.
     */
    private final int REQUEST_OTHER_WEB_PAY = 2000;
    private final int REQUEST_SSY_WEB_PAY = 2001;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ssy_pay_activity2);
        activity = this;
        // The item id defaults to 0 when the extra is missing, and with 0 no success event is
        // posted, because itemId must be positive.
        itemId = getIntent().getLongExtra("item_id",0);
        payMethod = getIntent().getStringExtra("pay_method");
        tongjiData = getIntent().getParcelableExtra("KEY_PAY_SUCCESS_TONGJI_DATA");
        // A missing or empty pay method falls back to "wx". The same value is later sent with the
        // order, the payment URL and the result query.
        if (TextUtils.isEmpty(payMethod)) {
            payMethod = "wx";
        }
        postEvent = getIntent().getBooleanExtra("isPostEvent",false);
        payHelper = new PayApiClient(this);
        initViews();
        // The loading message is queued before the order request starts, so the loading state is
        // what the user sees while the request runs.
        uiHandler.sendEmptyMessage(MSG_LOADING);

        startPay();
    }


    private void initViews() {
        rootLayout = (RelativeLayout) findViewById(R.id.rl_root);
        setupRootView(rootLayout);
        rootLayout.setOnClickListener(this);
        setViewSelector(getWindow().getDecorView().getRootView());
        contentLayout = (LinearLayout) findViewById(R.id.ll_root);
        // Giving the card its own click listener lets it consume taps inside it, so only taps
        // outside the card reach rootLayout and can close the screen.
        contentLayout.setOnClickListener(this);
        typeIcon = (ImageView) findViewById(R.id.iv_type);
        payingGif = (GifImageView) findViewById(R.id.iv_paying);
        contentText = (TextView) findViewById(R.id.tv_content);
        pointIcon = (ImageView) findViewById(R.id.iv_point);
        actionButton = (TextView) findViewById(R.id.tv_btn);
        actionButton.setOnClickListener(this);
    }


    /**
     * Requests a new order and routes on the response. The paying guard keeps a second request
     * from starting while one is in flight.
     */
    private void startPay() {
        if (paying) {
            return;
        }
        paying = true;
        // The clock restarts with every order request, so the 15-minute reuse window is measured
        // from the latest order.
        startTime = System.currentTimeMillis();
        payHelper.requestPayOrder(itemId, payMethod, new Callbacks.ResultListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(Object result) {

            }

            @Override
            public void onFailure(Object result) {
                // The order response arrives in onFailure and is cast to PayOrderBean. For "ssyw",
                // only the order status decides the outcome; other methods go on to payment.
                orderBean = (PayOrderBean) result;
                if ("ssyw".equals(payMethod)) {
                    // status 4: the order is already paid
                    if (orderBean.data.order.status == 4) {
                        orderPaid = true;
                        uiHandler.sendEmptyMessage(MSG_SUCCESS);
                    } else {
                        // Clearing the order and the paying flag lets the user close the screen or
                        // retry, and a retry requests a new order.
                        orderBean = null;
                        paying = false;
                        uiHandler.obtainMessage(MSG_FAILURE, new SsyPayResult("orderError", "下单失败")).sendToTarget();
                    }
                } else {
                    // ext_url is read only when payment_info is non-empty and contains that text.
                    // For example, {"ext_url":"x"} opens x. {"a":1}, or text that fails to parse,
                    // leaves extUrl empty and falls through to launchWebPay.
                    String extUrl = "";
                    if (!TextUtils.isEmpty(orderBean.data.payment_info) && orderBean.data.payment_info.contains("ext_url")) {
                        try {
                            extUrl = new JSONObject(orderBean.data.payment_info).optString("ext_url", "");
                        } catch (JSONException e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    }
                    if (!TextUtils.isEmpty(extUrl)) {
                        openWebUrl(extUrl);
                    } else {
                        launchWebPay();
                    }
                }
            }

            @Override
            public void onCancel(Object result) {
                // The cancel payload is cast to String and used as payDesc. paying is cleared only
                // after the cast succeeds.
                try {
                    String error = (String) result;
                    paying = false;
                    uiHandler.obtainMessage(MSG_FAILURE, new SsyPayResult("orderError", error)).sendToTarget();
                } catch (Exception e) {
                    Logger.error(e.getMessage());
                }
            }
        });
    }


    /**
     * Opens payment for an order that has no ext_url. Which branch runs depends on
     * CalendarUtils.getPayMode. Any exception, including one from a null orderBean or
     * orderBean.data, is turned into an "unknown" failure.
     */
    private void launchWebPay() {
        contentLayout.setVisibility(View.GONE);
        try {
            // In pay mode 0 the only check made is that payment_info is present; an empty value
            // reports a failure.
            if (CalendarUtils.getPayMode(activity) == 0) {
                if (TextUtils.isEmpty(orderBean.data.payment_info)) {
                    MLog.e("Ping++ 支付异常 payment_info 为空");
                    paying = false;
                    uiHandler.obtainMessage(MSG_FAILURE, new SsyPayResult("unknown", "支付异常")).sendToTarget();
                }
            } else {
                // A missing order or a negative order id fails early. An order id of 0 passes this
                // check.
                if (orderBean.data.order == null || orderBean.data.order.order_id < 0) {
                    paying = false;
                    uiHandler.obtainMessage(MSG_FAILURE, new SsyPayResult("unknown", "支付异常")).sendToTarget();
                    return;
                }
                final long timestamp = System.currentTimeMillis();
                // The signed text and the query must carry the same timestamp. For example,
                // timestamp 123 signs "get&/payment&123" and sends "&timestamp=123".
                final String content = "get&/payment&" + timestamp;
                contentLayout.setVisibility(View.GONE);
                // The signature covers only the method, path and timestamp. The order number and
                // pay method are appended unsigned.
                String sign = CalendarUtils.computeSign(content.getBytes());
                // For example, order 55 at timestamp 123 with "wx" gives
                // "&order_no=55&timestamp=123&pay_method=wx".
                String data = "&order_no=" + orderBean.data.order.order_id + "&timestamp=" + timestamp + "&pay_method=" + payMethod;
                String payUrl = "https://pay.appservice.example/payment?sign=" + sign + data;
                MLog.d("pay_url--->" + payUrl);

                Intent intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("webUrl", payUrl);
                intent.putExtra("isSSYWebPay", true);
                activity.startActivityForResult(intent, REQUEST_SSY_WEB_PAY);
            }
        } catch (Exception e) {
            MLog.e("Ping++ 支付异常 " + e.toString());
            paying = false;
            uiHandler.obtainMessage(MSG_FAILURE, new SsyPayResult("unknown", "支付异常")).sendToTarget();
        }
    }

    private void openWebUrl(String url) {
        contentLayout.setVisibility(View.GONE);
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("webUrl", url);
        intent.putExtra("isSSYWebPay", true);
        activity.startActivityForResult(intent, REQUEST_OTHER_WEB_PAY);
    }


    /**
     * Asks the server whether the current order is paid. It is reached only from the action button
     * when orderPaid is set, and that only happens after a "ssyw" order with status 4 whose order
     * object was read.
     */
    private void queryPayResult() {
        if (payHelper == null) {
            payHelper = new PayApiClient(activity);
        }
        // The pay method stored on the order is preferred. The method from the intent is used only
        // when the order has none.
        String payMethod = orderBean.data.order.pay_method;
        if (TextUtils.isEmpty(payMethod)) {
            payMethod = this.payMethod;
        }
        payHelper.queryPayResult(orderBean.data.order.order_id, payMethod, new Callbacks.ResultListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(Object result) {

            }

            @Override
            public void onFailure(Object result) {
                // The query response also arrives in onFailure. pay_status 1 counts as paid, and
                // any other value closes with an "unknown" failure.
                PayResultBean payResultBean = (PayResultBean) result;
                MLog.e("检查支付结果->" + payResultBean.data.pay_status);
                if (payResultBean.data.pay_status == 1) {
                    uiHandler.sendEmptyMessage(MSG_SUCCESS);
                } else {
                    uiHandler.obtainMessage(MSG_FAILURE, new SsyPayResult("unknown", "支付异常")).sendToTarget();
                }
                // paying is cleared on both paths so that back and outside taps work again once
                // the delayed message has run.
                paying = false;
            }

            @Override
            public void onCancel(Object result) {
                uiHandler.obtainMessage(MSG_FAILURE, new SsyPayResult("unknown", "支付异常")).sendToTarget();
                paying = false;
            }
        });
    }

    @Override
    public void handlerMessage(Message msg) {
        // Messages that arrive after finish has begun are dropped, so the views of a closing
        // activity are left alone.
        if (isFinishing()) {
            return;
        }
        switch (msg.what) {
            case MSG_LOADING:
                contentText.setText(R.string.ssy_pay_loading);
                pointIcon.setVisibility(View.VISIBLE);
                // If the background is not an AnimationDrawable the cast throws, and a static dot
                // image is shown instead.
                try {
                    ((AnimationDrawable) pointIcon.getBackground()).start();
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                    pointIcon.setBackgroundResource(R.drawable.ssy_ic_dot_3);
                }
                typeIcon.setVisibility(View.GONE);
                payingGif.setVisibility(View.VISIBLE);
                actionButton.setVisibility(View.GONE);
                break;

            case MSG_SUCCESS:
                // The statistics upload happens right away; only the success screen is delayed.
                if (tongjiData != null) {
                    uploadTongjiData();
                }
                // keep the loading state visible for at least one second
                long delta = (System.currentTimeMillis() - startTime);
                // For example, a result 300 ms after startTime waits 700 ms, while a result after
                // 1500 ms shows at once with a delay of 0.
                if (delta > 1000) {
                    delta = 0;
                } else {
                    delta = 1000 - delta;
                }
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showPaySuccess();
                    }
                }, delta);
                break;

            case MSG_FAILURE:
                // The same rule applies to failures: 400 ms elapsed gives a 600 ms delay before
                // the screen closes.
                long duration = (System.currentTimeMillis() - startTime);
                if (duration > 1000) {
                    duration = 0;
                } else {
                    duration = 1000 - duration;
                }
                // The failure result is captured as final so the delayed runnable can hand it to
                // finishWithResult.
                final SsyPayResult result = (SsyPayResult) msg.obj;
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finishWithResult(result);
                    }
                }, duration);
                break;
        }
    }



    @Override
    public void onClick(View v) {
        if (v == actionButton) {
            uiHandler.sendEmptyMessage(MSG_LOADING);
            // an order older than 15 minutes is requested again
            if (orderBean == null || (System.currentTimeMillis() - startTime) >= 15 * 60 * 1000) {
                startPay();
            } else {
                // paying is set here by hand because this path reuses the order and skips
                // startPay, where the flag is normally set.
                paying = true;
                String extUrl = "";
                if (!TextUtils.isEmpty(orderBean.data.payment_info) && orderBean.data.payment_info.contains("ext_url")) {
                    try {
                        extUrl = new JSONObject(orderBean.data.payment_info).optString("ext_url", "");
                    } catch (JSONException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
                if (!TextUtils.isEmpty(extUrl)) {
                    openWebUrl(extUrl);
                } else {
                    // A paid "ssyw" order is only re-checked, so it is never sent to payment a
                    // second time.
                    if (orderPaid) {
                        queryPayResult();
                    } else {
                        launchWebPay();
                    }
                }
            }
        } else if (v == rootLayout) {
            // An outside tap is ignored while a payment is in progress.
            if (!paying) {
                close();
            }
        } else if (v == contentLayout) {
            return;
        }
    }

    /**
     * Sends the tongjiData event with a "channel" field added. Unparseable args start from an
     * empty JSON object.
     */
    private void uploadTongjiData() {
        JSONObject jExtra;
        try {
            jExtra = new JSONObject(tongjiData.args);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
            jExtra = new JSONObject();
        }

        try {
            int channel;
            // The channel codes are "ssyw" 0, "wx" 1, "alipay" 2 and -1 for anything else. A
            // switch on a null string throws NullPointerException, which is caught, and the field
            // is then left out.
            switch (payMethod) {
                case "ssyw":
                    channel = 0;
                    break;
                case "wx":
                    channel = 1;
                    break;
                case "alipay":
                    channel = 2;
                    break;
                default:
                    channel = -1;
                    break;
            }
            jExtra.put("channel", channel);
        } catch (JSONException | NullPointerException e) {
            ThrowableExtension.printStackTrace(e);
        }

        AdEventTracker.trackEvent(tongjiData.action, tongjiData.itemId, tongjiData.module, tongjiData.position, tongjiData.content, jExtra.toString());
    }


    /**
     * Switches the card to the success look and posts the item event if requested. After 500 ms it
     * closes with a "success" payStatus and RESULT_OK.
     */
    private void showPaySuccess() {
        contentLayout.setVisibility(View.VISIBLE);
        payingGif.setVisibility(View.GONE);
        typeIcon.setVisibility(View.VISIBLE);
        typeIcon.setImageResource(R.drawable.icon_pay_success);
        contentText.setText(R.string.ssy_pay_success);
        pointIcon.clearAnimation();
        pointIcon.setVisibility(View.GONE);
        if (postEvent && itemId > 0) {
            EventBus.getDefault().post(new LongValueHolder(itemId));
        }
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent data = new Intent();
                data.putExtra("payStatus", "success");
                data.putExtra("payDesc", "支付成功");
                setResult(RESULT_OK, data);
                close();
            }
        }, 500);
    }

    /**
     * A null result returns without setting a result or closing. Otherwise the failure status and
     * text are returned with RESULT_OK, so callers must read payStatus to tell success from
     * failure.
     */
    private void finishWithResult(SsyPayResult payResult) {
        if (payResult == null) {
            return;
        }
        Intent data = new Intent();
        data.putExtra("payStatus", payResult.payStatus);
        data.putExtra("payDesc", payResult.payDesc);
        setResult(RESULT_OK, data);
        close();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Returning true consumes the back key, so the screen cannot be left while paying is
            // set.
            if (paying) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(-1, -1);
    }
}
