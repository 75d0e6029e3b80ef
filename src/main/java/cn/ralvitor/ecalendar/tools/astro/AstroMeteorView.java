/*
 * Animates meteors sliding diagonally across a strip at the top of the screen. A background thread
 * wakes every 80 ms and requests a redraw. Each onDraw then moves every due meteor, removes those
 * past the strip and tops the list back up to two. start must be called to seed the meteors and
 * launch the thread. stop clears the flag that keeps the loop running.
 */
package cn.ralvitor.ecalendar.tools.astro;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.play.R;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

public class AstroMeteorView extends View implements Runnable {

	private Context context;
	private Thread thread;

	private Bitmap meteorBitmap;
	private Paint paint;

	private  int width;
	private  int height;
	private Random random;

	private final int ANIM_INTERVAL_UNUSED = 2;
	private final int MAX_METEORS_UNUSED = 3;
	private final int MIN_METEORS_UNUSED = 1;

	/**
	 * The meteors list is filled by start and addMeteors and walked by onDraw, which reuses
	 * meteorIterator on each frame.
	 */
	private ArrayList<Meteor> meteors;
	private Iterator<Meteor> meteorIterator;

	private boolean running = false;

	private class Meteor {
		/**
		 * step is computed when each Meteor is created and needs context, which init sets before
		 * any meteor exists.
		 */
		private int step = CalendarUtils.dipToPx(context, 10f);
		private  int posX;
		private  int posY;

		private long startTime;

		/**
		 * For the delay, nextInt(3) gives 0 to 2. Adding 1 and multiplying by 500 yields 500, 1000
		 * or 1500 ms.
		 */
		public void reset() {
			posX = random.nextInt(width);
			posY = 0;
			// start after a random delay of 0.5 to 1.5 seconds
			startTime = System.currentTimeMillis()
					+ (random.nextInt(3) + 1) * 500;
		}

		/**
		 * Each frame shifts the meteor left and down by the same step, giving a 45-degree path.
		 */
		public void move() {
			posX -= step;
			posY += step;
		}
	}

	public AstroMeteorView(Context context) {
		super(context);
		init(context);

	}

	public AstroMeteorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public AstroMeteorView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		if (Build.VERSION.SDK_INT >= 11) {
			setLayerType(View.LAYER_TYPE_HARDWARE, null);
		}

		this.context = context;
		thread = new Thread(this);
		random = new Random();

		meteors = new ArrayList<Meteor>();

		width = ThemeColors.screenWidth;
		// From API 19 the strip height also covers the status bar, 180 dp plus its height.
		if (Build.VERSION.SDK_INT < 19) {
			height = CalendarUtils.dipToPx(context, 180f);
		} else {
			height = CalendarUtils.dipToPx(context, 180f) + CalendarUtils
					.getStatusBarHeight(context);
		}
		meteorBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.astro_meteor);

		paint = new Paint();
		paint.setDither(true);
		paint.setAntiAlias(true);
	}

	public void run() {

		// At 80 ms per pass this gives about 12 redraws a second. An interrupt is only logged and
		// the loop continues.
		while (running) {
			try {
				Thread.sleep(80);
			} catch (InterruptedException e) {
				ThrowableExtension.printStackTrace(e);
			}
			postInvalidate();
		}

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		try {
			canvas.clipRect(0, 0, width, height);

			meteorIterator = meteors.iterator();
			while (meteorIterator.hasNext()) {
				Meteor meteor = meteorIterator.next();
				// not yet due to appear
				if (meteor.startTime > System.currentTimeMillis())
					continue;
				// A meteor leaves once it is fully past the left edge or below the strip's bottom.
				if (meteor.posX < -meteorBitmap.getWidth()
						|| meteor.posY > height) {

					meteorIterator.remove();
				} else {
					meteor.move();
					canvas.drawBitmap(meteorBitmap, meteor.posX, meteor.posY,
							paint);
				}
			}

			// Removed meteors are replaced so two stay queued. For example, after one exits, one
			// new meteor with a fresh random delay is added.
			if (meteors.size() < 2) {
				addMeteors(2 - meteors.size());
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
			stop();
		}

	}

	public void start() {
		addMeteors(2);
		running = true;
		thread.start();
	}

	private void addMeteors(int num) {
		// This guard keeps the list from growing beyond two.
		if (meteors.size() >= 2) {
			return;
		}
		for (int i = 0; i < num; i++) {
			Meteor meteor = new Meteor();
			meteor.reset();
			meteors.add(meteor);
		}
	}

	public void stop() {
		running = false;
		thread = null;
	}
}
