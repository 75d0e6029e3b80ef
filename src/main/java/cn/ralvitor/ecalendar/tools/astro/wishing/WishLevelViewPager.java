/*
 * A ViewPager that remembers the object registered for each page position, so that page's current
 * child View can be found later. findPageView looks up that object and asks the adapter's
 * isViewFromObject about each attached child. It returns null when nothing is registered or no
 * child matches.
 */
package cn.ralvitor.ecalendar.tools.astro.wishing;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class WishLevelViewPager extends ViewPager {

	private HashMap<Integer, Object> objectsByPosition = new LinkedHashMap<Integer, Object>();

	public WishLevelViewPager(Context context) {
		this(context, null);
	}

	public WishLevelViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Lets pages draw outside their own bounds.
		setClipChildren(false);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}

	public void registerPageObject(Object object, int position) {
		// Registering the same position again replaces the earlier object.
		objectsByPosition.put(position, object);
	}

	public View findPageView(int position) {
		Object object = objectsByPosition.get(position);
		if (object == null) {
			return null;
		}
		PagerAdapter adapter = getAdapter();
		for (int i = 0; i < getChildCount(); i++) {
			View view = getChildAt(i);
			if (adapter.isViewFromObject(view, object)) {
				return view;
			}
		}
		return null;
	}
}
