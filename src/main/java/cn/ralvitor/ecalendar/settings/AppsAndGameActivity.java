package cn.ralvitor.ecalendar.settings;

import android.os.Bundle;

import cn.ralvitor.ecalendar.common.EFragmentActivity;

/**
 * Stand-in for the recommended apps and games page (extra "title"), a download-market service
 * that is not rebuilt: the page shows its title and that nothing is offered.
 */
public class AppsAndGameActivity extends EFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("title");
        SimplePage.text(SimplePage.create(this, title == null ? "应用推荐" : title), "暂无推荐");
    }
}
