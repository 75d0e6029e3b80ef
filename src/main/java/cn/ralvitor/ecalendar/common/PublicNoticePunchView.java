/*
 * Draws a flat, rounded progress bar split into equal parts, with different greens for reached
 * parts and punched parts. setData stores the part count, the reached count and the punched
 * indexes, then requests a redraw. onDraw paints a grey track between two half-circle end caps. It
 * then fills each part from left to right by comparing its index with progress and the punched
 * list.
 */
package cn.ralvitor.ecalendar.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.ralvitor.ecalendar.play.R;

import java.util.ArrayList;

public class PublicNoticePunchView extends View{
    private Paint paint;
    /**
     * Number of parts reached, so index progress is the first part not reached.
     */
    private int progress;
    private int segmentCount;
    private long durationMillis;
    /**
     * Zero-based part indexes. setData keeps the caller's list itself, and null disables drawing.
     */
    private ArrayList<Integer> punchedIndexes = new ArrayList<>();
    private int colorNormal;
    private int colorActive;
    private int colorHighlight;
    private int colorEmpty;
    private Context context;

    public PublicNoticePunchView(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
        context = paramContext;
        initResources();
    }

    private void initResources(){
        colorNormal = context.getResources().getColor(R.color.color_5dad41);
        colorActive = context.getResources().getColor(R.color.color_4bc91e);
        colorHighlight = context.getResources().getColor(R.color.color_5ad52f);
        colorEmpty = context.getResources().getColor(R.color.color_EAEAEA);
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(0);
    }

    // Sets the bar's parts, how many of them are reached and which are punched, and redraws it.
    public void setData(int segmentCount, long durationMillis, int progress, ArrayList<Integer> punchedIndexes){
        this.segmentCount = segmentCount;
        this.durationMillis = durationMillis;
        this.progress = progress;
        this.punchedIndexes = punchedIndexes;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(punchedIndexes == null) return;
        // durationMillis is only checked here: like segmentCount it must be positive, or nothing
        // is drawn.
        if(segmentCount <= 0 || durationMillis <= 0){
            return;
        }
        float totalLength = (float) getWidth();
        float viewHeight = (float) getHeight();
        // A width of 300 with 10 parts gives 30 px parts. With a 20 px height, corner stays 20, so
        // the first part runs from 10 to 30 and the last from 270 to 291.
        float segmentWidth = totalLength / segmentCount;
        float corner = viewHeight;

        // 分段宽度小于高度时，以分段宽度作为条的高度
        if(segmentWidth < viewHeight){
            corner = segmentWidth;
        }
        // Left cap is active green if part 0 is punched, grey when nothing is reached, and
        // otherwise the plain reached green.
        if(punchedIndexes.contains(0)){
            paint.setColor(colorActive);
        }else{
            if(progress == 0){
                paint.setColor(colorEmpty);
            }else{
                paint.setColor(colorNormal);
            }
        }
        // Sweeping -180 degrees from -90 (the top) runs counter-clockwise through the left,
        // filling the left half of the circle; the 1 px inset keeps it inside the view.
        canvas.drawArc(new RectF(1f,1f,corner-1f,corner-1f),-90,-180,false,paint);
        paint.setColor(colorEmpty);
        // Grey track under all parts; parts at or beyond progress that get no fill stay this grey.
        canvas.drawRect(corner/2,1f,totalLength-corner/2+1f,corner-1f,paint);
        if(punchedIndexes.contains(segmentCount - 1)){
            paint.setColor(colorActive);
        }else{
            paint.setColor(colorEmpty);
        }
        // Right cap, from 90 (the bottom) counter-clockwise through the right side; only whether
        // the last part is punched decides its colour.
        canvas.drawArc(new RectF(totalLength-corner+1f,1f,totalLength-1f,corner-1f),90,-180,false,paint);
        for(int i=0;i<segmentCount;i++){
            float startX;
            float endX;
            // First and last parts are shortened by half a cap so they meet the caps; the last
            // also overlaps its cap by 1 px.
            if(i == 0){
                startX = corner/2;
                endX = segmentWidth;
            }else if(i==(segmentCount - 1)){
                startX = segmentWidth*i;
                endX = totalLength - corner/2 + 1f;
            }else{
                startX = segmentWidth*i;
                endX = startX + segmentWidth;
            }
            // A reached part is first painted active green. A punched part keeps that colour. An
            // unpunched part is painted over in plain green, leaving its last 1 px active as a
            // divider unless the next part is punched or is the first unreached one.
            if(i < progress){
                paint.setColor(colorActive);
                canvas.drawRect(startX,1f,endX,corner-1f,paint);
                if(punchedIndexes.contains(i)){
                    // Two punched parts in a row are split by a 1 px lighter line.
                    if(punchedIndexes.contains(i+1)){
                        paint.setColor(colorHighlight);
                        canvas.drawRect(endX-1,1f,endX,corner-1f,paint);
                    }
                }else{
                    paint.setColor(colorNormal);
                    if(punchedIndexes.contains(i + 1) || (i + 1) == progress){
                        canvas.drawRect(startX,1f,endX,corner-1f,paint);
                    }else{
                        canvas.drawRect(startX,1f,endX-1,corner-1f,paint);
                    }
                }
            }else if(i == progress){
                // The first unreached part gets a full active fill if punched. Otherwise it gets
                // only a 1 px active mark at its right edge, which is skipped on the last part
                // because the cap follows.
                if(punchedIndexes.contains(i)){
                    paint.setColor(colorActive);
                    canvas.drawRect(startX,1f,endX,corner-1f,paint);
                }else if(i != segmentCount - 1){
                    paint.setColor(colorActive);
                    canvas.drawRect(endX-1,1f,endX,corner-1f,paint);
                }
            }
        }

    }
}
