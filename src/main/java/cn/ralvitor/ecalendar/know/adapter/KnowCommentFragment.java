/*
 * Shows the comments of one item in a list, loading them a page at a time through
 * KnowCommentNetUnit. The item id comes from the arguments or, when that is missing, from
 * bindDetails. No load starts while the id is 0 or less. onShow loads page 1 once, scrolling to
 * the end loads the next page, and refreshComments reloads page 1. The fragment and its adapter
 * share one comments list, and the loading, loaded and hasMore flags gate when another page may
 * load.
 */
package cn.ralvitor.ecalendar.know.adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.know.KnowArtsItemDetailsBean;
import cn.ralvitor.ecalendar.bean.gson.know.KnowCommentItemBean;
import cn.ralvitor.ecalendar.bean.gson.know.KnowCommentResultBean;
import cn.ralvitor.ecalendar.common.net.Callbacks;
import cn.ralvitor.ecalendar.know.net.KnowCommentNetUnit;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.life.LifeFragment;

import java.util.ArrayList;

/**
 * The "comments" tab of a course: its comments, a page at a time.
 */
public class KnowCommentFragment extends LifeFragment {
    private final ArrayList<KnowCommentItemBean> comments = new ArrayList<>();
    private long itemId;
    private KnowCommentAdapter adapter;
    private TextView emptyText;
    private final KnowCommentNetUnit netUnit = new KnowCommentNetUnit();
    private int page;
    private boolean loading;
    private boolean hasMore = true;
    private boolean loaded;

    public static KnowCommentFragment newInstance(long itemId) {
        KnowCommentFragment fragment = new KnowCommentFragment();
        Bundle args = new Bundle();
        args.putLong("item_id", itemId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // -1 stands for no item, and it makes load return at once until bindDetails supplies an
        // id.
        itemId = getArguments() != null ? getArguments().getLong("item_id", -1) : -1;
        View root = inflater.inflate(R.layout.know_list_fragment, container, false);
        ListView listView = (ListView) root.findViewById(R.id.know_list);
        emptyText = (TextView) root.findViewById(R.id.know_list_empty);
        adapter = new KnowCommentAdapter(getActivity(), itemId);
        // The adapter holds this same list, so later changes here need only notifyDataSetChanged.
        adapter.setData(comments);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                // The next page loads only when the last row is in view, a page has loaded, more
                // pages remain and no load is running. For example, with first 10, visible 5 and
                // total 15, 10 + 5 reaches 15, so page + 1 loads.
                if (total > 0 && first + visible >= total && hasMore && !loading && loaded) {
                    load(page + 1);
                }
            }
        });
        return root;
    }

    /** The course's details came in. */
    public void bindDetails(KnowArtsItemDetailsBean bean) {
        // Only fills an id that is still unset, so an id from the arguments wins.
        if (bean != null && bean.data != null && itemId <= 0) {
            itemId = bean.data.id;
        }
    }

    /** The tab came to the front: the first page loads once. */
    public void onShow() {
        if (!loaded && !loading) {
            load(1);
        }
    }

    /** Loads the comments again from the first page, after a new one was written. */
    public void refreshComments() {
        // Unlike onShow, this does not check loading, so it may start while another request is
        // still running.
        load(1);
    }

    private void load(int nextPage) {
        if (getActivity() == null || itemId <= 0) {
            return;
        }
        // The flag is set before the request so that the scroll listener and onShow do not start a
        // second one.
        loading = true;
        netUnit.loadComments(getActivity(), nextPage, itemId, new Callbacks.FullListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(Object result) {
            }

            @Override
            public void onFailure(Object result) {
                // The result is read as a page of comments that replaces the list; onRetry below
                // appends its page instead.
                add((KnowCommentResultBean) result, true);
            }

            @Override
            public void onRetry(Object result) {
                add((KnowCommentResultBean) result, false);
            }

            @Override
            public void onPause(Object result) {
                loading = false;
                loaded = true;
                hasMore = false;
                // Clears the list and marks it complete, so no further page loads and the empty
                // text can show.
                comments.clear();
                refresh();
            }

            @Override
            public void onResume(Object result) {
                loading = false;
                hasMore = false;
            }

            @Override
            public void onCancel(Object result) {
                loading = false;
                refresh();
            }

            @Override
            public void onProgress(Object progress) {
                loading = false;
            }

            @Override
            public void onFinish(Object result) {
            }
        });
    }

    private void add(KnowCommentResultBean result, boolean first) {
        loading = false;
        loaded = true;
        if (first) {
            comments.clear();
        }
        comments.addAll(result.data.content);
        // Keeps the page the result reports. With page_index 2 and total_page 3 more pages remain;
        // with 3 and 3 they do not.
        page = result.data.page_index;
        hasMore = result.data.page_index < result.data.total_page;
        refresh();
    }

    private void refresh() {
        if (adapter != null) {
            adapter.setData(comments);
            adapter.notifyDataSetChanged();
        }
        if (emptyText != null) {
            // The empty text shows only when the list is empty and no load is running.
            emptyText.setVisibility(comments.isEmpty() && !loading ? View.VISIBLE : View.GONE);
        }
    }
}
