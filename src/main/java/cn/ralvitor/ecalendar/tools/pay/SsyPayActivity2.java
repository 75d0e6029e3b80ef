/*
 * Runs a single purchase screen. It places an order through PayApiClient, then either accepts a
 * ready "ssyw" wallet order at once or opens a WebViewActivity payment page, and finally shows a
 * success or failure state. Every screen change goes through handler messages for loading, success
 * and failure. The success and failure states are held back until at least one second after the
 * order started. The paying flag is shared state: while it is set it blocks a second order
 * request, the back key and closing by tapping outside. After a failure the button retries,
 * reusing an order younger than fifteen minutes or else requesting a new one.
 */
package cn.ralvitor.ecalendar.tools.pay;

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

import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.TongjiData;
import cn.ralvitor.ecalendar.bean.net.PayOrderBean;
import cn.ralvitor.ecalendar.bean.net.PayResultBean;
import cn.ralvitor.ecalendar.event.LongValueHolder;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.common.net.Callbacks;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.ChannelManager;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.wallet.WalletActivity;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class SsyPayActivity2 extends EFragmentActivity implements View.OnClickListener, ChannelManager.HandlerCallback {

    private RelativeLayout rootLayout;
    private LinearLayout contentLayout;
    private ImageView typeIcon;
    private GifImageView payingGif;
    private TextView contentText;
    private ImageView pointIcon;
    private TextView actionButton;
    private PayApiClient payApi;
    /**
     * Set each time an order request starts. It drives both the one-second minimum display and the
     * fifteen-minute order reuse window.
     */
    private long startTime;
    private long itemId;
    /**
     * The last order bean returned with status 1000. It is null until then, and is reset to null
     * when a wallet order is not in status 4.
     */
    private PayOrderBean orderBean;
    private Activity activity;
    private String payMethod;
    private TongjiData tongjiData;
    /**
     * True while an order or payment is in progress. While it is set, requestOrder returns early,
     * the back key is swallowed and outside taps do not close the screen.
     */
    private boolean paying = false;
    /**
     * Set only for a wallet order in status 4, so a retry queries the pay result instead of
     * reopening a payment page.
     */
    private boolean orderReady = false;
    /**
     * Taken from the isPostEvent extra; it enables the EventBus post in showSuccess.
     */
    private boolean postEvent = false;
    private final int MSG_LOADING = 0;
    private final int MSG_SUCCESS = 1;
    private final int MSG_FAILURE = 2;
    /**
     * Delivers messages back to handlerMessage through the HandlerCallback this activity
     * implements.
     */
    private final ChannelManager.ChannelHandler handler = new ChannelManager.ChannelHandler(this);
    private final int REQUEST_CODE_EXT_URL = 2000;
    private final int REQUEST_CODE_WEB_PAY = 2001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ssy_pay_activity2);
        activity = this;
        itemId = getIntent().getLongExtra("item_id", 0);
        payMethod = getIntent().getStringExtra("pay_method");
        tongjiData = getIntent().getParcelableExtra("KEY_PAY_SUCCESS_TONGJI_DATA");
        // A missing or empty pay_method extra falls back to "wx", so payMethod is never null after
        // this.
        if (TextUtils.isEmpty(payMethod)) {
            payMethod = "wx";
        }
        postEvent = getIntent().getBooleanExtra("isPostEvent", false);
        payApi = new PayApiClient(this);
        initViews();
        // The loading state is queued before the request, so the animation shows while the order
        // call is in flight.
        handler.sendEmptyMessage(MSG_LOADING);
        requestOrder();
    }

    private void initViews() {
        rootLayout = findViewById(R.id.rl_root);
        setupRootView(rootLayout);
        rootLayout.setOnClickListener(this);
        setViewSelector(getWindow().getDecorView().getRootView());
        contentLayout = findViewById(R.id.ll_root);
        // Giving the content area its own listener consumes its taps, so they never reach the root
        // listener that closes the screen.
        contentLayout.setOnClickListener(this);
        typeIcon = findViewById(R.id.iv_type);
        payingGif = findViewById(R.id.iv_paying);
        contentText = findViewById(R.id.tv_content);
        pointIcon = findViewById(R.id.iv_point);
        actionButton = findViewById(R.id.tv_btn);
        actionButton.setOnClickListener(this);
    }

    /**
     * 申请支付订单
     */
    private void requestOrder() {
        // Prevents a second order while one is in progress.
        if (paying) {
            return;
        }
        paying = true;
        // Restarting the clock here resets both the one-second display delay and the
        // fifteen-minute reuse window.
        startTime = System.currentTimeMillis();
        payApi.requestPayOrder(itemId, payMethod, new Callbacks.ResultListener() {
            @Override
            public void onFailure(Object bean) {
                orderBean = (PayOrderBean) bean;
                if ("ssyw".equals(payMethod)) {
                    // A wallet order needs no external page. Status 4 goes straight to the success
                    // state, and any other status drops the order and fails.
                    if (orderBean.data.order.status == 4) {// 4下单成功
                        orderReady = true;
                        handler.sendEmptyMessage(MSG_SUCCESS);
                    } else {
                        orderBean = null;
                        paying = false;
                        handler.obtainMessage(MSG_FAILURE, "下单失败").sendToTarget();
                    }
                } else {
                    // Other methods look for an ext_url field inside the payment_info JSON. If
                    // that field is non-empty, its URL is opened. Missing, empty or unparsable
                    // info falls back to openPaymentWeb.
                    String extUrl = "";
                    if (!TextUtils.isEmpty(orderBean.data.payment_info) && orderBean.data.payment_info.contains("ext_url")) {
                        try {
                            JSONObject jsonExt = new JSONObject(orderBean.data.payment_info);
                            extUrl = jsonExt.optString("ext_url", "");
                        } catch (JSONException e) {
                            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                        }
                    }
                    if (!TextUtils.isEmpty(extUrl)) {
                        openUrl(extUrl);
                    } else {
                        openPaymentWeb();
                    }
                }
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(Object bean) {

            }

            @Override
            public void onCancel(Object bean) {
                // The value arrives as the integer 0 for network errors, or as the server desc
                // otherwise. Any value that cannot be unboxed to int, including null, lands in the
                // catch and leaves status at 0, which takes the failure branch.
                int status = 0;
                try {
                    status = (int) bean;
                } catch (Exception e) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                }
                // Only a wallet order rejected with 1012 sends the user to the wallet and closes
                // this screen. Every other cancel shows the order failure text.
                if (status == 1012 && "ssyw".equals(payMethod)) {
                    CalendarUtils.showToast(activity, "钱包余额不足，请先充值");
                    startActivity(new Intent(activity, WalletActivity.class));
                    close();
                }
                else {
                    paying = false;
                    handler.obtainMessage(MSG_FAILURE, "下单失败").sendToTarget();
                }
            }
        });
    }

    private void openPaymentWeb() {
        contentLayout.setVisibility(View.GONE);
        try {
            // In pay mode 0 this only checks that payment_info is present, and fails when it is
            // empty.
            if (CalendarUtils.getPayMode(activity) == 0) {
                if (TextUtils.isEmpty(orderBean.data.payment_info)) {
                    MLog.e("Ping++ 支付异常 payment_info 为空");
                    paying = false;
                    handler.obtainMessage(MSG_FAILURE, "支付异常").sendToTarget();
                }
            } else {
                // Other modes need an order with a non-negative id before a signed payment page
                // can be built.
                if (orderBean.data.order != null && orderBean.data.order.order_id >= 0) {
                    // 生成checksum
                    long timeStamp = System.currentTimeMillis();
                    // The signed input is method, path and timestamp joined by '&'. For example,
                    // timestamp 1000 gives "get&/payment&1000". The same timestamp is sent in the
                    // URL next to the sign.
                    String code = "get" + '&' + "/payment" + '&' + timeStamp;
                    code = CalendarUtils.computeSign(code.getBytes());
                    contentLayout.setVisibility(View.GONE);
                    String url = "https://" + "pay.service.example"
                            + "/payment?" + "sign=" + code + "&order_no=" + orderBean.data.order.order_id
                            + "&timestamp=" + timeStamp + "&pay_method=" + payMethod;
                    MLog.d("pay_url--->" + url);
                    Intent intent = new Intent(activity, WebViewActivity.class);
                    intent.putExtra("webUrl", url);
                    intent.putExtra("isSSYWebPay", true);
                    // Started for a result with REQUEST_CODE_WEB_PAY, and paying stays true while
                    // the page is open.
                    activity.startActivityForResult(intent, REQUEST_CODE_WEB_PAY);
                } else {
                    paying = false;
                    handler.obtainMessage(MSG_FAILURE, "支付异常").sendToTarget();
                }
            }
        } catch (Exception ex) {
            MLog.e("Ping++ 支付异常 " + ex.toString());
            paying = false;
            handler.obtainMessage(MSG_FAILURE, "支付异常").sendToTarget();
        }
    }

    /**
     * 打开链接
     */
    private void openUrl(String url) {
        contentLayout.setVisibility(View.GONE);
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("webUrl", url);
        intent.putExtra("isSSYWebPay", true);
        // Uses REQUEST_CODE_EXT_URL, which keeps external pages apart from the signed payment
        // page.
        activity.startActivityForResult(intent, REQUEST_CODE_EXT_URL);
    }

    /**
     * 查询支付结果
     */
    private void queryPaymentResult() {
        // Recreated if missing, so a retry can still run the query.
        if (payApi == null) {
            payApi = new PayApiClient(activity);
        }
        // The method recorded on the order takes precedence. The screen's own payMethod is used
        // only when the order has none.
        String pay_method = orderBean.data.order.pay_method;
        if (TextUtils.isEmpty(pay_method)) {
            pay_method = payMethod;
        }
        payApi.queryPayResult(orderBean.data.order.order_id, pay_method, new Callbacks.ResultListener() {
            @Override
            public void onFailure(Object bean) {
                // Receives the result bean when the query returns status 1000. Any pay_status
                // other than 1 fails without a message, so showFailure uses the generic tip.
                PayResultBean resultBean = (PayResultBean) bean;
                MLog.e("检查支付结果->" + resultBean.data.pay_status);
                // 支付状态 1 成功
                if (resultBean.data.pay_status == 1) {
                    handler.sendEmptyMessage(MSG_SUCCESS);
                } else {
                    handler.sendEmptyMessage(MSG_FAILURE);
                }
                paying = false;
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(Object bean) {

            }

            @Override
            public void onCancel(Object bean) {
                // A non-1000 status or a network error also ends as a failure with no message.
                handler.sendEmptyMessage(MSG_FAILURE);
                paying = false;
            }
        });
    }

    @Override
    public void handlerMessage(Message msg) {
        // Messages that arrive once the activity is finishing are dropped, so late callbacks do
        // not touch its views.
        if (isFinishing()) {
            return;
        }
        switch (msg.what) {
            case MSG_LOADING:
                contentText.setText(R.string.ssy_pay_loading);
                pointIcon.setVisibility(View.VISIBLE);
                // If the dot background is not an AnimationDrawable the cast fails, and a static
                // dot drawable is shown instead.
                try {
                    ((AnimationDrawable) (pointIcon.getBackground())).start();
                } catch (Exception e) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                    pointIcon.setBackgroundResource(R.drawable.ssy_ic_dot_3);
                }
                typeIcon.setVisibility(View.GONE);
                payingGif.setVisibility(View.VISIBLE);
                actionButton.setVisibility(View.GONE);
                break;
            case MSG_SUCCESS:
                // Statistics are reported only when the launching intent supplied tracking data.
                if (tongjiData != null) {
                    reportTongji();
                }
                // Results are held until one second after startTime. A reply after 300 ms waits
                // 700 ms more, while one after 1500 ms shows at once.
                long delayTime = 0;
                long costTime = System.currentTimeMillis() - startTime;
                if (costTime <= 1000) {
                    delayTime = 1000 - costTime;
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showSuccess();
                    }
                }, delayTime);
                break;
            case MSG_FAILURE:
                delayTime = 0;
                costTime = System.currentTimeMillis() - startTime;
                if (costTime <= 1000) {
                    delayTime = 1000 - costTime;
                }
                // msg.obj is null for messages sent with sendEmptyMessage, and showFailure turns
                // that into the generic tip.
                String message = (String) msg.obj;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showFailure(message);
                    }
                }, delayTime);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v == actionButton) {
            handler.sendEmptyMessage(MSG_LOADING);
            // The order is reused only if it exists and is less than 15 * 60 * 1000 = 900000 ms
            // old, counted from the last requestOrder. Otherwise a fresh order is requested.
            if (orderBean != null && (System.currentTimeMillis() - startTime) < 15 * 60 * 1000) {
                paying = true;
                String extUrl = "";
                if (!TextUtils.isEmpty(orderBean.data.payment_info) && orderBean.data.payment_info.contains("ext_url")) {
                    try {
                        JSONObject jsonExt = new JSONObject(orderBean.data.payment_info);
                        extUrl = jsonExt.optString("ext_url", "");
                    } catch (JSONException e) {
                        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                    }
                }
                if (!TextUtils.isEmpty(extUrl)) {
                    openUrl(extUrl);
                } else if (orderReady) {
                    queryPaymentResult();
                } else {
                    openPaymentWeb();
                }
            } else {
                requestOrder();
            }
        } else if (v == rootLayout) {
            // Tapping outside the content closes the screen only when no payment is in progress.
            if (!paying) {
                close();
            }
        } else if (v == contentLayout) {
            // 点击内容区域不做处理
        }
    }

    private void reportTongji() {
        JSONObject jsonObject;
        try {
            // Tracking args that are not valid JSON are replaced by an empty object, so the
            // channel can still be added.
            jsonObject = new JSONObject(tongjiData.args);
        } catch (JSONException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            jsonObject = new JSONObject();
        }
        try {
            int channel;
            switch (payMethod){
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
            // put replaces any channel key already present in the args before the combined JSON is
            // tracked.
            jsonObject.put("channel", channel);
        } catch (JSONException | NullPointerException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
        AdEventTracker.trackEvent(tongjiData.action, tongjiData.itemId, tongjiData.module, tongjiData.position, tongjiData.content, jsonObject.toString());
    }

    @Override
    public boolean isSwipeBackEnabled() {
        return false;
    }

    private void showSuccess() {
        contentLayout.setVisibility(View.VISIBLE);
        payingGif.setVisibility(View.GONE);
        typeIcon.setVisibility(View.VISIBLE);
        typeIcon.setImageResource(R.drawable.icon_pay_success);
        contentText.setText(R.string.ssy_pay_success);
        pointIcon.clearAnimation();
        pointIcon.setVisibility(View.GONE);
        // 发送支付成功事件
        if (postEvent && itemId > 0) {
            // Other screens learn which item was paid, but only when isPostEvent was set and
            // itemId is above its default of 0.
            EventBus.getDefault().post(new LongValueHolder(itemId));
        }
        // The success state stays visible for 500 ms before RESULT_OK is set and the screen
        // closes.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setResult(RESULT_OK);
                close();
            }
        }, 500);
    }

    private void showFailure(String message) {
        // A null or empty message shows the generic tip. Otherwise the message is appended after a
        // comma, such as the order failure text from requestOrder.
        if (TextUtils.isEmpty(message)) {
            contentText.setText(R.string.ssy_pay_fail_tips);
        } else {
            contentText.setText(getString(R.string.ssy_pay_fail_tips_1) + "," + message);
        }
        contentLayout.setVisibility(View.VISIBLE);
        pointIcon.clearAnimation();
        pointIcon.setVisibility(View.GONE);
        typeIcon.setVisibility(View.VISIBLE);
        payingGif.setVisibility(View.GONE);
        typeIcon.setImageResource(R.drawable.icon_pay_failed);
        // The button becomes the retry entry point that onClick handles.
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setText(R.string.ssy_pay_fail_btn);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is swallowed while paying; otherwise the default handling applies.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && paying) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(-1, -1);
    }

}
