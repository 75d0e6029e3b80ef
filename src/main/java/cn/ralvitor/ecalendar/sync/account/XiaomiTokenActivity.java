package cn.ralvitor.ecalendar.sync.account;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the page the Xiaomi account SDK shows to authorise; Xiaomi sign-in is a service
 * that is not rebuilt, so the page closes at once and the authorisation ends cancelled.
 */
public class XiaomiTokenActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
