/*
 * Runs the search screen. It shows hot keywords, recent keywords and a list of recent UGC albums,
 * and it shows keyword results, with an optional web-link footer under them. Input from the edit
 * box, the keyboard's search action, the toolbar button and keyword chips all goes to the
 * presenter, which calls back through the SearchView methods to fill or hide each section.
 * EventBus events about sync, position changes and album changes make the presenter reload the
 * local UGC list. Every adapter is built in initViews before presenter.initSearch is called, so
 * callbacks such as showHotList and showLocalList find their adapters ready.
 */
package cn.ralvitor.ecalendar.tools.find.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.EcalendarTableDataBean;
import cn.ralvitor.ecalendar.bean.net.search.SearchBaseBean;
import cn.ralvitor.ecalendar.bean.net.search.SearchHotBean;
import cn.ralvitor.ecalendar.bean.net.search.SearchLocalBean;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.NoticeDialog2;
import cn.ralvitor.ecalendar.common.component.adapter.BaseRecyclerAdapter;
import cn.ralvitor.ecalendar.common.component.ui.BaseActivity;
import cn.ralvitor.ecalendar.common.component.widget.CustomFlexBox;
import cn.ralvitor.ecalendar.common.helper.StatusBarHelper;
import cn.ralvitor.ecalendar.common.util.ScreenUtils;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.event.AlbumChangeEvent;
import cn.ralvitor.ecalendar.event.PositionBean;
import cn.ralvitor.ecalendar.manager.EcalendarItemActions;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.sync.event.SyncEvent;
import cn.ralvitor.ecalendar.sync.account.AccountUtils;
import cn.ralvitor.ecalendar.tools.album.ui.NewAlbumDetailActivity;
import cn.ralvitor.ecalendar.tools.find.model.bean.AlbumItem;
import cn.ralvitor.ecalendar.tools.find.component.adapter.SearchKeywordAdapter;
import cn.ralvitor.ecalendar.tools.find.component.adapter.SearchResultAdapter;
import cn.ralvitor.ecalendar.tools.find.component.adapter.SearchUgcAdapter;
import cn.ralvitor.ecalendar.tools.find.presenter.SearchPresenter;
import cn.ralvitor.ecalendar.tools.find.view.SearchView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles its own view clicks, the keyboard action, clicks on UGC items, keyword chips and result
 * items, and serves as the presenter's SearchView; presenterClass and modelClass tell BaseActivity
 * which types to pair.
 */
