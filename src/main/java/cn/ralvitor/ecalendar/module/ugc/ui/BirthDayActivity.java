/*
 * Shows one birthday entry on a pull-to-zoom page and lets the user edit, share, pin, delete or
 * recover it. onCreate binds views, builds the header and body views by hand in initHeadView,
 * reads the intent extras, and then asks BirthDayPresenter to load the entry, either from a
 * parcelled bean (the recover flow) or by database id. The show* and setup* methods implement
 * UgcDataView and write loaded values into the views. Clicks either start other activities, whose
 * results come back through onActivityResult under request codes 1000, 2000 and 100, or post
 * IntPairBean events on EventBus. finishWithResult reads presenter.bean, so it needs the entry to
 * be loaded first.
 */
package cn.ralvitor.ecalendar.module.ugc.ui;

import de.greenrobot.event.EventBus;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.ralvitor.ecalendar.event.IntPairBean;
import cn.ralvitor.ecalendar.bean.AdDex24Bean;
import cn.ralvitor.ecalendar.bean.AdListBean;
import cn.ralvitor.ecalendar.bean.EcalendarTableDataBean;
import cn.ralvitor.ecalendar.common.ListDialog;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.common.AppSettings;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.component.ui.BaseActivity;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.common.NoticeDialog2;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.CalendarRefreshManager;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.module.ugc.birthday.BirthDayPresenter;
import cn.ralvitor.ecalendar.module.ugc.view.UgcDataView;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.notebook.imagelvjing.SelectLocalPicturesActivity;
import cn.ralvitor.ecalendar.tools.notice.RelationPickerActivity;
import cn.ralvitor.ecalendar.tools.share.ShareDialog;
import cn.ralvitor.ecalendar.tools.ugc.UGCDataAddActivity;
import cn.ralvitor.ecalendar.view.pulltozoomview.PullToZoomScrollViewEx;

import java.util.ArrayList;

/**
 * 生日详情界面
 */
