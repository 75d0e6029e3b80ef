/*
 * Handles taps and long-press actions on one calendar list item: opening its detail screen,
 * sharing, editing and deleting it. showItemMenuWithCallback sets which buttons a shared
 * MultiButtonDialog shows from the item's otherData marker, sub-category and read-only flag, then
 * sends the pressed button to share, edit, confirmDelete or openDetail. Each of these picks a
 * target Activity or behaviour from the bean's lineType and subCatId and passes the event id in
 * the Intent. Deletion either removes a system-calendar event through SystemEventDeleteHelper or,
 * after a confirmation dialog, removes or flags the local row and records a change through
 * CalendarRefreshManager. Callers learn about a finished deletion through ItemChangeListener, or
 * can take over the delete button with ActionCallback.
 */
package cn.ralvitor.ecalendar.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import cn.ralvitor.ecalendar.bean.EcalendarTableDataBean;
import cn.ralvitor.ecalendar.common.AppState;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.BitmapSaver;
import cn.ralvitor.ecalendar.common.MultiButtonDialog;
import cn.ralvitor.ecalendar.common.NoticeDialog2;
import cn.ralvitor.ecalendar.common.SystemCalendarManager;
import cn.ralvitor.ecalendar.module.ugc.ui.BirthDayActivity;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.refactoring.bean.EcalendarTableDataRecordBean;
import cn.ralvitor.ecalendar.tools.article.component.state.ArticleEvent;
import cn.ralvitor.ecalendar.tools.article.ui.ArticleDetailActivity;
import cn.ralvitor.ecalendar.tools.notebook.NoteTextHelper;
import cn.ralvitor.ecalendar.tools.notebook.RecordsDetailsActivity;
import cn.ralvitor.ecalendar.tools.notice.FestivalDetailActivity;
import cn.ralvitor.ecalendar.tools.notice.NoticeDetailActivity;
import cn.ralvitor.ecalendar.tools.notice.festival.FestivalDetailWebActivity;
import cn.ralvitor.ecalendar.tools.share.ShareDialog;
import cn.ralvitor.ecalendar.tools.task.util.SystemEventDeleteHelper;
import cn.ralvitor.ecalendar.tools.ugc.UGCDataAddActivity;

import java.util.ArrayList;

public class EcalendarItemActions {

    private Activity activity;

    /**
     * One dialog is created per instance and reused for every menu, so each call sets its button
     * visibility again before showing it.
     */
    private MultiButtonDialog actionDialog;

    public EcalendarItemActions(Activity ctx) {
        actionDialog = new MultiButtonDialog(ctx);
        activity = ctx;
    }

    /**
     * A plain tap always opens the detail screen, with no menu.
     */
    public void onItemClick(final EcalendarTableDataBean bean) {
        openDetail(bean);
    }

    public void showItemMenu(final EcalendarTableDataBean bean, final ItemChangeListener listener, final String source) {
        showItemMenuWithCallback(bean, listener, source, null);
    }

    public void showItemMenuWithCallback(final EcalendarTableDataBean bean, final ItemChangeListener listener, final String source, final ActionCallback callback) {
        // Visibility is chosen in order: a preLoadData_ marker in otherData wins, then
        // sub-categories 999 and 998 or read-only items, then 1000, then 5019 and 5017.
        if (bean.otherData.contains("preLoadData_")) {
            actionDialog.setMiddleButtonsVisible(false, true);
        } else if (bean.subCatId == 999 || bean.subCatId == 998 || bean.isReadOnly) {
            actionDialog.setMiddleButtonsVisible(false, false);
        } else if (bean.subCatId == 1000) {
            actionDialog.setMiddleButtonsVisible(true, true);
        } else if (bean.subCatId == 5019 || bean.subCatId == 5017) {
            actionDialog.setMiddleButtonsVisible(false, true);
        } else if (bean.subCatId == 10001) {
            // For sub-category 10001 only the first button is hidden, and the middle buttons keep
            // whatever visibility the reused dialog already had.
            actionDialog.setFirstButtonVisible(false);
        } else {
            actionDialog.setMiddleButtonsVisible(true, true);
        }

        actionDialog.setButtonClickListener(new MultiButtonDialog.OnButtonClickListener() {
            @Override
            public void onButtonClick(int which) {
                // Buttons are numbered 1 share, 2 edit, 3 delete and 4 detail; any other value
                // leaves the dialog open.
                switch (which) {
                case 1:
                    share(bean);
                    actionDialog.cancel();
                    break;
                case 2:
                    edit(bean);
                    actionDialog.cancel();
                    break;
                case 3:
                    // A supplied callback replaces the whole delete flow, so no confirmation or
                    // database change happens here.
                    if (callback == null) {
                        confirmDelete(bean, listener, source);
                    } else {
                        callback.onDone();
                    }
                    actionDialog.cancel();
                    break;
                case 4:
                    openDetail(bean);
                    actionDialog.cancel();
                    break;
                default:
                    break;
                }
            }
        });
        actionDialog.show();
    }

