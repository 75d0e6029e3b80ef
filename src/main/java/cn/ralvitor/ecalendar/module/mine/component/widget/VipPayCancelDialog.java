/*
 * A two-button confirmation dialog. Taps on the layout's cancel and continue texts both reach one
 * click handler. That handler notifies the optional ContinueListener only for continue, then
 * closes the dialog.
 */
package cn.ralvitor.ecalendar.module.mine.component.widget;

import android.content.Context;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.ralvitor.ecalendar.common.component.ui.BaseDialog;
import cn.ralvitor.ecalendar.play.R;

public class VipPayCancelDialog extends BaseDialog {


    public interface ContinueListener{
        void onContinue();
    }

    /**
     * May be called at any time before a tap; with no listener set, continue simply closes the
     * dialog like cancel does.
     */
    public void setListener(ContinueListener listener) {
        this.listener = listener;
    }

    private ContinueListener listener;

    public VipPayCancelDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_vip_pay_cancel);
        ButterKnife.bind(this);
    }

    @OnClick({R.id.pay_cancel_txt, R.id.pay_continue_txt})
    public void onViewClicked(View view) {
        // The listener runs before dismiss, so it is called while the dialog is still showing.
        if (view.getId() == R.id.pay_continue_txt && listener != null) {
            listener.onContinue();
        }
        dismiss();
    }
}
