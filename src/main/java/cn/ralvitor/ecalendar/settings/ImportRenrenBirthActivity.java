package cn.ralvitor.ecalendar.settings;

import android.os.Bundle;

import cn.ralvitor.ecalendar.common.EFragmentActivity;

/**
 * Stand-in for importing friends' birthdays from Renren: that social service is not rebuilt,
 * so the page only says the import is not available.
 */
public class ImportRenrenBirthActivity extends EFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SimplePage.text(SimplePage.create(this, "从人人网导入生日"), "人人网导入暂不可用，可从通讯录导入生日");
    }
}
