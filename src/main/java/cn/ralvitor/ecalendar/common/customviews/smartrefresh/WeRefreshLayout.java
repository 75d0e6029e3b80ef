/*
 * Configures a SmartRefreshLayout with this package's header and footer and fixed settings: white
 * primary colour, a 0.7 drag rate, content moving with the header, no overscroll, and loading more
 * switched off.
 */
package cn.ralvitor.ecalendar.common.customviews.smartrefresh;

import android.content.Context;
import android.util.AttributeSet;

import cn.ralvitor.ecalendar.play.R;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class WeRefreshLayout extends SmartRefreshLayout{

    private WeRefreshHeader header;
    private Context context;

    public WeRefreshLayout(Context context) {
        this(context, null);
    }

    public WeRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The field is set first because createHeader and createFooter read it instead of taking a
     * parameter.
     */
    private void init(Context context){
        this.context = context;

        createHeader();
        createFooter();

        setPrimaryColorsId(new int[]{R.color.white});
        setDragRate(0.7f);
        setHeaderTranslationContentEnabled(true);
        setOverScrollEnabled(false);

        // The footer is created but load-more stays off until a caller turns it on through the
        // SmartRefreshLayout setters.
        setLoadMoreEnabled(false);
        setAutoLoadMoreEnabled(false);

    }

    private void createHeader(){
        header = new WeRefreshHeader(context);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the header fills the width and takes its
        // height from its own layout.
        setRefreshHeader(header, -1, -2);
    }

    public void setHeaderLightStyle(){
        if(header != null){
            header.setLightStyle();
        }
    }

    private void createFooter(){
        WeLoadMoreFooter loadMoreFooter = new WeLoadMoreFooter(context);
        loadMoreFooter.setTextSizeTitle(15.0F);
        loadMoreFooter.setDrawableMarginRight(14.0F);
        loadMoreFooter.setDrawableSize(16f);
        loadMoreFooter.setFinishDuration(50);
        setRefreshFooter(loadMoreFooter, -1, context.getResources().getDimensionPixelSize(R.dimen.common_len_100px));
    }
}
