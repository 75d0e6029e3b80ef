/*
 * Builds the page in code: a back line that finishes the activity, a multi-line input and a
 * publish button. A tap with non-blank text disables the button and posts the trimmed wish through
 * WishApi.postWish on a worker thread. On success, today's date is stored in AppPreferences.
 * Either outcome then goes through done, which shows a toast on the UI thread, re-enables the
 * button and finishes only on success.
 */
package cn.ralvitor.ecalendar.tools.astro.wishing;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.remind.ResultCallback;

/**
 * 许愿：写下愿望并发布到许愿池；发布成功后记下今天，一天只能许一个愿。
 */
public class WishingPublishActivity extends EFragmentActivity {

	private EditText input;
	private TextView publish;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int padding = (int) (14 * getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(padding, padding, padding, padding);
		root.setBackgroundColor(0xFFFFFFFF);
		TextView back = new TextView(this);
		back.setText("返回  许个愿");
		back.setTextSize(17);
		back.setPadding(0, 0, 0, padding);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		root.addView(back);
		input = new EditText(this);
		input.setHint("写下你的愿望");
		input.setMinLines(4);
		root.addView(input);
		publish = new TextView(this);
		publish.setText("许愿");
		publish.setTextSize(17);
		publish.setTextColor(0xFFFFFFFF);
		publish.setBackgroundColor(0xFF7CB342);
		publish.setPadding(padding, padding, padding, padding);
		root.addView(publish);
		setContentView(root);
		publish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Because the text is trimmed, whitespace-only input counts as empty, so the tap
				// does nothing and no request is sent.
				String desc = input.getText().toString().trim();
				if (!TextUtils.isEmpty(desc)) {
					// The button stays disabled until done runs, so repeated taps can't post the
					// same wish again while a request is out.
					publish.setEnabled(false);
					post(desc);
				}
			}
		});
	}

	private void post(final String desc) {
		final WishApi wishApi = new WishApi(this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				wishApi.postWish(new ResultCallback() {
					@Override
					public void onSuccess(Object obj) {
						// Only a successful post records the date; a failure leaves the stored
						// date unchanged.
						AppPreferences.getInstance(WishingPublishActivity.this).setWishPublishDate(wishApi.todayDate());
						done("许愿成功", true);
					}

					@Override
					public void onFail(String msg) {
						// A blank server message falls back to the generic failure text.
						done(TextUtils.isEmpty(msg) ? "许愿失败，请稍后再试" : msg, false);
					}
				}, desc);
			}
		}).start();
	}

	private void done(final String message, final boolean success) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(WishingPublishActivity.this, message, Toast.LENGTH_SHORT).show();
				// The button is re-enabled on both outcomes, so after a failure the user can edit
				// the wish and tap again.
				publish.setEnabled(true);
				if (success) {
					finish();
				}
			}
		});
	}
}
