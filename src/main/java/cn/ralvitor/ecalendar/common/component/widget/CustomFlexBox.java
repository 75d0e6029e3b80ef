/*
 * A FlexboxLayout whose children come from an ItemAdapter. setAdapter stores the adapter and
 * rebuilds the children, and refreshViews repeats that rebuild with the stored adapter. Each
 * rebuild removes every child and asks the adapter for one new view per position from 0 to
 * getItemCount() - 1, so no earlier view is reused.
 */
package cn.ralvitor.ecalendar.common.component.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.flexbox.FlexboxLayout;

public class CustomFlexBox extends FlexboxLayout{

    private ItemAdapter adapter;
    public CustomFlexBox(Context context) {
        this(context, null);
    }

    public CustomFlexBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomFlexBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ItemAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(ItemAdapter adapter) {
        // A null adapter is ignored, and the previous adapter and children stay in place.
        if (adapter == null) {
            return;
        }

        this.adapter = adapter;
        removeAllViews();
        int count = adapter.getItemCount();
        for (int i = 0; i < count; i++) {
            View view = adapter.createView(this, i);
            addView(view);
        }
    }

    public void refreshViews() {
        // Does nothing until a non-null adapter has been set.
        if (adapter == null) {
            return;
        }
        removeAllViews();
        int count = adapter.getItemCount();
        for (int i = 0; i < count; i++) {
            View view = adapter.createView(this, i);
            addView(view);
        }
    }

    public abstract static class ItemAdapter {
        public abstract int getItemCount();

        public abstract View createView(FlexboxLayout parent, int position);
    }
}
