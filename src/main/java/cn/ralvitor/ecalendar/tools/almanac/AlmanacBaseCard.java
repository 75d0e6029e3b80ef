package cn.ralvitor.ecalendar.tools.almanac;

import android.app.Activity;
import android.view.LayoutInflater;

/**
 * Base of the almanac page's cards: the host activity and an inflater for the card's views.
 */
public class AlmanacBaseCard {

	protected Activity activity;
	protected LayoutInflater inflater;

	public AlmanacBaseCard(Activity activity) {
		this.activity = activity;
		this.inflater = LayoutInflater.from(activity);
	}
}
