/*
 * Forwards a shortcut launch to ECalendar in a new task and then finishes. A VIEW intent with data
 * passes its URI string and the code 15 under the SplashLayout keys. Any other action starts
 * ECalendar with only its source class.
 */
package cn.ralvitor.ecalendar;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.keeplive.KeepLiveManager;

public class DealShortCutActivity extends EFragmentActivity {

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		KeepLiveManager.startKeepAliveService(this);
		String action = getIntent().getAction();
		Intent intent;
        String dataStr = null;
		// A VIEW intent without data starts nothing, but the activity still finishes below.
		if (Intent.ACTION_VIEW.equals(action)) {
			Uri uri = getIntent().getData();
			if (uri != null) {
                dataStr = uri.toString();
				intent = new Intent(this, ECalendar.class);
				intent.putExtra(SplashLayout.startActivityWhenFinishKey, 15);
				intent.putExtra(SplashLayout.startActivityDataKey, dataStr);
				intent.putExtra(ECalendar.KEY_FROM_CLASS, DealShortCutActivity.class.getName());
				// The timestamp gives each launch intent its own action, so no two shortcut
				// launches carry equal intents.
				intent.setAction("shortcut_" + System.currentTimeMillis());
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		} else {
			intent = new Intent(this, ECalendar.class);
			intent.putExtra(ECalendar.KEY_FROM_CLASS, DealShortCutActivity.class.getName());
			intent.setAction("shortcut_" + System.currentTimeMillis());
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
		// Runs on every path, so this activity never stays on screen.
		finish();
	}

    @Override
    protected void onNewIntent(Intent intent) {
        // Only stores the intent; no new forwarding happens until onCreate runs again.
        setIntent(intent);
    }
}
