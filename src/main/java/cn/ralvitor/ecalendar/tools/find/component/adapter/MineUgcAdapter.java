/*
 * Shows the user's upcoming notices, tasks and alarms as colored cards, each with a live countdown
 * to its next time. onBindViewHolder passes each bean to bindItem, which sets edge margins and a
 * palette by position, shows either the empty placeholder or the content, builds the title from
 * lineType and subCatId, and starts the matching countdown. Each countdown path turns a target
 * Calendar time into milliseconds from now and hands it to startCountdown, whose tick interval
 * follows the largest unit updateCountdownView shows. When a timer finishes, its item is removed
 * through uiHandler, and an event is posted once fewer than two items remain.
 */
package cn.ralvitor.ecalendar.tools.find.component.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.ralvitor.ecalendar.bean.EcalendarNoticeLightBean;
import cn.ralvitor.ecalendar.bean.EcalendarTableDataBean;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.common.component.adapter.BaseRecyclerAdapter;
import cn.ralvitor.ecalendar.common.component.adapter.ItemViewHolder;
import cn.ralvitor.ecalendar.common.helper.CountdownTimer;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.common.util.WeakHandler;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.refactoring.bean.EcalendarTableDataAlarmBean;
import cn.ralvitor.ecalendar.tools.find.component.flag.FindFlags;
import cn.ralvitor.ecalendar.tools.find.component.widget.CountNumberView;

import de.greenrobot.event.EventBus;

import java.util.Calendar;

public class MineUgcAdapter extends BaseRecyclerAdapter<EcalendarTableDataBean> {
    /**
     * Each timer's onFinish posts removeFinishedItem through this handler instead of calling it
     * inside the timer callback.
     */
    private WeakHandler uiHandler;
    /**
     * Text put before every card title, read once in the constructor like the unit labels below.
     */
    private String prefix;
    /**
     * Unit labels placed beside the two numbers by updateCountdownView.
     */
    private String dayUnit;
    private String hourUnit;
    private String minuteUnit;
    private String secondUnit;
    /**
     * Converts lunar notice dates to solar ones in startNoticeCountdown.
     */
    private CnNongLiManager nongLiManager;

