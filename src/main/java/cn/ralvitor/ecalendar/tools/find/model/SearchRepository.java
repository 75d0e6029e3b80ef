/*
 * Backs the search screen with three sources: a keyword history kept as a JSON array in an app
 * setting, local calendar records read through CalendarDatabase cursors, and two server calls for
 * hot searches and per-keyword links. The two local queries run on an RxJava io thread. They turn
 * rows into EcalendarTableDataBean objects through parseRecords, map those to AlbumItem rows, and
 * deliver the list on the main thread. The filterEnabled flag, fixed in the constructor, decides
 * whether parseRecords drops locked-note rows. Network requests carry per-instance tags, so the
 * cancel methods stop only this repository's own calls.
 */
package cn.ralvitor.ecalendar.tools.find.model;

import android.database.Cursor;
import android.text.TextUtils;

import cn.ralvitor.log.Logger;
import cn.ralvitor.ecalendar.bean.EcalendarTableDataBean;
import cn.ralvitor.ecalendar.bean.net.search.SearchHotListBean;
import cn.ralvitor.ecalendar.bean.net.search.SearchLocalBean;
import cn.ralvitor.ecalendar.bean.net.search.SearchUrlBean;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppSettings;
import cn.ralvitor.ecalendar.common.EcalendarDateHelper;
import cn.ralvitor.ecalendar.common.api.ApiUrls;
import cn.ralvitor.ecalendar.common.net.ApiRequest;
import cn.ralvitor.ecalendar.common.net.Callbacks;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.NetworkManager;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.refactoring.bean.EcalendarTableDataRecordBean;
import cn.ralvitor.ecalendar.tools.find.model.bean.AlbumItem;
import cn.ralvitor.ecalendar.tools.notebook.NoteTextHelper;

import com.android.volley.VolleyError;
import com.google.gson.Gson;

import rx.Observable;
import rx.Subscriber;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 搜索数据仓库
 *
 */
public class SearchRepository {

    /**
     * When true, parseRecords skips every row with sub-category 8002 or line type 1 or 10.
     */
    private boolean filterEnabled;
    /**
     * Object.toString is not overridden here, so it yields the class name plus a hash code and the
     * tag normally differs between instances. cancelHotRequest depends on this being the same tag
     * that was passed to getJson.
     */
    private final String hotRequestTag = "request_search_hot" + toString();
    /**
     * Built the same way for the search-link request, which cancelUrlRequest stops.
     */
    private final String searchUrlTag = "request_search_url" + toString();

    /**
     * Filtering applies only when the notes lock is on and ApplicationManager.ready is
     * already true at construction. A later change to either value is not picked up.
     */
    public SearchRepository() {
        ApplicationManager app = ApplicationManager.getInstance();
        filterEnabled = app.getLockedManager().isLocked();
        if (filterEnabled) {
            filterEnabled = app.ready;
        }
    }

