/*
 * Inflates a month header for the record list and fills it from a bean. A starred bean gets the
 * fixed starred-notes text and never shows the divider. Any other bean gets the recent label when
 * isRecent is set, or else headerYear, a dot and the two-digit headerMonth, and the divider is
 * hidden only for the topmost header.
 */
package cn.ralvitor.ecalendar.tools.record;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.EcalendarTableDataBean;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.play.R;

/**
 * 记事列表中按月分组的日期标题
 */
public class NoticeDateHolder {
    private Activity activity;
    private View rootView;
    private TextView monthText;
    private ImageView divider;

    public NoticeDateHolder(Activity activity) {
        this.activity = activity;
        rootView = this.activity.getLayoutInflater().inflate(R.layout.notice_record_date, null);
        divider = (ImageView) rootView.findViewById(R.id.iv_divider);
        monthText = (TextView) rootView.findViewById(R.id.tv_month);
    }

    public View getView() {
        return rootView;
    }

    public void bind(EcalendarTableDataBean bean, boolean topMost, int position) {
        if (bean.star == 1) {
            divider.setVisibility(View.GONE);
            monthText.setText("加星记事");
        } else {
            divider.setVisibility(topMost ? View.GONE : View.VISIBLE);

            if (bean.isRecent) {// 近期
                monthText.setText(R.string.recent);
            } else {
                monthText.setText(bean.headerYear + "." + CalendarUtils.formatTwoDigits(bean.headerMonth));
            }
        }
    }
}
