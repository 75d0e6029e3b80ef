/*
 * Shows two prompts and posts one event, each gated by stored preferences. showNoticeDialog offers
 * login only when no sync account is set and the add-data prompt is still enabled, and its
 * checkbox lets either button turn the prompt off for good. showMarketDialog and sendRefreshEvent
 * share the isNeedGrade and gradeNum >= 5 condition. The market dialog clears isNeedGrade and sets
 * the shared and UGC flags before it shows, so it doesn't appear again until those preferences
 * change.
 */
package cn.ralvitor.ecalendar.manager;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.event.WeatherSlot;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.ThreeButtonDialogFragment;
import cn.ralvitor.ecalendar.module.mine.ui.LoginTransActivity;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.sync.SyncPrefs;
import cn.ralvitor.ecalendar.tools.history.HelpActivity;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class CalendarNotices {
	
	public static void showNoticeDialog(final Context context){
		final SyncPrefs syncPrefs = SyncPrefs.getInstance(context);
		if(!TextUtils.isEmpty(syncPrefs.getSyncAccount())){
			return;
		}
		
		final AppPreferences prefs = AppPreferences.getInstance(context);
		
		if(!prefs.isShowAddDataDialog()){
			return;
		}
		
		// Built on the application context with a system alert window type, so it can appear
		// without an activity window; Android shows such a window only when the app may draw over
		// other apps.
		final Dialog dialog = new Dialog(context.getApplicationContext(), R.style.no_background_dialog);
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		LinearLayout dialog_view= (LinearLayout)LayoutInflater.from(context).inflate(R.layout.notice_data_dialog, null);
		
		TextView titleText = (TextView)dialog_view.findViewById(R.id.textView1);
		TextView messageText = (TextView)dialog_view.findViewById(R.id.textView2);
		Button loginButton = (Button)dialog_view.findViewById(R.id.button1);
		Button laterButton = (Button)dialog_view.findViewById(R.id.button2);
		
		titleText.setText(R.string.notice);
		messageText.setText(R.string.notice_addData);
		loginButton.setText(R.string.notice_loginNow);
		laterButton.setText(R.string.notice_later);
		final CheckBox checkBox = (CheckBox) dialog_view.findViewById(R.id.ckb_notice_dialog_set);
		loginButton.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The account is checked again at click time, since it may have been set while the
				// dialog was open. NEW_TASK lets the start succeed when context is not an
				// activity.
				if(TextUtils.isEmpty(syncPrefs.getSyncAccount())){
					Intent intent = new Intent(context, LoginTransActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
				// A ticked checkbox stops the prompt for good, whichever button is pressed.
				if(checkBox.isChecked()){
					prefs.setShowAddDataDialog(false);
				}
				dialog.cancel();		
			}
		});
		
		laterButton.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(checkBox.isChecked()){
					prefs.setShowAddDataDialog(false);
				}
				dialog.cancel();
			}
		});
		
		dialog.setContentView(dialog_view);
		
		dialog.show();	
	}
	
	public static void sendRefreshEvent(EFragmentActivity context) {
		AppPreferences appPreferences = AppPreferences.getInstance(context);
		if (appPreferences.isNeedGrade() && appPreferences.getGradeNum() >= 5) {
			// Fires under the same grade condition as showMarketDialog, without changing any
			// preference.
			de.greenrobot.event.EventBus.getDefault().post(new WeatherSlot());
		}
	}
	
	public static void showMarketDialog(final EFragmentActivity activity, FragmentManager fm){
		AppPreferences appPreferences = AppPreferences.getInstance(activity);
		if (appPreferences.isNeedGrade() && appPreferences.getGradeNum() >= 5 && (!appPreferences.isShared() || !appPreferences.isAddUgc())) {
			
			// The flags change before the dialog shows, so the condition fails on the next call
			// even if the user dismisses the dialog without choosing.
			appPreferences.setNeedGrade(false);
			appPreferences.setAddUgc(true);
			appPreferences.setShared(true);
			ThreeButtonDialogFragment mThreeBtnDialog = new ThreeButtonDialogFragment();
			mThreeBtnDialog.show(fm, ThreeButtonDialogFragment.class.getName());
			mThreeBtnDialog.setButton1Listener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AdEventTracker.trackEvent("click", -2L, 89, 0, "", "");
					try {
						// If no app handles market: links, startActivity throws and the catch
						// shows a toast instead.
						Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						activity.startActivity(intent);
					} catch (Exception e) {
						CalendarUtils.showToast(ApplicationManager.appContext, activity.getString(R.string.sorry_has_no_market));
						ThrowableExtension.printStackTrace(e);
					}
				}
			});
			mThreeBtnDialog.setButton2Listener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					HelpActivity.start(activity, 0);
					AdEventTracker.trackEvent("click", -3L, 89, 0, "", "");
				}
			});
			mThreeBtnDialog.setButton3Listener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
		}
	}
}
