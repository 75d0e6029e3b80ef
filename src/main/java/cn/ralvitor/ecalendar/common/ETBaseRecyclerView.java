package cn.ralvitor.ecalendar.common;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/** A recycler list that tells a listener how far each scroll step moved it up or down. */
public class ETBaseRecyclerView extends RecyclerView {

    public interface OnUpDownScrollListener {
        void onUpDownScroll(int deltaY);
    }

    private OnUpDownScrollListener upDownListener;

    public ETBaseRecyclerView(Context context) {
        super(context);
    }

    public ETBaseRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ETBaseRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnUpDownScrollListener(OnUpDownScrollListener listener) {
        this.upDownListener = listener;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        if (upDownListener != null && dy != 0) {
            upDownListener.onUpDownScroll(dy);
        }
    }
}