    /**
     * Routes by sub-category and line type, checked in order. The first match wins, so a lineType
     * 2 item with sub-category 1003 opens BirthDayActivity before any later branch is tried.
     * Anything unmatched goes to RecordsDetailsActivity.
     */
    private void openDetail(final EcalendarTableDataBean bean) {
        if (bean.lineType == 2 && bean.subCatId == 1003) {
            Intent birthDetail = new Intent(activity, BirthDayActivity.class);
            birthDetail.putExtra("dataId", bean.eventId);
            birthDetail.putExtra("sub_catid", bean.subCatId);
            activity.startActivity(birthDetail);
        } else if (bean.lineType == 2 && (bean.subCatId == 1004 || bean.subCatId == 1005)) {
            Intent intent = new Intent(activity, FestivalDetailActivity.class);
            intent.putExtra("dataId", bean.eventId);
            intent.putExtra("sub_catid", bean.subCatId);
            activity.startActivity(intent);
        } else if (bean.subCatId == 998 || bean.subCatId == 999) {
            Intent intent = new Intent(activity, FestivalDetailWebActivity.class);
            intent.putExtra("year", bean.startYear);
            intent.putExtra("month", bean.startMonth);
            intent.putExtra("date", bean.startDate);
            intent.putExtra("dataId", bean.eventId);
            activity.startActivity(intent);
        } else if (bean.subCatId == 5001) {
            // 提醒事件详情
            Intent intent = new Intent(activity, NoticeDetailActivity.class);
            intent.putExtra("dataId", bean.eventId);
            activity.startActivity(intent);
        } else if (bean.lineType == 4) {
            Intent intent = new Intent(activity, UGCDataAddActivity.class);
            intent.putExtra("selectType", 6);
            intent.putExtra("data_id", bean.eventId);
            activity.startActivity(intent);
        } else if (bean.lineType == 10) {
            Intent intent = new Intent(activity, ArticleDetailActivity.class);
            intent.putExtra("articleId", bean.eventId);
            activity.startActivity(intent);
        } else {
            Intent intent = new Intent(activity, RecordsDetailsActivity.class);
            intent.putExtra("noteId", bean.eventId);
            intent.putExtra("isSysCalendar", bean.isSysCalendar);
            intent.putExtra("sub_catid", bean.subCatId);
            intent.putExtra("line_type", bean.lineType);
            // The detail screen reads the system calendar event from AppState.currentEvent, so it
            // is set before starting; this needs the bean to be an EcalendarTableDataRecordBean.
            if (bean.isSysCalendar) {
                AppState.currentEvent = ((EcalendarTableDataRecordBean) bean).calendarHelper;
            }
            activity.startActivity(intent);
        }
    }

