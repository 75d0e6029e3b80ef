package cn.ralvitor.ecalendar.tools.notice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.ralvitor.ecalendar.tools.ugc.UGCDataAddActivity;

/**
 * Opens an alarm ("dataId", sub_catid 5001) in the add page's alarm tab, where it is shown and
 * edited, and closes itself.
 */
public class NoticeDetailActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, UGCDataAddActivity.class);
        intent.putExtra("selectType", 5);
        intent.putExtra("data_id", getIntent().getIntExtra("dataId", -1));
        startActivity(intent);
        finish();
    }
}
