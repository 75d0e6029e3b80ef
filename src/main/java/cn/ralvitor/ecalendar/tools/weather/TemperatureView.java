/*
 * Draws a six-column chart of daily high and low temperatures on top of an ImageView. setData or
 * setSize stores the input and calls layoutPoints, which scales temperatures to grid rows, writes
 * each item's point coordinates back into the shared TemperatureItem objects and builds polylines
 * split at the selected index. onDraw lays out again when the real view size differs, then strokes
 * those paths and draws icons, values and dates at the stored coordinates. A temperature of 1000
 * or more is treated as absent and gets no y coordinate, vertex, icon or label.
 */
package cn.ralvitor.ecalendar.tools.weather;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.ralvitor.ecalendar.bean.TemperatureItem;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.play.R;

import java.util.ArrayList;

public class TemperatureView extends ImageView {
	/**
	 * Label text size in pixels (12 dp after construction), also used as the horizontal shift of
	 * labels from a column centre.
	 */
	private int textOffset = 16;
	private ArrayList<TemperatureItem> forecasts = new ArrayList<TemperatureItem>();
	private float viewWidth = 0;
	private float viewHeight = 0;
	private float leftInset = 0;
	
	private float firstColumnX = 0;
	private float topPadding = 5;
	private float columnWidth = 10;
	private float rowHeight = 20;
	private int columnCount = 6;
	private int rowCount = 7;
	/**
	 * Degrees per grid row and the temperature placed on the lowest data row; every layoutPoints
	 * run that passes its early returns rewrites both.
	 */
	private float tempStep = 2;
	private float minTemp = 15;
	
	/**
	 * Before paths take points with index up to and including selectedIndex, After paths take
	 * points from it onward, so both share the selected vertex; a path stays null when no valid
	 * point falls on its side.
	 */
	private Path lowTempPathBefore;
	private Path lowTempPathAfter;
	private Path highTempPathBefore;
	private Path highTempPathAfter;
	
	private Paint linePaint;
	private Paint fillPaint;
	private Paint dotPaint;
	float iconRadius = 10;
	
	float textGap = 20;
	float smallGap = 20;
	float labelGap = 17;
	
	private boolean flagC = false;
	/**
	 * With the default -1 every point goes into the After paths, the Before paths stay null and no
	 * icon is grey.
	 */
	private int selectedIndex = -1;
	private boolean dataReady = false;
	private boolean widgetMode = false;
	
	/**
	 * Field initialisers run after super(context, attrs) and before the constructor body, so
	 * density is set by the time the body converts dp values.
	 */
	private final float density = getResources().getDisplayMetrics().density;
	
	public TemperatureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		dayIcon = BitmapFactory.decodeResource(getResources(), R.drawable.p_day);
		nightIcon = BitmapFactory.decodeResource(getResources(), R.drawable.p_night);
		greyIcon = BitmapFactory.decodeResource(getResources(), R.drawable.p_grey);
		// All three icons are offset by half the day icon's width, which centres them on their
		// points when they share its size.
		iconRadius = dayIcon.getWidth() / 2;
		textOffset = (int) (12 * density);
		textGap = 20 * density;
		smallGap = 6 * density;
		labelGap = smallGap;
		
		linePaint = new Paint();
		linePaint.setAntiAlias(true);
		linePaint.setDither(true);
		linePaint.setStyle(Style.STROKE);
		linePaint.setStrokeJoin(Paint.Join.ROUND);
		linePaint.setStrokeCap(Paint.Cap.ROUND);
		
		fillPaint = new Paint();
		fillPaint.setAntiAlias(true);
		fillPaint.setDither(true);
		fillPaint.setStyle(Style.FILL);
		fillPaint.setColor(0xA6000000);
		fillPaint.setStrokeJoin(Paint.Join.ROUND);
		fillPaint.setStrokeCap(Paint.Cap.ROUND);
		