    /**
     * The int argument is the view type RecyclerView passes and is unused, so every item gets the
     * same layout. It is inflated against parent without attaching, so RecyclerView can add it
     * itself.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        MineUgcHolder holder = new MineUgcHolder(inflater.inflate(R.layout.item_mine_ugc_view, parent, false),
                onItemClickListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        MineUgcHolder mineUgcHolder = (MineUgcHolder) holder;
        // Position selects the bean from getItems() and, in bindItem, also the margins and
        // palette.
        EcalendarTableDataBean dataBean = getItems().get(position);
        bindItem(mineUgcHolder, dataBean, position);
    }

    private void bindItem(final MineUgcHolder holder, final EcalendarTableDataBean data, int position) {
        if (holder == null) {
            return;
        }
        // Margins are rewritten on every bind. The first card gets 30px left and 15px right, the
        // last gets 15px left and 30px right, and the rest get 15px on both sides. With a single
        // item, position 0 takes the first branch, so the last-item rule never applies.
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) holder.rootView.getLayoutParams();
        if (position == 0) {
            lp.leftMargin = context.getResources().getDimensionPixelSize(R.dimen.common_len_30px);
            lp.rightMargin = context.getResources().getDimensionPixelSize(R.dimen.common_len_15px);
        } else if (position == getItemCount() - 1) {
            lp.leftMargin = context.getResources().getDimensionPixelSize(R.dimen.common_len_15px);
            lp.rightMargin = context.getResources().getDimensionPixelSize(R.dimen.common_len_30px);
        } else {
            lp.leftMargin = context.getResources().getDimensionPixelSize(R.dimen.common_len_15px);
            lp.rightMargin = context.getResources().getDimensionPixelSize(R.dimen.common_len_15px);
        }
        holder.rootView.setLayoutParams(lp);
        // Colors are applied before the null and empty checks, so even a null bean gets its
        // position's palette.
        setItemColors(holder, position);
        if (data == null) {
            return;
        }
        // A placeholder card shows only the empty layout on a red background whatever its
        // position. It starts no timer and sets no title.
        if (data.isEmptyItem) {
            holder.mUgcEmptyLayout.setVisibility(View.VISIBLE);
            holder.mUgcContentLayout.setVisibility(View.GONE);
            holder.mUgcLayout.setBackgroundResource(R.drawable.my_kp_bj_red);
            return;
        } else {
            holder.mUgcContentLayout.setVisibility(View.VISIBLE);
            holder.mUgcEmptyLayout.setVisibility(View.GONE);
        }
        // The title is the prefix, the item's name, a space and a type label, trimmed at the end.
        // A bean matching none of the branches below shows only the trimmed prefix and starts no
        // countdown.
        StringBuilder trimTitle = new StringBuilder();
        trimTitle.append(prefix);
        if (data.lineType == 2) {
            // lineType 2 beans are read as EcalendarNoticeLightBean. title2 stands in when title
            // is empty, and only subCatId 1003, 1004 and 1005 add a type label.
            EcalendarNoticeLightBean noticeBean = (EcalendarNoticeLightBean) data;

            startNoticeCountdown(holder, noticeBean, position);
            trimTitle.append(StringUtils.isEmptyOrNull(noticeBean.title) ? noticeBean.title2 : noticeBean.title).append(" ");
            String typeTitle = "";
            if (data.subCatId == 1003) {
                typeTitle = context.getResources()
                        .getString(R.string.mine_ugc_type_title,
                                context.getResources().getString(R.string.birth));
            } else if (data.subCatId == 1004) {
                typeTitle = context.getResources()
                        .getString(R.string.mine_ugc_type_title,
                                context.getResources().getString(R.string.catid_name5));
            } else if (data.subCatId == 1005) {
                typeTitle = context.getResources()
                        .getString(R.string.mine_ugc_type_title,
                                context.getResources().getString(R.string.catid_name6));
            }
            trimTitle.append(typeTitle);
        } else if (data.lineType == 8 || data.lineType == 3
                || (data.lineType == 5 && data.subCatId != 5001)) {

            // lineType 8 and 3, and lineType 5 other than subCatId 5001, count down to the bean's
            // next* fields and are labeled with task_str.
            startTaskCountdown(holder, data, position);
            trimTitle.append(data.title).append(" ");
            trimTitle.append(context.getResources()
                    .getString(R.string.mine_ugc_type_title, context.getResources().getString(R.string.task_str)));
        } else if (data.subCatId == 5001) {
            EcalendarTableDataAlarmBean alarmData = (EcalendarTableDataAlarmBean) data;
            startAlarmCountdown(holder, alarmData, position);
            trimTitle.append(StringUtils.isEmptyOrNull(alarmData.title) ? context.getResources()
                    .getString(R.string.mine_ugc_next_title) : alarmData.title).append(" ");
            trimTitle.append(context.getResources().getString(R.string.mine_ugc_type_title,
                    context.getResources().getString(R.string.icon18)));
        }
        holder.mUgcTitleTxt.setText(trimTitle.toString().trim());
    }

    private void startNoticeCountdown(MineUgcHolder holder, EcalendarNoticeLightBean noticeBean, int position) {
        // now is read before the target fields are set on the same Calendar. The six-argument set
        // leaves milliseconds untouched, so the target keeps now's millisecond part and diff is a
        // whole number of seconds.
        Calendar c = Calendar.getInstance();
        long nowTimeMillis = c.getTimeInMillis();
        // isNormal 1 uses the start fields as a solar date. Otherwise they are converted from
        // lunar with ringOn, and solar[0], solar[1] and solar[2] are read as year, 1-based month
        // and day, hence the minus one for Calendar's 0-based month.
        if (noticeBean.isNormal == 1) {
            c.set(noticeBean.startYear2, noticeBean.startMonth2 - 1, noticeBean.startDate2, noticeBean.startHour2,
                    noticeBean.startMinute2, 0);
        } else {
            long[] solar = nongLiManager.nongliToGongli(noticeBean.startYear2, noticeBean.startMonth2,
                    noticeBean.startDate2, noticeBean.ringOn);

            c.set((int) solar[0], (int) solar[1] - 1, (int) solar[2], noticeBean.startHour2, noticeBean.startMinute2,
                    0);
        }
        // A target that has already passed gives a negative diff, which updateCountdownView shows
        // through its minute and second branch.
        long diff = c.getTimeInMillis() - nowTimeMillis;

        startCountdown(holder, diff, position);
    }

    private void startTaskCountdown(MineUgcHolder holder, EcalendarTableDataBean data, int position) {
        Calendar c = Calendar.getInstance();
        long nowTimeMillis = c.getTimeInMillis();
        // Same scheme as startNoticeCountdown, using the task's next* fields as a solar date.
        c.set(data.nextYear, data.nextMonth - 1, data.nextDate, data.nextHour, data.nextMinute, 0);
        long diff = c.getTimeInMillis() - nowTimeMillis;

        startCountdown(holder, diff, position);
    }

    private void startAlarmCountdown(MineUgcHolder holder, EcalendarTableDataAlarmBean alarmData, int position) {
        Calendar c = Calendar.getInstance();
        long nowTimeMillis = c.getTimeInMillis();
        // Alarms use the next*2 fields instead.
        c.set(alarmData.nextYear2, alarmData.nextMonth2 - 1, alarmData.nextDate2, alarmData.nextHour2,
                alarmData.nextMinute2, 0);
        long diff = c.getTimeInMillis() - nowTimeMillis;

        startCountdown(holder, diff, position);
    }

    private void startCountdown(MineUgcHolder holder, long diff, int position) {
        // The first render also reports the largest unit shown, and that fixes the tick interval
        // for the whole life of this timer.
        int type = updateCountdownView(holder, diff);
        // Any timer left on this holder from an earlier bind is stopped before it is replaced, so
        // only one timer updates these views.
        if (holder.countdownTimer != null) {
            holder.countdownTimer.stop();
        }
        // For example, a diff of 90,061,000 ms is 1 day 1 h 1 min 1 s, so type is 3 and ticks come
        // hourly. Under one hour, type 1 ticks every second; under one day, type 2 ticks every
        // minute.
        long interval = HOUR_MILLS;
        if (type == 1) {
            interval = SECOND_MILLS;
        } else if (type == 2) {
            interval = MINUTE_MILLS;
        }
        holder.countdownTimer = new CountdownTimer(diff, interval);
        holder.countdownTimer.setListener(new CountdownTimer.TickListener() {
            @Override
            public void onTick(long r) {
                updateCountdownView(holder, r);
            }

            @Override
            public void onFinish() {
                // position is the one captured at bind time. removeFinishedItem ignores it if the
                // list has since shrunk to that size or below.
                uiHandler.post(() -> removeFinishedItem(position));
            }
        });
        holder.countdownTimer.start();
    }

    /**
     * Milliseconds per unit. The products are computed in int, and the largest, 86,400,000, fits
     * within its range.
     */
    private static final long DAY_MILLS = 1000 * 60 * 60 * 24;
    private static final long HOUR_MILLS = 1000 * 60 * 60;
    private static final long MINUTE_MILLS = 1000 * 60;
    private static final long SECOND_MILLS = 1000;

