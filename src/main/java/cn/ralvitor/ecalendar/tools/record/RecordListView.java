/*
 * Builds a ListView whose adapter reads the items list, and only the main thread changes that
 * list. Each load runs on a new thread and filters rows while holding the RecordListLoader lock.
 * It then posts to mainHandler, which replaces the list for page 1 or extends it for later pages.
 * Reaching the end of the scroll starts the next page, but only while no load is running and the
 * loader reports more. While paused, the view skips adapter refreshes until onResume.
 */
package cn.ralvitor.ecalendar.tools.record;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import cn.ralvitor.ecalendar.bean.EcalendarTableDataBean;
import cn.ralvitor.ecalendar.manager.EcalendarItemActions;
import cn.ralvitor.ecalendar.module.main.ui.MainActivity;
import cn.ralvitor.ecalendar.tools.record.item.RecordItemManager;

import java.util.ArrayList;

/**
 * The schedule list: the items of the selected group (-2 for all), 20 a page from
 * RecordListLoader, newest first; the next page loads when the end is reached. A tap opens an
 * item, a long press offers the item menu. A keyword keeps only items whose title or note has it.
 */
public class RecordListView {
    private final Activity activity;
    private final ListView listView;
    /**
     * The rows shown, in load order; they change only in the runnable posted to the main thread.
     */
    private final ArrayList<EcalendarTableDataBean> items = new ArrayList<>();
    private final RecordItemManager itemManager = new RecordItemManager(false);
    private final RecordAdapter adapter = new RecordAdapter();
    private final EcalendarItemActions itemActions;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private MainActivity.MainListener mainListener;
    private int selectedCatId = -2;
    /**
     * The last page merged into items; the scroll listener asks for page + 1.
     */
    private int page = 1;
    /**
     * Set when a load starts and cleared after its rows merge, so scroll events in between cannot
     * start the same page twice.
     */
    private boolean loading;
    private boolean paused;
    private String keyword = "";

    public RecordListView(Activity activity, boolean isSelect) {
        this.activity = activity;
        itemActions = new EcalendarItemActions(activity);
        listView = new ListView(activity);
        listView.setDivider(null);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions count header views first, so subtracting them gives the index into
                // items; taps on headers (negative index) or on footers are ignored.
                int index = position - listView.getHeaderViewsCount();
                if (index >= 0 && index < items.size()) {
                    itemActions.onItemClick(items.get(index));
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                int index = position - listView.getHeaderViewsCount();
                if (index < 0 || index >= items.size()) {
                    return false;
                }
                itemActions.showItemMenu(items.get(index), new EcalendarItemActions.ItemChangeListener() {
                    @Override
                    public void onItemChanged(EcalendarTableDataBean bean) {
                        // Any change made from the menu reloads from page 1 and keeps the current
                        // keyword.
                        reload(keyword);
                    }
                }, RecordListView.class.getName());
                return true;
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // For example, with 20 rows, the first visible at 14 and 6 visible, 14 + 6 >= 20
                // starts page 2; totalItemCount > 0 keeps an empty list from loading.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                        && !loading && RecordListLoader.getInstance(RecordListView.this.activity).isHasMore()) {
                    loadPage(page + 1);
                }
            }
        });
    }

    public void setMainListener(MainActivity.MainListener listener) {
        mainListener = listener;
    }

    public View getView() {
        return listView;
    }

    public ListView getListView() {
        return listView;
    }

    public void setSelectedCatId(int catId) {
        selectedCatId = catId;
        reload(keyword);
    }

    public int getSelectedCatId() {
        return selectedCatId;
    }

    /** Loads the list again from its first page. */
    public void reload(String keyword) {
        // Null becomes "" so that contains is never given null.
        this.keyword = keyword == null ? "" : keyword;
        loadPage(1);
    }

    private void loadPage(final int pageToLoad) {
        // Set before the thread starts, so a scroll event that comes in the meantime cannot start
        // another load.
        loading = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<EcalendarTableDataBean> rows = new ArrayList<>();
                RecordListLoader loader = RecordListLoader.getInstance(activity);
                // This is the same lock NoteLoader takes, held across the load and the reset of
                // the loader's loading flag.
                synchronized (loader) {
                    for (EcalendarTableDataBean bean : loader.loadRecords(selectedCatId, pageToLoad)) {
                        // Title and note are joined before a case-sensitive contains test, so a
                        // keyword that spans the end of the title and the start of the note also
                        // matches.
                        if (TextUtils.isEmpty(keyword) || (bean.title + bean.note).contains(keyword)) {
                            rows.add(bean);
                        }
                    }
                    loader.setLoading(false);
                }
                // The merge runs on the main thread, the only thread that changes items, which is
                // also where the adapter reads them.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Page 1 replaces the list after a new group, a new keyword or a menu
                        // change; later pages append.
                        if (pageToLoad == 1) {
                            items.clear();
                        }
                        items.addAll(rows);
                        page = pageToLoad;
                        loading = false;
                        // While paused, the data changes without a notify; onResume sends the
                        // notify later.
                        if (!paused) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }).start();
    }

    public void onResume() {
        paused = false;
        adapter.notifyDataSetChanged();
    }

    public void onPause() {
        paused = true;
    }

    public void onDestroy() {
        // Drops merges already posted to the main thread, so none of them run after this call.
        mainHandler.removeCallbacksAndMessages(null);
    }

    /** Row kind for RecordItemManager: 0 to-do, 6 note, 1 any other item. */
    static int rowType(EcalendarTableDataBean bean) {
        // lineType 4 maps to 0 and lineType 1 maps to 6; any other value, such as 2, maps to 1.
        if (bean.lineType == 4) {
            return 0;
        }
        return bean.lineType == 1 ? 6 : 1;
    }

    private class RecordAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Must be larger than 6, the highest value rowType returns, because ListView accepts
            // view types from 0 to this count minus one.
            return 7;
        }

        @Override
        public int getItemViewType(int position) {
            return rowType(items.get(position));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            EcalendarTableDataBean bean = items.get(position);
            // The row kind passed here matches getItemViewType, so any convertView that ListView
            // hands back was made for a row of the same kind.
            return itemManager.getItemView(listView, activity, rowType(bean), bean, this, convertView, false,
                    position, false, false);
        }
    }
}