    /**
     * Reads setting 124 as a JSON array of objects and returns one SearchLocalBean per element,
     * with only the keyword filled. A missing or empty setting yields an empty list. Any exception
     * is logged, and the entries read before it are still returned.
     */
    public List<SearchLocalBean> getLocalSearchHistory() {
        List<SearchLocalBean> results = new ArrayList<>();
        try {
            String result = AppSettings.getInstance(ApplicationManager.appContext).getRawSetting(124);

            if (!StringUtils.isEmptyOrNull(result)) {
                JSONArray jsonArray = new JSONArray(result);

                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.optJSONObject(i);
                        SearchLocalBean record = new SearchLocalBean();
                        // optString gives an empty string when an element has no keyword key, so
                        // such entries come back with an empty keyword.
                        record.setKeyword(obj.optString("keyword"));
                        results.add(record);
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
        return results;
    }


    /**
     * Replaces setting 124 with the whole list, in the same keyword-object shape that
     * getLocalSearchHistory reads. Order is kept as given, and nothing is de-duplicated here. If
     * building the JSON throws, the error is logged and the stored value stays unchanged.
     */
    public void saveLocalSearchHistory(List<SearchLocalBean> searchLocalBeans) {
        try {
            JSONArray array = new JSONArray();
            for (SearchLocalBean bean : searchLocalBeans) {
                JSONObject obj = new JSONObject();
                obj.put("keyword", bean.getKeyword());
                array.put(obj);
            }
            AppSettings.getInstance(ApplicationManager.appContext).setRawSetting(124, array.toString());
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    /**
     * 加载默认展示的数据
     *
     * @param listener 查询回调
     */
    public void loadCategoryItems(final Callbacks.ResultListener listener) {
        // subscribeOn moves the database work to an io thread, and observeOn brings the callbacks
        // back to the main thread, so the listener may touch views.
        Observable.create(subscriber -> {
            List<AlbumItem> list = new ArrayList<>();
            Cursor cursor = CalendarDatabase.getInstance(ApplicationManager.appContext)
                    .queryRecentUpdated(5);
            // A null cursor still emits an empty list, so the listener gets a result either way.
            if (cursor != null) {
                List<EcalendarTableDataBean> results = parseRecords(cursor, "");
                for (EcalendarTableDataBean bean : results) {
                    // Rows in sub-categories 998 and 999 never become items.
                    if (bean.subCatId != 998
                            && bean.subCatId != 999) {
                        AlbumItem item = new AlbumItem();
                        item.setId(bean.eventId);
                        item.setLineType(bean.lineType);
                        item.setUpdateTime(bean.updateTime);
                        item.setSubCategory(bean.subCatId);
                        // The title depends on line type. Type 1 uses the note text, and type 10
                        // uses the title or a placeholder string when the title is empty. Type 2
                        // uses the title followed by a date hint. Any other type uses the plain
                        // title.
                        if (item.getLineType() == 1) {
                            item.setTitle(bean.note);
                        } else if (item.getLineType() == 10) {
                            item.setTitle(StringUtils
                                    .isEmptyOrNull(bean.title) ? ApplicationManager.appContext
                                    .getString(R.string.article_empty_title) : bean.title);
                        } else if (item.getLineType() == 2) {
                            String tempStrHint;
                            // When isNormal is 1, the hint formats the start month and day with
                            // true as the fourth argument. Otherwise it uses the next month and
                            // day with false.
                            if (bean.isNormal == 1) {
                                tempStrHint = ApplicationManager.appContext
                                        .getString(R.string.seach_hint_str) + NoteTextHelper
                                        .formatDateWithYear(0, bean.startMonth, bean.startDate, true,
                                                true) + ApplicationManager.appContext
                                        .getString(R.string.seach_speacil_str);
                            } else {
                                tempStrHint = ApplicationManager.appContext
                                        .getString(R.string.seach_hint_str) + NoteTextHelper
                                        .formatDateWithYear(0, bean.nextMonth, bean.nextDate, false,
                                                true) + ApplicationManager.appContext
                                        .getString(R.string.seach_speacil_str);
                            }
                            item.setTitle(bean.title + tempStrHint);
                        } else {
                            item.setTitle(bean.title);
                        }
                        list.add(item);
                    }
                }
                // Closed only after parseRecords has walked every row.
                cursor.close();
            }
            subscriber.onNext(list);
            subscriber.onCompleted();
        }).subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object result) {
                        onResult((List) result);
                    }

                    // onStart runs at subscription, before the io work, and is reported as
                    // listener.onSuccess(null). The item list goes to onFailure and errors go to
                    // onCancel, so callers must read the listener with this mapping.
                    @Override
                    public void onStart() {
                        if (listener != null) {
                            listener.onSuccess(null);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (listener != null) {
                            listener.onCancel(e);
                        }
                    }

                    // Not an RxJava callback: onNext casts the emitted object to a list and hands
                    // it here.
                    public void onResult(List<AlbumItem> list) {
                        if (listener != null) {
                            listener.onFailure(list);
                        }
                    }

                    @Override
                    public void onCompleted() {
                    }

                });
    }

    /**
     * 根据查询条件搜索匹配的数据
     *
     * @param listener 搜索回调
     */
    public void searchItems(final String key, final Callbacks.ResultListener listener) {
        // Uses the same pipeline, title rules and callback mapping as loadCategoryItems, but the
        // rows come from searchTableData for the key.
        Observable.create(subscriber -> {
            List<AlbumItem> list = new ArrayList<>();
            Cursor cursor = CalendarDatabase.getInstance(ApplicationManager.appContext)
                    .searchTableData(key, -1, -1);
            if (cursor != null) {
                // Passing the key lets parseRecords drop any row whose title or note does not
                // contain it, on top of the database match.
                List<EcalendarTableDataBean> results = parseRecords(cursor, key);
                for (EcalendarTableDataBean bean : results) {
                    if (bean.subCatId != 998
                            && bean.subCatId != 999) {
                        AlbumItem item = new AlbumItem();
                        item.setId(bean.eventId);
                        item.setLineType(bean.lineType);
                        item.setUpdateTime(bean.updateTime);
                        item.setSubCategory(bean.subCatId);
                        if (item.getLineType() == 1) {
                            item.setTitle(bean.note);
                        } else if (item.getLineType() == 10) {
                            item.setTitle(StringUtils
                                    .isEmptyOrNull(bean.title) ? ApplicationManager.appContext
                                    .getString(R.string.article_empty_title) : bean.title);
                        } else if (item.getLineType() == 2) {
                            String tempStrHint;
                            if (bean.isNormal == 1) {
                                tempStrHint = ApplicationManager.appContext
                                        .getString(R.string.seach_hint_str) + NoteTextHelper
                                        .formatDateWithYear(0, bean.startMonth, bean.startDate, true,
                                                true) + ApplicationManager.appContext
                                        .getString(R.string.seach_speacil_str);
                            } else {
                                tempStrHint = ApplicationManager.appContext
                                        .getString(R.string.seach_hint_str) + NoteTextHelper
                                        .formatDateWithYear(0, bean.nextMonth, bean.nextDate, false,
                                                true) + ApplicationManager.appContext
                                        .getString(R.string.seach_speacil_str);
                            }
                            item.setTitle(bean.title + tempStrHint);
                        } else {
                            item.setTitle(bean.title);
                        }
                        list.add(item);
                    }
                }
                cursor.close();
            }
            subscriber.onNext(list);
            subscriber.onCompleted();
        }).subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object result) {
                        onResult((List) result);
                    }

                    @Override
                    public void onStart() {
                        if (listener != null) {
                            listener.onSuccess(null);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (listener != null) {
                            listener.onCancel(e);
                        }
                    }

                    public void onResult(List<AlbumItem> list) {
                        if (listener != null) {
                            listener.onFailure(list);
                        }
                    }

                    @Override
                    public void onCompleted() {
                    }

                });
    }


