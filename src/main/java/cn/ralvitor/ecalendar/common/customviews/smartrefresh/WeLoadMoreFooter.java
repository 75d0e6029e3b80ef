package cn.ralvitor.ecalendar.common.customviews.smartrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import cn.ralvitor.ecalendar.play.R;

import com.scwang.smartrefresh.layout.footer.ClassicsFooter;

/**
 * Footer that swaps the stock texts and drawables for app resources.
 */
public class WeLoadMoreFooter extends ClassicsFooter{

    public WeLoadMoreFooter(Context context) {
        this(context, null);
    }

    public WeLoadMoreFooter(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeLoadMoreFooter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Custom texts for the no-more-data and pull states
        REFRESH_FOOTER_ALLLOADED = context.getString(R.string.no_more_data);
        REFRESH_FOOTER_LOADING = context.getString(R.string.pull_to_refresh_load_more_label);

        setArrowResource(R.drawable.loading_pic);
        setProgressResource(R.drawable.loading_pic);
    }

    @Override
    public boolean setNoMoreData(boolean noMoreData) {
        // When no more data is reported, the progress view is hidden before the superclass handles the flag;
        // nothing here shows it again once the flag returns to false.
        if (noMoreData) {
            mProgressView.setVisibility(View.GONE);
        }
        return super.setNoMoreData(noMoreData);
    }
}
