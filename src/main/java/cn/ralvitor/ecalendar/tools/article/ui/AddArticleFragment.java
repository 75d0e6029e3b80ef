/*
 * Runs the article editor screen: a vertical list with a title header, a placeholder footer and
 * text or image items, where the adapter's data list is the working copy of the article body. Taps
 * on items arrive in onItemAction, which either reorders that list directly or opens an editor or
 * picker. Before opening one it stores the target index in txtPosition or picPosition, so
 * onActivityResult can pass the returned content and that index to the presenter. The presenter
 * loads an existing article and reports back through the ArticleEditView callbacks. saveArticle
 * validates and fills the bean, then persistArticle writes it to the database, posts an event and
 * closes the host activity.
 */
package cn.ralvitor.ecalendar.tools.article.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.ralvitor.log.Logger;
import cn.ralvitor.ecalendar.bean.ECalendarTableArticleBean;
import cn.ralvitor.ecalendar.bean.net.album.PictureBean;
import cn.ralvitor.ecalendar.bean.net.article.ArticleBean;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.component.ui.BaseFragment;
import cn.ralvitor.ecalendar.common.customviews.imageviewer.ImageViewer;
import cn.ralvitor.ecalendar.common.util.DateUtil;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.common.NoticeDialog2;
import cn.ralvitor.ecalendar.manager.CalendarRefreshManager;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.sync.account.AccountUtils;
import cn.ralvitor.ecalendar.sync.AccountPrefs;
import cn.ralvitor.ecalendar.tools.album.AlbumDataManager;
import cn.ralvitor.ecalendar.tools.album.component.widget.SelectPicDialog;
import cn.ralvitor.ecalendar.tools.album.ui.EditStoryActivity;
import cn.ralvitor.ecalendar.tools.album.ui.NewHistoryUploadActivity;
import cn.ralvitor.ecalendar.tools.article.ArticleShareHolder;
import cn.ralvitor.ecalendar.tools.article.presenter.ArticleEditPresenter;
import cn.ralvitor.ecalendar.tools.article.callback.AddArticleItemListener;
import cn.ralvitor.ecalendar.tools.article.callback.ArticleEditView;
import cn.ralvitor.ecalendar.tools.article.callback.ArticleItemListener;
import cn.ralvitor.ecalendar.tools.article.component.adapter.AdjustArticleItemAdapter;
import cn.ralvitor.ecalendar.tools.article.component.state.ArticleEvent;
import cn.ralvitor.ecalendar.tools.article.component.widget.ArticleAddHeadView;
import cn.ralvitor.ecalendar.tools.article.component.widget.ArticleAddPlaceholderView;
import cn.ralvitor.ecalendar.tools.notebook.imagelvjing.SelectLocalPicturesActivity;
import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class AddArticleFragment extends BaseFragment<ArticleEditPresenter, ArticleEditView> implements
        SelectPicDialog.PickerListener,
        AddArticleItemListener, ArticleEditView, ArticleItemListener {
    /**
     * Filled by ButterKnife.bind in onCreateView and null before that.
     */
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;

    /**
     * Kept after the first inflation so a later onCreateView returns the same tree, with its
     * bindings and adapter, instead of rebuilding it.
     */
    private View rootView;
    private ArticleAddHeadView headView;
    private AdjustArticleItemAdapter adapter;
    private ArticleAddPlaceholderView footView;
    /**
     * Created on the first photo request and reused after that; handleBack dismisses it first if
     * it is showing.
     */
    private SelectPicDialog dialog;
    /**
     * 标识是否为调整按钮调起的编辑文章页面
     */
    private boolean adjustMode;
    /**
     * 当前插入图片在集合中的index
     */
    private int picPosition = 0;
    /**
     * 当前插入文本在集合中的index
     */
    private int txtPosition = 0;

    /**
     * Replaced by the presenter's bean in onArticleUpdated; an eventId of -1 makes saveArticle and
     * persistArticle insert a new row instead of updating one.
     */
    private ECalendarTableArticleBean articleBean = new ECalendarTableArticleBean();

    /**
     * 选择日历界面传过来的年月日信息 用来设置时间
     **/
    private int year;
    /**
     * Zero, the intent default, in any of year, month or date makes saveArticle use the current
     * time instead.
     */
    private int month;
    private int date;
    /**
     * Only pictures reporting status 2 are handled: each "img" item whose data still equals the
     * picture's SD path is rewritten to its network path, so a later save stores that path.
     */
    private AlbumDataManager.OnPictureStatusListener picChangeListener = new AlbumDataManager.OnPictureStatusListener() {
        @Override
        public void onPictureUpdated(PictureBean picture) {
            if (picture.getStatus() == 2) {
                // Locks the adapter list during the scan; this only excludes other code that
                // synchronizes on the same list object.
                synchronized (adapter.getData()) {
                    for (ArticleBean item : adapter.getData()) {
                        if ("img".equals(item.type) && TextUtils.equals(item.data, picture.getSdPath())) {
                            Logger.log("url=" + picture.getNetPath());
                            item.data = picture.getNetPath();
                        }
                    }
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A reused rootView is detached from its old parent first, because a view can have only
        // one parent and adding it to the new container would otherwise fail.
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.fragment_add_article, container, false);
            ButterKnife.bind(this, rootView);
            initView();
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }

        return this.rootView;
    }

    private void initView() {
        // Paired with the removal in onDestroyView.
        AlbumDataManager.getInstance().addPictureListener(picChangeListener);
        adapter = new AdjustArticleItemAdapter(getActivity());
        headView = new ArticleAddHeadView(this.getActivity());
        footView = new ArticleAddPlaceholderView(getActivity(), adapter);
        footView.setAddArticleItemListener(this);
        adapter.addHeaderView(headView);
        adapter.addFooterView(footView);
        adapter.setCallback(this);


        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setItemAnimator(null);
        mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mRecyclerView.setAdapter(adapter);
        Bundle bundle = getArguments();


        // The article id and mode come from the fragment arguments, while the date comes from the
        // host activity's intent. With no id or a non-positive one (default -1), nothing is loaded
        // and the screen starts as a new article.
        if (bundle != null && getActivity() != null) {
            /** 文章id **/
            int articleId = bundle.getInt("data_id", -1);
            adjustMode = bundle.getBoolean("is_adjust_mode", false);
            /** 新增文章的年月日 **/
            year = getActivity().getIntent().getIntExtra("year", 0);
            month = getActivity().getIntent().getIntExtra("month", 0);
            date = getActivity().getIntent().getIntExtra("date", 0);

            if (articleId > 0) {
                presenter.initArticleEdit(articleId, adjustMode);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ArticleShareHolder.getInstance().setShareInfo(null);
        AlbumDataManager.getInstance().getPictureListeners().remove(picChangeListener);
    }

    @Override
    public void onArticleLoaded(int position, String txt, boolean isItem, List<String> hits) {
        // Stored for the request-16 result. hits is passed as a Serializable, so it must be a
        // serializable List; the text-add path passes null.
        this.txtPosition = position;
        Intent intent = new Intent(getActivity(), EditStoryActivity.class);
        intent.putExtra("info", txt);
        intent.putExtra("maxSize", 5000);
        intent.putExtra("hint", getString(R.string.inputarticleHint));
        intent.putExtra("isEdit", isItem);
        intent.putExtra("hits", (Serializable) hits);
        startActivityForResult(intent, 16);
        AdEventTracker.trackEvent("click", -2103L, 22, 0, "", "");
    }

    @Override
    public void onArticleUpdated(ECalendarTableArticleBean articleBean) {
        // The title is shown with the sensitive hits colored color_d03d3d when the bean carries
        // them. The item list is replaced only when articles is non-null.
        this.articleBean = articleBean;
        if (this.articleBean != null) {
            if (articleBean.sensitiveContent != null && articleBean.sensitiveContent.txt != null && this.getActivity() != null) {
                headView.setEditTxtContent(StringUtils.highlightKeywords(articleBean.title, articleBean.sensitiveContent.txt.hits, ContextCompat.getColor(getActivity(), R.color.color_d03d3d)));
            } else {
                headView.setEditTxtContent(articleBean.title);
            }
            if (this.articleBean.articles != null) {
                adapter.setNewData(this.articleBean.articles);
            }
        }
    }

    @Override
    public void onArticleRemoved(int position) {
        // Hides the keyboard before showing the picker. picPosition is the insert index later used
        // by onPicturesUpdated and by the request-2 result.
        CalendarUtils.hideSoftKeyboard(headView.getTextView());
        this.picPosition = position;
        if (isAdded() && getActivity() != null) {
            if (dialog == null) {
                dialog = new SelectPicDialog(getActivity());
                dialog.setPickerListener(this);
            }
            dialog.show();
        }
        AdEventTracker.trackEvent("click", -2102L, 22, 0, "", "");
    }

    @Override
    public void onPicturesUpdated(List<PictureBean> pictures) {
        // Null or empty lists are ignored. Otherwise the pictures are inserted at picPosition and
        // handed to AlbumDataManager, whose status updates later reach picChangeListener.
        if (pictures != null && !pictures.isEmpty()) {
            presenter.dealAddPicItem(pictures, picPosition, adapter.getData());
            AlbumDataManager.getInstance().downloadPictures(pictures);
        }
    }

    @Override
    public void onItemInserted(int position) {
        // The position is ignored and the whole list is rebound.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemRemoved(int position) {
        adapter.notifyDataSetChanged();
        // After rebinding, the list scrolls back to where the removed item was.
        mRecyclerView.scrollToPosition(position);
    }

    @Override
    public void onPhotoSelected(Dialog dialog) {
        if (isAdded() && getActivity() != null) {
            Intent intent = new Intent(getActivity(), SelectLocalPicturesActivity.class);
            intent.putExtra("actionType", 2);
            intent.putExtra("only", false);
            intent.putExtra("justShowLocal", true);
            intent.putExtra("canselectPicNums", -1);
            startActivityForResult(intent, 256);
            dialog.dismiss();
        }
    }

    @Override
    public void onHistorySelected(Dialog dialog) {
        if (isAdded() && getActivity() != null) {
            Intent intent = new Intent(getActivity(), NewHistoryUploadActivity.class);
            intent.putExtra("isFromArticle", true);
            startActivityForResult(intent, 2);
            dialog.dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is Activity.RESULT_OK. Cancelled results, or results without data, leave the list
        // unchanged.
        if (resultCode == -1 && data != null) {
            switch (requestCode) {
                case 2:
                    // Request 2 comes from onHistorySelected; the returned pictures are inserted
                    // at picPosition.
                    List<PictureBean> picList = (List<PictureBean>) data.getSerializableExtra("articlePic");
                    presenter.dealAddPicItem(picList, picPosition, adapter.getData());
                    break;
                case 16:
                    String articleTxt = data.getStringExtra("info");
                    boolean isItem = data.getBooleanExtra("isEdit", false);
                    // Request 16 comes from onArticleLoaded. isEdit echoes the flag sent there,
                    // which is false when the text-add button started it, and the text is applied
                    // at txtPosition.
                    presenter.dealTxtItem(articleTxt, txtPosition, isItem, adapter.getData());
                    break;
                case 256:
                    List<String> localImgs = data.getStringArrayListExtra("pictures");
                    ArrayList<Integer> orientations = data.getIntegerArrayListExtra("orientation");
                    if (localImgs != null && localImgs.size() > 0) {
                        // Request 256 comes from onPhotoSelected. The local paths and orientations
                        // go to handlePicAdd, which is not given picPosition here.
                        presenter.handlePicAdd(localImgs, orientations);
                    }
                    break;
            }
        }
    }

    @Override
    public void onItemAction(int action, int position) {
        // Ignores taps once the fragment is detached, since the branches below start activities or
        // show dialogs.
        if (!isAdded() || getActivity() == null) {
            return;
        }
        switch (action) {
            case R.id.img_delete:
                adapter.getData().remove(position);
                adapter.notifyDataSetChanged();
                break;

            // Swaps the item with the next one. For example, [A,B,C] at position 0: removing A
            // gives [B,C], then inserting A at index 1 gives [B,A,C].
            case R.id.img_insert_down:
                ArticleBean itemDown = adapter.getData().get(position);
                adapter.getData().remove(position);
                adapter.getData().add(position + 1, itemDown);
                adapter.notifyDataSetChanged();
                break;

            // Swaps the item with the previous one. For example, [A,B,C] at position 2: B is taken
            // from index 1, leaving [A,C], then inserted at index 2, giving [A,C,B].
            case R.id.img_insert_up:
                ArticleBean itemUp = adapter.getData().get(position - 1);
                adapter.getData().remove(position - 1);
                adapter.getData().add(position, itemUp);
                adapter.notifyDataSetChanged();
                break;

            case R.id.rl_add_txt:
                // Opens the text editor with empty text and isEdit false, so the result is applied
                // at this position as new text.
                onArticleLoaded(position, "", false, null);
                break;

            case R.id.rl_add_photo:
                // Opens the picture source dialog with this position as the insert index.
                onArticleRemoved(position);
                break;

            case R.id.tv_content:
                presenter.dealTxtEdit(position, adapter.getData());
                break;

            case R.id.et_image_view:
                openImageViewer(position);
                break;

            default:
                break;

        }
    }

    @Override
    public void onRefresh() {
        // Offers save, which runs the full checks in saveArticle, or discard, which closes without
        // saving.
        NoticeDialog2 dialog = new NoticeDialog2(getActivity());
        dialog.setTitle(R.string.notice);
        dialog.setMessage(getResources().getString(R.string.article_change_title));
        dialog.setFirstButton(getString(R.string.note_save), view -> saveArticle());
        dialog.setSecondButton(getResources().getString(R.string.giveUp), view -> closePage());
        dialog.show();
    }

    public void closeArticle() {
        if (adapter == null || presenter == null || headView == null) {
            return;
        }
        // Hands the current items and the trimmed title to the presenter, which decides how
        // closing proceeds.
        presenter.handleClose(adapter.getData(), headView.getTextView().getText().toString().trim());
    }

    public void handleBack() {
        // The first back press only dismisses an open picker dialog; the next one goes on to close
        // the article.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        } else {
            closeArticle();
        }
    }


    /**
     * 保存文章到数据库
     * 如果文章是新写文章(eventId为-1)则插入
     * 否则更新已有文章
     */
    public void saveArticle() {
        if (adapter == null) {
            return;
        }

        if (adjustMode) {
            AdEventTracker.trackEvent("click", -2025L, 22, 0, "", "");

        } else {
            AdEventTracker.trackEvent("click", -2104L, 22, 0, "", "");

        }
        /** 文章内容为空时 **/
        if (adapter.getData().isEmpty() && StringUtils.isEmptyOrNull(headView.getTextView().getText().toString())) {
            showToastRes(R.string.article_edit_empty_title);
            return;
        }
        // Blocks saving while the title contains a sensitive hit or any item carries
        // sensitiveInfo.
        if (hasInvalidContent()) {
            showToastRes(R.string.article_save_error_title);
            return;
        }
        CalendarUtils.hideSoftKeyboard(headView.getTextView());
        // Author name, avatar and show flag are attached only for a logged-in account; otherwise
        // user keeps whatever the bean already held.
        if (AccountUtils.isLoggedIn(ApplicationManager.appContext)) {
            articleBean.user = new ECalendarTableArticleBean.UserInfo();
            articleBean.user.author = AccountPrefs.getInstance(ApplicationManager.appContext).getUserNick();
            articleBean.user.avatar = AccountPrefs.getInstance(ApplicationManager.appContext).getUserLogo();
            articleBean.user.show = 1;
        }
        Calendar c = Calendar.getInstance();
        /** 新增文章 **/
        if (articleBean.eventId == -1) {
            articleBean.title = headView.getArticleTitle();
            articleBean.articles = adapter.getData();
            /** 传入了年月日时 **/
            if (year > 0 && month > 0 && date > 0) {
                int hour = c.get(Calendar.HOUR_OF_DAY);
                int minute = c.get(Calendar.MINUTE);
                articleBean.startYear = year;
                articleBean.startMonth = month;
                articleBean.startDate = date;
                articleBean.startHour = hour;
                articleBean.startMinute = minute;
                //将数字时间拼装成0-0-0格式，直接创建日期类型
                StringBuilder stringBuilder = new StringBuilder();
                // Combines the caller's date with the current hour and minute into text matching
                // the "yyyy-MM-dd HH:mm" pattern, so seconds are dropped from the stored time.
                stringBuilder.append(year)
                        .append("-")
                        .append(month)
                        .append("-")
                        .append(date)
                        .append(" ")
                        .append(hour)
                        .append(":")
                        .append(minute);
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
                articleBean.time = DateUtil.parseTimeWithFormat(stringBuilder.toString(), format);
            } else { // 使用当前时间
                // Calendar.MONTH is zero-based, hence the +1 below.
                articleBean.time = c.getTimeInMillis();
                articleBean.startYear = c.get(Calendar.YEAR);
                articleBean.startMonth = c.get(Calendar.MONTH) + 1;
                articleBean.startDate = c.get(Calendar.DAY_OF_MONTH);
                articleBean.startHour = c.get(Calendar.HOUR_OF_DAY);
                articleBean.startMinute = c.get(Calendar.MINUTE);
            }
            persistArticle(articleBean);
        } else {
            // An existing article keeps its stored time fields; only its title and body are
            // replaced.
            articleBean.title = headView.getArticleTitle();
            articleBean.articles = adapter.getData();
            persistArticle(articleBean);
        }

    }

    private void persistArticle(ECalendarTableArticleBean table) {
        if (getActivity() == null || !isAdded()) {
            return;
        }
        CalendarDatabase dbTable;
        dbTable = CalendarDatabase.getInstance(getActivity());
        // data is serialized from the articleBean field; every call here passes that same object
        // as table.
        table.updateTime = System.currentTimeMillis();
        table.data = articleBean.toArticleJson();
        /** 如果是新创建的文章 **/
        if (table.eventId == -1) {
            // New rows get flag 5 and edits get flag 6, and both set isSync to 0. The same flag is
            // passed to saveNotice below.
            table.flag = 5;
            table.isSync = 0;
            // eventId is replaced by the returned row id, cast to int, before the event and the
            // detail screen use it.
            table.eventId = (int) dbTable.insertTableData(table);
            Logger.log("Insert one article, id is [" + table.eventId + "]");
            // An ArticleEvent of type 0 carries only the new id, while the update path posts type
            // 1 with the whole bean.
            EventBus.getDefault().post(new ArticleEvent(0, table.eventId));
            Intent intent = new Intent(getActivity(), ArticleDetailActivity.class);
            intent.putExtra("articleId", table.eventId);
            startActivity(intent);
        } else {
            table.flag = 6;
            table.isSync = 0;
            dbTable.updateTableData(table);
            Logger.log("Update one article, id is [" + table.eventId + "]");
            EventBus.getDefault().post(new ArticleEvent(1, table));
        }
        CalendarRefreshManager.getInstance(getActivity()).saveNotice(table.eventId, table.flag, table.lineType, table.subCatId);
        // The result tells the caller whether adjust mode was on. The host activity must be an
        // EFragmentActivity, or the cast below fails.
        Intent intent = new Intent();
        intent.putExtra("isAdjust", adjustMode);
        getActivity().setResult(Activity.RESULT_OK, intent);
        ((EFragmentActivity) getActivity()).close();
    }

    private boolean hasInvalidContent() {
        // True when the title text contains any hit recorded in the bean's sensitive text info.
        if (articleBean != null && articleBean.sensitiveContent != null && articleBean.sensitiveContent.txt != null && articleBean.sensitiveContent.txt.hits != null && StringUtils.containsAny(headView.getTextView().getText().toString(), articleBean.sensitiveContent.txt.hits)) {
            return true;
        }
        // Any single item carrying sensitiveInfo also counts as invalid content.
        if (!adapter.getData().isEmpty()) {
            for (ArticleBean item : adapter.getData()) {
                if (item.sensitiveInfo != null) {
                    return true;
                }
            }
        }
        return false;
    }

    private void openImageViewer(int position) {
        // Collects image paths in list order, plus the index of the tapped item among them. With
        // duplicate paths the last match wins, and with no match the viewer opens at index 0. For
        // example, in [img P, txt, img Q], tapping Q gives the paths [P,Q] and index 1.
        ArticleBean item = adapter.getData().get(position);
        List<ArticleBean> imgs = new ArrayList<>();
        for (ArticleBean bean : adapter.getData()) {
            if ("img".equals(bean.type)) {
                imgs.add(bean);
            }
        }
        if (imgs.isEmpty()) {
            return;
        }

        String[] path = new String[imgs.size()];
        int currentnum = 0;
        for (int i = 0; i < imgs.size(); i++) {
            path[i] = imgs.get(i).data;
            if (TextUtils.equals(path[i], item.data)) {
                currentnum = i;
            }
        }

        Intent mIntent = new Intent(getActivity(), ImageViewer.class);
        mIntent.putExtra("pic_paths", path);
        mIntent.putExtra("isAddData", false);
        mIntent.putExtra("position", currentnum);
        startActivity(mIntent);
    }

    @Override
    protected Class<ArticleEditPresenter> presenterClass() {
        return ArticleEditPresenter.class;
    }

    @Override
    protected Class<ArticleEditView> modelClass() {
        return ArticleEditView.class;
    }
}
