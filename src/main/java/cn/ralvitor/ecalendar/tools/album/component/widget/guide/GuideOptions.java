package cn.ralvitor.ecalendar.tools.album.component.widget.guide;

import android.content.Context;
import android.view.animation.Animation;

/**
 * One hint of a GuideView: a layout placed on a side of the highlighted view, moved by the offsets
 * (left and top push it right and down, right and bottom push it left and up), with an optional
 * animation. A clickable hint passes a tap on to the highlighted view.
 */
public class GuideOptions {

    public enum Side {
        LEFT, TOP, RIGHT, BOTTOM
    }

    final Context context;
    Side side = Side.BOTTOM;
    int layoutId;
    float offsetLeft, offsetTop, offsetRight, offsetBottom;
    Animation animation;
    boolean clickable;

    public GuideOptions(Context context) {
        this.context = context;
    }

    public GuideOptions withSide(Side side) {
        this.side = side;
        return this;
    }

    public GuideOptions withLayout(int layoutId) {
        this.layoutId = layoutId;
        return this;
    }

    public GuideOptions withOffset(float left, float top, float right, float bottom) {
        offsetLeft = left;
        offsetTop = top;
        offsetRight = right;
        offsetBottom = bottom;
        return this;
    }

    public GuideOptions withAnimation(Animation animation) {
        this.animation = animation;
        return this;
    }

    public GuideOptions withClickable(boolean clickable) {
        this.clickable = clickable;
        return this;
    }
}
