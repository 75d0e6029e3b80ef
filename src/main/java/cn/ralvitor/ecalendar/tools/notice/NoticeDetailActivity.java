package cn.ralvitor.ecalendar.tools.notice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.ralvitor.ecalendar.refactoring.bean.EcalendarTableDataAlarmBean;
import cn.ralvitor.ecalendar.tools.ugc.EventBeans;
import cn.ralvitor.ecalendar.tools.ugc.UGCDataAddActivity;

/**
 * Opens an alarm ("dataId", sub_catid 5001) in the add page's alarm tab, where it is shown and
 * edited, on the shift-alarm page when it is one ("tabId" 1), and closes itself.
 */
public class NoticeDetailActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, UGCDataAddActivity.class);
        intent.putExtra("selectType", 5);
        int dataId = getIntent().getIntExtra("dataId", -1);
        intent.putExtra("data_id", dataId);
        EcalendarTableDataAlarmBean alarm = EventBeans.loadAlarmBean(this, dataId);
        intent.putExtra("tabId", alarm != null && alarm.dataAlarmBean.is_polling == 1 ? 1 : 0);
        startActivity(intent);
        finish();
    }
}
