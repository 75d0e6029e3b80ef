/*
 * Shows a login-gated, four-column grid of the user's previously uploaded photos under date
 * headers, and lets the user either pick one photo as a cover or build an ordered selection in
 * `pictures`. refreshView picks between the login prompt and a page request to the presenter,
 * which answers through showUploadResult or hideUploadDialog. fillAdapter turns each date group
 * into one header row and one row per photo. The scroll listener asks for the next page from the
 * saved startTime while hasMore is true. Photo taps edit `pictures` and rebind every row so the
 * numbered badges stay in order. The toolbar menu finishes with RESULT_OK, and EventBus
 * registration in onCreate is paired with unregistration in onDestroy.
 */
package cn.ralvitor.ecalendar.tools.album.ui;

import de.greenrobot.event.EventBus;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.ralvitor.log.Logger;
import cn.ralvitor.ecalendar.bean.net.album.PictureBean;
import cn.ralvitor.ecalendar.bean.net.album.UploadPhotoResponseBean;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.CommonViewHolder;
import cn.ralvitor.ecalendar.common.GroupedListAdapter;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.common.component.ui.BaseActivity;
import cn.ralvitor.ecalendar.common.helper.StatusBarHelper;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.module.mine.ui.LoginTransActivity;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.sync.event.SyncEvent;
import cn.ralvitor.ecalendar.sync.account.AccountUtils;
import cn.ralvitor.ecalendar.tools.album.AlbumDataManager;
import cn.ralvitor.ecalendar.tools.album.presenter.AlbumHistoryPresenter;
import cn.ralvitor.ecalendar.tools.album.view.UploadView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NewHistoryUploadActivity extends BaseActivity<AlbumHistoryPresenter, UploadView> implements UploadView {

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.loadingView)
    LoadingView loadingView;
    @BindView(R.id.login_layout)
    LinearLayout mLoginLayout;
    @BindView(R.id.login_txt)
    TextView mLoginTxt;

    /**
     * Paging cursor for the presenter: set to the current time before a fresh load, then replaced
     * by each response's start_time so the next request continues from there.
     */
    private long startTime;
    /**
     * Set from each response; the scroll listener only requests another page while this is true.
     */
    private boolean hasMore = false;
    /**
     * Badge numbers come from this list's order: the photo at index i shows i + 1.
     */
    private List<PictureBean> pictures = new ArrayList<>();  // 要返回的数据
    private boolean changeCoverMode = false;  // 是否是更改封面模式
    private boolean fromAdjust = false;  // 是否从相册调整过来
    private boolean fromArticle = false;  // 是否从文章中过来
    private LayoutInflater inflater;
    GroupedListAdapter adapter;
    /**
     * Only 1 and 2 are reported as they are; any other value, including -1 when the extra is
     * missing, is tracked as 0.
     */
    private int from;// 从哪里进入这页面
    private final int fromValueOne = 1;
    private final int fromValueTwo = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_historyupload);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        changeCoverMode = getIntent().getBooleanExtra("isChangeCover", false);
        fromAdjust = getIntent().getBooleanExtra("isFromAdjust", false);
        fromArticle = getIntent().getBooleanExtra("isFromArticle", false);
        from = getIntent().getIntExtra("from", -1);
        if (!changeCoverMode && !fromArticle) {
            // 入编相册时，取出已选择的数据
            pictures = AlbumDataManager.getInstance().getPictures();
            // A null list from AlbumDataManager is replaced so the later size, add and remove
            // calls have a list to work on.
            if (pictures == null) {
                pictures = new ArrayList<>();
            }
        }
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            JSONObject object = new JSONObject();
            // Example: from = 2 gives {"from":2}, and a missing extra (-1) gives {"from":0}; any
            // exception is only logged, so the page still resumes.
            if (from == fromValueOne) {
                object.put("from", 1);
            } else if (from == fromValueTwo) {
                object.put("from", 2);
            } else {
                object.put("from", 0);
            }
            AdEventTracker.trackEvent("page_view", -2015L, 50, 1, "", object.toString());
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Called by EventBus for each SyncEvent; it re-runs refreshView, so the page shows either the
     * login prompt or the list according to the current login state.
     */
    public void onEvent(SyncEvent event) {
        refreshView();
    }

    /**
     * Written on every scroll by HistoryScrollListener and read when scrolling stops, to decide
     * whether to load more.
     */
    private int lastVisiblePosition = 0;

    /**
     * 初始化view
     */
    private void initViews() {
        StatusBarHelper.setStatusBarColor(NewHistoryUploadActivity.this,
                ContextCompat.getColor(NewHistoryUploadActivity.this, R.color.trans), true);
        setToolBarTitleRes(R.string.history_upload_title);
        inflater = LayoutInflater.from(this);
        initAdapter();
        loadingView.setClicklistener(new LoadingView.LoadingClickListener() {
            @Override
            public void onRetry() {
                loadingView.hideLoading();
                startTime = System.currentTimeMillis();
                presenter.requestHistoryPhotosList(startTime);
            }
        });
        startTime = System.currentTimeMillis();
        refreshView();

    }

    /**
     * When logged in, shows the list with the finish menu and requests a page from the current
     * startTime. When logged out, hides the menu, shows the login layout with a round red button
     * and hides the list.
     */
    private void refreshView() {
        if (AccountUtils.isLoggedIn(NewHistoryUploadActivity.this)) {
            setToolBarMenuTextRes(R.string.finish);
            mLoginLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            loadingView.hideLoading();
            presenter.requestHistoryPhotosList(startTime);
        } else {
            hideToolBarMenuText();

            CalendarUtils.setRoundBackground(mLoginTxt, getResources().getDimensionPixelSize(R.dimen.common_len_40px),
                    ContextCompat.getColor(this, R.color.color_d03d3d),
                    ContextCompat.getColor(this, R.color.color_d03d3d));
            mLoginLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            loadingView.hideLoading();
        }
    }

    @OnClick(R.id.login_txt)
    public void onLoginTxtClick() {
        startActivity(new Intent(this, LoginTransActivity.class));
    }

    private void initAdapter() {
        adapter = new GroupedListAdapter(this) {

            @Override
            public int getItemViewType(int position) {
                // Rows with type 2 are photos; type 1 and any other value render as date headers.
                if (((UploadPhotoResponseBean.PhotoBean) getData().get(position)).getType() == 2) {
                    return 2;
                } else {
                    return 1;
                }
            }

            @Override
            public CommonViewHolder createHolder(ViewGroup parent, int viewType) {
                CommonViewHolder holder = null;
                switch (viewType) {
                    case 1:
                        holder = new CommonViewHolder(inflater.inflate(R.layout.item_history_upload_time, parent, false), new CommonViewHolder.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {

                            }

                            @Override
                            public void onItemDispatch(CommonViewHolder holder, Object itemData, int position) {
                                UploadPhotoResponseBean.PhotoBean bean = (UploadPhotoResponseBean.PhotoBean) itemData;
                                // fillAdapter stores the group's date in the header bean's url
                                // field, so this sets the date text.
                                holder.setText(R.id.tv_time, bean.getUrl());
                            }
                        });
                        break;
                    case 2:
                        holder = new CommonViewHolder(inflater.inflate(R.layout.item_history_upload_photo, parent, false), new CommonViewHolder.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {

                            }

                            @Override
                            public void onItemDispatch(CommonViewHolder holder, Object itemData, int position) {
                                ETNetworkImageView etmageView = (ETNetworkImageView) holder.findView(R.id.et_image);
                                final String url = ((UploadPhotoResponseBean.PhotoBean) itemData).getUrl();
                                etmageView.loadImage(url, -1);

                                final TextView tvOrderNumber = (TextView) holder.findView(R.id.tv_order_number);
                                // findPhotoIndex gives a 1-based position or -1. Example: a url
                                // third in `pictures` shows "3" on a round theme-colored badge,
                                // and an unselected url shows an empty gray dot.
                                final int orderNumber = findPhotoIndex(url);
                                if (orderNumber > 0) {
                                    tvOrderNumber.setText("" + orderNumber);
                                    CalendarUtils.setRoundBackground(tvOrderNumber, CalendarUtils.dipToPx(getApplicationContext(), 1f), -1, -1, ThemeColors.themeColor, ThemeColors.themeColor, CalendarUtils.dipToPx(getApplicationContext(), 9f), CalendarUtils.dipToPx(getApplicationContext(), 9f), CalendarUtils.dipToPx(getApplicationContext(), 9f), CalendarUtils.dipToPx(getApplicationContext(), 9f));
                                } else {
                                    tvOrderNumber.setText("");
                                    tvOrderNumber.setBackgroundResource(R.drawable.bg_gray_point_withstoken);
                                }
                                ((FrameLayout) holder.findView(R.id.fl_parent)).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // In cover mode the tapped url is returned as "Cover" and
                                        // the page closes without touching the selection.
                                        // Otherwise a selected photo is removed and an unselected
                                        // one is appended. Removal at position 2 shifts later
                                        // badges down by one, for example from 3 to 2.
                                        if (changeCoverMode) {
                                            Intent intent = new Intent();
                                            intent.putExtra("Cover", url);
                                            setResult(RESULT_OK, intent);
                                            finish();
                                        } else if (orderNumber > 0) {
                                            if (fromAdjust) {
                                                // When coming from album adjustment, the last
                                                // remaining photo cannot be removed; a toast is
                                                // shown instead.
                                                if (pictures.size() == 1) {
                                                    CalendarUtils.showToast(getApplicationContext(), R.string.album_pic_adjust_limit_title);
                                                } else {
                                                    pictures.remove(orderNumber - 1);
                                                }
                                            } else {
                                                pictures.remove(orderNumber - 1);
                                            }
                                        } else {
                                            // The selection is capped at 100 photos; a new entry
                                            // records from = 1 and the network path.
                                            if (pictures.size() >= 100) {
                                                CalendarUtils.showToast(getApplicationContext(), R.string.album_pic_limit_title);
                                            } else {
                                                PictureBean bean = new PictureBean();
                                                bean.setFrom(1);
                                                bean.setNetPath(url);
                                                pictures.add(bean);
                                            }
                                        }
                                        // Every row is rebound, so each badge and the orderNumber
                                        // captured in its click listener are recomputed after the
                                        // list shifts.
                                        notifyDataSetChanged();
                                        adapter.notifyDataSetChanged();
                                    }
                                });
                            }
                        });
                        break;
                    default:
                        break;
                }
                return holder;
            }
        };
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new HistoryScrollListener());

        // Header rows take all 4 columns, so each date starts a new line, and each photo takes one
        // cell.
        final GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (adapter.getItemViewType(position) == 1) {
                    return layoutManager.getSpanCount();
                } else {
                    return 1;
                }
            }
        });
        recyclerView.setLayoutManager(layoutManager);
    }

    private class HistoryScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // The cast works because GridLayoutManager extends LinearLayoutManager.
            lastVisiblePosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                CalendarUtils.log("onScrollStateChanged");
                // Example: with 30 rows, stopping with row 29 visible meets 29 >= 29, so the next
                // page is requested if hasMore is true.
                if (lastVisiblePosition >= adapter.getData().size() - 1
                        && hasMore) {
                    presenter.requestHistoryPhotosList(startTime);
                }
            }
        }

    }

    /**
     * Linear scan by network path. It returns the 1-based position of the first match, so a
     * duplicated path reports only its first copy, and -1 when nothing matches.
     */
    private int findPhotoIndex(String url) {
        for (int i = 0; i < pictures.size(); i++) {
            if (StringUtils.isEqual(pictures.get(i).getNetPath(), url)) {
                return i + 1;
            }
        }
        return -1;
    }

    @Override
    protected Class<AlbumHistoryPresenter> presenterClass() {
        return AlbumHistoryPresenter.class;
    }

    @Override
    protected Class<UploadView> modelClass() {
        return UploadView.class;
    }

    @Override
    public void showUploadResult(UploadPhotoResponseBean data) {
        loadingView.hideLoading();
        // A null response or null inner data leaves the cursor and hasMore unchanged; the empty
        // view appears only if no rows have been loaded at all.
        if (null != data && null != data.getData()) {
            startTime = data.getData().getStart_time();
            hasMore = data.getData().isHas_more();
            fillAdapter(data.getData());
        }
        if (adapter.getData() == null || adapter.getData().size() <= 0) {
            loadingView.showEmpty();
        }

    }

    /**
     * Flattens the groups in order. Example: two groups with 3 urls and 1 url give header, 3
     * photos, header, 1 photo, which is 6 rows. Null groups add nothing.
     */
    private void fillAdapter(UploadPhotoResponseBean.PhotoResultBean data) {
        if (null != data && null != data.getPhoto_groups()) {
            List<UploadPhotoResponseBean.PhotoBean> photoBeans = new ArrayList<>();
            for (int i = 0; i < data.getPhoto_groups().size(); i++) {
                UploadPhotoResponseBean.PhotoResultBean.Photo_groupsEntity photo_groupsEntity = data.getPhoto_groups().get(i);
                if (null != photo_groupsEntity) {
                    UploadPhotoResponseBean.PhotoBean photoBean = new UploadPhotoResponseBean.PhotoBean();
                    photoBean.setType(1);
                    photoBean.setUrl(photo_groupsEntity.getDate());
                    photoBeans.add(photoBean);

                    for (int j = 0; j < photo_groupsEntity.getUrls().size(); j++) {
                        UploadPhotoResponseBean.PhotoBean photoBeanChild = new UploadPhotoResponseBean.PhotoBean();
                        photoBeanChild.setType(2);
                        photoBeanChild.setUrl(photo_groupsEntity.getUrls().get(j));
                        photoBeans.add(photoBeanChild);
                    }
                }
            }
            adapter.updateData(GroupedListAdapter.LoadMode.LASE, photoBeans);
        }

    }


    @Override
    public void hideUploadDialog() {
        // The error view with its retry option appears only when no rows exist; a failed later
        // page leaves the loaded rows in place.
        if (adapter.getData() == null || adapter.getData().size() <= 0) {
            loadingView.showError();
        }
    }

    @Override
    public void onToolBarMenuClick() {
        super.onToolBarMenuClick();
        // An article caller gets "articlePic" only when the selection is non-empty; other callers
        // get a bare RESULT_OK. The click is tracked after finish() because finish does not end
        // this method.
        if (fromArticle) {
            Intent intent = new Intent();
            if (pictures != null && !pictures.isEmpty()) {
                intent.putExtra("articlePic", (Serializable) pictures);
            }
            setResult(RESULT_OK, intent);
            finish();
        } else {
            setResult(RESULT_OK);
            finish();
        }
        try {
            JSONObject object = new JSONObject();
            if (from == fromValueOne) {
                object.put("from", 1);
            } else if (from == fromValueTwo) {
                object.put("from", 2);
            } else {
                object.put("from", 0);
            }
            AdEventTracker.trackEvent("click", -20151L, 50, 0, "", object.toString());
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

}
