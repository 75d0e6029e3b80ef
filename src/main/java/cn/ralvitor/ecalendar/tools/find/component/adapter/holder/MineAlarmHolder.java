/*
 * Renders the alarm card of a find-page list. An outer holder switches between an empty state and
 * a non-scrolling nested list of alarms, and forwards taps on "new", "more" and individual rows to
 * a MineAdapter.ActionListener. The nested AlarmAdapter fills each row with time, title and cycle
 * text. For an alarm that is on, it runs a per-row CountdownTimer that rewrites the title with the
 * time left, ticking once per second, minute or hour. When a countdown ends, an EmptyComponent
 * event is posted to the EventBus. Tapping a row's ring area hands the alarm to
 * FindHomeCardPresenter.updateAlarm and redraws all rows.
 */
package cn.ralvitor.ecalendar.tools.find.component.adapter.holder;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.ralvitor.log.Logger;
import cn.ralvitor.ecalendar.bean.EcalendarTableDataBean;
import cn.ralvitor.ecalendar.common.component.adapter.BaseRecyclerAdapter;
import cn.ralvitor.ecalendar.common.component.adapter.ItemViewHolder;
import cn.ralvitor.ecalendar.common.helper.CountdownTimer;
import cn.ralvitor.ecalendar.common.util.WeakHandler;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.refactoring.bean.EcalendarTableDataAlarmBean;
import cn.ralvitor.ecalendar.tools.find.model.FindHomeCardPresenter;
import cn.ralvitor.ecalendar.tools.find.model.bean.FindItemEntity;
import cn.ralvitor.ecalendar.tools.find.component.adapter.MineAdapter;
import cn.ralvitor.ecalendar.tools.find.component.flag.EmptyComponent;
import cn.ralvitor.ecalendar.tools.notebook.NoteTextHelper;

import com.chad.library.adapter.base.BaseViewHolder;

import java.util.Calendar;

public class MineAlarmHolder extends BaseViewHolder implements BaseRecyclerAdapter.OnItemClickListener {
    @BindView(R.id.alarm_more_txt)
    TextView mAlarmMoreTxt;
    @BindView(R.id.alarm_new_txt)
    TextView mAlarmNewTxt;
    @BindView(R.id.alarm_recycler_view)
    RecyclerView mAlarmRecyclerView;
    @BindView(R.id.alarm_new_layout)
    LinearLayout mAlarmNewLayout;
    @BindView(R.id.alarm_new_img)
    ImageView mAlarmNewImg;
    @BindView(R.id.alarm_empty_new_layout)
    LinearLayout mAlarmEmptyLayout;

    /**
     * Created once per card; the card registers itself as the adapter's item click listener, so
     * row taps arrive in onItemClick.
     */
    private AlarmAdapter alarmAdapter;
    /**
     * Stays null until setListener is called, and every click handler here checks for null, so
     * taps before then do nothing.
     */
    private MineAdapter.ActionListener listener;
    private Context context;
    /**
     * Used only by AlarmRingClickListener to update an alarm whose ring area was tapped.
     */
    private FindHomeCardPresenter alarmManager;
    /**
     * Posts the EventBus event fired when a row's countdown finishes.
     */
    private WeakHandler requestHelper;

    public MineAlarmHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        context = itemView.getContext();
        alarmManager = new FindHomeCardPresenter();
        requestHelper = new WeakHandler();
        alarmAdapter = new AlarmAdapter(context);
        alarmAdapter.setOnItemClickListener(this);
        mAlarmRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Turning off vertical scrolling keeps the nested list from taking scroll gestures itself.
        mAlarmRecyclerView.setLayoutManager(new LinearLayoutManager(context) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        mAlarmRecyclerView.setAdapter(alarmAdapter);
        // Keeping this holder out of recycling means its nested adapter and the rows' running
        // timers stay tied to this one card.
        setIsRecyclable(false);
    }

    public void setListener(MineAdapter.ActionListener listener) {
        this.listener = listener;
    }