public class SearchActivity extends BaseActivity<SearchPresenter, SearchView>
        implements View.OnClickListener, TextView.OnEditorActionListener, BaseRecyclerAdapter.OnItemClickListener, SearchView, SearchKeywordAdapter.OnKeywordClickListener, BaseQuickAdapter.OnItemClickListener {

    @BindView(R.id.tool_bar_layout)
    RelativeLayout mToolBarLayout;
    @BindView(R.id.search_input_edit)
    EditText mSearchInputEdit;
    @BindView(R.id.search_ugc_recent_view)
    RecyclerView mSearchUgcRecentView;
    @BindView(R.id.search_hot_title_txt)
    TextView mSearchHotTitleTxt;
    @BindView(R.id.search_hot_box_view)
    CustomFlexBox mSearchHotBoxView;
    @BindView(R.id.search_recent_title_txt)
    TextView mSearchRecentTitleTxt;
    @BindView(R.id.search_recent_delete_img)
    ImageView mSearchRecentDeleteImg;
    @BindView(R.id.search_recent_box_view)
    CustomFlexBox mSearchRecentBoxView;
    @BindView(R.id.search_result_recycler_view)
    RecyclerView mSearchResultRecyclerView;
    /**
     * Adapter for the recent UGC list; onItemClick(View, int) uses a position to index its items.
     */
    private SearchUgcAdapter ugcAdapter;
    /**
     * Adapter for keyword results; its footer holds netResultTxt, and its data decides in showUrl
     * whether a link opens at once.
     */
    private SearchResultAdapter resultAdapter;
    /**
     * Footer link under the results: its text is the link title and its hint holds the URL that
     * onClick opens.
     */
    private TextView netResultTxt;
    /**
     * Both keyword flex boxes use the same adapter class; onKeywordClick tells their chips apart
     * by bean type rather than by adapter.
     */
    private SearchKeywordAdapter recentAdapter;
    private SearchKeywordAdapter hotAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // Binds the annotated fields and click and text handlers; this must come before initViews,
        // which uses those fields.
        ButterKnife.bind(this);
        // EventBus delivers to the public onEvent methods by parameter type once the activity is
        // registered here.
        de.greenrobot.event.EventBus.getDefault().register(this);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdEventTracker.trackEvent("page_view", -2L, 52, 0, "", "");
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops events from reaching a screen that is being
        // torn down.
        de.greenrobot.event.EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Runs on the posting thread, not hopped to the UI thread, because it only sets a flag on the
     * presenter.
     */
    public void onEvent(SyncEvent event) {
        if (event.type == 0) {
            presenter.setLogin(true);
        }
    }

    public void onEvent(PositionBean event) {
        // The presenter reload leads to showUgcList, which changes views, so the work is posted to
        // the UI thread.
        runOnUiThread(() -> {
            if (event != null && event.typeId == 0) {
                presenter.handleLocalUgcDataList(AccountUtils.isLogin(this));
            }
        });
    }

    public void onEvent(AlbumChangeEvent event) {
        runOnUiThread(() -> {
            if (event != null && (event.type == 0 || event.type == 3)) {
                presenter.handleLocalUgcDataList(AccountUtils.isLogin(this));
            }
        });
    }

    @Override
    public void showHotEmpty() {
        mSearchHotTitleTxt.setVisibility(View.GONE);
        mSearchHotBoxView.setVisibility(View.GONE);
    }

    @Override
    public void showHotList(List<SearchHotBean> items) {
        mSearchHotTitleTxt.setVisibility(View.VISIBLE);
        mSearchHotBoxView.setVisibility(View.VISIBLE);
        // The adapter is set on the box again after new data is given to it, so the box lays out
        // the new chips.
        hotAdapter.setHotKeywords(items);
        mSearchHotBoxView.setAdapter(hotAdapter);
        // The -5 id is also used when a hot chip is clicked, and -6 is used for the recent section
        // in the same way.
        AdEventTracker.trackEvent("view", -5L, 52, 0, "", "");

    }

    @Override
    public void showLocalList(List<SearchLocalBean> items) {
        mSearchRecentTitleTxt.setVisibility(View.VISIBLE);
        mSearchRecentDeleteImg.setVisibility(View.VISIBLE);
        mSearchRecentBoxView.setVisibility(View.VISIBLE);
        recentAdapter.setLocalKeywords(items);
        mSearchRecentBoxView.setAdapter(recentAdapter);
        AdEventTracker.trackEvent("view", -6L, 52, 0, "", "");
    }

    @Override
    public void showLocalEmpty() {
        mSearchRecentTitleTxt.setVisibility(View.GONE);
        mSearchRecentDeleteImg.setVisibility(View.GONE);
        mSearchRecentBoxView.setVisibility(View.GONE);
    }

    @Override
    public void showKeywordEmpty() {
        showToastRes(R.string.search_empty_title);
    }

    @Override
    public void openUrl(String jumpUrl) {
        CalendarUtils.hideSoftKeyboard(mSearchInputEdit);
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("webUrl", jumpUrl);
        intent.putExtra("canCollect", false);
        intent.putExtra("isNeedHideShareBtn", true);
        startActivity(intent);
    }

    @Override
    public void showInputResult(String keyword) {
        // Saving the keyword to recent history is delayed by half a second after the presenter
        // reports a typed search.
        postDelayed(() -> presenter.saveLocalSearch(keyword), 500L);
    }

    @Override
    public void showUgcList(List<AlbumItem> items) {
        // A null or empty list hides the section and leaves the old adapter items in place.
        if (items == null || items.isEmpty()) {
            mSearchUgcRecentView.setVisibility(View.GONE);
        } else {
            mSearchUgcRecentView.setVisibility(View.VISIBLE);
            ugcAdapter.setItems(items);
            AdEventTracker.trackEvent("view", -4L, 52, 0, "", "");
        }
    }

    @Override
    public void openTableData(EcalendarTableDataBean actBean) {
        CalendarUtils.hideSoftKeyboard(mSearchInputEdit);
        new EcalendarItemActions(this).onItemClick(actBean);
    }

    @Override
    public void openUgc(long ugcId) {
        CalendarUtils.hideSoftKeyboard(mSearchInputEdit);
        NewAlbumDetailActivity.start(this, String.valueOf(ugcId), -1);
    }

    @Override
    public void showKeywordUgcList(List<AlbumItem> items) {
        // An empty result leaves the list as it was; clearing it is left to
        // onSearchInputTextChanged.
        if (items != null && !items.isEmpty()) {
            mSearchResultRecyclerView.setVisibility(View.VISIBLE);
            resultAdapter.setNewData(items);
        }
    }

    @Override
    public void showUrl(String jumpTitle, String jumpUrl) {
        // With no results, the link opens at once. With results, it is shown as a footer instead.
        // For example, title "A" and url "u" give footer text "A" and hint "u", and a tap on it
        // opens "u" through onClick. If either value is empty, the footer is hidden.
        if (resultAdapter.getData().isEmpty()) {
            openUrl(jumpUrl);
        } else {
            if (StringUtils.isEmptyOrNull(jumpTitle) || StringUtils.isEmptyOrNull(jumpUrl)) {
                netResultTxt.setVisibility(View.GONE);
            } else {
                netResultTxt.setVisibility(View.VISIBLE);
                netResultTxt.setText(jumpTitle);
                netResultTxt.setHint(jumpUrl);
            }
        }
    }

    @Override
    public void onKeywordClick(SearchBaseBean bean) {
        // type 1 is a recent (local) keyword, anything else is a hot keyword
        if (1 != bean.getType()) {
            // Any bean whose type is not 1 is cast to SearchHotBean, so hot chips must carry a
            // type other than 1.
            SearchHotBean hotBean = (SearchHotBean) bean;
            presenter.requestHotSearchResult(hotBean.getKeyword(), hotBean.getId());
            // The hot list is requested again two seconds after a hot keyword is chosen.
            postDelayed(() -> presenter.requestHotList(), 2000L);
            AdEventTracker.trackEvent("click", -5L, 52, 0, "", "");
        } else {
            if (!StringUtils.isEmptyOrNull(bean.getKeyword())) {
                // The text is filled in and the cursor is put at its end before the search. This
                // text change fires onSearchInputTextChanged, which only clears results when the
                // text is empty.
                mSearchInputEdit.setText(bean.getKeyword());
                mSearchInputEdit.setSelection(bean.getKeyword().length());
                // The adapter gets the keyword before the search, so the rows it draws use the
                // keyword being searched.
                resultAdapter.setKeyword(bean.getKeyword());
                presenter.handleKeywordSearch(bean.getKeyword());
                AdEventTracker.trackEvent("click", -6L, 52, 0, "", "");
            }
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Clicks on the result list. The position indexes resultAdapter's data, which holds
        // AlbumItem entries.
        presenter.handleSearchUgcClick((AlbumItem) resultAdapter.getData().get(position));
    }

    @Override
    public void onItemClick(View view, int position) {
        // Clicks on the recent UGC list, the other item-click overload, which comes from
        // BaseRecyclerAdapter.
        presenter.handleSearchUgcClick(ugcAdapter.getItems().get(position));
        AdEventTracker.trackEvent("click", -4L, 52, 0, "", "");
    }

    @OnClick(R.id.tool_bar_back_img)
    public void onBackClick() {
        closePage();
    }

    @OnClick(R.id.tool_bar_right_txt)
    public void onSearchClick() {
        // The trimmed text goes both to the adapter and to the presenter. An empty string is
        // passed on too, and the presenter decides, for example by calling showKeywordEmpty.
        resultAdapter.setKeyword(mSearchInputEdit.getText().toString().trim());
        presenter.handleKeywordSearch(mSearchInputEdit.getText().toString().trim());
        AdEventTracker.trackEvent("click", -3L, 52, 0, "", "");
    }

    @OnClick(R.id.search_recent_delete_img)
    public void onDeleteRecentSearch() {
        NoticeDialog2 dialog = new NoticeDialog2(this);
        dialog.setTitle(R.string.notice);
        dialog.centerMessage();
        dialog.setMessage(getResources().getString(R.string.search_clear_title));
        // Only the yes button calls the presenter to delete history. No dismiss call appears here
        // for it, while the no button dismisses the dialog.
        dialog.setFirstButton(getString(R.string.btn_yes), v -> presenter.handleDeleteLocalSearch());
        dialog.setSecondButton(getResources().getString(R.string.btn_no), v -> dialog.dismiss());
        dialog.show();
    }


    @OnTextChanged(R.id.search_input_edit)
    public void onSearchInputTextChanged() {
        // Only an empty or blank input resets the results. Typing new text keeps the old results
        // until a new search runs.
        if (StringUtils.isEmptyOrNull(mSearchInputEdit.getText().toString().trim())) {
            netResultTxt.setVisibility(View.GONE);
            resultAdapter.setNewData(new ArrayList<>());
            mSearchResultRecyclerView.setVisibility(View.GONE);
        }
    }


    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Only the IME search action is consumed; returning false for any other action leaves it
        // to the default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            resultAdapter.setKeyword(mSearchInputEdit.getText().toString().trim());
            presenter.handleKeywordSearch(mSearchInputEdit.getText().toString().trim());
            AdEventTracker.trackEvent("click", -3L, 52, 0, "", "");
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v == netResultTxt) {
            // The hint set by showUrl carries the URL. A blank hint means no link was given, so
            // the tap does nothing.
            if (!StringUtils.isEmptyOrNull(netResultTxt.getHint().toString().trim())) {
                openUrl(netResultTxt.getHint().toString().trim());
            }
        }
    }

    private void initViews() {
        // The status bar colour is made transparent. From KitKat on, the toolbar is padded by the
        // status bar height so its content sits below the bar.
        StatusBarHelper.setStatusBarColor(this, ContextCompat.getColor(this, R.color.trans), true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mToolBarLayout.setPadding(0, ScreenUtils.getStatusBarHeight(this), 0, 0);
        }
        // This layout manager refuses vertical scrolling, so the recent UGC list never scrolls by
        // itself.
        mSearchUgcRecentView.setLayoutManager(new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        mSearchUgcRecentView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        ugcAdapter = new SearchUgcAdapter(this);
        ugcAdapter.setOnItemClickListener(this);
        mSearchUgcRecentView.setAdapter(ugcAdapter);

        mSearchResultRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mSearchResultRecyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        resultAdapter = new SearchResultAdapter();
        resultAdapter.setOnItemClickListener(this);
        mSearchResultRecyclerView.setAdapter(resultAdapter);
        // The inflated web-link layout is added as a footer, not a header, so it appears after the
        // results. It starts hidden until showUrl has a title and a URL.
        View headView = LayoutInflater.from(this).inflate(R.layout.item_search_result_net, null);
        netResultTxt = (TextView) headView.findViewById(R.id.search_net_result_txt);
        netResultTxt.setOnClickListener(this);
        netResultTxt.setVisibility(View.GONE);
        resultAdapter.addFooterView(headView);
        mSearchInputEdit.setOnEditorActionListener(this);

        hotAdapter = new SearchKeywordAdapter(this);
        recentAdapter = new SearchKeywordAdapter(this);
        hotAdapter.setOnKeywordClickListener(this);
        recentAdapter.setOnKeywordClickListener(this);

        // Starts loading the hot, recent and UGC sections. The view callbacks use the adapters
        // created above.
        presenter.initSearch(AccountUtils.isLogin(this));
        // The keyboard is opened for the input after half a second.
        postDelayed(()->showSoftInputFromWindow(mSearchInputEdit),500L);
    }

    @Override
    protected Class<SearchPresenter> presenterClass() {
        return SearchPresenter.class;
    }

    @Override
    protected Class<SearchView> modelClass() {
        return SearchView.class;
    }
}
