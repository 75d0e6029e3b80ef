/*
 * A one-button dialog that shows a formatted date line and closes when its action text is tapped.
 */
package cn.ralvitor.ecalendar.module.mine.component.widget;

import android.content.Context;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.ralvitor.ecalendar.common.component.ui.BaseDialog;
import cn.ralvitor.ecalendar.common.util.DateUtil;
import cn.ralvitor.ecalendar.play.R;

public class VipPaySuccessDialog extends BaseDialog {
    @BindView(R.id.pay_success_date_txt)
    TextView mPaySuccessDateTxt;

    public VipPaySuccessDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_vip_pay_success);
        ButterKnife.bind(this);
    }

    /**
     * Formats day with the pattern yyyy.MM.dd and inserts it into the vip_date_title string. Call
     * it only after construction, since the text view is bound in the constructor.
     */
    public void setDate(long day){
        mPaySuccessDateTxt.setText(getContext().getString(R.string.vip_date_title,DateUtil.formatTime(day,"yyyy.MM.dd")));
    }

    @OnClick(R.id.pay_success_act_txt)
    public void onViewClicked() {
        dismiss();
    }
}
