/*
 * Builds a dialog in code with an info text and two pay buttons. The setters store the trade id,
 * stat data and pay-success data that `onClick` reads, so they must be called before a button is
 * tapped. `onClick` reports the click, starts the pay screen and dismisses the dialog.
 */
package cn.ralvitor.ecalendar.tools.wallet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.TongjiData;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.tools.pay.SsyPayActivity2;

/**
 * Buys one paid item (a course): shows its title and price and starts the payment screen
 * (SsyPayActivity2) with the chosen method, "wx" or "alipay". The stat event (module, item) is
 * reported when a method is chosen; the pay-success stat goes on to the payment screen.
 */
public class WalletDialog extends Dialog implements View.OnClickListener {
    private final Activity activity;
    private final TextView infoText;
    private final Button wxButton;
    /**
     * Kept as text and parsed into a number only on click.
     */
    private String tradeId = "";
    private TongjiData payTongji;
    private int statModule;
    private long statItemId;
    private String statArgs = "";

    public WalletDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(30, 30, 30, 30);
        infoText = new TextView(activity);
        infoText.setTextColor(Color.DKGRAY);
        root.addView(infoText);
        wxButton = new Button(activity);
        wxButton.setText("微信支付");
        wxButton.setOnClickListener(this);
        root.addView(wxButton);
        Button aliButton = new Button(activity);
        aliButton.setText("支付宝支付");
        aliButton.setOnClickListener(this);
        root.addView(aliButton);
        setContentView(root);
    }

    public void setPayInfo(String title, String tradeId, String price) {
        // Null becomes empty, which later parses to item id 0.
        this.tradeId = tradeId == null ? "" : tradeId;
        infoText.setText(title + "\n" + price + "元");
    }

    public void setStatInfo(int module, long itemId, String args) {
        statModule = module;
        statItemId = itemId;
        statArgs = args == null ? "" : args;
    }

    public void setPayTongji(TongjiData tongji) {
        payTongji = tongji;
    }

    @Override
    public void onClick(View v) {
        // The click is reported before the id is parsed, so it counts even when the id is not a
        // number.
        AdEventTracker.trackEvent("click", statItemId, statModule, 0, "", statArgs);
        long itemId = 0;
        try {
            // A non-numeric id such as `abc` sends `item_id` 0 instead of failing.
            itemId = Long.parseLong(tradeId);
        } catch (NumberFormatException e) {
            itemId = 0;
        }
        Intent intent = new Intent(activity, SsyPayActivity2.class);
        intent.putExtra("item_id", itemId);
        // Any view other than `wxButton` counts as `alipay`, which covers the second button since
        // it has no field.
        intent.putExtra("pay_method", v == wxButton ? "wx" : "alipay");
        // Without pay-success data the extra is left out of the intent.
        if (payTongji != null) {
            intent.putExtra("KEY_PAY_SUCCESS_TONGJI_DATA", payTongji);
        }
        activity.startActivity(intent);
        dismiss();
    }
}