public class BirthDayActivity
        extends
        BaseActivity<BirthDayPresenter, UgcDataView>
        implements
        View.OnClickListener,
        UgcDataView {

    /**
     * Hidden in initHeadView, so the navigation bar shows no title text.
     */
    @BindView(R.id.tv_title)
    TextView mTitle;
    /**
     * Made visible only together with the recover/delete bar in showStoredState.
     */
    @BindView(R.id.view_divider)
    View mViewDivider;
    @BindView(R.id.btn_back)
    ETIconButtonTextView mBtnback;
    /**
     * Opens the editor with request code 1000; disabled when the entry is not stored.
     */
    @BindView(R.id.btn_edit)
    ETIconButtonTextView mBtnEdit;
    /**
     * Opens shareDialog, which exists only after setupShare has run; until then a tap does
     * nothing.
     */
    @BindView(R.id.btn_more)
    ETIconButtonTextView mBtnMore;
    /**
     * Navigation bar, painted in the theme colour with alpha 0 so it starts fully transparent over
     * the cover.
     */
    @BindView(R.id.rl_nav)
    RelativeLayout mRlNav;
    /**
     * Recover and delete buttons get their click listeners only in showStoredState, when the entry
     * is not in the database.
     */
    @BindView(R.id.tv_recovery)
    TextView mTvRecovery;
    @BindView(R.id.tv_delete)
    TextView mTvDelete;
    /**
     * This field and the plain view fields below it are looked up in initHeadView from the
     * inflated body layout, not by ButterKnife, so they are null until initHeadView has run.
     */
    TextView descText;
    TextView dayNumText;
    TextView dateText;
    TextView weekText;
    TextView timeText;
    /**
     * Toggles between solar and lunar display; its icon is redrawn and tinted with the theme
     * colour on every change.
     */
    ImageView lunarSwitch;
    TextView birthTypeText;
    TextView birthDateText;
    TextView baziText;
    TextView dayLeft;
    TextView notSetText;
    RelativeLayout setPhoneLayout;
    TextView notSetRelation;
    RelativeLayout relationLayout;
    TextView noticeHint;
    RelativeLayout noticeTypeLayout;
    RelativeLayout remarkLayout;
    /**
     * Built lazily on the first showDeleteDialog call and reused afterwards.
     */
    NoticeDialog2 noticeDialog2;
    /**
     * Null until setupShare creates it, which is why the more button checks it before showing.
     */
    private ShareDialog shareDialog;
    TextView noticeText;
    /**
     * Flipped on every toggleTop call; the pinned state that decides the menu items is kept in
     * AppSettings' display mode, not here.
     */
    private boolean isTopped;

    /**
     * List position from the "position" extra, -1 when absent; sent with the delete event and
     * added to the result intent on delete.
     */
    private int listPosition = -1;
    @BindView(R.id.ll_ugc_recovery_delete_parent)
    LinearLayout mUgcRecoveryDeleteParent;

    /**
     * Hosts the header view as its zoom view and the body view as its scroll content, both set in
     * initHeadView.
     */
    @BindView(R.id.pulltoZoomView)
    PullToZoomScrollViewEx mToZoomScrollViewEx;
    /**
     * Header views, looked up in initHeadView from layout_birthday_head.
     */
    ETNetworkImageView coverImage;
    TextView relationText;
    ImageView changeCoverIcon;
    TextView detailText;
    TextView nameText;
    TextView pickRelation;

    /**
     * Four ad slots, each a container, image and title; showAds fills them by list index, so a
     * fifth and later ad gets no slot.
     */
    LinearLayout adParent;
    RelativeLayout leftParentLayout;
    FrameLayout adContainer1;
    FrameLayout adContainer2;
    FrameLayout adContainer3;
    FrameLayout adContainer4;
    ETNetworkImageView adImage1;
    ETNetworkImageView adImage2;
    ETNetworkImageView adImage3;
    ETNetworkImageView adImage4;
    TextView adTitle1;
    TextView adTitle2;
    TextView adTitle3;
    TextView adTitle4;
    /**
     * Handed to setupRootView in initHeadView.
     */
    @BindView(R.id.fl_bottom)
    FrameLayout mFrameLayout;

    /**
     * Defaults to -10 when the extra is missing; loadData loads by id only when this is above 0.
     */
    private int dataId;
    /**
     * Built once on the first showCoverChooser call that has a cover.
     */
    private ListDialog coverDialog;
    /**
     * When true, loadData takes the entry from the parcelled "EcalendarTableDataBean" extra
     * instead of loading it by id.
     */
    private boolean isFromDataRecover;
    /**
     * 恢复列表中位置
     */
    private int recoverPosition;

    /**
     * The order matters: binding comes before initHeadView, which uses the bound views, and
     * readIntent comes before loadData, which reads dataId and isFromDataRecover. If the intent is
     * null, readIntent calls finish and returns, but loadData still runs; with isFromDataRecover
     * false and dataId at its field default of 0, it loads nothing.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_birthday);
        ButterKnife.bind(this);
        initHeadView();
        readIntent();
        loadData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                closePage();
                break;
            // Phone, relation and notice-type rows all lead to the same editor as the edit button;
            // nothing opens while presenter.bean is null, i.e. before the entry has loaded.
            case R.id.rl_set_phone:
            case R.id.rl_relation:
            case R.id.rl_set_notice_type:
            case R.id.btn_edit:
                if (presenter.bean != null) {
                    Intent intent = new Intent(BirthDayActivity.this, UGCDataAddActivity.class);
                    intent.putExtra("selectType", 2);
                    intent.putExtra("data_id", presenter.bean.eventId);
                    intent.putExtra("data_sub_catid", presenter.bean.subCatId);
                    startActivityForResult(intent, 1000);
                }
                break;
            case R.id.btn_lunar_switch:
                // The calendar flag is flipped first, then the switch icon is redrawn for the new
                // mode, then the presenter recomputes the next occurrence and refreshes the date
                // and detail texts.
                presenter.setGongli(!presenter.isGongli);
                lunarSwitch.setImageBitmap(CalendarUtils.tintBitmap(CalendarUtils.drawableToBitmap(
                        this.getResources().getDrawable(presenter.isGongli ? R.drawable.gongli : R.drawable.nongli)),
                        ThemeColors.themeColor));
                presenter.calNextTimeInfo();
                presenter.dealwithBirthDayDate(this);
                presenter.dealWithBirthDayDetail();
                break;
            // Does nothing until setupShare has created shareDialog.
            case R.id.btn_more:
                if(shareDialog != null){
                    shareDialog.show();
                }
                break;
            case R.id.iv_cover:
                presenter.showChangePicDialog();
                break;
            case R.id.tv_recovery:
                // Posts type 1 with the recover position to whoever listens on EventBus, then
                // closes the page.
                EventBus.getDefault().post(new IntPairBean(1, recoverPosition));
                AdEventTracker.trackEvent("click", -1501L, 57,0,"","");
                finish();
                break;
            case R.id.tv_delete:
                // Deletion is confirmed first; only the confirm button posts type 2 with
                // listPosition and closes the page.
                NoticeDialog2 dialog = new NoticeDialog2(this);
                dialog.setTitle(R.string.delete_notice);
                dialog.setFirstButton(R.string.delete, v1 ->{
                    EventBus.getDefault().post(new IntPairBean(2, listPosition));
                    AdEventTracker.trackEvent("click", -1502L, 57,0,"","");
                    finish();
                });
                dialog.setSecondButton(R.string.cancel, v12 -> dialog.dismiss());
                dialog.show();
                break;
            case R.id.tv_pick_relation:
                // Request code 100 returns in onActivityResult; this path reads
                // bean.birthdayData.role, so role must be present once the bean is. The tracking
                // event is sent even when the bean is null.
                if (presenter.bean != null) {
                    RelationPickerActivity.start(
                            this,
                            100,
                            presenter.bean.title,
                            presenter.bean.birthdayData.role.sex,
                            presenter.bean.birthdayData.role.relation_desc);
                }
                AdEventTracker.trackEvent("click",-1L,22,0,"","");
                break;
            default:
                break;
        }
    }

    /**
     * Supplies the presenter type of the BaseActivity generic pair.
     */
    @Override
    protected Class<BirthDayPresenter> presenterClass() {
        return BirthDayPresenter.class;
    }

    /**
     * Supplies the view-interface type of the BaseActivity generic pair.
     */
    @Override
    protected Class<UgcDataView> modelClass() {
        return UgcDataView.class;
    }

    @Override
    public void showCover(String path) {
        // Sets the cover from path, falling back to the default birthday cover, then
        // records a non-delete result.
        coverImage.loadImage(path, R.drawable.bg_details_birthday);
        // finishWithResult dereferences presenter.bean, so this callback must only come after the
        // entry is loaded.
        finishWithResult(false, false);
    }

    /**
     * Same as showCover but without a network load: the local default cover is set directly, and
     * the same non-delete result is recorded.
     */
    @Override
    public void showDefaultCover() {
        coverImage.setImageResource(R.drawable.bg_details_birthday);
        finishWithResult(false, false);
    }

    @Override
    public void showName(String name) {
        nameText.setText(name);
    }

    @Override
    public void showDetail(String detail) {
        detailText.setText(detail);
    }

    @Override
    public void showRelation(String relation, boolean isUnset) {
        // When no relation is set, the text is underlined to mark it as tappable; otherwise the
        // paint flags are cleared to 0.
        if (isUnset) {
            // Unset case: the underlined pick link becomes visible and the row label reads the
            // "not set" string.
            pickRelation.setVisibility(View.VISIBLE);
            pickRelation.setText(relation);
            notSetRelation.setText(getString(R.string.birthday_not_set_str));
            pickRelation.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        } else {
            // Set case: the relation row becomes visible and both texts show the relation with
            // plain paint.
            relationLayout.setVisibility(View.VISIBLE);
            pickRelation.getPaint().setFlags(0);
            pickRelation.setText(relation);
            notSetRelation.setText(relation);
        }
    }

    /**
     * days == 0 means the birthday is today, so the description switches to the "today" string and
     * the number is replaced by a one-word string. Otherwise the number is shown as is, for
     * example 12 gives "12". The solar description includes the age, and the lunar one does not.
     */
    @Override
    public void showDaysLeft(String age, int days, boolean isGongli) {
        if (days == 0) {
            descText.setText(getString(R.string.birthday_today_str));
            dayNumText.setText(getString(R.string.jin));
        } else {
            if (isGongli) {
                descText.setText(getString(R.string.birthday_last_str, age));
            } else {
                descText.setText(getString(R.string.birthday_last_nongli_str));
            }
            dayNumText.setText(String.valueOf(days));
        }
    }

    @Override
    public void showNextDate(String date, String week, String time, String lunarDate) {
        StringBuilder buffer = new StringBuilder();
        // Empty or null parts are skipped. Each part except time is followed by a grey " | ", so
        // with lunarDate "A", date "B", an empty week and time "C" the text is "A | B | C". When
        // time is empty, the text ends with the separator.
        if (!StringUtils.isEmptyOrNull(lunarDate)) {
            buffer.append(lunarDate);
            buffer.append("<font color=\"#e7e7e7\"> | </font>");
        }
        if (!StringUtils.isEmptyOrNull(date)) {
            buffer.append(date);
            buffer.append("<font color=\"#e7e7e7\"> | </font>");
        }
        if (!StringUtils.isEmptyOrNull(week)) {
            buffer.append(week);
            buffer.append("<font color=\"#e7e7e7\"> | </font>");
        }
        if (!StringUtils.isEmptyOrNull(time)) {
            buffer.append(time);
        }
        // Html.fromHtml renders the grey font tags; the parts are appended unescaped, so any
        // markup inside them is parsed too.
        dateText.setText(Html.fromHtml(buffer.toString()));
    }

    @Override
    public void showBazi(String bazi) {
        baziText.setText(bazi);
    }

    @Override
    public void showDaysLived(int days) {
        // A negative count hides the days-left block entirely.
        if (days < 0) {
            leftParentLayout.setVisibility(View.GONE);
        } else {
            leftParentLayout.setVisibility(View.VISIBLE);
            // The count is formatted into the string resource, for example 9000 gives that
            // resource with "9000" filled in.
            dayLeft.setText(getString(R.string.birthday_last_day_str, String.valueOf(days)));
        }
    }

    @Override
    public void showPhone(String phone) {
        // Empty or null phone falls back to the "not set" string.
        if (!StringUtils.isEmptyOrNull(phone)) {
            notSetText.setText(phone);
        } else {
            notSetText.setText(getString(R.string.birthday_not_set_str));
        }
    }

    /**
     * An empty notice keeps the hint's current text. The notice-type row is hidden only when the
     * notice equals the noNotice string, and nothing here makes it visible again.
     */
    @Override
    public void showNoticeText(String notice) {
        if (!StringUtils.isEmptyOrNull(notice)) {
            noticeHint.setText(notice);
        }

        if (StringUtils.isEqual(notice, getString(R.string.noNotice))) {
            noticeTypeLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void showBirthDate(String date, boolean isGongli) {
        birthDateText.setText(date);
        // The type label and the switch icon use the same solar/lunar pair as the lunar-switch
        // click in onClick.
        if (isGongli) {
            birthTypeText.setText(R.string.gongli);
            lunarSwitch.setImageBitmap(CalendarUtils
                    .tintBitmap(CalendarUtils.drawableToBitmap(this.getResources().getDrawable(R.drawable.gongli)), ThemeColors.themeColor));
        } else {
            birthTypeText.setText(R.string.nongli);
            lunarSwitch.setImageBitmap(CalendarUtils
                    .tintBitmap(CalendarUtils.drawableToBitmap(this.getResources().getDrawable(R.drawable.nongli)), ThemeColors.themeColor));
        }
    }

    @Override
    public void showStoredState(boolean hasInDB) {
        // When the entry is not in the database, every editing control is disabled and the recover/delete
        // bar is shown. The recover and delete buttons get their listeners only here, so they do
        // nothing on other pages.
        if (!hasInDB) {
            // Separate view events are tracked for an entry that is not stored and one that is.
            AdEventTracker.trackEvent("view", -4115L, 22,1,"","");
            mBtnMore.setClickable(false);
            mBtnMore.setEnabled(false);
            noticeTypeLayout.setClickable(false);
            noticeTypeLayout.setEnabled(false);
            setPhoneLayout.setEnabled(false);
            setPhoneLayout.setClickable(false);
            relationLayout.setClickable(false);
            relationLayout.setEnabled(false);
            coverImage.setClickable(false);
            coverImage.setEnabled(false);
            mBtnEdit.setClickable(false);
            mBtnEdit.setEnabled(false);
            lunarSwitch.setClickable(false);
            lunarSwitch.setEnabled(false);
            pickRelation.setClickable(false);
            pickRelation.setEnabled(false);
            mUgcRecoveryDeleteParent.setVisibility(View.VISIBLE);
            mViewDivider.setVisibility(View.VISIBLE);
            mTvRecovery.setTextColor(ThemeColors.secondaryThemeColor);
            mTvDelete.setOnClickListener(this);
            mTvRecovery.setOnClickListener(this);
            // The bottom margin lifts the scroll content above the recover/delete bar; the cast
            // expects FrameLayout params on the scroll view.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mToZoomScrollViewEx.getLayoutParams();
            layoutParams.bottomMargin = this.getResources().getDimensionPixelSize(R.dimen.common_len_98px);
            mToZoomScrollViewEx.setLayoutParams(layoutParams);
        } else {
            AdEventTracker.trackEvent("view", -4116L, 22,1,"","");
        }
    }

    @Override
    public void showCoverChooser(String cover) {
        // With no current cover, the picker opens directly under request code 2000. With a cover,
        // a two-item list is offered: item 0 opens the same picker, and item 1 resets the cover
        // via handlerPic with an empty path.
        if (TextUtils.isEmpty(cover)) {
            Intent intent = new Intent(BirthDayActivity.this, SelectLocalPicturesActivity.class);

            intent.putExtra("actionType", 2);
            intent.putExtra("only", true);
            startActivityForResult(intent, 2000);
        } else {
            if (coverDialog == null) {
                String[] arr = new String[]{this.getResources().getString(R.string.notice_cover_update),
                        this.getResources().getString(R.string.notice_cover_default)};
                // Built only once, so the item labels are read from resources on the first call
                // only.
                coverDialog = new ListDialog(this, arr, (adapterView, view, i, l) -> {
                    coverDialog.dismiss();
                    if (i == 0) {
                        Intent intent = new Intent(BirthDayActivity.this, SelectLocalPicturesActivity.class);
                        intent.putExtra("actionType", 2);
                        intent.putExtra("only", true);
                        startActivityForResult(intent, 2000);
                    } else if (i == 1) {
                        presenter.handlerPic("", this);
                    }
                });
            }
            coverDialog.show();
        }

    }

    @Override
    public void showAds(AdListBean bean, boolean hasInDB) {
        // A null bean or an empty list hides the whole ad block; otherwise slots are filled in
        // list order, and slots without an ad keep their layout visibility.
        if (bean != null) {
            int size = bean.adList.size();
            if (size == 0) {
                adParent.setVisibility(View.GONE);
            } else {
                for (int i = 0; i < size; i++) {
                    AdDex24Bean adDex24Bean = bean.adList.get(i);
                    // A view event is tracked for every ad in the list, including any beyond the
                    // fourth that get no slot.
                    AdEventTracker.trackEvent("view", adDex24Bean.adId,22,adDex24Bean.isAnchor,"","");
                    switch (i) {
                        case 0:
                            adTitle1.setText(adDex24Bean.title);
                            adImage1.loadImage(adDex24Bean.imageUrl, R.drawable.blank);
                            adContainer1.setVisibility(View.VISIBLE);
                            // Each listener captures this iteration's ad, so every slot opens its
                            // own actionUrl; hasInDB is passed through so the presenter knows
                            // whether the entry is stored.
                            adContainer1.setOnClickListener(v -> {
                                presenter.dealWithClick(adDex24Bean.actionUrl, this, hasInDB);
                                AdEventTracker.trackEvent("click", adDex24Bean.adId,22,adDex24Bean.isAnchor,"","");
                            });
                            break;
                        case 1:
                            adTitle2.setText(adDex24Bean.title);
                            adImage2.loadImage(adDex24Bean.imageUrl, R.drawable.blank);
                            adContainer2.setVisibility(View.VISIBLE);
                            adContainer2.setOnClickListener(v -> {
                                presenter.dealWithClick(adDex24Bean.actionUrl, this, hasInDB);
                                AdEventTracker.trackEvent("click", adDex24Bean.adId,22,adDex24Bean.isAnchor,"","");
                            });
                            break;
                        case 2:
                            adTitle3.setText(adDex24Bean.title);
                            adImage3.loadImage(adDex24Bean.imageUrl, R.drawable.blank);
                            adContainer3.setVisibility(View.VISIBLE);
                            adContainer3.setOnClickListener(v -> {
                                presenter.dealWithClick(adDex24Bean.actionUrl, this, hasInDB);
                                AdEventTracker.trackEvent("click", adDex24Bean.adId,22,adDex24Bean.isAnchor,"","");
                            });
                            break;
                        case 3:
                            adTitle4.setText(adDex24Bean.title);
                            adImage4.loadImage(adDex24Bean.imageUrl, R.drawable.blank);
                            adContainer4.setVisibility(View.VISIBLE);
                            adContainer4.setOnClickListener(v -> {
                                presenter.dealWithClick(adDex24Bean.actionUrl, this, hasInDB);
                                AdEventTracker.trackEvent("click", adDex24Bean.adId,22,adDex24Bean.isAnchor,"","");
                            });
                            break;
                        default:
                            break;
                    }
                }
            }
        } else {
            adParent.setVisibility(View.GONE);
        }
    }

    @Override
    public void showNote(String note) {
        // The remark row is revealed only when a note arrives.
        remarkLayout.setVisibility(View.VISIBLE);
        noticeText.setText(note);
    }

    @Override
    public void setupShare(String blessUrl, String title, String serverId, int eventId) {
        // A new dialog is created on every call, replacing any earlier one.
        shareDialog = new ShareDialog(this);
        // With no blessUrl, serverId is used as the share channel and the content link is left
        // empty.
        if (TextUtils.isEmpty(blessUrl)) {
            shareDialog.setShareContentWithType(title, getString(R.string.birthday_share_desc), R.drawable.share_birthday, "");
            shareDialog.setShareChannel(serverId);
        } else {
            shareDialog.setShareContentWithType(title, getString(R.string.birthday_share_desc), R.drawable.share_birthday, blessUrl);
        }
        shareDialog.setShareExtra(title);
        shareDialog.setStatsInfo("share", -1L, 22);
        // 2: delete, 6: set top, 7: cancel top
        int[] items = eventId == AppSettings.getInstance(this).getDisplayMode()
                ? new int[]{2, 7}
                : new int[]{2, 6};
        shareDialog.setMoreShareItems(items, (v, type) -> {
            switch (type) {
                case 2:
                    showDeleteDialog(serverId, eventId);
                    break;
                case 6:
                // Both set-top and cancel-top go to toggleTop, which decides by comparing the
                // display mode again.
                case 7:
                    toggleTop();
                    break;
                default:
            }
        });
    }

    /**
     * The entry counts as pinned when AppSettings' display mode equals its eventId. For example,
     * with mode 42 and event 42 the mode is reset to 0 with a cancel toast; with event 17 the mode
     * becomes 17. A non-delete result is then recorded, which saves a notice with flag 6.
     */
    private void toggleTop() {
        isTopped = !isTopped;
        if (presenter.bean.eventId == AppSettings.getInstance(this).getDisplayMode()) {
            AppSettings.getInstance(this).setDisplayMode(0);
            CalendarUtils.showToast(this, R.string.settop_cancel);
        } else {
            AppSettings.getInstance(this).setDisplayMode(presenter.bean.eventId);
            CalendarUtils.showToast(this, R.string.settop_success);
        }
        finishWithResult(false, false);
    }

    private void showDeleteDialog( String serverId, int eventId) {
        // The dialog is built once and its OK handler keeps serverId and eventId from the first
        // call. Later calls reuse it, so new arguments never reach the handler.
        if (noticeDialog2 == null) {
            noticeDialog2 = new NoticeDialog2(this);
            noticeDialog2.setTitle(R.string.notice);
            noticeDialog2.setFirstButton(R.string.btn_ok, v -> {
                CalendarDatabase db = CalendarDatabase.getInstance(this);
                // An empty first argument deletes the row with id eventId; otherwise the row is only
                // flagged with updateDataFlag(eventId, 7, 0).
                if (TextUtils.isEmpty(serverId)) {
                    db.deleteTableData(eventId);
                } else {
                    db.updateFlagAndSyncById(eventId, 7, 0);
                }

                // Records a delete result, which saves a notice with flag 7 and adds the list
                // position, before closing the page.
                finishWithResult(true, false);
                close();
            });
            noticeDialog2.setSecondButton(R.string.btn_cancel, null);
        }
        // The message is set on every call; show is skipped when the dialog is already up or the
        // activity is finishing, since showing a dialog for a finishing activity can fail.
        noticeDialog2.setMessageRes(R.string.festival_delete);
        if (!noticeDialog2.isShowing() && !isFinishing()) {
            noticeDialog2.show();
        }
    }

    /**
     * Does not finish the activity; it only sets RESULT_OK with alarmId and isDelete, plus the
     * position on delete. Unless skipSync is set, it saves a refresh notice flagged 7 for a delete
     * or 6 otherwise, using the bean's category ids.
     */
    private void finishWithResult(boolean isDelete, boolean skipSync) {
        Intent data = new Intent();
        data.putExtra("alarmId", presenter.bean.eventId);
        data.putExtra("isDelete", isDelete);
        setResult(RESULT_OK, data);
        if (isDelete) {
            data.putExtra("position", listPosition);
        }
        if (!skipSync) {
            CalendarRefreshManager.getInstance(this)
                    .saveNotice(presenter.bean.eventId, isDelete ? 7 : 6, presenter.bean.catId, presenter.bean.subCatId);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored for every request code.
        if (resultCode == RESULT_OK) {
            if (requestCode == 2000) {
                if (data != null) {
                    // Request code 2000 comes from the cover-picker launches in showCoverChooser and
                    // only acts when the picker returned data.
                    ArrayList<String> resultlist = data.getStringArrayListExtra("pictures");
                    ArrayList<Integer> orientations = data.getIntegerArrayListExtra("orientation");
                    presenter.dealImage(resultlist, orientations, this);
                }
            } else if (requestCode == 1000) {
                // 重新获取数据
                presenter.getBirthDayData(presenter.bean.eventId, this);
                finishWithResult(false, true);
            } else if (requestCode == 100 && data != null) {
                // 选择亲属关系界面
                int sex = data.getIntExtra("sex", 1);
                String relationDesc = data.getStringExtra("relation");
                presenter.handlerRelationEdit(sex, relationDesc, this);
                presenter.saveData(this);
            }
        }
    }


    private void initHeadView() {

        // statusBarEnabled comes from BaseActivity; when it is set, the navigation bar is made
        // tall enough to cover the status bar plus 46dp.
        boolean isIconShow = statusBarEnabled;
        setupRootView(mFrameLayout);

        if (isIconShow) {
            FrameLayout.LayoutParams titlParams = new FrameLayout.LayoutParams(ThemeColors.screenWidth,
                    CalendarUtils.getStatusBarHeight(this) + CalendarUtils.dipToPx(this, 46.0F));
            mRlNav.setLayoutParams(titlParams);
        }
        mRlNav.setBackgroundColor(ThemeColors.themeColor);
        mRlNav.getBackground().setAlpha(0);
        mTitle.setVisibility(View.GONE);

        View headerView = LayoutInflater.from(this).inflate(R.layout.layout_birthday_head, mToZoomScrollViewEx,
                false);
        coverImage = headerView.findViewById(R.id.iv_cover);
        relationText = headerView.findViewById(R.id.tv_relation);
        pickRelation = headerView.findViewById(R.id.tv_pick_relation);
        changeCoverIcon = headerView.findViewById(R.id.iv_change_cover);
        detailText = headerView.findViewById(R.id.tv_detail);
        nameText = headerView.findViewById(R.id.tv_name);
        mToZoomScrollViewEx.setZoomView(headerView);
        // The header keeps a 750:420 aspect on screen width; for example, a width of 1080 gives
        // (int)(1080 / 750 * 420) = 604 pixels.
        headerView.setLayoutParams(new FrameLayout.LayoutParams(ThemeColors.screenWidth, (int) (ThemeColors.screenWidth / 750f * 420f)));
        View bodyView = LayoutInflater.from(this).inflate(R.layout.layout_birthday_body, mToZoomScrollViewEx,
                false);
        adParent = bodyView.findViewById(R.id.ll_ad_parent);
        leftParentLayout = bodyView.findViewById(R.id.rl_birthday_left_parent);
        adContainer1 = bodyView.findViewById(R.id.fl_ad_parent_1);
        adContainer2 = bodyView.findViewById(R.id.fl_ad_parent_2);
        adContainer3 = bodyView.findViewById(R.id.fl_ad_parent_3);
        adContainer4 = bodyView.findViewById(R.id.fl_ad_parent_4);
        adImage1 = bodyView.findViewById(R.id.img_ad_1);
        adImage2 = bodyView.findViewById(R.id.img_ad_2);
        adImage3 = bodyView.findViewById(R.id.img_ad_3);
        adImage4 = bodyView.findViewById(R.id.img_ad_4);
        adTitle1 = bodyView.findViewById(R.id.tv_moudle_name_1);
        adTitle2 = bodyView.findViewById(R.id.tv_moudle_name_2);
        adTitle3 = bodyView.findViewById(R.id.tv_moudle_name_3);
        adTitle4 = bodyView.findViewById(R.id.tv_moudle_name_4);
        descText = bodyView.findViewById(R.id.tv_desc);
        dayNumText = bodyView.findViewById(R.id.tv_day_num);
        dateText = bodyView.findViewById(R.id.tv_date);
        weekText = bodyView.findViewById(R.id.tv_week);
        timeText = bodyView.findViewById(R.id.tv_time);
        lunarSwitch = bodyView.findViewById(R.id.btn_lunar_switch);
        birthTypeText = bodyView.findViewById(R.id.tv_birth_type);
        birthDateText = bodyView.findViewById(R.id.tv_birth_date);
        baziText = bodyView.findViewById(R.id.tv_bazi_detail);
        dayLeft = bodyView.findViewById(R.id.tv_day_left);
        notSetText = bodyView.findViewById(R.id.tv_not_set);
        setPhoneLayout = bodyView.findViewById(R.id.rl_set_phone);
        notSetRelation = bodyView.findViewById(R.id.tv_not_set_relation);
        relationLayout = bodyView.findViewById(R.id.rl_relation);
        noticeHint = bodyView.findViewById(R.id.tv_notice_hint);
        noticeTypeLayout = bodyView.findViewById(R.id.rl_set_notice_type);
        remarkLayout = bodyView.findViewById(R.id.rl_remark);
        noticeText = bodyView.findViewById(R.id.tv_notice);
        mToZoomScrollViewEx.setParallax(false);
        mToZoomScrollViewEx.setScrollContentView(bodyView);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ThemeColors.screenWidth, (int) (ThemeColors.screenWidth / 750f * 420f));
        // The header size is applied both to the header view and to the scroll view's header
        // params.
        mToZoomScrollViewEx.setHeaderLayoutParams(params);
        // The recover and delete buttons are deliberately left out here; showStoredState wires
        // them.
        mBtnback.setOnClickListener(this);
        coverImage.setOnClickListener(this);
        lunarSwitch.setOnClickListener(this);
        setPhoneLayout.setOnClickListener(this);
        relationLayout.setOnClickListener(this);
        noticeTypeLayout.setOnClickListener(this);
        mBtnEdit.setOnClickListener(this);
        mBtnMore.setOnClickListener(this);
        pickRelation.setOnClickListener(this);
    }

    private void readIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        dataId = intent.getIntExtra("dataId", -10);
        // The same "position" extra feeds both listPosition and recoverPosition, so the recover
        // and delete events carry the same value.
        listPosition = intent.getIntExtra("position", -1);
        recoverPosition = intent.getIntExtra("position", -1);
        isFromDataRecover = intent.getBooleanExtra("isFromDataRecover", false);

    }

    /**
     * When neither branch applies, for example when dataId is -10 because the extra was missing,
     * nothing is loaded, presenter.bean stays null, and the bean-guarded clicks do nothing.
     */
    private void loadData() {
        if (isFromDataRecover) {
            EcalendarTableDataBean bean = getIntent().getParcelableExtra("EcalendarTableDataBean");
            presenter.getBirthDayData(this, bean);
        } else if (dataId > 0) {
            presenter.getBirthDayData(dataId, this);
        }


    }

}
