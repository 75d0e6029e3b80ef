/*
 * Holds a padded vertical card of three text lines, for the score, the destined people and the
 * tool ad titles. The card is created in the constructor, and each setter rewrites only its own
 * line, so the setters can be called in any order. setDefaultData fills the score and clears the
 * people line, and leaves the tools line untouched.
 */
package cn.ralvitor.ecalendar.tools.almanac;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.AdDex24Bean;
import cn.ralvitor.ecalendar.bean.FortuneBean;
import cn.ralvitor.ecalendar.bean.RelationFortune;

import java.util.ArrayList;

/**
 * The share card of the personal fortune page: today's score and the destined people, drawn into
 * the picture that is shared.
 */
public class ShareView {

	private final LinearLayout rootView;
	/**
	 * Child order is fixed by the constructor: score, then destined people, then tool titles.
	 */
	private final TextView scoreText, destinedText, toolsText;

	public ShareView(Activity activity) {
		rootView = new LinearLayout(activity);
		rootView.setOrientation(LinearLayout.VERTICAL);
		int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
		rootView.setPadding(padding, padding, padding, padding);
		scoreText = new TextView(activity);
		scoreText.setTextSize(16);
		rootView.addView(scoreText);
		destinedText = new TextView(activity);
		rootView.addView(destinedText);
		toolsText = new TextView(activity);
		toolsText.setTextColor(0xFF888888);
		rootView.addView(toolsText);
	}

	public View getView() {
		return rootView;
	}

	public void setFortuneData(FortuneBean data) {
		// With no data or no userFortune, the score text is left as it was, e.g. the default set
		// by setDefaultData.
		if (data != null && data.userFortune != null) {
			scoreText.setText("今日运势 " + data.userFortune.score + "分");
		}
	}

	public void setDefaultData() {
		scoreText.setText("今日运势 80分");
		destinedText.setText("");
	}

	public void setToolAds(ArrayList<AdDex24Bean> ads) {
		StringBuilder text = new StringBuilder();
		// A null or empty list gives an empty tools line; titles are separated by two spaces with
		// none before the first.
		for (int i = 0; ads != null && i < ads.size(); i++) {
			text.append(i == 0 ? "" : "  ").append(ads.get(i).title);
		}
		toolsText.setText(text.toString());
	}

	public void setDestinedData(RelationFortune data) {
		if (data == null) {
			destinedText.setText("");
			return;
		}
		// Starts with relaDesc, then adds one "name：wish" line per user, e.g. two users give three
		// lines.
		StringBuilder text = new StringBuilder(data.relaDesc);
		for (RelationFortune.RelationUser user : data.userInfo) {
			text.append("\n").append(user.name).append("：").append(user.wish);
		}
		destinedText.setText(text.toString());
	}
}
