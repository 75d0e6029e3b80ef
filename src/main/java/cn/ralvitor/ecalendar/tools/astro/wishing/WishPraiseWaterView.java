/*
 * Plays a short burst of 3 to 5 falling bitmaps, water drops or fertilizer depending on style.
 * playAnimation makes the view visible and runs a decelerating 0-to-1 animator of 600 ms twice;
 * each frame stores the fraction in progress and invalidates, and onDraw places each bitmap at
 * that fraction of its vertical path. Paths and sizes are built on the first draw with a nonzero
 * size and rebuilt on the repeat, so the second fall uses new lanes and sizes. The view is hidden
 * when the animation ends, and scaled bitmaps are cached per size for each style.
 */
package cn.ralvitor.ecalendar.tools.astro.wishing;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import cn.ralvitor.ecalendar.play.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.HashMap;
import java.util.Random;

public class WishPraiseWaterView extends View {
	
	private int[] waterSizes;
	/**
	 * Candidate bitmap sizes in pixels. buildPaths picks one of the four at random for each drop,
	 * so every replacement array also holds four values.
	 */
	private int[] sizeOptions = new int[] { 18, 24, 30, 36 };
	private PathMeasure[] pathMeasures;
	private int dropCount = 4;
	private float progress;
	private float viewWidth;
	private float viewHeight;
	private Context context;
	
	Random random = new Random();
	private int style = 0;
	
	private HashMap<Integer, Bitmap> dropBitmaps = new HashMap<Integer, Bitmap>();
	private HashMap<Integer, Bitmap> fertilizerBitmaps = new HashMap<Integer, Bitmap>();

	public WishPraiseWaterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.setVisibility(View.GONE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Size is read lazily because it is 0 before layout. buildPaths returns early while it
		// still is, and drawWaters then draws nothing.
		if (viewHeight == 0 || viewWidth == 0) {
			viewWidth = getWidth();
			viewHeight = getHeight();
			buildPaths();
		}

		drawWaters(canvas);
	}

	private void drawWaters(Canvas canvas) {
		if (this.pathMeasures == null || this.waterSizes == null) {
			return;
		}
		float[][] positions = new float[dropCount][2];
		for (int i = 0; i < dropCount; ++i) {
			this.pathMeasures[i].getPosTan(this.pathMeasures[i].getLength() * progress, positions[i], null);

			int drawSize = waterSizes[i];
			Bitmap bitmapAfterScale = loadBitmap(drawSize);
			if (bitmapAfterScale != null) {
				// The path point is the bitmap's top-left corner, not its center.
				canvas.drawBitmap(bitmapAfterScale, positions[i][0], positions[i][1], null);
			}
		}
	}
	
	public void setWaterSize(float size) {
		// Scales against a 240-unit reference: size 480 gives factor 2 and sizes 20, 28, 36, 44.
		// The new sizes take effect at the next buildPaths.
		float px = size / 240;
		int size1 = (int) (10 * px);
		int size2 = (int) (14 * px);
		int size3 = (int) (18 * px);
		int size4 = (int) (22 * px);
		sizeOptions = new int[]{size1, size2, size3, size4};
	}
	
	public void setWaterStyle(int autoIncreaseState, int style) {
		// Only state 2 selects the smaller set; other states keep the current sizes. Later, style
		// 1 picks the fertilizer bitmap and any other value picks the drop.
		if (autoIncreaseState != 1 && autoIncreaseState == 2) {
			sizeOptions = new int[]{6, 8, 10, 12};
		}
		this.style = style;
		playAnimation();
	}

	private void buildPaths() {
		if (this.viewWidth == 0 || this.viewHeight == 0) return;
		
		dropCount = random.nextInt(3) + 3;
		Path[] paths = new Path[dropCount];
		pathMeasures = new PathMeasure[dropCount];
		waterSizes = new int[dropCount];

		for (int i = 0; i < dropCount; i++) {
			waterSizes[i] = sizeOptions[random.nextInt(4)];
			paths[i] = new Path();
			// Lanes are spread evenly from width/18 across five-sixths of the width: width 180
			// with 4 drops gives x 10, 60, 110, 160. Each drop starts at a random height in the
			// top half and falls to the bottom. dropCount is at least 3, so the divisor is never
			// zero.
			paths[i].moveTo((this.viewWidth / 18) + ((this.viewWidth - this.viewWidth / 6) / (dropCount - 1)) * (float) i, random.nextFloat() * this.viewHeight / 2); 
			paths[i].lineTo((this.viewWidth / 18) + ((this.viewWidth - this.viewWidth / 6) / (dropCount - 1)) * (float) i, this.viewHeight);
			pathMeasures[i] = new PathMeasure();
			pathMeasures[i].setPath(paths[i], false);
		}
	}

	@TargetApi(11)
	public void playAnimation() {
		try {
			this.setVisibility(View.VISIBLE);
			ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@TargetApi(12)
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					progress = animation.getAnimatedFraction();
					invalidate();
				}
			});
			animator.setInterpolator(new DecelerateInterpolator());
			animator.setRepeatMode(ValueAnimator.RESTART);
			// One repeat means two falls, 1200 ms in total.
			animator.setRepeatCount(1);
			animator.setDuration(600);
			animator.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animation) {

				}

				@Override
				public void onAnimationRepeat(Animator animation) {
					buildPaths();
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					setVisibility(View.GONE);
				}

				@Override
				public void onAnimationCancel(Animator animation) {

				}
			});
			animator.start();
		} catch (Exception e) {
			setVisibility(View.GONE);
		}

	}

	public Bitmap loadBitmap(int size) {
		try {
			if (style == 1) {
				Bitmap bitmapAfterScale = fertilizerBitmaps.get(size);
				if (bitmapAfterScale == null) {
					Bitmap fertilizer = null;
					try { // 避免oom
						fertilizer = BitmapFactory.decodeResource(getResources(), R.drawable.wish_huafei);
						// The decoded original is recycled only when scaling produced a new
						// bitmap, since the scaled result can be the same object. On
						// OutOfMemoryError the unscaled original, possibly null, is returned
						// without caching.
						bitmapAfterScale = Bitmap.createScaledBitmap(fertilizer, size, size, true);
						if (bitmapAfterScale != null) {
							fertilizerBitmaps.put(size, bitmapAfterScale);
							if (fertilizer != bitmapAfterScale) {
								fertilizer.recycle();
							}
						} else {
							bitmapAfterScale = fertilizer;
						}
					} catch (OutOfMemoryError e) {
						ThrowableExtension.printStackTrace(e);
						bitmapAfterScale = fertilizer;
					}
				}
				return bitmapAfterScale;
			} else {
				Bitmap bitmapAfterScale = dropBitmaps.get(size);
				if (bitmapAfterScale == null) {
					Bitmap droplet = null;
					try {
						droplet = BitmapFactory.decodeResource(getResources(), R.drawable.wish_drop);
						bitmapAfterScale = Bitmap.createScaledBitmap(droplet, size, size, true);
						if (bitmapAfterScale != null) {
							dropBitmaps.put(size, bitmapAfterScale);
							if (droplet != bitmapAfterScale) {
								droplet.recycle();
							}
						} else {
							bitmapAfterScale = droplet;
						}
					} catch (OutOfMemoryError e) {
						ThrowableExtension.printStackTrace(e);
						bitmapAfterScale = droplet;
					}
				}
				return bitmapAfterScale;
			}
		} catch (Exception e) {
			// Any other failure yields null, which drawWaters skips.
			ThrowableExtension.printStackTrace(e);
			return null;
		}
	}
}
