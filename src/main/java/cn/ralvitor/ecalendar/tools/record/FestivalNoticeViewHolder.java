/*
 * Fills one row of a festival reminder list from an EcalendarNoticeLightBean: a day and month
 * block, a detail line joining title2 with the next occurrence date, a name, an optional flag, a
 * countdown label and a divider. bindData must run before any tap, since both handlers use the
 * bound bean. A tap copies the next occurrence into the bean's startYear2, startMonth2 and
 * startDate2 fields and passes it to EcalendarItemActions. A long press opens that helper's item
 * menu.
 */
package cn.ralvitor.ecalendar.tools.record;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.EcalendarNoticeLightBean;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.EcalendarItemActions;
import cn.ralvitor.ecalendar.play.R;

public class FestivalNoticeViewHolder implements View.OnClickListener, View.OnLongClickListener {
    private Activity activity;
    private View mView;
    private EcalendarNoticeLightBean notice;
    private TextView dateText;
    private TextView monthText;
    private TextView nameText;
    private TextView flagText;
    private TextView nextTimeText;
    private TextView detailDateText;
    private ImageView lineImage;

    public FestivalNoticeViewHolder(Activity activity) {
        this.activity = activity;
        // The font is loaded on every construction and applied only to the countdown text.
        Typeface typeface = Typeface.createFromAsset(this.activity.getAssets(), "etouch_cg.ttf");// 设置字体样式

        mView = activity.getLayoutInflater().inflate(R.layout.notice_festival_item, null);

        dateText = mView.findViewById(R.id.tv_date);
        monthText = mView.findViewById(R.id.tv_month);
        nameText = mView.findViewById(R.id.tv_name);
        flagText = mView.findViewById(R.id.tv_flag);
        nextTimeText = mView.findViewById(R.id.tv_next_time);
        nextTimeText.setTypeface(typeface);
        detailDateText = mView.findViewById(R.id.tv_detail_date);
        lineImage = mView.findViewById(R.id.image_line);

        mView.setOnClickListener(this);
        mView.setOnLongClickListener(this);
    }

    public View getView() {
        return mView;
    }

    /**
     * @param hideLine 是否隐藏分割线
     */
    public void bindData(EcalendarNoticeLightBean notice, boolean hideLine) {
        this.notice = notice;

        String dateStr = CalendarUtils.formatTwoDigits(notice.lunarDate);
        String monthStr = CalendarUtils.formatTwoDigits(notice.lunarMonth) + activity.getString(R.string.str_month);
        // isNormal is converted to a boolean (true only when it equals 1) before it is passed to
        // formatDate.
        String detailDateStr = notice.title2 + "  " + CalendarUtils.formatDate(activity, notice.nextYear, notice.nextMonth, notice.nextDate, notice.isNormal == 1);

        dateText.setText(dateStr);
        monthText.setText(monthStr);
        detailDateText.setText(detailDateStr);
        lineImage.setVisibility(hideLine ? View.GONE : View.VISIBLE);

        // gray5 is used only when lineType2 is non-negative and the bean is disabled; a negative
        // lineType2 keeps gray4 whatever enabled is.
        if (notice.lineType2 >= 0) {
            if (notice.enabled) {
                nameText.setTextColor(activity.getResources().getColor(R.color.gray4));
            } else {
                nameText.setTextColor(activity.getResources().getColor(R.color.gray5));
            }
        } else {
            nameText.setTextColor(activity.getResources().getColor(R.color.gray4));
        }
        String flag = "";
        // Only subCatId 1003 and 1004 with a positive startYear get a year-count flag, built from
        // nextYear minus startYear. For example, a gap of 35 passes 35.
        if (notice.subCatId == 1003) {
            if (notice.startYear > 0)
                flag = CalendarUtils.getYearCountText(notice.nextYear - notice.startYear, notice.subCatId);
        } else if (notice.subCatId == 1004) {
            if (notice.startYear > 0)
                flag = CalendarUtils.getYearCountText(notice.nextYear - notice.startYear, notice.subCatId);
        } else if (notice.subCatId == 5019) {
            // Every other subCatId keeps the empty flag, which clears text left from an earlier
            // binding.
            flag = "起飞";
        }

        // Falls back to title2 when title is null or empty.
        if (!TextUtils.isEmpty(notice.title))
            nameText.setText(notice.title);
        else
            nameText.setText(notice.title2);

        flagText.setText(flag);

        // lineType2 acts as a day offset: 0 and 1 show today or tomorrow in orange, 7 shows "7"
        // plus the day string, and -3 shows "3" plus the tianqian string.
        if (notice.lineType2 == 0) {
            nextTimeText.setText(R.string.today);
            nextTimeText.setTextColor(ContextCompat.getColor(activity, R.color.color_ff8600));
        } else if (notice.lineType2 == 1) {
            nextTimeText.setText(R.string.tomorrow);
            nextTimeText.setTextColor(ContextCompat.getColor(activity, R.color.color_ff8600));
        } else {
            if (notice.lineType2 > 0) {
                nextTimeText.setText(notice.lineType2 + activity.getString(R.string.day));
            } else if (notice.lineType2 < 0) {
                nextTimeText.setText(Math.abs(notice.lineType2) + activity.getString(R.string.tianqian));
            }
            nextTimeText.setTextColor(ContextCompat.getColor(activity, R.color.color_333333));
        }
    }

    @Override
    public void onClick(View v) {
        // The next occurrence date is copied into the start*2 fields before the hand-off, changing
        // the bound bean itself.
        notice.startYear2 = notice.nextYear;
        notice.startMonth2 = notice.nextMonth;
        notice.startDate2 = notice.nextDate;
        new EcalendarItemActions(activity).onItemClick(notice);
    }

    @Override
    public boolean onLongClick(View v) {
        new EcalendarItemActions(activity).showItemMenu(notice, null, "");
        // Returning true consumes the long press, so the click handler does not also run.
        return true;
    }

}