    /**
     * Synchronized on the adapter. The whole list is refreshed after the removal, so later items
     * rebind with their new positions, margins and colors. FindFlags(false, true) is posted on the
     * default EventBus whenever fewer than two items remain.
     */
    private synchronized void removeFinishedItem(int position) {
        if (position < getItems().size()) {
            getItems().remove(position);
            notifyDataSetChanged();
            if (getItems().size() < 2) {
                EventBus.getDefault().post(new FindFlags(false, true));
            }
        }
    }

    /**
     * 更新倒计时
     *
     * @return 第一位时间单位
     */
    private int updateCountdownView(MineUgcHolder holder, long r) {
        // For example, r of 3,725,000 ms gives day 0, hour 1, minute 2 and second 5, so type 2
        // shows 1 hour and 2 minutes and drops the seconds. mUgcLeftTxt is not set here.
        int day = (int) (r / DAY_MILLS);
        long remainder = r % DAY_MILLS;
        int hour = (int) (remainder / HOUR_MILLS);
        remainder = remainder % HOUR_MILLS;
        int minute = (int) (remainder / MINUTE_MILLS);
        int second = (int) (remainder % MINUTE_MILLS / SECOND_MILLS);
        int type;

        // Type 3 shows days and hours, type 2 hours and minutes, and type 1 minutes and seconds.
        // Zero days and zero hours, including any negative r, fall to type 1.
        if (day > 0) {
            type = 3;
            holder.mUgcLeftNumView.setText(CalendarUtils.formatTwoDigits(day));
            holder.mUgcCenterTxt.setText(dayUnit);
            holder.mUgcRightNumView.setText(CalendarUtils.formatTwoDigits(hour));
            holder.mUgcRightTxt.setText(hourUnit);
        } else if (hour > 0) {
            type = 2;
            holder.mUgcLeftNumView.setText(CalendarUtils.formatTwoDigits(hour));
            holder.mUgcCenterTxt.setText(hourUnit);
            holder.mUgcRightNumView.setText(CalendarUtils.formatTwoDigits(minute));
            holder.mUgcRightTxt.setText(minuteUnit);
        } else {
            type = 1;
            holder.mUgcLeftNumView.setText(CalendarUtils.formatTwoDigits(minute));
            holder.mUgcCenterTxt.setText(minuteUnit);
            holder.mUgcRightNumView.setText(CalendarUtils.formatTwoDigits(second));
            holder.mUgcRightTxt.setText(secondUnit);
        }

        return type;
    }