		dotPaint = new Paint();
		dotPaint.setAntiAlias(true);
		dotPaint.setDither(true);
		dotPaint.setStyle(Style.FILL);
		dotPaint.setStrokeJoin(Paint.Join.ROUND);
		dotPaint.setStrokeCap(Paint.Cap.ROUND);
	}
	
	/**
	 * Stores an explicit size and lays out at once; onDraw still replaces it with
	 * getWidth()/getHeight() whenever they differ.
	 */
	public void setSize(int w, int h){
		viewWidth = w;
		viewHeight = h;
		layoutPoints();
	}
	
	/**
	 * With no data or no height yet this returns without touching coordinates or paths, so earlier
	 * values stay in use.
	 */
	private void layoutPoints(){
		if (forecasts == null) {
			return;
		}
		if (forecasts.size() == 0) {
			return;
		}
		if (viewHeight == 0) {
			return;
		}
		firstColumnX = 0;
		columnCount = 6;
		columnWidth = viewWidth / columnCount;
		firstColumnX = columnWidth / 2f;
		topPadding = 10 * density;
		rowCount = 7;
		// Six row gaps span the height inside the padding: 200 px tall at density 1 gives padding
		// 10 and rowHeight (200 - 20) / 6 = 30.
		rowHeight = (viewHeight - topPadding * 2) / (rowCount - 1);
		float maxTemp = -100;
		float minTemp = 100;
		// The range covers every item, including any past the sixth that is never drawn, and skips
		// values of 1000 or more.
		for (int i = 0; i < forecasts.size(); i++) {
			TemperatureItem dailyForecast = forecasts.get(i);
			if (dailyForecast.highTemp < 1000 && dailyForecast.highTemp > maxTemp) {
				maxTemp = dailyForecast.highTemp;
			}
			if (dailyForecast.lowTemp < 1000 && dailyForecast.lowTemp < minTemp) {
				minTemp = dailyForecast.lowTemp;
			}
		}
		this.minTemp = minTemp;
		// Spreading the range over four rows puts minTemp on row 5 and the highest high on row 1,
		// leaving one spare row above and below.
		this.tempStep = (maxTemp - minTemp) / (rowCount - 3);
		highTempPathAfter = null;
		lowTempPathAfter = null;
		highTempPathBefore = null;
		lowTempPathBefore = null;
		for (int i = 0; i < forecasts.size() && i < 6; i++) {
			float x = firstColumnX + columnWidth * i;
			forecasts.get(i).lowX = x;
			float y;
			if (forecasts.get(i).lowTemp < 1000) {
				// With padding 10, rowHeight 30, min 10 and step 2, a low of 10 maps to y = 10 +
				// 150 = 160 and a high of 18 to 160 - 4 * 30 = 40.
				y = topPadding + rowHeight * (rowCount - 2) - ((forecasts.get(i).lowTemp - this.minTemp) / this.tempStep) * rowHeight;
				forecasts.get(i).lowY = y;
				if (i >= selectedIndex) {
					if (lowTempPathAfter == null) {
						lowTempPathAfter = new Path();
						lowTempPathAfter.moveTo(x, y);
					} else {
						lowTempPathAfter.lineTo(x, y);
					}
				}
				if (i <= selectedIndex) {
					if (lowTempPathBefore == null) {
						lowTempPathBefore = new Path();
						lowTempPathBefore.moveTo(x, y);
					} else {
						lowTempPathBefore.lineTo(x, y);
					}
				}
			}
			x = firstColumnX + columnWidth * i;
			forecasts.get(i).highX = x;
			if (forecasts.get(i).highTemp < 1000) {
				y = topPadding + rowHeight * (rowCount - 2) - ((forecasts.get(i).highTemp - this.minTemp) / this.tempStep) * rowHeight;
				forecasts.get(i).highY = y;
				
				if (i >= selectedIndex) {
					if (highTempPathAfter == null) {
						highTempPathAfter = new Path();
						highTempPathAfter.moveTo(x, y);
					} else {
						highTempPathAfter.lineTo(x, y);
					}
				}
				if (i <= selectedIndex) {
					if (highTempPathBefore == null) {
						highTempPathBefore = new Path();
						highTempPathBefore.moveTo(x, y);
					} else {
						highTempPathBefore.lineTo(x, y);
					}
				}
			}
		}
		dataReady = true;
	}
	
	public void setData(ArrayList<TemperatureItem> forecasts, int selectedIndex){
		this.forecasts = forecasts;
		this.selectedIndex = selectedIndex;
		layoutPoints();
		invalidate();
	}
	
	public void setWidgetBoolean(boolean widget){
		this.widgetMode = widget;
	}
	
	/**
	 * Draws nothing for an empty list; otherwise re-lays out on a size change, then draws the four
	 * paths followed by each column's date, icons and values from the coordinates stored in the
	 * items.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		if(forecasts.size() <=0)
			return;
		int myWidth = getWidth();
		int myHeight = getHeight();
		
		if (this.viewWidth != myWidth || this.viewHeight != myHeight) {
			this.viewWidth = myWidth;
			this.viewHeight = myHeight;
			layoutPoints();
		}
		
		linePaint.setStyle(Style.STROKE);
		//grey
		linePaint.setColor(Color.argb(68, 255, 255, 255));
		linePaint.setStrokeWidth(1);
		linePaint.setAntiAlias(false);
		
		linePaint.setAntiAlias(true);
		
		// Lines are 2 dp wide; Before paths are white and After paths take the low or high accent
		// colour.
		linePaint.setStrokeWidth(CalendarUtils.dipToPx(getContext(), 2f));
		if (lowTempPathBefore != null) {
			linePaint.setColor(Color.WHITE);
			canvas.drawPath(lowTempPathBefore, linePaint);
		}
		
		if (lowTempPathAfter != null) {
			linePaint.setColor(Color.rgb(0, 204, 255));
			canvas.drawPath(lowTempPathAfter, linePaint);
		}
		if (highTempPathBefore != null) {
			linePaint.setColor(Color.WHITE);
			canvas.drawPath(highTempPathBefore, linePaint);
		}
		
		if (highTempPathAfter != null) {
			linePaint.setColor(Color.rgb(255, 204, 0));
			canvas.drawPath(highTempPathAfter, linePaint);
		}
		
		linePaint.setStyle(Style.FILL);
		linePaint.setTextSize(textOffset);
		
		for (int i = 0; i < forecasts.size() && i < 6; i++) {
			//date
			if (!widgetMode) {
				if (i == selectedIndex) {
					linePaint.setColor(Color.WHITE);
					// The baseline sits textGap + 8 px below the last grid row at topPadding + 6 *
					// rowHeight.
					canvas.drawText(forecasts.get(i).date, (forecasts.get(i).highX) - textOffset, topPadding + (rowHeight * (rowCount - 1)) + textGap + 8, linePaint);
				}
				else{
					linePaint.setColor(Color.WHITE);
					canvas.drawText(forecasts.get(i).date, (forecasts.get(i).highX) - textOffset, topPadding + (rowHeight * (rowCount - 1)) + textGap + 8, linePaint);
				}
			}
			
			if (forecasts.get(i).lowTemp < 1000) {
				// Columns left of the selected one get the grey icon; the selected column and
				// later ones use the night icon for lows and the day icon for highs.
				if (i < selectedIndex) { //dot
					canvas.drawBitmap(greyIcon, forecasts.get(i).lowX - iconRadius, forecasts.get(i).lowY - iconRadius, null);
				} else {
					canvas.drawBitmap(nightIcon, forecasts.get(i).lowX - iconRadius, forecasts.get(i).lowY - iconRadius, null);
				}
				if (i == selectedIndex) {  //value
					linePaint.setColor(Color.WHITE);
					// textOffset is an int, so textOffset / 3 * 2 divides first: 24 px gives 16.
					// The low value's baseline sits textGap below its point.
					canvas.drawText(forecasts.get(i).lowTemp + "°", (forecasts.get(i).lowX)-textOffset/3*2, forecasts.get(i).lowY + textGap, linePaint);
				}
				else{
					linePaint.setColor(Color.WHITE);
					canvas.drawText(forecasts.get(i).lowTemp + "°", (forecasts.get(i).lowX)-textOffset/3*2, forecasts.get(i).lowY + textGap, linePaint);
				}
			}
			
			if (forecasts.get(i).highTemp < 1000) {
				if (i < selectedIndex) {
					canvas.drawBitmap(greyIcon, forecasts.get(i).highX - iconRadius, forecasts.get(i).highY - iconRadius, null);
				} else {
					canvas.drawBitmap(dayIcon, forecasts.get(i).highX - iconRadius, forecasts.get(i).highY - iconRadius, null);
				}
				if (i == selectedIndex) {
					linePaint.setColor(Color.WHITE);
					// The high value's baseline sits half a textGap above its point.
					canvas.drawText(forecasts.get(i).highTemp + "°", (forecasts.get(i).highX)-textOffset/3*2, (forecasts.get(i).highY)-textGap/2, linePaint);
				}
				else{
					linePaint.setColor(Color.WHITE);
					canvas.drawText(forecasts.get(i).highTemp + "°", (forecasts.get(i).highX)-textOffset/3*2, (forecasts.get(i).highY)-textGap/2, linePaint);
				}
			}
		}
	} 
	/**
	 * Decoded once in the constructor and drawn at every valid point by onDraw.
	 */
	private Bitmap dayIcon;
	private Bitmap nightIcon;
	private Bitmap greyIcon;
}
