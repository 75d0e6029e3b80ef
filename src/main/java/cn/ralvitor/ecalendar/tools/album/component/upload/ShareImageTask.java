/*
 * Builds a small share thumbnail in the background and hands the saved file's path to a
 * ShareCallback on the UI thread. execute must be given the image URL as its first argument.
 * doInBackground passes it to downloadImage, and that method's return value reaches notifyResult
 * through onPostExecute. Every run writes to the same temp.jpg under ThemeColors.imageDir, so a
 * later run replaces the earlier file.
 */
package cn.ralvitor.ecalendar.tools.album.component.upload;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.play.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class ShareImageTask extends AsyncTask {
    Activity activity;
    ShareCallback callback;
    /**
     * Starts as the image directory so saveBitmap knows where to write, then holds the saved
     * file's path.
     */
    private String savePath;

    /**
     * The first param is the image URL; any other params are ignored.
     */
    @Override protected Object doInBackground(Object[] params) {
        return this.downloadImage((String) params[0]);
    }

    @Override protected void onPostExecute(Object o) {
        notifyResult((String) o);
    }

    public interface ShareCallback {
        void onResult(String s);
    }

    public ShareImageTask(Activity activity) {
        super();
        this.activity = activity;
    }

    public void setCallback(ShareCallback cb) {
        this.callback = cb;
    }

    // Downloads the image, scales it to 88x88, puts the share icon in its centre and saves it;
    // returns the saved file's path, or an empty string on failure.
    protected String downloadImage(String... urls) {
        // This must be set before saveBitmap runs, because saveBitmap builds its target directory
        // from this field.
        this.savePath = ThemeColors.imageDir;

        try {
            URL url = new URL(urls[0]);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            Matrix matrix = new Matrix();
            // Width and height are scaled independently, so the aspect ratio is not kept. For
            // example, a 176 by 352 image gets factors 0.5 and 0.25 and still ends up 88 by 88.
            float scaleWidth =  (float)(88) / ((float)width);
            float scaleHeight = (float)(88) / ((float)height);
            matrix.postScale(scaleWidth, scaleHeight);
            bitmap = Bitmap.createBitmap(bitmap,0,0,width,height,matrix,true);

            Drawable drawable = this.activity.getResources().getDrawable(R.drawable.img_share);
            Bitmap icon = drawableToBitmap(drawable);
            bitmap = this.overlayCentered(bitmap,icon);

            // When saveBitmap returns null, getPath throws, and the catch below turns that into an
            // empty result.
            File file = this.saveBitmap(bitmap);
            this.savePath = file.getPath();

        } catch (Exception ex) {
            // ignore it silently
            return "";
        }

        return this.savePath;
    }

    /**
     * Passes the saved path, or an empty string, to the callback if one is set.
     */
    protected void notifyResult(String path) {
        if (this.callback != null) {
            this.callback.onResult(path);
        }

        super.onPostExecute(path);
    }

    /**
     * Renders the drawable into a new 40 by 40 bitmap. It uses ARGB_8888 when the drawable is not
     * opaque and RGB_565 when it is. On an exception it prints the stack trace and returns
     * whatever bitmap exists, which may be null.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap =null;
        try {
            bitmap = Bitmap.createBitmap(
                40,
                40,
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                    : Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, 40, 40);
            drawable.draw(canvas);
        }catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return bitmap;
    }

    /**
     * Returns a copy of bottom with top drawn at its centre. With an 88 pixel base and a 40 pixel
     * icon, the icon's top-left corner lands at 88/2 - 40/2 = 24 on both axes. The halves use
     * integer division, so odd sizes round down. On an exception it returns null or a partly drawn
     * bitmap.
     */
    private Bitmap overlayCentered(Bitmap bottom, Bitmap top) {
        Bitmap overlay =null;
        try {
             overlay= Bitmap.createBitmap(bottom.getWidth(), bottom.getHeight(), bottom.getConfig());
            Canvas canvas = new Canvas(overlay);
            canvas.drawBitmap(bottom, new Matrix(), null);
            canvas.drawBitmap(top, bottom.getWidth() / 2 - top.getWidth() / 2, bottom.getHeight() / 2 - top.getHeight() / 2, null);
        }catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        return overlay;
    }

    /**
     * Compresses bmp to JPEG at quality 50 in memory and creates savePath if it is missing. It
     * then copies the bytes in 1024-byte chunks into temp.jpg there, overwriting any earlier
     * content. Exceptions are printed. The returned File is null only when an exception occurs
     * before the file object is created.
     */
    public File saveBitmap(Bitmap bmp) {

        ByteArrayOutputStream baos = null;
        File tempFile =null ;
        try {
             baos = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, 50, baos);
            File dir = new File(this.savePath);
            dir.getFreeSpace();
            if(!dir.exists()) {
                dir.mkdirs();
            }

             tempFile = new File(dir.getPath(), "temp.jpg");
            tempFile.createNewFile();
            FileOutputStream os = new FileOutputStream(tempFile, false);
            InputStream input = new ByteArrayInputStream(baos.toByteArray());
            byte[] buffer = new byte[1024];
            while(true) {
                int read = input.read(buffer);
                if(read == -1) {
                    break;
                }

                os.write(buffer, 0, read);
            }

            os.close();
        }catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        return tempFile;
    }

}
