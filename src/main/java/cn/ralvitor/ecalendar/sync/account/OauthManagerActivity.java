package cn.ralvitor.ecalendar.sync.account;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the third-party authorisation screen (extra "oauthType": 1 Sina, 2 Tencent,
 * 3 Renren, 4 Baidu). Third-party sign-in is a service that is not rebuilt: the screen closes at once
 * and returns RESULT_CANCELED, so callers take their cancelled path and no token is stored.
 */
public class OauthManagerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
