/*
 * Builds a white vertical dialog of three text rows and turns a tap on one of them into a
 * payment-method string for the listener. The rows' resource ids are what onViewClicked checks, so
 * a row's id and its branch there must change together.
 */
package cn.ralvitor.ecalendar.module.mine.component.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.play.R;

/**
 * Chooses how to pay: WeChat ("wx"), Alipay ("alipay") or cancel. The three rows are bound by
 * PayMethodDialog_ViewBinding to onViewClicked; the choice goes to the listener.
 */
public class PayMethodDialog extends android.app.Dialog {

    public interface OnPayMethodListener {
        void onPayMethod(String payMethod);
    }

    private OnPayMethodListener listener;

    public PayMethodDialog(Context context) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.addView(row(context, R.id.pay_wx_method_txt, "微信支付"));
        root.addView(row(context, R.id.pay_zfb_method_txt, "支付宝支付"));
        root.addView(row(context, R.id.pay_cancel_txt, "取消"));
        setContentView(root);
        new PayMethodDialog_ViewBinding(this, root);
    }

    /**
     * Padding of 40 is in pixels, since setPadding takes pixels.
     */
    private static TextView row(Context context, int id, String text) {
        TextView view = new TextView(context);
        view.setId(id);
        view.setText(text);
        view.setTextColor(Color.DKGRAY);
        view.setPadding(40, 40, 40, 40);
        return view;
    }

    public void onViewClicked(View v) {
        // The dialog closes before anything else, so the cancel row, or any id not matched below,
        // only dismisses it, and it still closes when no listener is set.
        dismiss();
        if (listener == null) {
            return;
        }
        if (v.getId() == R.id.pay_wx_method_txt) {
            listener.onPayMethod("wx");
        } else if (v.getId() == R.id.pay_zfb_method_txt) {
            listener.onPayMethod("alipay");
        }
    }
}