    private void setItemColors(MineUgcHolder holder, int position) {
        // Palettes repeat every five cards as yellow, red, orange, teal and blue, so position 7
        // gets orange. Each sets the card background, the four text colors and both number
        // backgrounds, and default, sharing the yellow branch, also catches a negative remainder.
        int type = position % 5;
        switch (type) {
        case 0:
        default:
            // 黄色
            holder.mUgcLayout.setBackgroundResource(R.drawable.my_kp_bj_yellow);
            holder.mUgcTitleTxt.setTextColor(ContextCompat.getColor(context, R.color.color_F0A11E));
            holder.mUgcLeftTxt.setTextColor(ContextCompat.getColor(context, R.color.color_F0A11E));
            holder.mUgcCenterTxt.setTextColor(ContextCompat.getColor(context, R.color.color_F0A11E));
            holder.mUgcRightTxt.setTextColor(ContextCompat.getColor(context, R.color.color_F0A11E));
            holder.mUgcLeftNumView.setBgRes(R.drawable.my_pai_bj_yellow);
            holder.mUgcRightNumView.setBgRes(R.drawable.my_pai_bj_yellow);
            break;
        case 1:
            // 红色
            holder.mUgcLayout.setBackgroundResource(R.drawable.my_kp_bj_red);
            holder.mUgcTitleTxt.setTextColor(ContextCompat.getColor(context, R.color.color_EC6565));
            holder.mUgcLeftTxt.setTextColor(ContextCompat.getColor(context, R.color.color_EC6565));
            holder.mUgcCenterTxt.setTextColor(ContextCompat.getColor(context, R.color.color_EC6565));
            holder.mUgcRightTxt.setTextColor(ContextCompat.getColor(context, R.color.color_EC6565));
            holder.mUgcLeftNumView.setBgRes(R.drawable.my_pai_bj_red);
            holder.mUgcRightNumView.setBgRes(R.drawable.my_pai_bj_red);
            break;
        case 2:
            // 橙色
            holder.mUgcLayout.setBackgroundResource(R.drawable.my_kp_bj_orange);
            holder.mUgcTitleTxt.setTextColor(ContextCompat.getColor(context, R.color.color_F06F1E));
            holder.mUgcLeftTxt.setTextColor(ContextCompat.getColor(context, R.color.color_F06F1E));
            holder.mUgcCenterTxt.setTextColor(ContextCompat.getColor(context, R.color.color_F06F1E));
            holder.mUgcRightTxt.setTextColor(ContextCompat.getColor(context, R.color.color_F06F1E));
            holder.mUgcLeftNumView.setBgRes(R.drawable.my_pai_bj_orange);
            holder.mUgcRightNumView.setBgRes(R.drawable.my_pai_bj_orange);
            break;
        case 3:
            // 青绿色
            holder.mUgcLayout.setBackgroundResource(R.drawable.my_kp_bj_acid);
            holder.mUgcTitleTxt.setTextColor(ContextCompat.getColor(context, R.color.color_3CD7C5));
            holder.mUgcLeftTxt.setTextColor(ContextCompat.getColor(context, R.color.color_3CD7C5));
            holder.mUgcCenterTxt.setTextColor(ContextCompat.getColor(context, R.color.color_3CD7C5));
            holder.mUgcRightTxt.setTextColor(ContextCompat.getColor(context, R.color.color_3CD7C5));
            holder.mUgcLeftNumView.setBgRes(R.drawable.my_pai_bj_acid);
            holder.mUgcRightNumView.setBgRes(R.drawable.my_pai_bj_acid);
            break;
        case 4:
            // 蓝色
            holder.mUgcLayout.setBackgroundResource(R.drawable.my_kp_bj_blue);
            holder.mUgcTitleTxt.setTextColor(ContextCompat.getColor(context, R.color.color_52A5FF));
            holder.mUgcLeftTxt.setTextColor(ContextCompat.getColor(context, R.color.color_52A5FF));
            holder.mUgcCenterTxt.setTextColor(ContextCompat.getColor(context, R.color.color_52A5FF));
            holder.mUgcRightTxt.setTextColor(ContextCompat.getColor(context, R.color.color_52A5FF));
            holder.mUgcLeftNumView.setBgRes(R.drawable.my_pai_bj_blue);
            holder.mUgcRightNumView.setBgRes(R.drawable.my_pai_bj_blue);
            break;
        }
    }

