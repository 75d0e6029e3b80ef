/*
 * A text editor screen for one story field with a character limit. start launches it for a result
 * with the initial text, the limit and a hint, and initData fills the field, highlighting any
 * keywords passed as "hits". A text watcher keeps content and the counter in step with the field.
 * Finishing returns the text as "info", together with "isEdit", unless it contains a listed
 * keyword. Back offers save or discard when there is non-blank text.
 */
package cn.ralvitor.ecalendar.tools.album.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.NoticeDialog2;
import cn.ralvitor.ecalendar.common.component.ui.BaseActivity;
import cn.ralvitor.ecalendar.common.helper.StatusBarHelper;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.album.view.AlbumMineView;
import cn.ralvitor.ecalendar.tools.album.presenter.AlbumPlaceholderPresenter;

import java.util.List;

public class EditStoryActivity extends BaseActivity<AlbumPlaceholderPresenter, AlbumMineView> implements AlbumMineView {
	@BindView(R.id.ed_input)
	EditText edInput;
	@BindView(R.id.tv_count)
	TextView tvCount;
	@BindView(R.id.tool_bar_menu_txt)
	TextView tvMenu;
	/**
	 * Mirrors the field's text. It is updated by the watcher and returned as the result.
	 */
	private String content;
	private int maxSize = 0;
	private String hint = "";
	private boolean isEdit;
	/**
	 * Keywords from the "hits" extra. Text containing any of them cannot be finished.
	 */
	private List<String> hits;

	/**
	 * Puts neither "isEdit" nor "hits", so screens opened through here read them as false and
	 * null.
	 */
	public static void start(Activity activity, String info, int maxSize, String hint, int requestCode) {
		Intent intent = new Intent(activity, EditStoryActivity.class);
		intent.putExtra("info", info);
		intent.putExtra("maxSize", maxSize);
		intent.putExtra("hint", hint);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editstory);
		ButterKnife.bind(this);
		initViews();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AdEventTracker.trackEvent("page_view", -2114L, 22, 0, "", "");
	}

	@Override
	public void onToolBarMenuClick() {
		AdEventTracker.trackEvent("click", -2105L, 22, 0, "", "");
		// When a keyword is present, the text is set again with the keywords highlighted, the
		// caret moves to the end and a toast is shown. The screen stays open.
		if (hits != null && !hits.isEmpty() && StringUtils.containsAny(content, hits)) {
			edInput.setText(StringUtils.highlightKeywords(content, hits, ContextCompat.getColor(this, R.color.color_d03d3d)));
			edInput.setSelection(content.length());
			showToastRes(R.string.article_error_title);
			return;
		}
		CalendarUtils.hideSoftKeyboard(edInput);
		Intent intent = new Intent();
		intent.putExtra("info", content);
		intent.putExtra("isEdit", isEdit);
		setResult(Activity.RESULT_OK, intent);
		closePage();
	}

	@Override
	public void onBackPressed() {
		CalendarUtils.hideSoftKeyboard(edInput);
		// Only non-blank text, after trimming, asks before leaving. The save button goes through
		// onToolBarMenuClick, so the keyword check still applies.
		if (!StringUtils.isEmptyOrNull(edInput.getText().toString().trim())) {
			NoticeDialog2 dialog = new NoticeDialog2(this);
			dialog.setTitle(R.string.notice);
			dialog.setMessage(getResources().getString(R.string.article_edit_save_title));
			dialog.setFirstButton(getString(R.string.note_save),
					view -> onToolBarMenuClick());
			dialog.setSecondButton(getResources().getString(R.string.giveUp),
					view -> closePage());
			dialog.show();
		} else {
			closePage();
		}
	}

	@SuppressWarnings("unchecked")
	private void initData() {
		content = getIntent().getStringExtra("info");
		maxSize = getIntent().getIntExtra("maxSize", 0);
		hint = getIntent().getStringExtra("hint");
		isEdit = getIntent().getBooleanExtra("isEdit", false);
		hits = (List<String>) getIntent().getSerializableExtra("hits");
		// Normalised to "" so that the later setSelection and length calls have a string to work
		// with.
		if (content == null || TextUtils.isEmpty(content)) {
			content = "";
		}
		if (hits != null && !hits.isEmpty()) {
			edInput.setText(StringUtils.highlightKeywords(content, hits, ContextCompat.getColor(this, R.color.color_d03d3d)));
		} else {
			edInput.setText(content);
		}
		edInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxSize) });
		edInput.setSelection(content.length());
		edInput.setHint(hint);
		// The counter shows length over limit, for example "12/140".
		if (!StringUtils.isEmptyOrNull(edInput.getText().toString())) {
			tvCount.setText(edInput.getText().toString().length() + "/" + maxSize);
		} else {
			tvCount.setText("0/" + maxSize);
		}
	}

	private void initViews() {
		StatusBarHelper.setStatusBarColor(this, ContextCompat.getColor(this, R.color.trans), true);
		setToolBarTitle("");
		setToolBarMenuTextRes(R.string.finish);
		edInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Text whose trimmed length is over the limit is cut to its first maxSize
				// characters, with the caret at the end. setText runs this watcher again, and that
				// second pass updates the counter and content. With maxSize 5, "abcdefg" becomes
				// "abcde".
				if(s.toString().trim().length() > maxSize){
					edInput.setText(s.toString().substring(0,maxSize));
					edInput.setSelection(maxSize);
				}else {
					// The finish menu is enabled only while the field holds any text.
					if(edInput.getText().toString().length()>0){
						tvMenu.setEnabled(true);
						tvMenu.setClickable(true);

					}else{
						tvMenu.setEnabled(false);
						tvMenu.setClickable(false);
					}
					tvCount.setText(edInput.getText().toString().length() + "/" + maxSize);
					content = edInput.getText().toString();
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}


	@Override
	protected Class presenterClass() {
		return AlbumPlaceholderPresenter.class;
	}

	@Override
	protected Class modelClass() {
		return AlbumMineView.class;
	}
}
