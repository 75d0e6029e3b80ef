/*
 * Draws one month as a grid of coloured cells from a list of DayInfo given by setDays, filling
 * rows left to right, seven cells to a row. Each cell's background colour comes from the day's
 * sortMinute. The day number is drawn in grey, red or dark depending on whether it belongs to the
 * month and matches the selected date. setDays and setDate store their value and call invalidate,
 * so the next onDraw shows the new data.
 */
package cn.ralvitor.ecalendar.tools.mc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import cn.ralvitor.ecalendar.bean.DayInfo;

import java.util.ArrayList;

/**
 * One month of the period calendar: whole weeks of days, seven a row, each coloured by its cycle
 * state (sortMinute: 0 safe, 1 fertile, 2 period, 3 ovulation day).
 */
public class MCMonthView extends View {

	/**
	 * Indexed by state 0 to 3. onDraw sends any state outside this range to index 0.
	 */
	private static final int[] STATE_COLORS = {0xFFE8F5E9, 0xFFE1BEE7, 0xFFF8BBD0, 0xFFBA68C8};
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ArrayList<DayInfo> days = new ArrayList<DayInfo>();
	private int selectedDate;

	public MCMonthView(Context context) {
		super(context);
	}

	public void setDays(ArrayList<DayInfo> days, int selectedDate) {
		// A null list becomes an empty one so onDraw's isEmpty check and loop still work. The
		// caller's list itself is kept, not a copy.
		this.days = days == null ? new ArrayList<DayInfo>() : days;
		this.selectedDate = selectedDate;
		invalidate();
	}

	public ArrayList<DayInfo> getData() {
		return days;
	}

	public void setDate(int date) {
		selectedDate = date;
		invalidate();
	}

	public void release() {
		clearAnimation();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (days.isEmpty()) {
			return;
		}
		// Rounds up to whole rows: 35 days give 41 / 7 = 5 rows, 36 days give 42 / 7 = 6.
		int rows = (days.size() + 6) / 7;
		float cellW = getWidth() / 7f;
		float cellH = getHeight() / (float) rows;
		// The shown month is read from index 10, or the last day when there are fewer. With at
		// most six leading days from the previous month, index 10 lies inside the month.
		int month = days.get(Math.min(10, days.size() - 1)).month;
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(Math.min(cellW, cellH) / 3f);
		for (int i = 0; i < days.size(); i++) {
			DayInfo day = days.get(i);
			float left = (i % 7) * cellW;
			float top = (i / 7) * cellH;
			// Out-of-range states such as -1 (no settings) are painted as state 0.
			int state = day.sortMinute >= 0 && day.sortMinute < STATE_COLORS.length ? day.sortMinute : 0;
			paint.setColor(STATE_COLORS[state]);
			// The 2-pixel inset on every side leaves a gap between neighbouring cells.
			canvas.drawRect(left + 2, top + 2, left + cellW - 2, top + cellH - 2, paint);
			// The month check keeps the same date number in a neighbouring month from being
			// highlighted.
			boolean selected = day.month == month && day.date == selectedDate;
			paint.setColor(day.month != month ? 0xFFBBBBBB : selected ? 0xFFD03D3D : 0xFF333333);
			// Adding a third of the text size to the cell centre moves the baseline down so the
			// digits sit roughly centred.
			canvas.drawText(String.valueOf(day.date), left + cellW / 2, top + cellH / 2 + paint.getTextSize() / 3, paint);
		}
	}
}
