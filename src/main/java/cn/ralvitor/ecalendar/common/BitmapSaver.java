package cn.ralvitor.ecalendar.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Takes screenshots for sharing. The shot of a screen or view goes to the share picture
 * {@link #getShotPath()}, which the share dialogs read.
 */
public class BitmapSaver {

    public interface SaveCallback {
        void onSaved(File file);
    }

    /** The share picture: imageCacheDir + "shot.jpg". */
    public static String getShotPath() {
        return ThemeColors.imageCacheDir + "shot.jpg";
    }

    /** The view drawn into a bitmap of its size; with a white background unless transparent. */
    public static Bitmap captureView(Context context, View view, boolean transparent) {
        int width = view.getWidth() > 0 ? view.getWidth() : view.getMeasuredWidth();
        int height = view.getHeight() > 0 ? view.getHeight() : view.getMeasuredHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (!transparent) {
            canvas.drawColor(Color.WHITE);
        }
        view.draw(canvas);
        return bitmap;
    }

    /** The visible screen of the activity, saved as the share picture. */
    public static void save(Activity activity) {
        saveViewShot(activity.getWindow().getDecorView(), false);
    }

    public static void saveViewShot(View view, boolean transparent) {
        save(captureView(view.getContext(), view, transparent), getShotPath(), null);
    }

    /** The whole content of the scroll view, scrolled parts too, saved as the share picture. */
    public static void saveScrollViewShot(ScrollView scrollView) {
        if (scrollView.getChildCount() == 0) {
            return;
        }
        View child = scrollView.getChildAt(0);
        Bitmap bitmap = Bitmap.createBitmap(child.getWidth(), Math.max(1, child.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        child.draw(canvas);
        save(bitmap, getShotPath(), null);
    }

    /** The view with the image bottomRes below it, scaled to its width, saved as the share picture. */
    public static void saveScreenshot(ViewGroup view, int bottomRes) {
        Bitmap top = captureView(view.getContext(), view, false);
        if (top == null) {
            return;
        }
        Bitmap bottom = BitmapFactory.decodeResource(view.getResources(), bottomRes);
        int bottomHeight = bottom == null ? 0 : bottom.getHeight() * top.getWidth() / Math.max(1, bottom.getWidth());
        Bitmap result = Bitmap.createBitmap(top.getWidth(), top.getHeight() + bottomHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(top, 0, 0, null);
        if (bottom != null) {
            canvas.drawBitmap(bottom, null, new Rect(0, top.getHeight(), top.getWidth(), top.getHeight() + bottomHeight), null);
        }
        save(result, getShotPath(), null);
    }

    /** Writes the bitmap as JPEG to the path and tells the callback the file; nothing for null. */
    public static void save(Bitmap bitmap, String path, SaveCallback callback) {
        if (bitmap == null || path == null) {
            return;
        }
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            MLog.e(e);
            return;
        }
        if (callback != null) {
            callback.onSaved(file);
        }
    }
}