    /**
     * Shares with the item's first type-1 media path as the image when it has one, otherwise with
     * an icon chosen by getShareIcon.
     */
    public void share(final EcalendarTableDataBean bean) {
        ShareDialog dialog = new ShareDialog(activity);
        ArrayList<String> imageList = new ArrayList<String>();
        // Only record-like items are scanned for media; sub-category 5001 and line types 2 and 4
        // always share with an icon.
        if (5001 != bean.subCatId && 2 != bean.lineType && 4 != bean.lineType) {
            EcalendarTableDataRecordBean temp = new EcalendarTableDataRecordBean();

            // The bean's raw data is parsed into a throwaway record bean only to read its media
            // list.
            temp.applyExtraData(bean.data);

            if (temp.recordData != null && temp.recordData.medias != null && temp.recordData.medias.size() > 0) {
                for (int i = 0; i < temp.recordData.medias.size(); i++) {
                    if (temp.recordData.medias.get(i).type == 1) {
                        imageList.add(temp.recordData.medias.get(i).path);
                    }
                }
            }
        }

        if (imageList.size() > 0) {
            dialog.setShareContent(getShareTitle(bean), getShareDesc(bean), CalendarUtils.getShareImagePath(activity, imageList.get(0), "", true), "");
            dialog.setShareExtra(getShareTitle(bean));
        } else {
            dialog.setShareContentWithType(getShareTitle(bean), getShareDesc(bean), getShareIcon(bean), "");
            dialog.setShareExtra(getShareTitle(bean));

            // Without an image, BitmapSaver.save runs 100 ms later on this handler's thread while
            // the share dialog opens.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    BitmapSaver.save(activity);
                }
            }, 100);
        }

        dialog.setShareDetail(String.valueOf(bean.eventId));
        dialog.setShareChannel(bean.serverId);
        dialog.prepareShare();
        dialog.show();
    }

    /**
     * Used only for postDelayed in share; its message switch has no cases.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            }
        };
    };

    /**
     * Builds the share title from a resource prefix. Most items get prefix, formatted start date
     * with weekday, a space, then the title or the note when the title is empty. Line type 1, and
     * line type 8 with sub-category 8002, drop the prefix and date. Line type 8 above 8002 keeps
     * the bare prefix.
     */
    private String getShareTitle(EcalendarTableDataBean bean) {
        String title = activity.getString(R.string.records_detail_share_title);

        // isNormal == 1 is passed to both the date and the weekday formatters, so they format the
        // same date the same way.
        final String dataTxt = new StringBuilder()
                .append(NoteTextHelper.formatDateWithYear(bean.startYear, bean.startMonth, bean.startDate, bean.isNormal == 1, false))
                .append(NoteTextHelper.getWeekdayName(bean.startYear, bean.startMonth, bean.startDate, bean.isNormal == 1)).toString();

        if (bean.lineType == 8) {
            if (bean.subCatId == 8002) {
                // 记一笔
                title = TextUtils.isEmpty(bean.title) ? bean.note : bean.title;
            } else if (bean.subCatId <= 8001) {
                // 日程
                title = new StringBuilder().append(title).append(dataTxt).append(" ").append(TextUtils.isEmpty(bean.title) ? bean.note : bean.title).toString();
            }
        } else if (bean.lineType == 1) {
            // 便签
            if (TextUtils.isEmpty(bean.title)) {
                title = bean.note;
            } else {
                title = bean.title;
            }
        } else {
            title = new StringBuilder().append(title).append(dataTxt).append(" ").append(TextUtils.isEmpty(bean.title) ? bean.note : bean.title).toString();
        }
        return title;
    }

    /**
     * Line type 1, and line type 8 with sub-category 8002, use the note description; everything
     * else uses the UGC description.
     */
    private String getShareDesc(EcalendarTableDataBean bean) {
        String desc;
        if (1 == bean.lineType) {
            desc = activity.getString(R.string.note_share_desc);
        } else if (8 == bean.lineType) {
            if (bean.subCatId == 8002) {
                desc = activity.getString(R.string.note_share_desc);
            } else {
                desc = activity.getString(R.string.share_ugc_desc);
            }
        } else {
            desc = activity.getString(R.string.share_ugc_desc);
        }
        return desc;
    }

    /**
     * Returns 0 for line type 8 with a sub-category above 8002, as no branch sets an icon there.
     */
    private int getShareIcon(EcalendarTableDataBean bean) {
        int icon = 0;
        if (8 == bean.lineType) {
            if (bean.subCatId != 8002) {
                if (bean.subCatId <= 8001) {
                    icon = R.drawable.share_calendar;
                }
            } else {
                icon = R.drawable.share_note;
            }
        } else if (1 == bean.lineType) {
            icon = R.drawable.share_note;
        } else if (4 == bean.lineType) {
            icon = R.drawable.share_todo;
        } else {
            icon = R.drawable.share_calendar;
        }
        return icon;
    }

    /**
     * Opens UGCDataAddActivity with a selectType chosen in order: sub-category 5001 first, then
     * line types 2, 4, 10 and 1, and for the rest 0 when sub-category is 8002, else 1.
     */
    public void edit(final EcalendarTableDataBean bean) {
        if (5001 == bean.subCatId) {
            Intent intent = new Intent(activity, UGCDataAddActivity.class);
            intent.putExtra("selectType", 5);
            intent.putExtra("data_id", bean.eventId);
            activity.startActivity(intent);
        } else if (2 == bean.lineType) {
            Intent intent = new Intent(activity, UGCDataAddActivity.class);
            intent.putExtra("selectType", 2);
            intent.putExtra("data_id", bean.eventId);
            intent.putExtra("data_sub_catid", bean.subCatId);
            activity.startActivity(intent);
        } else if (4 == bean.lineType) {
            Intent intent = new Intent(activity, UGCDataAddActivity.class);
            intent.putExtra("selectType", 6);
            intent.putExtra("data_id", bean.eventId);
            activity.startActivity(intent);
        } else if (10 == bean.lineType) {
            Intent intent = new Intent(activity, UGCDataAddActivity.class);
            intent.putExtra("selectType", 4);
            intent.putExtra("data_id", bean.eventId);
            activity.startActivity(intent);
        } else if (1 == bean.lineType) {
            // A line type 1 item whose subtitle contains the suishen-format='full' marker only
            // shows a cannot-edit toast.
            if (bean.subtitle.contains("suishen-format='full'")) {
                CalendarUtils.showToast(activity, R.string.notice_cannotedit);
            } else {
                Intent intent = new Intent(activity, UGCDataAddActivity.class);
                intent.putExtra("selectType", 0);
                intent.putExtra("data_id", bean.eventId);
                activity.startActivity(intent);
            }
        } else {
            Intent intent = new Intent(activity, UGCDataAddActivity.class);
            intent.putExtra("data_id", bean.eventId);
            if (bean.subCatId == 8002) {
                intent.putExtra("selectType", 0);
            } else {
                intent.putExtra("selectType", 1);
            }
            // System calendar items also pass their event id and start time, and the editor reads
            // the helper from AppState.currentEvent.
            if (bean.isSysCalendar) {
                EcalendarTableDataRecordBean temp = (EcalendarTableDataRecordBean) bean;
                AppState.currentEvent = temp.calendarHelper;
                intent.putExtra("isSysCalendar", true);
                intent.putExtra("startMillis", temp.calendarHelper.startMillis);
                intent.putExtra("eventId", temp.calendarHelper.eventId);
            }
            activity.startActivity(intent);
        }
    }

    /**
     * Only line type 8 items from the system calendar skip the confirmation dialog here and go
     * straight to SystemEventDeleteHelper. Any failure, such as a bean that is not an
     * EcalendarTableDataRecordBean, is printed and the method returns.
     */
    public void confirmDelete(final EcalendarTableDataBean bean, final ItemChangeListener listener, final String source) {
        if (bean.lineType == 8 && bean.isSysCalendar) {
            try {
                EcalendarTableDataRecordBean temp = (EcalendarTableDataRecordBean) bean;

                new SystemEventDeleteHelper(activity).delete(temp.calendarHelper, new Runnable() {

                    @Override
                    public void run() {
                        // Runs after the helper finishes: it drops the cached system events so the
                        // next read reloads them, notifies the listener, then records the change.
                        SystemCalendarManager.clearCache();

                        if (listener != null) {
                            listener.onItemChanged(bean);
                        }

                        CalendarRefreshManager.getInstance(ApplicationManager.appContext).saveNotice(bean.eventId, bean.flag, bean.lineType, bean.subCatId);
                    }
                });

                actionDialog.cancel();
            } catch (Exception e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
            return;
        } else {
            NoticeDialog2 noticeDialog = new NoticeDialog2(activity);
            noticeDialog.setTitle(R.string.notice);
            noticeDialog.setFirstButton(activity.getString(R.string.delete), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The database change comes before the listener, so a list refreshed in
                    // onItemChanged no longer sees the item as active.
                    doDelete(bean, source);

                    if (listener != null) {
                        listener.onItemChanged(bean);
                    }
                }
            });
            noticeDialog.setMessage(activity.getResources().getString(R.string.isDel));
            noticeDialog.setSecondButton(activity.getResources().getString(R.string.btn_cancel), null);
            noticeDialog.show();
        }
    }

    /**
     * Rows that never got a server id are deleted outright. All others are marked flag 7 with
     * isSync 0, so the deletion can still reach the server; the change is recorded with flag 7 in
     * both cases.
     */
    private void doDelete(EcalendarTableDataBean bean, String source) {
        // Article items (line type 10) also post ArticleEvent(0) before the row is touched.
        if (bean.lineType == 10) {
            de.greenrobot.event.EventBus.getDefault().post(new ArticleEvent(0));
        }
        CalendarDatabase database = CalendarDatabase.getInstance(activity);
        if (TextUtils.isEmpty(bean.serverId) && isContentEmpty(bean.eventId)) {
            database.deleteTableData(bean.eventId);
        } else {
            bean.flag = 7;
            bean.isSync = 0;
            database.updateFlagAndSync(bean.eventId, bean.flag, bean.isSync, true);
        }

        CalendarRefreshManager.getInstance(activity).saveNoticeAndSync(bean.eventId, 7, bean.lineType, bean.subCatId, false, source);
    }

    /**
     * Despite its name, reports whether the database has no server id stored for this row id.
     */
    private boolean isContentEmpty(int id) {
        String serverId = CalendarDatabase.getInstance(activity).getSidById(id);
        return TextUtils.isEmpty(serverId);
    }

    /**
     * Called after an item is deleted through either path of confirmDelete.
     */
    public static interface ItemChangeListener {
        void onItemChanged(EcalendarTableDataBean bean);
    }

    /**
     * When given to showItemMenuWithCallback, onDone is called instead of the built-in delete
     * flow.
     */
    public static interface ActionCallback {
        void onDone();
    }
}
