/*
 * Launches another app's screen for the caller: onCreate builds an intent from the packageName and
 * appActivityName extras, and onWindowFocusChanged fires it 50 ms after the window gains focus,
 * then finishes this activity.
 */
package cn.ralvitor.ecalendar.settings;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.play.R;

public class ThirdPartyProxyActivity extends EFragmentActivity{
	final Intent launchIntent = new Intent();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent=getIntent();
		String packageName = intent.getStringExtra("packageName");
		String appActivityName = intent.getStringExtra("appActivityName");
		// One reserved package value opens a web page with ACTION_VIEW instead of naming a
		// component.
		if(packageName.equals("baidu")){//baiduAPP 唯一的特殊情况
			Uri uri = Uri.parse("http://m.baidu.com?from="+getString(R.string.baiduTradeId));
			launchIntent.setAction(Intent.ACTION_VIEW);
			launchIntent.setData(uri);
			launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}else if(packageName.equals("")||appActivityName.equals("")){
			//判断包名和类有效性
		}else{
			// Otherwise the named component is started as a launcher entry in a new task.
			launchIntent.setComponent(new ComponentName(packageName, appActivityName));
			launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			launchIntent.setAction(Intent.ACTION_MAIN);
			launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		}
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(hasFocus){
			new Handler().postDelayed(new Runnable() {
								
				@Override
				public void run() {
					try{
						// A failing start is only logged, and this activity still finishes.
						startActivity(launchIntent);
					}catch(Exception e){
						CalendarUtils.log("e", "ThirdPartyProxyActivity", e.getMessage());
					}
					finish();
				}
			}, 50);
		}
	}
	@Override
	public boolean isSwipeBackEnabled() {
		return false;
	}
}
