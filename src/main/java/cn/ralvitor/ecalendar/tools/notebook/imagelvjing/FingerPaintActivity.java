/*
 * A column holds a Done label above a white drawing canvas that fills the rest of the screen. Each
 * touch adds to one Path, which onDraw strokes in black. Done renders the canvas at its current
 * size into a bitmap and writes it as a PNG into an external "paint" folder, or into internal
 * files when that folder is unavailable. It then finishes with the absolute path under "filePath",
 * or with RESULT_CANCELED if the write fails.
 */
package cn.ralvitor.ecalendar.tools.notebook.imagelvjing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.play.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A blank sheet to draw on with a finger. Done saves the drawing as a PNG in the app's files and
 * returns its path as "filePath".
 */
public class FingerPaintActivity extends Activity {
    private PaintView paintView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView done = new TextView(this);
        // 12dp converted to pixels; at a density of 2.0 this gives 24 px of padding on every side.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        done.setPadding(pad, pad, pad, pad);
        done.setText(R.string.btn_ok);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        root.addView(done);
        paintView = new PaintView(this);
        // Height 0 with weight 1 lets the canvas take all vertical space left below the Done
        // label.
        root.addView(paintView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }

    private void save() {
        // Before layout the view has no size, and createBitmap rejects zero dimensions, so a tap
        // at that point does nothing and the activity stays open.
        if (paintView.getWidth() == 0 || paintView.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(paintView.getWidth(), paintView.getHeight(), Bitmap.Config.ARGB_8888);
        // draw() paints the white background as well as the path, so the saved PNG has an opaque
        // white ground.
        paintView.draw(new Canvas(bitmap));
        // getExternalFilesDir returns null when shared storage is not available.
        File dir = getExternalFilesDir("paint");
        if (dir == null) {
            dir = getFilesDir();
        }
        dir.mkdirs();
        // A millisecond timestamp keeps each save under its own name.
        File file = new File(dir, "paint_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Intent data = new Intent();
        data.putExtra("filePath", file.getAbsolutePath());
        setResult(RESULT_OK, data);
        finish();
    }

    static class PaintView extends View {
        /**
         * Every stroke goes into this single path and it is never reset, so all strokes stay on
         * the canvas until the activity ends.
         */
        private final Path path = new Path();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        PaintView(Context context) {
            super(context);
            setBackgroundColor(Color.WHITE);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(6 * context.getResources().getDisplayMetrics().density);
            paint.setStrokeCap(Paint.Cap.ROUND);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawPath(path, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // ACTION_DOWN starts a new subpath at the finger so separate strokes are not joined,
            // and ACTION_MOVE extends it; other actions only redraw. Returning true claims the
            // gesture so that move events keep arriving.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                path.moveTo(event.getX(), event.getY());
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                path.lineTo(event.getX(), event.getY());
            }
            invalidate();
            return true;
        }
    }
}
