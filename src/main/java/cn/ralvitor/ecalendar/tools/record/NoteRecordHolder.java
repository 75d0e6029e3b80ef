/*
 * Shows one note record as a list row. The constructor inflates the row layout and looks up each
 * child view once. bind then copies one EcalendarTableDataBean into those views: title and body
 * text, a creation line, a category label, a thumbnail with a picture count, voice markers and an
 * unsynced badge. It resets the visibility of most of these views on each call, so a reused row
 * does not keep the previous bean's layout. Tap and long press hand the last bound bean to a new
 * EcalendarItemActions, so bind must run before the row can be touched, or the handlers receive
 * null.
 */
package cn.ralvitor.ecalendar.tools.record;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.EcalendarTableDataBean;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.EcalendarItemActions;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.refactoring.bean.EcalendarTableDataRecordBean;
import cn.ralvitor.ecalendar.tools.notebook.NoteTextHelper;

/**
 * 笔记记录
 */
public class NoteRecordHolder implements View.OnClickListener, View.OnLongClickListener {
    private Activity activity;
    private View rootView;

    /**
     * Bean from the latest bind; both touch handlers read it.
     */
    private EcalendarTableDataBean data;

    private LinearLayout viewGroup;
    private LinearLayout cellView;
    private TextView titleView;
    private ImageView bottomLine;
    private ImageView voiceIcon;
    private TextView categoryView;
    private TextView voiceView;
    private TextView unSyncView;
    private TextView contentView;
    private ETNetworkImageView picView;
    private TextView picNumView;
    private FrameLayout picArea;
    private LinearLayout imageNumLayout;
    private CheckBox deleteMark;
    private TextView createTimeView;

    public NoteRecordHolder(Activity activity) {
        this.activity = activity;
        rootView = this.activity.getLayoutInflater().inflate(R.layout.notice_record_note, null);
        viewGroup = (LinearLayout) rootView.findViewById(R.id.viewGroup);
        cellView = (LinearLayout) rootView.findViewById(R.id.cell_view);
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        bottomLine = (ImageView) rootView.findViewById(R.id.iv_bottom_line);
        contentView = (TextView) rootView.findViewById(R.id.tv_content);
        picView = (ETNetworkImageView) rootView.findViewById(R.id.iv_pic);
        picNumView = (TextView) rootView.findViewById(R.id.tv_pic_num);
        imageNumLayout = (LinearLayout) rootView.findViewById(R.id.ll_imageNum);
        picArea = (FrameLayout) rootView.findViewById(R.id.fl_iv_area);
        createTimeView = (TextView) rootView.findViewById(R.id.tv_create_time);
        categoryView = (TextView) rootView.findViewById(R.id.text_category);
        voiceIcon = (ImageView) rootView.findViewById(R.id.iv_voice);
        voiceView = (TextView) rootView.findViewById(R.id.tv_voice);
        unSyncView = (TextView) rootView.findViewById(R.id.tv_unSync);
        deleteMark = (CheckBox) rootView.findViewById(R.id.deleteMarkView);
        rootView.setOnClickListener(this);
        rootView.setOnLongClickListener(this);
    }

    public View getView() {
        return rootView;
    }

    public void bind(EcalendarTableDataBean bean, int position) {
        data = bean;
        deleteMark.setVisibility(View.GONE);
        // For lineType 1 the fields swap roles: note goes to titleView and title goes to
        // contentView. The body is shown only when both extraText and title are non-blank; the
        // title then gets one line and the body two. Otherwise the title alone gets two lines.
        // Example: extraText "a" and title "  " give a hidden body and a two-line note.
        if (bean.lineType == 1) {
            // extraText, title and note must be non-null here, since each is trimmed before it is
            // tested.
            if (TextUtils.isEmpty(bean.extraText.trim())) {
                contentView.setVisibility(View.GONE);
                titleView.setMaxLines(2);
            } else {
                contentView.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(bean.title.trim())) {
                    contentView.setVisibility(View.GONE);
                    titleView.setMaxLines(2);
                } else {
                    titleView.setMaxLines(1);
                    contentView.setMaxLines(2);
                }
            }
            // The text is set even when contentView was just hidden.
            contentView.setText(bean.title.trim());
            titleView.setText(bean.note.trim());

        } else if (bean.lineType == 8) {
            if (TextUtils.isEmpty(bean.subtitle.trim())) {
                if (TextUtils.isEmpty(bean.note.trim())) {
                    titleView.setText(bean.title.trim());
                } else {
                    titleView.setText(bean.note.trim());
                }
                titleView.setMaxLines(2);
                contentView.setVisibility(View.GONE);
            } else {
                titleView.setText(bean.title.trim());
                contentView.setVisibility(View.VISIBLE);
                contentView.setText(bean.note.trim());
                titleView.setMaxLines(1);
                contentView.setMaxLines(2);
            }
        } else {
            // Any other lineType shows only the trimmed title, on up to two lines.
            titleView.setText(bean.title.trim());
            titleView.setMaxLines(2);
            contentView.setVisibility(View.GONE);
        }
        
