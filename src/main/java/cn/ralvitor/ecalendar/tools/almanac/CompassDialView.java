/*
 * Draws a fixed-size compass face that the caller rotates by feeding sensor readings through
 * setAzimuth and setTilt, each of which triggers a redraw. setData parses "god—direction" pairs
 * into an ordered map, and selectGod picks which entry the pointer shows. onDraw rotates the ring,
 * the eight labels and the pointer together by the azimuth, then restores the canvas so the tilt
 * bubble is placed in screen coordinates.
 */
package cn.ralvitor.ecalendar.tools.almanac;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The compass dial: a ring with the eight directions that turns with the device heading, and a
 * pointer to the direction of the selected god. The gods come as "财神—东北" strings.
 */
public class CompassDialView extends View {

	/**
	 * Full direction names, indexed clockwise from north in 45° steps; directionIndex matches the
	 * stored god directions against these.
	 */
	private static final String[] DIRECTIONS = {"正北", "东北", "正东", "东南", "正南", "西南", "正西", "西北"};
	/**
	 * Labels drawn on the ring, in the same order as DIRECTIONS so index i sits at i × 45°.
	 */
	private static final String[] SHORT_NAMES = {"北", "东北", "东", "东南", "南", "西南", "西", "西北"};

	/**
	 * Insertion-ordered god-to-direction map; a repeated god keeps the direction from its last
	 * entry.
	 */
	private final Map<String, String> godDirections = new LinkedHashMap<String, String>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Fixed size used by onMeasure, which ignores the parent's measure specs.
	 */
	private final int dialWidth, dialHeight;
	private float azimuth;
	private float pitch, roll;
	private String selectedGod = "";

	public CompassDialView(Context context, int width, int height) {
		super(context);
		dialWidth = width;
		dialHeight = height;
	}

	public void setData(String[] zhuShen) {
		godDirections.clear();
		if (zhuShen == null) {
			return;
		}
		for (String god : zhuShen) {
			// An entry with no dash or more than one dash yields a part count other than 2 and is
			// skipped.
			String[] parts = god.split("—");
			if (parts.length == 2) {
				godDirections.put(parts[0].trim(), parts[1].trim());
			}
		}
		invalidate();
	}

	/** The direction of the god, e.g. "东北"; "" when the god is not in the data. */
	public String getGodDirection(String god) {
		String direction = godDirections.get(god);
		return direction == null ? "" : direction;
	}

	public void selectGod(String god) {
		selectedGod = god;
		invalidate();
	}

	public void setAzimuth(float azimuth) {
		this.azimuth = azimuth;
		invalidate();
	}

	public void setTilt(float pitch, float roll) {
		this.pitch = pitch;
		this.roll = roll;
		invalidate();
	}

	public void recycle() {
		godDirections.clear();
	}

	/**
	 * Returns the position of an exact full name such as "正东" (2), or -1 for "" or any other text,
	 * which suppresses the pointer.
	 */
	static int directionIndex(String direction) {
		for (int i = 0; i < DIRECTIONS.length; i++) {
			if (DIRECTIONS[i].equals(direction)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(dialWidth, dialHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// Ring radius is 90% of the smaller half-side, e.g. a 400×300 view gives cx 200, cy 150,
		// radius 135.
		float radius = Math.min(cx, cy) * 0.9f;
		canvas.save();
		// Everything up to the matching restore turns with the heading; the bubble drawn
		// afterwards does not.
		canvas.rotate(azimuth, cx, cy);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0xFFFEF6ED);
		canvas.drawCircle(cx, cy, radius, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(radius / 40f);
		paint.setColor(0xFFEC9E48);
		canvas.drawCircle(cx, cy, radius, paint);
		canvas.drawCircle(cx, cy, radius * 0.6f, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(radius / 8f);
		for (int i = 0; i < SHORT_NAMES.length; i++) {
			// Each label gets its own save and restore so the 45° steps are taken from the heading
			// rotation, not added to each other.
			canvas.save();
			canvas.rotate(i * 45f, cx, cy);
			paint.setColor(i == 0 ? 0xFFDF5432 : 0xFFAA5F0D);
			canvas.drawText(SHORT_NAMES[i], cx, cy - radius * 0.72f, paint);
			canvas.restore();
		}
		// An unknown or unselected god yields "" and then -1, so no pointer is drawn.
		int god = directionIndex(getGodDirection(selectedGod));
		if (god >= 0) {
			canvas.save();
			// Rotates by the direction index, e.g. "东南" at index 3 points the needle 135°
			// clockwise of the ring's north.
			canvas.rotate(god * 45f, cx, cy);
			paint.setColor(0xFFBB3718);
			paint.setStrokeWidth(radius / 30f);
			canvas.drawLine(cx, cy, cx, cy - radius * 0.58f, paint);
			canvas.drawCircle(cx, cy - radius * 0.58f, radius / 20f, paint);
			canvas.restore();
		}
		canvas.restore();
		// The bubble shows the tilt: it sits in the centre when the phone lies flat.
		float dx = Math.max(-1f, Math.min(1f, roll / 90f)) * radius * 0.5f;
		// Tilt maps linearly up to 90° and is clamped beyond it, e.g. roll 45° with radius 135
		// moves the bubble 0.5 × 135 × 0.5 ≈ 34 px to the right.
		float dy = Math.max(-1f, Math.min(1f, -pitch / 90f)) * radius * 0.5f;
		paint.setColor(0x88DF5432);
		canvas.drawCircle(cx + dx, cy + dy, radius / 16f, paint);
	}
}
