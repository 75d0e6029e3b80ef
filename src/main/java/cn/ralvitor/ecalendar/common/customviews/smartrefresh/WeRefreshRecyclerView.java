/*
 * Puts a RecyclerView and a LoadingView, inflated from one layout, inside a SmartRefreshLayout so
 * one widget can switch between list, loading, empty and error screens while keeping
 * pull-to-refresh. The show methods toggle which of the two is visible; markNoMoreData and
 * showContent set and clear the no-more-data flag. A retry reported by the LoadingView comes back
 * through onRetry and goes to the ErrorRefreshListener if one is set.
 */
package cn.ralvitor.ecalendar.common.customviews.smartrefresh;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.play.R;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class WeRefreshRecyclerView extends SmartRefreshLayout implements LoadingView.LoadingClickListener {
    private WeRefreshHeader header;
    private Context context;
    private LoadingView loadingView;
    private RecyclerView recyclerView;


    private ErrorRefreshListener errorRefreshListener;


    public WeRefreshRecyclerView(Context context) {
        this(context, null);
    }

    public WeRefreshRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeRefreshRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Every loading, empty and error method calls closeHeaderOrFooter() and hides the list. Only showContent makes
     * the list visible again.
     */
    public void showLoading() {
        closeHeaderOrFooter();
        recyclerView.setVisibility(GONE);
        loadingView.showLoading();
    }

    public void setEmptyView(String err) {
        closeHeaderOrFooter();
        recyclerView.setVisibility(GONE);
        loadingView.setEmptyText(err);
        loadingView.showEmpty();
    }


    /**
     * The background colour stays on the LoadingView afterwards, since no other method here sets
     * it back.
     */
    public void showEmptyWithColor(String err, int color) {
        closeHeaderOrFooter();
        recyclerView.setVisibility(GONE);
        loadingView.setEmptyText(err);
        loadingView.setBackgroundColor(color);
        loadingView.showEmpty();
    }


    public void showErrorState() {
        closeHeaderOrFooter();
        recyclerView.setVisibility(GONE);
        loadingView.showError();
    }


    public void showErrorWithImage(int imgId) {
        closeHeaderOrFooter();
        recyclerView.setVisibility(GONE);
        loadingView.showErrorWithImage(imgId);
    }


    public void setEmptyTopMargin(int emptyTopMargin) {
        loadingView.setEmptyErrorTopMargin(emptyTopMargin);
    }


    public void setEmptyErrorImg(int res) {
        loadingView.setEmptyErrorImg(res);
    }

    public void setEmptyErrorTxtColor(int res) {
        loadingView.setEmptyErrorTxtColor(res);
    }


    /**
     * setNoMoreData(false) undoes markNoMoreData, so showing content resets the no-more-data state. The layout
     * itself is also made visible.
     */
    public void showContent() {
        closeHeaderOrFooter();
        super.setNoMoreData(false);
        setVisibility(VISIBLE);
        recyclerView.setVisibility(VISIBLE);
        loadingView.hideLoading();
    }

    /**
     * Only showContent clears this flag again.
     */
    public void markNoMoreData() {
        super.setNoMoreData(true);
    }

    public void setRefreshLabels(String release, String pull, String refreshing) {
        if (header != null) {
            header.setLabels(release, pull, refreshing);
        }
    }

    private void init(Context context) {
        this.context = context;

        // Inflated with no parent, so the layout's root parameters are dropped and replaced by the
        // MATCH_PARENT width and height given to addView below.
        View view = LayoutInflater.from(this.context).inflate(R.layout.layout_we_refresh_recycler_view, null);

        loadingView = (LoadingView) view.findViewById(R.id.refresh_loading_view);
        // Registers this view so the LoadingView's retry callback reaches onRetry.
        loadingView.setClicklistener(this);
        recyclerView = (RecyclerView) view.findViewById(R.id.refresh_recycler_view);
        createHeader();

        addView(view, new ViewGroup.LayoutParams(-1, -1));

        createFooter();
        setPrimaryColorsId(new int[]{R.color.white});
        setHeaderTranslationContentEnabled(true);
        setOverScrollEnabled(false);

        // Unlike WeRefreshLayout, load-more itself is not switched off here; only the automatic
        // trigger and loading more when the list doesn't fill the screen are.
        setAutoLoadMoreEnabled(false);
        setLoadMoreWhenContentNotFull(false);
    }

    private void createHeader() {
        header = new WeRefreshHeader(context);
        setRefreshHeader(header, -1, -2);
    }

    private void createFooter() {
        WeLoadMoreFooter loadMoreFooter = new WeLoadMoreFooter(context);
        loadMoreFooter.setTextSizeTitle(14.0F);
        loadMoreFooter.setDrawableMarginRight(14.0F);
        loadMoreFooter.setDrawableSize(16f);
        loadMoreFooter.setFinishDuration(50);
        // Width -1 fills the parent; the height is a pixel size from a dimension resource.
        setRefreshFooter(loadMoreFooter, -1, context.getResources().getDimensionPixelSize(R.dimen.common_len_100px));
    }

    /**
     * Callers attach their own adapter and layout manager through this reference; the widget sets
     * neither.
     */
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setErrorRefreshListener(ErrorRefreshListener errorRefreshListener) {
        this.errorRefreshListener = errorRefreshListener;
    }

    @Override
    public void onRetry() {
        // With no listener set, a retry tap does nothing.
        if(errorRefreshListener != null){
            errorRefreshListener.onRetry();
        }
    }

    /**
     * Receives the retry taps forwarded from the LoadingView through onRetry.
     */
    public interface ErrorRefreshListener {
        void onRetry();
    }
}
