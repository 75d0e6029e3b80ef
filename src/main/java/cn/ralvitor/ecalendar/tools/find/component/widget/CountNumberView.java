/*
 * Shows a string of up to six characters, one per TextView, in a fixed row of cells inflated from
 * a layout. Each constructor runs initView, which binds the six cells, gives them a font loaded
 * from the app assets and adds the inflated layout as the child. setText then stores the string,
 * and updateDigits shows one cell per character and hides the rest.
 */
package cn.ralvitor.ecalendar.tools.find.component.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.play.R;

public class CountNumberView extends LinearLayout {
	/**
	 * Exactly six cells; cell i shows character i of text.
	 */
	private TextView numView[] = new TextView[6];
	private String text = "";

	public CountNumberView(Context context) {
		super(context);
		initView(context);
	}

	public CountNumberView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public CountNumberView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		View v = LayoutInflater.from(context).inflate(R.layout.layout_count_down_view, null);
		numView[0] = (TextView) v.findViewById(R.id.tv_num0);
		numView[1] = (TextView) v.findViewById(R.id.tv_num1);
		numView[2] = (TextView) v.findViewById(R.id.tv_num2);
		numView[3] = (TextView) v.findViewById(R.id.tv_num3);
		numView[4] = (TextView) v.findViewById(R.id.tv_num4);
		numView[5] = (TextView) v.findViewById(R.id.tv_num5);
		// A new Typeface is created from the assets for each view instance.
		Typeface tf = Typeface.createFromAsset(context.getAssets(), "etouch_cg.ttf");
		for (int i = 0; i < 6; i++) {
			numView[i].setTypeface(tf);
		}
		addView(v);
	}

	public void setText(String text) {
		this.text = text;
		updateDigits();
	}

	/**
	 * Applies the same background to all six cells, whether visible or not.
	 */
	public void setBgRes(int resId) {
		for (int i = 0; i < 6; i++) {
			numView[i].setBackgroundResource(resId);
		}
	}

	/**
	 * For text "42", cells 0 and 1 show "4" and "2" and cells 2 to 5 are GONE. Characters past the
	 * sixth are not shown, an empty string hides every cell, and text must not be null.
	 */
	private void updateDigits() {
		int length = this.text.length();
		for (int i = 0; i < 6; i++) {
			if (i < length) {
				numView[i].setVisibility(View.VISIBLE);
				numView[i].setText(this.text.charAt(i) + "");
			} else {
				numView[i].setVisibility(View.GONE);
			}
		}
	}
}