        // createTime only decides whether the line is visible. The text itself comes from the
        // start fields: year-month-day, two spaces, then the formatted hour and minute.
        if (bean.createTime <= 0) {
            createTimeView.setVisibility(View.GONE);
        } else {
            createTimeView.setVisibility(View.VISIBLE);
            createTimeView.setText(bean.startYear + "-"
                    + CalendarUtils.formatTwoDigits(bean.startMonth) + "-"
                    + CalendarUtils.formatTwoDigits(bean.startDate) + "  "
                    + CalendarUtils.formatTime(bean.startHour, bean.startMinute));
        }

        // A catId of -1 gets a fixed label. Any other id is looked up through
        // NoteTextHelper.getGroupName, and both labels are wrapped in '#'.
        if (bean.catId == -1) {
            categoryView.setText("#默认分类#");
        } else {
            categoryView.setText("#" + NoteTextHelper.getGroupName(activity, bean.catId) + "#");
        }

        // Only lineTypes 1 and 8 may show a thumbnail. The visibility set here is refined below
        // once the record's pictures are known.
        boolean showPhotos = bean.lineType == 8 || bean.lineType == 1;

        picArea.setVisibility(showPhotos ? View.VISIBLE : View.GONE);
        if (bean.lineType == 8 || bean.lineType == 1) {
            // Beans with lineType 1 or 8 must be EcalendarTableDataRecordBean instances, otherwise
            // this cast throws ClassCastException.
            EcalendarTableDataRecordBean recordBean = (EcalendarTableDataRecordBean) bean;
            if (showPhotos) {
                if (recordBean.recordData != null) {
                    int pictureNumber = recordBean.getPicCount();
                    // The count badge appears only for two or more pictures; with exactly one
                    // picture, only the thumbnail shows. Example: 3 pictures show the badge with
                    // "3".
                    if (pictureNumber > 1) {
                        imageNumLayout.setVisibility(View.VISIBLE);
                        picNumView.setText("" + pictureNumber);
                    } else {
                        imageNumLayout.setVisibility(View.GONE);
                    }
                    String temp = recordBean.getFirstImagePath();
                    // When there is no first image path, the whole picture area is hidden, even if
                    // the badge inside it was just made visible.
                    if (TextUtils.isEmpty(temp)) {
                        picArea.setVisibility(View.GONE);
                    } else {
                        picArea.setVisibility(View.VISIBLE);
                        picView.loadImage(temp, -1);
                    }
                } else {
                    // Without recordData neither the thumbnail nor the badge is shown.
                    picArea.setVisibility(View.GONE);
                }
            }

            // 声音标记
            int audioNumber = recordBean.getVoiceCount();
            // One or more voice items show the icon, tinted to ThemeColors.themeColor. The number
            // beside it appears only from two upward, like the picture badge.
            if (audioNumber > 0) {
                voiceIcon.setVisibility(View.VISIBLE);
                // The drawable is decoded and tinted again on every bind.
                voiceIcon.setImageBitmap(CalendarUtils.tintBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.skin_tab_accout), ThemeColors.themeColor));
            } else
                voiceIcon.setVisibility(View.GONE);

            if (audioNumber > 1) {
                voiceView.setVisibility(View.VISIBLE);
                voiceView.setText("" + audioNumber);
                voiceView.setTextColor(ThemeColors.secondaryColor);
            } else {
                voiceView.setVisibility(View.GONE);
            }
        } else {
            // Line types other than 1 and 8 never show voice markers.
            voiceIcon.setVisibility(View.GONE);
            voiceView.setVisibility(View.GONE);
        }

        // An isSync of 0 marks the record as not yet synced. The badge text uses the theme color
        // at alpha 0xe6, and its rounded background uses the theme color at alpha 0x7f, with a 3
        // dp size converted to pixels as the final argument.
        if (bean.isSync == 0) {
            unSyncView.setVisibility(View.VISIBLE);
            unSyncView.setTextColor(CalendarUtils.colorWithAlpha(0xe6, ThemeColors.themeColor));
            CalendarUtils.setRoundBackground(unSyncView, 1, CalendarUtils.colorWithAlpha(0x7f, ThemeColors.themeColor),
                    CalendarUtils.colorWithAlpha(0x7f, ThemeColors.themeColor), -1, -1, CalendarUtils.dipToPx(activity, 3));
        } else {
            unSyncView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // A new EcalendarItemActions is created for each tap and acts on the bean bound last.
        new EcalendarItemActions(activity).onItemClick(data);
    }

    @Override
    public boolean onLongClick(View v) {
        new EcalendarItemActions(activity).showItemMenu(data, null, "");
        // Returning true consumes the long press, so Android does not also deliver onClick for it.
        return true;
    }
}