    /**
     * Resource strings are read once here, and the handler and lunar converter are shared by all
     * cards.
     */
    protected MineUgcAdapter(Context context) {
        super(context);
        uiHandler = new WeakHandler();
        nongLiManager = new CnNongLiManager();
        prefix = context.getResources().getString(R.string.mine_ugc_prefix);
        dayUnit = context.getResources().getString(R.string.day);
        hourUnit = context.getResources().getString(R.string.hour);
        minuteUnit = context.getResources().getString(R.string.min);
        secondUnit = context.getResources().getString(R.string.sec);
    }

    class MineUgcHolder extends ItemViewHolder {
        @BindView(R.id.ugc_item_layout)
        RelativeLayout mUgcLayout;
        @BindView(R.id.ugc_title_txt)
        TextView mUgcTitleTxt;
        @BindView(R.id.ugc_left_txt)
        TextView mUgcLeftTxt;
        @BindView(R.id.ugc_left_num_view)
        CountNumberView mUgcLeftNumView;
        @BindView(R.id.ugc_center_txt)
        TextView mUgcCenterTxt;
        @BindView(R.id.ugc_right_num_view)
        CountNumberView mUgcRightNumView;
        @BindView(R.id.ugc_right_txt)
        TextView mUgcRightTxt;
        @BindView(R.id.ugc_empty_layout)
        RelativeLayout mUgcEmptyLayout;
        @BindView(R.id.ugc_content_layout)
        LinearLayout mUgcContentLayout;
        /**
         * The item view, whose layout params bindItem adjusts for margins.
         */
        private View rootView;

        private CountdownTimer countdownTimer;

        public MineUgcHolder(View itemView, OnItemClickListener listener) {
            super(itemView, listener);
            rootView = itemView;
            ButterKnife.bind(this, rootView);
            // Not recycled, so a card's views are never handed to another item while its timer
            // still writes to them.
            setIsRecyclable(false);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) rootView.getLayoutParams();
            // 宽为屏幕宽度的80%，高按宽度比例计算
            lp.width = (int) (ThemeColors.screenWidth * 0.8f);
            // For example, a screen width of 1080 gives a width of 864 and a height of 233 after
            // truncation.
            lp.height = (int) (lp.width * 0.27f);
            rootView.setLayoutParams(lp);
        }
    }
}
