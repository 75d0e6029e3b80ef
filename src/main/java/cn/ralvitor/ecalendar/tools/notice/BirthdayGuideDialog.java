/*
 * Shows a two-button dialog with the no-background style, where each button forwards its click to
 * a listener the caller supplies and the dialog then closes. The layout is inflated in the
 * constructor, so the button setters can be called before show().
 */
package cn.ralvitor.ecalendar.tools.notice;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.play.R;

public class BirthdayGuideDialog extends Dialog implements View.OnClickListener {

	private Button positiveButton;
	private Button negativeButton;

	private View.OnClickListener positiveListener = null;
	private View.OnClickListener negativeListener = null;

	private View contentView;
	private Context context;

	@SuppressLint("InflateParams")
	public BirthdayGuideDialog(final Context context) {
		super(context, R.style.no_background_dialog);
		this.context = context;

		LayoutInflater inflater = LayoutInflater.from(context);
		contentView = inflater.inflate(R.layout.dialog_birthday_guide, null);
		contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		initViews();

		// Touching outside does not close the dialog, so it closes only through the buttons or
		// back.
		setCanceledOnTouchOutside(false);
		setContentView(contentView);
	}

	private void initViews() {
		positiveButton = (Button) contentView.findViewById(R.id.button1);
		positiveButton.setTextColor(ThemeColors.mainTextColor);
		negativeButton = (Button) contentView.findViewById(R.id.button2);
	}

	public void setPositiveButton(String text, View.OnClickListener listener) {
		positiveListener = listener;
		positiveButton.setText(text == null ? "" : text);
		// The click handler is attached only here, so a button does nothing until its setter has
		// been called.
		positiveButton.setOnClickListener(this);
	}

	public void setNegativeButton(String text, View.OnClickListener listener) {
		negativeListener = listener;
		negativeButton.setText(text == null ? "" : text);
		negativeButton.setOnClickListener(this);
	}

	/**
	 * The resource overload looks up the string and delegates to the String version.
	 */
	public void setPositiveButton(int id, View.OnClickListener listener) {
		setPositiveButton(context.getResources().getString(id), listener);
	}

	public void setNegativeButton(int id, View.OnClickListener listener) {
		setNegativeButton(context.getResources().getString(id), listener);
	}

	@Override
	public void show() {
		super.show();

	}

	@Override
	public void onClick(View arg0) {
		if (arg0 == positiveButton) {
			if (positiveListener != null)
				positiveListener.onClick(arg0);
		} else if (arg0 == negativeButton) {
			if (negativeListener != null)
				negativeListener.onClick(arg0);
		}

		// Dismisses after every click, including when the listener is null.
		dismiss();
	}
}
