/*
 * Draws the same segmented, rounded progress bar as PublicNoticePunchView, but in an outlined
 * style. The track is not filled grey but framed by 1 px top and bottom lines. End caps are either
 * filled or drawn as outlines, and dividers cover only the middle half of the bar's height.
 * setData stores the data and requests a redraw. onDraw walks the parts from left to right,
 * comparing each index with progress and the punched list.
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

public class PublicNoticePunchViewNew extends View{
    private Paint paint;
    private int progress;
    private int segmentCount;
    private long durationMillis;
    private ArrayList<Integer> punchedIndexes = new ArrayList<>();
    private int colorNormal;
    private int colorActive;
    private int colorHighlight;
    private Context context;

    public PublicNoticePunchViewNew(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
        context = paramContext;
        initResources();
    }

    private void initResources(){
        colorNormal = context.getResources().getColor(R.color.color_5dad41);
        colorActive = context.getResources().getColor(R.color.color_4bc91e);
        colorHighlight = context.getResources().getColor(R.color.color_5ad52f);
        paint = new Paint();
        paint.setAntiAlias(true);
        // A 1 px stroke, used for the outlined caps.
        paint.setStrokeWidth(1f);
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
        if(segmentCount <= 0 || durationMillis <= 0){
            return;
        }
        float totalLength = (float) getWidth();
        float viewHeight = (float) getHeight();
        // The bar shrinks to the part width only when parts are narrower than half the height.
        // This keeps the first part's start (corner/2) at or left of its end (segmentWidth). For
        // example, with height 40 and part width 25, corner stays 40 and the first part runs from
        // 20 to 25.
        float segmentWidth = totalLength / segmentCount;
        float corner = viewHeight;

        // 分段宽度小于半个高度时，以分段宽度作为条的高度
        if(segmentWidth < viewHeight / 2f){
            corner = segmentWidth;
        }
        // Left cap is filled active green if part 0 is punched, an active outline when nothing is
        // reached, and otherwise filled with the plain reached green.
        if(punchedIndexes.contains(0)){
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setColor(colorActive);
        }else{
            if(progress == 0){
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(colorActive);
            }else{
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                paint.setColor(colorNormal);
            }
        }
        // Same left half-disc as the grey version; with STROKE only its outline is drawn.
        canvas.drawArc(new RectF(1f,1f,corner-1f,corner-1f),-90,-180,false,paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(colorActive);
        // Frame lines run between the two cap centres, at the top edge and at corner-1, each 1 px
        // thick.
        canvas.drawRect(corner/2,0f,totalLength-corner/2,1f,paint);//绘制上分割线
        canvas.drawRect(corner/2,corner-1f,totalLength-corner/2,corner,paint);//绘制下分割线
        // Right cap is filled only when the last part is punched, and otherwise outlined.
        if(punchedIndexes.contains(segmentCount - 1)){
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setColor(colorActive);
        }else{
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(colorActive);
        }
        canvas.drawArc(new RectF(totalLength-corner+1f,1f,totalLength-1f,corner-1f),90,-180,false,paint);
        for(int i=0;i<segmentCount;i++){
            float startX;
            float endX;
            if(i == 0){
                startX = corner/2;
                endX = segmentWidth;
            }else if(i==(segmentCount - 1)){
                startX = segmentWidth*i;
                // The last part ends exactly at the cap centre, without the 1 px overlap of the
                // grey-track version.
                endX = totalLength - corner/2;
            }else{
                startX = segmentWidth*i;
                endX = startX + segmentWidth;
            }
            // A reached part is filled active green. A punched one stays that way, and two punched
            // neighbours get a lighter divider. An unpunched one is painted over in plain green,
            // keeping its last 1 px active unless the next part is punched or is the first
            // unreached one.
            if(i < progress){
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(colorActive);
                canvas.drawRect(startX,1f,endX,corner-1f,paint);
                if(punchedIndexes.contains(i)){
                    if(punchedIndexes.contains(i+1)){
                        paint.setStyle(Paint.Style.FILL);
                        paint.setColor(colorHighlight);
                        // Dividers span corner/4 to 3*corner/4, e.g. from 10 to 30 on a 40 px bar.
                        canvas.drawRect(endX-1,corner/4,endX,corner/4*3,paint);
                    }
                }else{
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(colorNormal);
                    if(punchedIndexes.contains(i + 1) || (i + 1) == progress){
                        canvas.drawRect(startX,1f,endX,corner-1f,paint);
                    }else{
                        canvas.drawRect(startX,1f,endX-1,corner-1f,paint);
                    }
                }
            }else if(i == progress){
                // The first unreached part gets a full active fill if punched. Otherwise, except
                // on the last part, it gets a short active divider at its right edge. Parts after
                // it show only the frame lines.
                if(punchedIndexes.contains(i)){
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(colorActive);
                    canvas.drawRect(startX,1f,endX,corner-1f,paint);
                }else if(i != segmentCount - 1){
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(colorActive);
                    canvas.drawRect(endX-1,corner/4,endX,corner/4*3,paint);
                }
            }
        }

    }
}