    /**
     * 请求热搜网络数据
     *
     * @param listener 请求回调
     */

    public void requestHotSearch(final Callbacks.ResultListener listener) {
        // Only the common parameters added by NetworkManager are sent.
        HashMap<String, String> params = new HashMap<>(16);
        NetworkManager.addCommonParams(ApplicationManager.appContext, params);
        // The request is tagged with hotRequestTag so that cancelHotRequest can stop it. onStart
        // is reported as onSuccess(null), matching the local queries.
        ApiRequest.getJson(hotRequestTag, ApplicationManager.appContext, ApiUrls.SEARCH_HOT_LIST, params, SearchHotListBean.class, new ApiRequest.ObjectListener<SearchHotListBean>() {

            @Override
            public void onStart() {
                if (listener != null) {
                    listener.onSuccess(null);
                }
            }

            @Override
            public void onSuccess(SearchHotListBean result) {
                // A null result produces neither onFailure nor onCancel.
                if (listener != null && result != null) {
                    // Only status 1000 counts as success. Any other status sends the server's desc
                    // text to onCancel.
                    if (result.status == 1000) {
                        listener.onFailure(result.getData());
                    } else {
                        listener.onCancel(result.desc);
                    }
                }
            }

            // A transport or HTTP error passes the VolleyError itself, while a bad status passes
            // only the desc string, so onCancel receives either type.
            @Override
            public void onError(VolleyError error) {
                if (listener != null) {
                    listener.onCancel(error);
                }
            }
        });
    }

    /**
     * 按关键词请求搜索链接
     *
     * @param originType 2:热搜 其他:搜索框
     */
    public void reportSearchClick(int originType, String keyword, long id, final Callbacks.ResultListener listener) {
        HashMap<String, String> params = new HashMap<>(16);
        // Example: originType 2 with keyword rain and id 7 gives a body with location hot, keyword
        // rain and id "7". Any other originType gives location box.
        params.put("location", originType == 2 ? "hot" : "box");
        params.put("keyword", keyword);
        params.put("id", String.valueOf(id));
        // The body must be serialized before params is cleared. The map is then reused, so the
        // request carries only the common parameters outside the JSON body.
        String jsonStr = new Gson().toJson(params);
        params.clear();
        NetworkManager.addCommonParams(ApplicationManager.appContext, params);
        ApiRequest.requestWithBody(searchUrlTag, ApplicationManager.appContext, 1, ApiUrls.SEARCH_URL, params,
                jsonStr, false, SearchUrlBean.class, new ApiRequest.ObjectListener<SearchUrlBean>() {
                    @Override
                    public void onStart() {
                        if (listener != null) {
                            listener.onSuccess(null);
                        }
                    }

                    @Override
                    public void onSuccess(SearchUrlBean result) {
                        if (listener != null && result != null) {
                            // Follows the same status rule as requestHotSearch: status 1000 sends
                            // the data to onFailure, and any other status sends desc to onCancel.
                            // A null result reaches neither.
                            if (result.status == 1000) {
                                listener.onFailure(result.getData());
                            } else {
                                listener.onCancel(result.desc);
                            }
                        }
                    }


                    @Override
                    public void onError(VolleyError error) {
                        if (listener != null) {
                            listener.onCancel(error);
                        }
                    }
                });
    }