    /**
     * A null entity leaves the card unchanged. A non-empty item list shows the rows and the "new"
     * layout; an empty or null list shows only the empty layout, whose own text starts a new
     * alarm. Any exception is logged and swallowed, which can leave the card partly updated.
     */
    public void bindAlarms(FindItemEntity entity) {
        if (entity == null) {
            return;
        }
        try {
            if (entity.getItems() != null && !entity.getItems().isEmpty()) {
                mAlarmEmptyLayout.setVisibility(View.GONE);
                mAlarmRecyclerView.setVisibility(View.VISIBLE);
                mAlarmNewLayout.setVisibility(View.VISIBLE);

                CalendarUtils.setRoundBackground(mAlarmNewLayout, 0, 0, 0, ContextCompat.getColor(context, R.color.color_EBFFEB),
                        ContextCompat.getColor(context, R.color.color_CCF3CC), context.getResources().getDimensionPixelSize(R.dimen.common_len_25px));

                // The add icon is decoded from resources and tinted green on every bind.
                mAlarmNewImg.setImageBitmap(CalendarUtils.tintBitmap(BitmapFactory
                        .decodeResource(context.getResources(), R.drawable.icon_notebook_mine_add), ContextCompat.getColor(context, R.color.color_8FD28F)));
                alarmAdapter.setItems(entity.getItems());

                mAlarmNewLayout.setOnClickListener(new NewAlarmClickListener());
            } else {
                mAlarmEmptyLayout.setVisibility(View.VISIBLE);
                mAlarmRecyclerView.setVisibility(View.GONE);
                mAlarmNewLayout.setVisibility(View.GONE);
                mAlarmNewTxt.setOnClickListener(new NewAlarmClickListener());
                CalendarUtils.setRoundBackground(mAlarmNewTxt, 0, 0, 0, ContextCompat.getColor(context, R.color.color_EBFFEB),
                        ContextCompat.getColor(context, R.color.color_CCF3CC), context.getResources().getDimensionPixelSize(R.dimen.common_len_25px));
            }
            // "More" is wired in both branches, so it works whether or not there are alarms.
            mAlarmMoreTxt.setOnClickListener(new MoreAlarmClickListener());
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }
    }

