/*
 * Draws a title bar background. The ColorDrawable color is drawn first, then, when enabled, the
 * current skin's skin_img_titlebar_bg.jpg, scaled once in the constructor to cover the bar.
 * setDrawEnabled toggles the image, setAlpha fades both layers together, and recycleBitmap frees
 * the image, after which only the color is drawn.
 */
package cn.ralvitor.ecalendar.settings.skin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;

import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.play.R;

/**
 * 标题栏背景图
 */
public class TitleBarDrawable extends ColorDrawable {
	private boolean drawEnabled = false;
	private Bitmap bitmap;
	private Paint paint;
	
	public TitleBarDrawable(Context context, int color) {
		super(color);
		paint = new Paint();
		
		if (bitmap == null) {
			Bitmap tmp = BitmapFactory.decodeFile(SkinManager.getSkinPath(context, "skin_img_titlebar_bg.jpg"));
			if (tmp != null) {
				int width = tmp.getWidth(), height = tmp.getHeight();
				int targetWidth = ThemeColors.screenWidth;
				int targetHeight = context.getResources().getDimensionPixelSize(R.dimen.titlebar_height);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					// On Lollipop and later, the target height also includes the status bar
					// height.
					targetHeight += CalendarUtils.getStatusBarHeight(context);
				}
				// 按照目标尺寸对原图缩放
				float scaleX = targetWidth * 1.0f / width;
				float scaleY = targetHeight * 1.0f / height;
				Matrix matrix = new Matrix();
				// The larger ratio makes the image cover both sides and overflow on the other. A
				// 720x100 image with a 1080x200 target gives scaleX 1.5 and scaleY 2.0, so scale
				// is 2.0 and the bitmap is 1440x200, whose extra width lies past the right edge
				// when drawn at (0, 0).
				float scale = Math.max(scaleX, scaleY);
				matrix.postScale(scale, scale);
				bitmap = Bitmap.createBitmap(tmp, 0, 0, width, height, matrix, false);
				// createBitmap can return the source itself when nothing changes, so the source is
				// recycled only if a new bitmap was made.
				if (bitmap != tmp && !tmp.isRecycled())
					tmp.recycle();
				
				paint.setAntiAlias(true);
				paint.setFilterBitmap(true);
			}
		}
	}
	
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		if (bitmap != null && !bitmap.isRecycled() && drawEnabled) {
			canvas.drawBitmap(bitmap, 0, 0, paint);
		}
	}
	
	public void recycleBitmap() {
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}
	
	public void setDrawEnabled(boolean enabled) {
		if (drawEnabled != enabled) {
			drawEnabled = enabled;
			invalidateSelf();
		}
	}
	
	@Override
	public void setAlpha(int alpha) {
		// Clamps alpha to 0..255 and sets it on both the paint and the color, so the image and the
		// fill fade together.
		if (alpha <= 0)
			alpha = 0;
		else if (alpha > 0xFF)
			alpha = 0xFF;

		paint.setAlpha(alpha);
		super.setAlpha(alpha);
	}
}
