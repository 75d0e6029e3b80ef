/*
 * Shows one article as a header (title, author, time, music, category) above a list filled by
 * ArticleDetailAdapter, with ArticleDetailPresenter supplying the data and calling back through
 * the ArticleDetailView methods. initView reads the launching intent and asks the presenter to
 * load either a recovered data bean or an article id. The presenter then calls onArticleSelected
 * or onArticleDeleted, which fill the header and switch between the normal action bar and the
 * recover/delete bar. Actions from the action, author and share-fail dialogs and from child
 * activities go to the presenter, and most also send a tracking event. One MediaPlayer plays the
 * article's music, and the flags activityPaused, pausedForResume and musicPlaying decide when it
 * starts, pauses and resumes.
 */
package cn.ralvitor.ecalendar.tools.article.ui;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.ralvitor.log.Logger;
import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.ECalendarTableArticleBean;
import cn.ralvitor.ecalendar.bean.EcalendarTableDataBean;
import cn.ralvitor.ecalendar.bean.net.album.AlbumWatchersBean;
import cn.ralvitor.ecalendar.bean.net.article.ArticleShareResultBean;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.common.NoticeDialog2;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.common.component.ui.BaseActivity;
import cn.ralvitor.ecalendar.common.customviews.smartrefresh.WeRefreshRecyclerView;
import cn.ralvitor.ecalendar.common.helper.StatusBarHelper;
import cn.ralvitor.ecalendar.common.util.DateUtil;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.event.IntPairBean;
import cn.ralvitor.ecalendar.event.PositionBean;
import cn.ralvitor.ecalendar.manager.AdImageManager;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.sync.account.AccountUtils;
import cn.ralvitor.ecalendar.tools.album.component.widget.BindPhoneDialog;
import cn.ralvitor.ecalendar.tools.album.ui.AlbumMusicSelectActivity;
import cn.ralvitor.ecalendar.tools.article.presenter.ArticleDetailPresenter;
import cn.ralvitor.ecalendar.tools.article.callback.ArticleDetailView;
import cn.ralvitor.ecalendar.tools.article.component.adapter.ArticleDetailAdapter;
import cn.ralvitor.ecalendar.tools.article.component.widget.ArticleActionDialog;
import cn.ralvitor.ecalendar.tools.article.component.widget.ArticleAuthorDialog;
import cn.ralvitor.ecalendar.tools.article.component.widget.ShareFailDialog;
import cn.ralvitor.ecalendar.tools.notebook.NoteBookGroupActivity;
import cn.ralvitor.ecalendar.tools.notebook.NoteTextHelper;
import cn.ralvitor.ecalendar.tools.notice.FestivalSelectDialog;
import cn.ralvitor.ecalendar.tools.share.ShareDialog;
import cn.ralvitor.ecalendar.tools.ugc.UGCDataAddActivity;
import cn.ralvitor.eloader.image.ETImageView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ArticleDetailActivity
        extends BaseActivity<ArticleDetailPresenter, ArticleDetailView>
        implements View.OnClickListener, ArticleDetailView,
        ArticleActionDialog.ActionListener, ArticleAuthorDialog.AuthorConfirmListener,
        ShareFailDialog.ShareFailListener, OnLoadmoreListener {

    /**
     * Text that configures the action dialog when tapped; onArticleSelected sets its colour.
     */
    @BindView(R.id.article_more_txt) TextView mArticleMoreTxt;

    /**
     * Bar holding the more and share buttons; onArticleDeleted hides it.
     */
    @BindView(R.id.article_action_layout) RelativeLayout mArticleActionLayout;
    @BindView(R.id.refresh_recyclerView) WeRefreshRecyclerView mRefreshRecyclerView;
    /**
     * Recover/delete bar, shown only by onArticleDeleted.
     */
    @BindView(R.id.ugcRecoveryDeleteParent) LinearLayout ugcRecoveryDeleteParent;
    @BindView(R.id.tv_recovery) TextView UgcTvRecovery;
    @BindView(R.id.tv_delete) TextView ugcTvDelete;
    @BindView(R.id.viewDivider) View viewDivider;

    /**
     * Holds the header view plus the list items; setNewData replaces the items and
     * onWatchersLoaded appends to them.
     */
    private ArticleDetailAdapter adapter;

    /**
     * Header views are looked up in createHeaderView rather than bound by ButterKnife, because the
     * header is inflated separately and handed to the adapter; they are null until initView has
     * run.
     */
    private TextView titleTxt;
    private TextView nickTxt;
    private ETNetworkImageView avatarImg;
    private TextView timeTxt;
    private RelativeLayout musicLayout;
    private TextView musicNameTxt;
    private ImageView playMusicImg;
    private TextView setMusicTxt;
    private TextView cateTxt;

    /**
     * Prepared once in initView; onShareInfo fills its content before each share.
     */
    private ShareDialog shareHelper;
    /**
     * Taken from the launching intent and updated from the editor's result.
     */
    private boolean isAdjust;

    /**
     * Created lazily by playMusic, stopMusic or isMusicPlaying, replaced by isMusicPlaying after
     * an IllegalStateException, and released in onDestroy.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Page URL behind the set-music text, read from preferences in showMusic.
     */
    private String setMusicUrl;
    /**
     * Whether music should be playing as far as the screen shows it; setMusicPlaying keeps it in
     * step with the play/stop icon, separately from MediaPlayer.isPlaying.
     */
    private boolean musicPlaying;
    /**
     * Set when onPause paused real playback or when preparation finished while paused; onResume
     * restarts only when this and musicPlaying are both true.
     */
    private boolean pausedForResume;
    /**
     * True between onPause and onResume; the prepared callback reads it to decide whether to
     * start.
     */
    private boolean activityPaused;
    private AudioManager audioManager;
    /**
     * These dialogs are created on first use and reused afterwards.
     */
    private ArticleActionDialog actionDialog;
    private ArticleAuthorDialog authorDialog;
    private ShareFailDialog shareFailDialog;
    /**
     * List position of a recovered item from the intent, -1 when absent; sent back with the
     * recover and delete events.
     */
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ButterKnife must bind before initView, which uses the bound views; registering with
        // EventBus lets onEvent receive posts until onDestroy unregisters.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_detail);
        ButterKnife.bind(this);

        EventBus.getDefault().register(this);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared first so a prepared callback arriving after this point starts playback directly.
        activityPaused = false;
        try {
            // Restarts only playback that onPause interrupted and that the user has not stopped;
            // any exception is logged so resuming the screen does not fail.
            if (mediaPlayer != null && pausedForResume && musicPlaying) {
                audioManager.requestAudioFocus(focusListener,
                        AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                mediaPlayer.start();
            }
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }

        // Each return to the foreground records a page view and a view for each button on this
        // screen.
        AdEventTracker.trackEvent("page_view", -8L, 22, 0, "", "");
        AdEventTracker.trackEvent("view", -2106L, 22, 0, "", "");
        AdEventTracker.trackEvent("view", -2107L, 22, 0, "", "");
        AdEventTracker.trackEvent("view", -2108L, 22, 0, "", "");
        AdEventTracker.trackEvent("view", -2117L, 22, 0, "", "");
        AdEventTracker.trackEvent("view", -2118L, 22, 0, "", "");
        AdEventTracker.trackEvent("view", -2119L, 22, 0, "", "");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Set before pausing so a preparation that finishes while paused defers starting.
        activityPaused = true;
        // isMusicPlaying may create or replace the player, so the null check only guards the first
        // test; only real playback is paused and marked for restart.
        if (mediaPlayer != null && isMusicPlaying()) {
            pausedForResume = true;
            mediaPlayer.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled; cancelled child screens change nothing.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // 4369: music selected, 4370: article edited, 4371: category selected
            if (4369 == requestCode) {
                if (data != null) {
                    String musicName = data.getStringExtra("musicName");
                    String musicUrl = data.getStringExtra("musicUrl");
                    presenter.handleMusicSelected(musicName, musicUrl);
                }
            } else if (4370 == requestCode) {
                // The article is reloaded even without result data; isAdjust changes only when
                // data is present.
                presenter.refreshArticle();
                if (data != null) {
                    isAdjust = data.getBooleanExtra("isAdjust", false);
                }
            } else if (4371 == requestCode) {
                if (data != null) {
                    // A missing extra gives -1, which showCategory shows as the default group.
                    int cateId = data.getIntExtra("catid", -1);
                    presenter.handleCategorySelect(cateId);
                }
            }
        }
    }

    /**
     * Called by EventBus for each posted PositionBean; the presenter reloads the data after sync.
     */
    public void onEvent(PositionBean positionBean) {
        presenter.updateSyncAfterData();
    }

    @Override
    public void onArticleSelected(ECalendarTableArticleBean bean) {
        mRefreshRecyclerView.showContent();
        List list = new ArrayList<>(bean.articles);
        adapter.setNewData(list);
        titleTxt.setText(StringUtils.isEmptyOrNull(bean.title)
                ? getString(R.string.article_empty_title)
                : bean.title);

        showTime(bean.time);
        showAuthor(bean.user);
        showMusic(bean.music);
        showCategory(bean.catId);
        mArticleActionLayout.setVisibility(View.VISIBLE);
        mArticleMoreTxt.setTextColor(ContextCompat.getColor(this, R.color.color_222222));
    }

    @Override
    public void onArticleDeleted(ECalendarTableArticleBean bean) {
        onArticleSelected(bean);
        hideToolBarRightText();
        mArticleActionLayout.setVisibility(View.GONE);
        ugcRecoveryDeleteParent.setVisibility(View.VISIBLE);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mRefreshRecyclerView.getLayoutParams();
        params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.common_len_98px);
        mRefreshRecyclerView.setLayoutParams(params);
        viewDivider.setVisibility(View.VISIBLE);
        ugcTvDelete.setTextColor(ThemeColors.themeColor);
        mRefreshRecyclerView.setLoadMoreEnabled(false);
    }

    @Override
    public void openArticleEdit(int articleId, boolean isAdjust) {
        // Opens the editor with selectType 4 under request 4370; an OK result reloads the article
        // in onActivityResult.
        Intent intent = new Intent(this, UGCDataAddActivity.class);
        intent.putExtra("selectType", 4);
        intent.putExtra("data_id", articleId);
        intent.putExtra("is_adjust_mode", isAdjust);
        startActivityForResult(intent, 4370);
    }

    @Override
    public void onEditClick() {
        // False asks for normal edit mode rather than adjust mode.
        presenter.handleArticleEdit(false);
        AdEventTracker.trackEvent("click", -2106L, 22, 0, "", "");
    }

    @Override
    public void onToolBarRightClick() {
        // The toolbar's edit text acts exactly like the edit action.
        onEditClick();
    }

    @Override
    public void onMusicClicked() {
        // Request 4369; the musicName and musicUrl extras of an OK result go to
        // handleMusicSelected.
        Intent intent = new Intent(this, AlbumMusicSelectActivity.class);
        intent.putExtra("extra_music_from", 257);
        startActivityForResult(intent, 4369);
        AdEventTracker.trackEvent("click", -2109L, 22, 0, "", "");
    }

    @Override
    public void onDeleteClicked() {
        // Deletion happens only when the confirm button is pressed; cancel or touching outside
        // just closes the dialog.
        final NoticeDialog2 dialog = new NoticeDialog2(this);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setTitle(R.string.notice);
        dialog.setMessageRes(R.string.article_delete_title);
        dialog.setMessageGravity(Gravity.CENTER);
        dialog.setSecondButton(R.string.cancel, v -> dialog.dismiss());
        dialog.setFirstButton(R.string.btn_ok, v -> {
            dialog.dismiss();
            presenter.handleDeleteArticle();
        });
        dialog.show();
        AdEventTracker.trackEvent("click", -2112L, 22, 0, "", "");
    }

    @Override
    public void onAuthorClicked() {
        presenter.handleArticleAuthorClick();
        AdEventTracker.trackEvent("click", -2110L, 22, 0, "", "");
    }

    @Override
    public void onTimeClicked() {
        presenter.handleArticleTimeSelect();
        AdEventTracker.trackEvent("click", -2115L, 22, 0, "", "");
    }

    @Override
    public void onArticleSaved(ECalendarTableArticleBean bean) {
        FestivalSelectDialog festivalDialog = new FestivalSelectDialog(this, true);
        festivalDialog.setData(bean, false, false, false, 0);
        festivalDialog.setOnSelectListener(new FestivalSelectDialog.DateTimeSelectListener() {
            @Override
            public void onSubmit(boolean flag, boolean isCalendar, int year, int month, int date,
                                 int hour, int minute, int cycle) {
                presenter.handleArticleTimeChange(year, month, date, hour, minute);
            }

            @Override
            public void onCancel() {
            }
        });
        festivalDialog.selectTab(1);
        festivalDialog.show();
    }

    @Override
    public void showTime(long showTime) {
        // The pattern uses Chinese year, month and day markers followed by 24-hour time.
        timeTxt.setText(DateUtil.formatTime(showTime, "yyyy年MM月dd日 HH:mm"));
    }

    @Override
    public void onCateClicked() {
        // Request 4371; the catid extra of an OK result goes to handleCategorySelect.
        Intent intent = new Intent(this, NoteBookGroupActivity.class);
        intent.putExtra("isAdd", true);
        startActivityForResult(intent, 4371);
        AdEventTracker.trackEvent("click", -2116L, 22, 0, "", "");
    }

    @Override
    public void showAuthorDialog(String authorName, boolean authorIsShow) {
        if (null == authorDialog) {
            authorDialog = new ArticleAuthorDialog(this);
            authorDialog.setAuthorListener(this);
        }
        authorDialog.setAuthorText(authorName);
        authorDialog.setNotShown(!authorIsShow);
        authorDialog.show();
    }

    @Override
    public void showDeleteMusicDialog() {
        // The music is removed only when the confirm button is pressed.
        NoticeDialog2 dialog = new NoticeDialog2(this);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setTitle(R.string.notice);
        dialog.setMessageRes(R.string.article_delete_music_title);
        dialog.setMessageGravity(Gravity.CENTER);
        dialog.setSecondButton(R.string.cancel, v -> dialog.dismiss());
        dialog.setFirstButton(R.string.btn_ok, v -> {
            dialog.dismiss();
            presenter.handleDeleteMusic();
        });
        dialog.show();
    }

    @Override
    public void showCategory(int cateId) {
        if (cateId == -1) {
            cateTxt.setText(getString(R.string.article_edit_cate_title,
                    getString(R.string.defaultgroup)));
        } else {
            String cateName = NoteTextHelper.getGroupName(this, cateId);
            cateTxt.setText(getString(R.string.article_edit_cate_title, cateName));
        }
    }

    @Override
    public void onAuthorConfirmed(String authorName, boolean authorIsShow) {
        presenter.handleArticleAuthorChange(authorName, authorIsShow);
    }

    @OnClick({R.id.article_more_txt, R.id.tv_recovery, R.id.tv_delete, R.id.article_wx_txt,
            R.id.article_pyq_txt, R.id.article_wb_txt})
    public void onViewClicked(View view) {
        switch (view.getId()){
            case R.id.article_more_txt:
                if (null == actionDialog) {
                    actionDialog = new ArticleActionDialog(this);
                    actionDialog.setListener(this);
                }
                actionDialog.setAuthorVisible(AccountUtils.isLogin(this));
                AdEventTracker.trackEvent("click", -2107L, 22, 0, "", "");
                AdEventTracker.trackEvent("view", -2109L, 22, 0, "", "");
                AdEventTracker.trackEvent("view", -2110L, 22, 0, "", "");
                AdEventTracker.trackEvent("view", -2112L, 22, 0, "", "");
                AdEventTracker.trackEvent("view", -2115L, 22, 0, "", "");
                AdEventTracker.trackEvent("view", -2116L, 22, 0, "", "");
                break;
            case R.id.article_wx_txt:
                // Share buttons pass a channel key to the presenter, which answers with
                // onShareInfo or onShareResult.
                presenter.dealShareInfo(false, "wx");
                AdEventTracker.trackEvent("click", -2117L, 22, 0, "", "");
                break;
            case R.id.article_pyq_txt:
                presenter.dealShareInfo(false, "pyq");
                AdEventTracker.trackEvent("click", -2118L, 22, 0, "", "");
                break;
            case R.id.article_wb_txt:
                presenter.dealShareInfo(false, "weibo");
                AdEventTracker.trackEvent("click", -2119L, 22, 0, "", "");
                break;
            case R.id.tv_recovery:
                // Recover posts a pair whose first value is 1 with the item's position, then
                // closes the screen; delete posts 2 the same way.
                EventBus.getDefault().post(new IntPairBean(1, position));
                AdEventTracker.trackEvent("click", -1501L, 57, 0, "", "");
                finish();
                break;
            case R.id.tv_delete:
                // Delete needs confirmation; the confirm button posts and closes the screen,
                // cancel only closes the dialog.
                final NoticeDialog2 dialog = new NoticeDialog2(this);
                dialog.setTitle(R.string.delete_notice);
                dialog.setFirstButton(R.string.delete, view1 -> {
                    EventBus.getDefault().post(new IntPairBean(2, position));
                    AdEventTracker.trackEvent("click", -1502L, 57, 0, "", "");
                    finish();
                });
                dialog.setSecondButton(R.string.cancel, view1 -> dialog.dismiss());
                dialog.show();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.play_music_img:
                // The flag and icon flip first; the player is then paused if it reports playing,
                // otherwise started.
                setMusicPlaying(!musicPlaying);
                if (isMusicPlaying()) {
                    mediaPlayer.pause();
                } else {
                    mediaPlayer.start();
                }
                AdEventTracker.trackEvent("click", -2116L, 22, 0, "", "");
                break;
            case R.id.set_music_txt:
                // Opens only when a URL is set, in a web view with collecting disabled and the
                // share button hidden.
                if (!StringUtils.isEmptyOrNull(setMusicUrl)) {
                    Intent intent = new Intent(ArticleDetailActivity.this, WebViewActivity.class);
                    intent.putExtra("webUrl", setMusicUrl);
                    intent.putExtra("canCollect", false);
                    intent.putExtra("isNeedHideShareBtn", true);
                    startActivity(intent);
                    AdEventTracker.trackEvent("click", -2117L, 22, 0, "", "");
                }
                break;
        }
    }

    @Override
    public void showMusic(ECalendarTableArticleBean.MusicInfo musicInfo) {
        // Music needs info, a name and a URL; if any is missing the section hides and playback
        // stops.
        if (musicInfo == null || StringUtils.isEmptyOrNull(musicInfo.musicName)
                || StringUtils.isEmptyOrNull(musicInfo.musicUrl)) {
            musicLayout.setVisibility(View.GONE);
            stopMusic();
        } else {
            musicLayout.setVisibility(View.VISIBLE);
            musicNameTxt.setText(musicInfo.musicName);
            // The preference value replaces the default when present; an empty stored value hides
            // the set-music text.
            setMusicUrl = AppPreferences.getInstance(this).getString("ringUrl",
                    "http://ring.example:88/MjAwMDI3NThfMDAzY2RiZTQ3NmJkNzBjNw==");
            setMusicTxt.setVisibility(StringUtils.isEmptyOrNull(setMusicUrl)
                    ? View.GONE
                    : View.VISIBLE);
            // Each call with music restarts playback from the start, because playMusic resets the
            // player.
            playMusic(musicInfo.musicUrl);
            AdEventTracker.trackEvent("view", -2116L, 22, 0, "", "");
            AdEventTracker.trackEvent("view", -2117L, 22, 0, "", "");
        }
    }

    @Override
    public void showAuthor(ECalendarTableArticleBean.UserInfo user) {
        // A null user leaves the author views as they were.
        if (null == user) {
            return;
        }

        // Name and avatar are each shown only when non-empty and the user allows showing; the
        // avatar is drawn round with a fallback drawable.
        if (!StringUtils.isEmptyOrNull(user.author) && user.isShow()) {
            nickTxt.setText(user.author);
            nickTxt.setVisibility(View.VISIBLE);
        } else {
            nickTxt.setVisibility(View.GONE);
        }
        if (!StringUtils.isEmptyOrNull(user.avatar) && user.isShow()) {
            avatarImg.setDisplayMode(ETImageView.DisplayMode.CIRCLE);
            avatarImg.loadImage(user.avatar, R.drawable.ic_astro_pair_man_head);
            avatarImg.setVisibility(View.VISIBLE);
        } else {
            avatarImg.setVisibility(View.GONE);
        }
    }

    @Override
    public void onGiveUp() {
        showToastRes(R.string.article_sync_incomplete_title);
    }

    @Override
    public void onShareResult(ArticleShareResultBean.ArticleShareInfo shareInfo) {
        if (null == shareFailDialog) {
            shareFailDialog = new ShareFailDialog(this, 1);
            shareFailDialog.setListener(this);
        }

        if (shareInfo != null) {
            if (shareInfo.sensitive_info != null) {
                shareFailDialog.showFailInfo(shareInfo.sensitive_title, shareInfo.sensitive_sub_title,
                        shareInfo.sensitive_info.sensitive_type,
                        shareInfo.sensitive_info.sensitive_label);
            } else {
                shareFailDialog.showFailInfo(shareInfo.sensitive_title, shareInfo.sensitive_sub_title,
                        null, null);
            }
        }
        shareFailDialog.show();
        AdEventTracker.trackEvent("view", -21085L, 22, 0, "", "");
    }

    @Override
    public void onUrlClick(String urlType) {
        // Reads phone binding and login state at click time so the presenter can decide, for
        // example, to call showBindPhoneDialog.
        boolean mIsBindPhone = CalendarUtils.isPhoneBound(this);
        boolean isLogin = AccountUtils.isLogin(this);
        presenter.handleShareInfo(urlType, mIsBindPhone, isLogin);
    }

    @Override
    public void showBindPhoneDialog() {
        new BindPhoneDialog(this).show();
    }

    @Override
    public void onShareInfo(String type, String desc, String imagePath, int imageType, String url) {
        // The share title is the header's current trimmed title text.
        String title = titleTxt.getText().toString().trim();
        // Without an image path a built-in drawable is shared; otherwise the path is resized for
        // imageType through AdImageManager.
        if (StringUtils.isEmptyOrNull(imagePath)) {
            shareHelper.setShareContentWithType(title, desc, R.drawable.share_note, url);
        } else {
            String displayImgUrl = AdImageManager.getInstance(this).getResizedImageUrl(imagePath, imageType);
            shareHelper.setShareContent(title, desc, displayImgUrl, url);
        }
        shareHelper.setShareExtra(title);
        // shareManager is a static field on ShareDialog. The channel is set after the content for this
        // share is filled in.
        ShareDialog.shareManager.setChannel(type);
        // Each known channel records its own share event; any other type records none.
        if (StringUtils.isEqual("wx", type)) {
            AdEventTracker.trackEvent("share", -2117L, 22, 0, "", "");
        } else if (StringUtils.isEqual("pyq", type)) {
            AdEventTracker.trackEvent("share", -2118L, 22, 0, "", "");
        } else if (StringUtils.isEqual("weibo", type)) {
            AdEventTracker.trackEvent("share", -2119L, 22, 0, "", "");
        }
    }

    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        // Loading more asks the presenter for the next page; results arrive in onWatchersLoaded
        // and the end through disableLoadMore.
        presenter.requestWxInfo(false);
    }

    public void onShareSuccess() {
        // Ends the list's refresh state.
        mRefreshRecyclerView.finishRefresh();
    }

    @Override
    public void disableLoadMore() {
        mRefreshRecyclerView.setLoadMoreEnabled(false);
    }

    @Override
    public void onWatchersLoaded(List<AlbumWatchersBean.DataBean.ListBean> historyList) {
        // Appends after the current items rather than replacing them.
        adapter.addData(historyList);
    }

    @Override
    public void onFavoriteClick() {
        showToastRes(R.string.article_share_login_title);
    }

    @Override
    public void onRetryChosen(boolean isCreateAlbum) {
        // isCreateAlbum is ignored; a retry always goes to handleArticleAdjust.
        presenter.handleArticleAdjust();
        AdEventTracker.trackEvent("click", -21086L, 22, 0, "", "");
    }

    @Override
    public void onDeleteClick() {
        // Records a click event only.
        AdEventTracker.trackEvent("click", -2023L, 22, 0, "", "");
    }

    private View createHeaderView() {
        // Inflates the header and finds each view, sending play and set-music clicks to this
        // activity's onClick.
        View header = LayoutInflater.from(this).inflate(R.layout.layout_article_detail_header, null);
        titleTxt = (TextView) header.findViewById(R.id.article_title_txt);
        nickTxt = (TextView) header.findViewById(R.id.article_nick_txt);
        timeTxt = (TextView) header.findViewById(R.id.article_time_txt);
        avatarImg = (ETNetworkImageView) header.findViewById(R.id.article_avatar_img);
        musicLayout = (RelativeLayout) header.findViewById(R.id.article_music_layout);
        musicNameTxt = (TextView) header.findViewById(R.id.music_name_txt);
        playMusicImg = (ImageView) header.findViewById(R.id.play_music_img);
        setMusicTxt = (TextView) header.findViewById(R.id.set_music_txt);
        cateTxt = (TextView) header.findViewById(R.id.article_cate_txt);

        playMusicImg.setOnClickListener(this);
        setMusicTxt.setOnClickListener(this);
        musicLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long press unconsumed, so the view's own click
                // handling still applies.
                presenter.handleMusicLongClick();
                return false;
            }
        });
        return header;
    }

    private void initView() {
        // The share helper is prepared and then unregistered from events, and audioManager is set
        // here before any music can play.
        StatusBarHelper.setStatusBarColor(this,
                ContextCompat.getColor(this, R.color.trans), true);
        setToolBarTitleRes(R.string.article_title);
        setToolBarRightTextRes(R.string.btn_edit);
        shareHelper = new ShareDialog(this);
        shareHelper.prepareShare();
        shareHelper.unregisterEvents();
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        mRefreshRecyclerView.setRefreshEnabled(false);
        mRefreshRecyclerView.setLoadMoreEnabled(true);
        mRefreshRecyclerView.setOnLoadMoreListener(this);
        mRefreshRecyclerView.getRecyclerView().setLayoutManager(
                new LinearLayoutManager(this));
        mRefreshRecyclerView.getRecyclerView().setOverScrollMode(View.OVER_SCROLL_NEVER);
        // The adapter and its header must exist before initArticle, because the presenter's
        // callbacks write into the header views.
        adapter = new ArticleDetailAdapter(this);
        mRefreshRecyclerView.getRecyclerView().setAdapter(adapter);
        adapter.addHeaderView(createHeaderView());

        Intent intent = getIntent();
        // A recovered item arrives as a parcelable bean with its list position; otherwise an
        // article id (-1 when absent) and the adjust flag are used.
        if (null != intent) {
            boolean isFromDataRecover = intent.getBooleanExtra("isFromDataRecover", false);
            if (isFromDataRecover) {
                EcalendarTableDataBean bean = intent.getParcelableExtra("EcalendarTableDataBean");
                presenter.initArticle(bean);
                position = intent.getIntExtra("position", -1);
            } else {
                int articleId = intent.getIntExtra("articleId", -1);
                isAdjust = intent.getBooleanExtra("isAdjust", false);
                presenter.initArticle(articleId, isAdjust);
            }
        }
    }

    private void playMusic(String path) {
        // An empty path leaves the player and flags unchanged.
        if (StringUtils.isEmptyOrNull(path)) {
            return;
        }

        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        // Pause and reset bring the player back to idle so a new data source can be set; the flag
        // is set before preparing so the icon already shows stop.
        mediaPlayer.pause();
        mediaPlayer.reset();
        setMusicPlaying(true);
        try {
            audioManager.requestAudioFocus(focusListener,
                    AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            mediaPlayer.setDataSource(path);
            // Preparation is asynchronous; the prepared callback starts playback unless the screen
            // is paused, in which case onResume starts it later.
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    if (activityPaused) {
                        pausedForResume = true;
                    } else {
                        mp.start();
                    }
                }
            });

            // Returning true marks the error as handled, so the completion callback is not called
            // and musicPlaying stays true after an error.
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    MLog.w("playMusic error");
                    return true;
                }
            });

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Natural end of the track switches the icon back to play.
                    setMusicPlaying(false);
                }
            });
        } catch (IOException e) {
            // A failed setDataSource is only logged; musicPlaying stays true.
            MLog.e("MediaPlayer play music error: " + e.getMessage());
        }
    }

    private void stopMusic() {
        // Creates a player if needed so isMusicPlaying never sees null; stop is called only while
        // actually playing.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        if (isMusicPlaying()) {
            mediaPlayer.stop();
        }
    }

    private void setMusicPlaying(boolean play) {
        // Needs the header built first, since playMusicImg is set in createHeaderView.
        musicPlaying = play;
        playMusicImg.setImageResource(musicPlaying
                ? R.drawable.publish_button_stop_music
                : R.drawable.publish_button_play_music);
    }

    private boolean isMusicPlaying() {
        // MediaPlayer.isPlaying throws IllegalStateException in some states; the player is then
        // replaced with a fresh one and false is returned.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        boolean isPlaying = false;
        try {
            isPlaying = mediaPlayer.isPlaying();
        } catch (IllegalStateException e){
            // player in an invalid state: replace it with a fresh one
            mediaPlayer = null;
            mediaPlayer = new MediaPlayer();
        }
        return isPlaying;
    }

    @Override
    protected Class<ArticleDetailPresenter> presenterClass() {
        // Supplies the presenter type named in this class's generic parameters.
        return ArticleDetailPresenter.class;
    }

    @Override
    protected Class<ArticleDetailView> modelClass() {
        return ArticleDetailView.class;
    }

    /**
     * Passed to every audio focus request; focus changes are ignored, so playback is not paused
     * when focus is lost.
     */
    private AudioManager.OnAudioFocusChangeListener focusListener
            = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {

        }
    };

}