    /**
     * 取消热搜网络请求
     */
    public void cancelHotRequest() {
        ApiRequest.cancelRequest(hotRequestTag, ApplicationManager.appContext);
    }

    /**
     * 取消搜索网络请求
     */
    public void cancelUrlRequest() {
        ApiRequest.cancelRequest(searchUrlTag, ApplicationManager.appContext);
    }

    /**
     * Walks the cursor from its first row and builds a bean for each row that passes two filters:
     * the lock filter when filterEnabled is set, then the keyword match. Columns are read by fixed
     * index, so the cursor must come from a CalendarDatabase query with that column order. A null
     * or empty cursor yields an empty list. The cursor is left open for the caller to close.
     */
    private List<EcalendarTableDataBean> parseRecords(Cursor query, String key) {
        List<EcalendarTableDataBean> list = new ArrayList<>();
        if (query != null && query.getCount() > 0 && query.moveToFirst()) {
            do {
                int lineType = query.getInt(5);
                int subCategory = query.getInt(28);
                // Example with filterEnabled true: a row with line type 2 and sub-category 5 is
                // kept, while one with line type 1 or sub-category 8002 is skipped. With
                // filterEnabled false, every row passes.
                if (!filterEnabled || 8002 != subCategory && 1 != lineType && 10 != lineType) {
                    EcalendarTableDataBean bean = EcalendarDateHelper.createBean(lineType, subCategory);
                    bean.subCatId = subCategory;
                    bean.eventId = query.getInt(0);
                    bean.serverId = query.getString(1);
                    bean.flag = query.getInt(2);
                    bean.isSync = query.getInt(3);
                    bean.lineType = query.getInt(5);
                    bean.title = query.getString(6);
                    // A blank or whitespace-only title is replaced by the name of its
                    // sub-category, and the keyword match below uses this replaced title.
                    bean.title = TextUtils.isEmpty(bean.title.trim()) ? CalendarUtils
                            .getCategoryName(ApplicationManager.appContext, bean.subCatId) : bean.title;
                    // subtitle keeps the raw column value even when title was replaced.
                    bean.subtitle = query.getString(6);
                    bean.note = query.getString(7);
                    // A null or empty key keeps every row. Otherwise the title must contain the
                    // key; outside sub-categories 998 and 999, a row also passes if its note
                    // contains the key or its line type is 10, so type-10 rows match any key. The
                    // remaining columns are read only for rows that pass.
                    if (StringUtils.isEmptyOrNull(key)
                            || (bean.title.contains(key) || (subCategory != 998
                            && subCategory != 999 && (bean.note
                            .contains(key) || 10 == lineType)))) {
                        bean.catId = query.getInt(8);
                        bean.isRing = query.getInt(9);
                        bean.isNormal = query.getInt(11);
                        bean.startYear = query.getInt(12);
                        bean.startMonth = query.getInt(13);
                        bean.startDate = query.getInt(14);
                        bean.startHour = query.getInt(15);
                        bean.startMinute = query.getInt(16);
                        bean.nextYear = query.getInt(17);
                        bean.nextMonth = query.getInt(18);
                        bean.nextDate = query.getInt(19);
                        bean.nextHour = query.getInt(20);
                        bean.nextMinute = query.getInt(21);
                        bean.cycle = query.getInt(23);
                        bean.cycleWeek = query.getInt(24);
                        bean.data = query.getString(25);
                        bean.otherData = query.getString(26);
                        bean.time = query.getLong(27);
                        bean.updateTime = query.getLong(30);
                        // Line type 4 gets displayType 0, and every other type gets 1.
                        if (bean.lineType == 4) {
                            bean.displayType = 0;
                        } else {
                            bean.displayType = 1;
                        }

                        // The cast expects createBean to have returned an
                        // EcalendarTableDataRecordBean for line types 1 and 8; any other bean type
                        // throws ClassCastException here.
                        if (lineType == 1 || lineType == 8) {
                            ((EcalendarTableDataRecordBean) bean).formatTextWithTitle();
                        }
                        // Extra fields are parsed from the data column read just above.
                        bean.applyExtraData(bean.data);
                        bean.itemStyle = 1;
                        bean.isSearchResult = true;
                        list.add(bean);
                    }
                }
            } while (query.moveToNext());
        }
        return list;
    }
}