    class NewAlarmClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (listener != null) {
                // "New" and "more" both pass the card's view type; the listener tells them apart
                // by the method called, onPositionLongClick for new and onPositionClick for more.
                listener.onPositionLongClick(getItemViewType());
            }
        }
    }

    class MoreAlarmClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onPositionClick(getItemViewType());
            }
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        if (listener != null) {
            // The position indexes the nested adapter's current items, so the bean handed on is
            // the one in the tapped row.
            listener.onDataClick(alarmAdapter.getItems().get(position));
        }
    }

    /**
     * Binds alarm rows and runs their countdowns. The four unit strings are read once here and
     * joined with two-digit numbers to build the remaining-time text.
     */
    class AlarmAdapter extends BaseRecyclerAdapter<EcalendarTableDataBean> {
        private String dayUnit;
        private String hourUnit;
        private String minuteUnit;
        private String secondUnit;

        public AlarmAdapter(Context context) {
            super(context);
            dayUnit = context.getResources().getString(R.string.day);
            hourUnit = context.getResources().getString(R.string.shijian_shi);
            minuteUnit = context.getResources().getString(R.string.min);
            secondUnit = context.getResources().getString(R.string.sec);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AlarmHolder(inflater.inflate(R.layout.item_mine_alarm_item, parent, false), onItemClickListener);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            try {
                AlarmHolder alarmHolder = (AlarmHolder) holder;
                // Every item must be an EcalendarTableDataAlarmBean. Any other type fails the
                // cast, which the catch below logs, and the row stays unbound.
                EcalendarTableDataAlarmBean alarmBean = (EcalendarTableDataAlarmBean) getItems().get(position);
                if (alarmHolder == null || alarmBean == null) {
                    return;
                }
                // Title fallback order: the alarm's own title first. For a polling alarm it is the
                // literal prefix, the poll count and the day unit (three poll entries give the
                // prefix, 3, then the day string), or the generic poll string when there are none.
                // Otherwise it is the default icon18 string.
                String titleStr;
                if (!TextUtils.isEmpty(alarmBean.title)) {
                    titleStr = alarmBean.title;
                } else if (alarmBean.dataAlarmBean != null
                        && alarmBean.dataAlarmBean.is_polling == 1) {
                    if (alarmBean.dataAlarmBean.pollAlarmBeans.size() > 0) {
                        titleStr = "周期" + alarmBean.dataAlarmBean.pollAlarmBeans.size() + context.getString(R.string.day);
                    } else {
                        titleStr = context.getString(R.string.alarm_poll);
                    }
                } else {
                    titleStr = context.getString(R.string.icon18);
                }
                alarmHolder.mAlarmTimeTxt.setText(NoteTextHelper.formatTime(alarmBean.startHour, alarmBean.startMinute));
                // A polling alarm shows nextString and a bordered poll label, grey on white when
                // off or already passed today, green on transparent otherwise. A non-polling alarm
                // hides the label and shows its alarm description instead.
                if (alarmBean.dataAlarmBean != null && alarmBean.dataAlarmBean.is_polling == 1) {
                    alarmHolder.mAlarmTitleCycleTxt.setText(alarmBean.nextString);
                    alarmHolder.mAlarmPollTxt.setVisibility(View.VISIBLE);
                    if (alarmBean.isRing == 0 || alarmBean.isTodayAlarmButPassed) {
                        CalendarUtils.setRoundBackground(alarmHolder.mAlarmPollTxt, 1, context.getResources().getColor(R.color.color_999999), context.getResources().getColor(R.color.color_999999),
                                context.getResources().getColor(R.color.white), context.getResources().getColor(R.color.white), CalendarUtils.dipToPx(context, 3.0F));
                        alarmHolder.mAlarmPollTxt.setTextColor(context.getResources().getColor(R.color.color_999999));
                    } else {
                        CalendarUtils.setRoundBackground(alarmHolder.mAlarmPollTxt, 1, context.getResources().getColor(R.color.color_8FD28F), context.getResources().getColor(R.color.color_8FD28F),
                                context.getResources().getColor(R.color.trans), context.getResources().getColor(R.color.trans), CalendarUtils.dipToPx(context, 3.0F));
                        alarmHolder.mAlarmPollTxt.setTextColor(context.getResources().getColor(R.color.color_8FD28F));

                    }
                } else {
                    alarmHolder.mAlarmPollTxt.setVisibility(View.GONE);
                    alarmHolder.mAlarmTitleCycleTxt.setText(alarmBean.getAlarmDesc());
                }

                // An alarm that is off or already passed today stops this row's timer, so a
                // countdown left over from earlier binding cannot overwrite the grey title.
                if (alarmBean.isRing == 0 || alarmBean.isTodayAlarmButPassed) {
                    alarmHolder.mAlarmRingImg.setImageResource(R.drawable.btn_ic_remind_off);
                    if (alarmHolder.countdownTimer != null) {
                        alarmHolder.countdownTimer.stop();
                    }
                    alarmHolder.mAlarmTitleTxt.setTextColor(context.getResources().getColor(R.color.color_999999));
                    alarmHolder.mAlarmTitleTxt.setText(titleStr);
                } else {
                    alarmHolder.mAlarmRingImg.setImageResource(R.drawable.btn_ic_remind_on);
                    alarmHolder.mAlarmTitleTxt.setTextColor(context.getResources().getColor(R.color.color_81CD81));
                    Calendar calNow = Calendar.getInstance();
                    // Remaining milliseconds until the next reminder; for example, a reminder
                    // 90,061,000 ms ahead passes that value to the countdown.
                    long diffValue = alarmBean.nextRemindTimeMills - calNow.getTimeInMillis();
                    scheduleCountdown(alarmHolder, diffValue, titleStr);
                }
                // A new listener capturing this row's bean replaces the old one on each bind.
                alarmHolder.mAlarmRingLayout.setOnClickListener(new AlarmRingClickListener(alarmBean));
            } catch (Exception e) {
                Logger.e(e.getMessage());
            }
        }

        /**
         * Draws the text at once, then stops any earlier timer on this holder before replacing it,
         * so a rebound row never runs two. updateCountdownText only returns 1, 2 or 3, so the
         * interval never stays 0. The interval is fixed when the timer starts and is not chosen
         * again as the remaining time drops into a smaller unit.
         */
        private void scheduleCountdown(AlarmHolder holder, long diffValue, String title) {
            try {
                int warnType = updateCountdownText(holder, diffValue, title);
                if (holder.countdownTimer != null) {
                    holder.countdownTimer.stop();
                }
                // tick once per second, minute or hour, matching the smallest unit shown
                long countdownInterval = 0;
                if (warnType == 1) {
                    countdownInterval = 1000;
                } else if (warnType == 2) {
                    countdownInterval = 60000;
                } else if (warnType == 3) {
                    countdownInterval = 60 * 60 * 1000;
                }
                holder.countdownTimer = new CountdownTimer(diffValue, countdownInterval);
                holder.countdownTimer.setListener(new CountdownTimer.TickListener() {
                    @Override
                    public void onTick(long countdown) {
                        updateCountdownText(holder, countdown, title);
                    }

                    @Override
                    public void onFinish() {
                        // What happens after the EmptyComponent event is left to its EventBus
                        // subscribers; this class only posts it through requestHelper.
                        requestHelper.post(() -> EventBus.getDefault().post(new EmptyComponent()));
                    }
                });
                holder.countdownTimer.start();
            } catch (Exception e) {
                Logger.e(e.getMessage());
            }
        }

        /**
         * Splits the millisecond span into whole days and the leftover hours, minutes and seconds,
         * then shows only the two largest units. 90,061,000 ms is 1 day 1 h 1 min 1 s, so it shows
         * days and hours and returns 3. 3,725,000 ms is 1 h 2 min 5 s, so it shows hours and
         * minutes and returns 2. Anything under an hour shows minutes and seconds and returns 1.
         * If formatting throws, the default 3 is returned.
         */
        private int updateCountdownText(AlarmHolder holder, long timeDiff, String title) {
            int warnType = 3;
            try {
                int allDay = (int) (timeDiff / 24 / 60 / 60 / 1000);
                int hours = (int) (timeDiff % (24 * 60 * 60 * 1000) / (60 * 60 * 1000));
                int minutes = (int) (timeDiff % (24 * 60 * 60 * 1000) % (60 * 60 * 1000) / (60 * 1000));
                int seconds = (int) (timeDiff % (24 * 60 * 60 * 1000) % (60 * 60 * 1000) % (60 * 1000) / (1000));
                String timeStr;
                if (allDay > 0) {
                    timeStr = CalendarUtils.formatTwoDigits(allDay) + dayUnit + CalendarUtils.formatTwoDigits(hours) + hourUnit;
                } else if (hours > 0) {
                    timeStr = CalendarUtils.formatTwoDigits(hours) + hourUnit + CalendarUtils.formatTwoDigits(minutes) + minuteUnit;
                    warnType = 2;
                } else {
                    timeStr = CalendarUtils.formatTwoDigits(minutes) + minuteUnit + CalendarUtils.formatTwoDigits(seconds) + secondUnit;
                    warnType = 1;
                }
                // The mine_time_title format resource combines the row title and the time string
                // into one label.
                holder.mAlarmTitleTxt.setText(context.getString(R.string.mine_time_title, title, timeStr));
            } catch (Exception e) {
                Logger.e(e.getMessage());
            }
            return warnType;
        }

        class AlarmHolder extends ItemViewHolder {

            /**
             * Belongs to the row, not the alarm. It is null until an alarm that is on is bound
             * here, and each later bind stops and replaces it.
             */
            private CountdownTimer countdownTimer;
            @BindView(R.id.alarm_time_txt)
            TextView mAlarmTimeTxt;
            @BindView(R.id.alarm_poll_txt)
            TextView mAlarmPollTxt;
            @BindView(R.id.alarm_title_cycle_txt)
            TextView mAlarmTitleCycleTxt;
            @BindView(R.id.alarm_ring_img)
            ImageButton mAlarmRingImg;
            @BindView(R.id.alarm_ring_layout)
            LinearLayout mAlarmRingLayout;
            @BindView(R.id.alarm_title_txt)
            TextView mAlarmTitleTxt;

            public AlarmHolder(View itemView, OnItemClickListener listener) {
                super(itemView, listener);
                ButterKnife.bind(this, itemView);
            }
        }

        /**
         * Passes the captured alarm to the presenter, then refreshes every row so each one rebinds
         * from the state its bean holds afterwards. The refresh runs even when the alarm is null.
         */
        class AlarmRingClickListener implements View.OnClickListener {

            private EcalendarTableDataAlarmBean alarm;

            public AlarmRingClickListener(EcalendarTableDataAlarmBean alarm) {
                this.alarm = alarm;
            }

            @Override
            public void onClick(View view) {
                if (alarm != null) {
                    alarmManager.updateAlarm(alarm);
                }
                alarmAdapter.notifyDataSetChanged();
            }
        }
    }
}
