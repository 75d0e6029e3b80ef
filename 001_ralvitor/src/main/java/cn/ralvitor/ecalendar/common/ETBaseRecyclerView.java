package cn.ralvitor.ecalendar.common;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;


public class ETBaseRecyclerView extends RecyclerView {
    public ETBaseRecyclerView(Context context) {
        super(context);
    }

    public ETBaseRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ETBaseRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
