/*
 * Keeps a course's article list in sectionData and pages it in through KnowTopicSectionsNetUnit.
 * bindDetails can seed the list with the first page that came with the course details, onShow
 * requests page 1 when nothing is loaded, and the scroll listener requests the page after the last
 * one loaded once the end of the list is visible. The loading and hasMore flags hold it to one
 * request at a time and stop paging at the last page. refresh pushes every change to the list
 * adapter and the empty text.
 */
package cn.ralvitor.ecalendar.know.adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.know.ArticleBean;
import cn.ralvitor.ecalendar.bean.gson.know.KnowArtsItemDetailsBean;
import cn.ralvitor.ecalendar.bean.gson.know.KnowTopicSectionsBean;
import cn.ralvitor.ecalendar.bean.gson.know.TransSectionsBean;
import cn.ralvitor.ecalendar.bean.gson.know.TransSectionsDataBean;
import cn.ralvitor.ecalendar.common.net.Callbacks;
import cn.ralvitor.ecalendar.know.net.KnowTopicSectionsNetUnit;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.life.LifeFragment;

import java.util.ArrayList;

/**
 * The "contents" tab of a course: its articles, a page at a time. Shown for the first time, it
 * loads the first page; the end of the list loads the next.
 */
public class KnowSectionFragment extends LifeFragment {
    /** The articles loaded so far, as the course page hands them to an article page. */
    public static class SectionData {
        /**
         * Filled in place by bindDetails and add; the same list is passed to the list adapter when
         * the view is built.
         */
        public final ArrayList<ArticleBean> articles = new ArrayList<>();

        /** The loaded articles as the article page's section list, starting at the first. */
        public TransSectionsBean getSection() {
            // Returns null rather than an empty section list when nothing has loaded yet.
            if (articles.isEmpty()) {
                return null;
            }
            TransSectionsBean section = new TransSectionsBean();
            for (ArticleBean article : articles) {
                TransSectionsDataBean data = new TransSectionsDataBean();
                data.id = article.id;
                data.section_type = article.section_type;
                // An article without content still gets an entry, with an empty title.
                data.title = article.content != null ? article.content.title : "";
                section.dataList.add(data);
            }
            return section;
        }
    }

    public final SectionData sectionData = new SectionData();

    private long topicId;
    private KnowArticleAdapter adapter;
    private TextView emptyText;
    private KnowTopicSectionsNetUnit netUnit;
    private int page;
    private boolean loading;
    private boolean hasMore = true;

    public static KnowSectionFragment newInstance(long topicId) {
        KnowSectionFragment fragment = new KnowSectionFragment();
        Bundle args = new Bundle();
        args.putLong("topic_id", topicId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // -1 when the fragment was built without arguments.
        topicId = getArguments() != null ? getArguments().getLong("topic_id", -1) : -1;
        View root = inflater.inflate(R.layout.know_list_fragment, container, false);
        ListView listView = (ListView) root.findViewById(R.id.know_list);
        emptyText = (TextView) root.findViewById(R.id.know_list_empty);
        adapter = new KnowArticleAdapter(getActivity(), topicId, 1, 0);
        adapter.setArticles(sectionData.articles);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                // Fires when the last row is visible: with first 10, visible 5 and total 15, 15 >=
                // 15, so page + 1 is requested. total > 0 keeps an empty list from triggering it,
                // and loading keeps repeated scroll events from sending a second request.
                if (total > 0 && first + visible >= total && hasMore && !loading) {
                    load(page + 1);
                }
            }
        });
        return root;
    }

    /** The course's details came in; the tab shows the articles that they carry until more load. */
    public void bindDetails(KnowArtsItemDetailsBean bean) {
        // Ignored once articles are present, so details arriving after pages have loaded don't add
        // the first page twice.
        if (bean == null || bean.data == null || bean.data.arts == null || !sectionData.articles.isEmpty()) {
            return;
        }
        sectionData.articles.addAll(bean.data.arts.content);
        // The details' articles count as page 1, so the next scroll asks for page 2.
        page = 1;
        // More pages exist while page_index is below total_page: 1 of 3 leaves paging on, while 3
        // of 3 ends it.
        hasMore = bean.data.arts.page_index < bean.data.arts.total_page;
        refresh();
    }

    /** The tab came to the front. */
    public void onShow() {
        if (sectionData.articles.isEmpty() && !loading) {
            load(1);
        }
    }

    private void load(final int nextPage) {
        if (getActivity() == null) {
            return;
        }
        // Set before the request so that onShow and the scroll listener don't start another one
        // while it runs.
        loading = true;
        if (netUnit == null) {
            netUnit = new KnowTopicSectionsNetUnit();
        }
        netUnit.setListener(new Callbacks.FullListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(Object result) {
            }

            // a page with articles
            @Override
            public void onFailure(Object result) {
                // true replaces the loaded list with this page, while false appends the page to
                // it.
                add((KnowTopicSectionsBean) result, true);
            }

            @Override
            public void onRetry(Object result) {
                add((KnowTopicSectionsBean) result, false);
            }

            // a page without articles
            @Override
            public void onPause(Object result) {
                // No articles on this page, so paging stops and the empty text may show; the
                // onResume variant also stops paging but leaves the view untouched.
                loading = false;
                hasMore = false;
                refresh();
            }

            @Override
            public void onResume(Object result) {
                loading = false;
                hasMore = false;
            }

            // errors
            @Override
            public void onCancel(Object result) {
                // An error clears loading but keeps hasMore, so the next scroll to the end, or
                // onShow, tries again.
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
        netUnit.loadSections(getActivity(), nextPage, topicId);
    }

    private void add(KnowTopicSectionsBean bean, boolean first) {
        loading = false;
        if (first) {
            sectionData.articles.clear();
        }
        sectionData.articles.addAll(bean.data.content);
        // The page number comes from the response rather than from the page requested, so the next
        // request follows what the server returned.
        page = bean.data.page_index;
        hasMore = bean.data.page_index < bean.data.total_page;
        refresh();
    }

    private void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (emptyText != null) {
            // Hidden while a request runs, so the list reads as empty only after loading has
            // finished without articles.
            emptyText.setVisibility(sectionData.articles.isEmpty() && !loading ? View.VISIBLE : View.GONE);
        }
    }
}
