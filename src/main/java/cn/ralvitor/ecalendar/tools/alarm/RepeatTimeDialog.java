/*
 * Shows a dialog where the user picks one of four repeat types and, optionally, a time of day on
 * cyclic hour and minute wheels. The time is kept in timeMinutes as minutes after midnight, with
 * -1 meaning no time. The notice checkbox mirrors this: it is checked when a time is set and
 * unchecked otherwise. setTime styles the type buttons and places the wheels, so it is what
 * prepares the dialog before it is shown. On submit the listener receives the type index and
 * either hour*60+minute or -1; picking a type loads a preset time, and toggling the notice row
 * only decides whether the wheel time is sent.
 */
package cn.ralvitor.ecalendar.tools.alarm;

import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.ChannelManager;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.wheel.NumericWheelAdapter;
import cn.ralvitor.ecalendar.tools.wheel.WheelView;
import cn.ralvitor.ecalendar.common.component.ui.BaseDialog;

import java.util.Calendar;

public class RepeatTimeDialog extends BaseDialog implements View.OnClickListener, ChannelManager.HandlerCallback {

    private LinearLayout cancelRepeatLayout, submitRepeatLayout, skipLayout;
    private TextView type0View, type1View, type2View, type3View;
    private WheelView hourWheel, minuteWheel;
    /**
     * repeatType stays within 0..3 through setTime and the type buttons. timeMinutes is minutes
     * after midnight, 0..1439 when read back from the wheels, or -1 for no time.
     */
    private int repeatType, timeMinutes;
    private LinearLayout noticeLayout;
    private CheckBox noticeCheckBox;
    private TextView repeatBackView, repeatSubmitView, titleView;
    private Context context;
    private View contentView;
    private ChannelManager.ChannelHandler messageHandler = new ChannelManager.ChannelHandler(this);
    private OnTimeSelectListener timeSelectListener;

    /**
     * Inflates the layout and wires the views before setContentView. The type buttons get their
     * selected or unselected look, and the wheels their position, only when setTime runs.
     */
    public RepeatTimeDialog(Context con) {
        super(con, R.style.no_background_dialog);
        context = con;
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_select_poll_type_time, null);
        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        initViews();
        setContentView(contentView);
    }

    /**
     * Both labels take the theme colour. The hour wheel spans 0..23 and the minute wheel 0..59,
     * both cyclic and zero-padded to two digits, so a wheel's item index equals the hour or minute
     * it shows; syncTimeWheels and onClick rely on that when converting to and from minutes.
     */
    private void initViews() {
        LinearLayout rootView = (LinearLayout) contentView.findViewById(R.id.ll_root);
        setupRootView(rootView);
        cancelRepeatLayout = (LinearLayout) contentView.findViewById(R.id.ll_cancel_repeat);
        repeatBackView = (TextView) contentView.findViewById(R.id.btn_repeat_back);
        cancelRepeatLayout.setOnClickListener(this);

        submitRepeatLayout = (LinearLayout) contentView.findViewById(R.id.ll_submit_repeat);
        repeatSubmitView = (TextView) contentView.findViewById(R.id.btn_repeat_submit);
        submitRepeatLayout.setOnClickListener(this);
        repeatBackView.setBackgroundColor(ThemeColors.themeColor);
        repeatSubmitView.setBackgroundColor(ThemeColors.themeColor);

        skipLayout = (LinearLayout) contentView.findViewById(R.id.ll_skip);
        skipLayout.setOnClickListener(this);

        titleView = (TextView) contentView.findViewById(R.id.text_title);

        type0View = (TextView) contentView.findViewById(R.id.text_type_0);
        type0View.setOnClickListener(this);

        type1View = (TextView) contentView.findViewById(R.id.text_type_1);
        type1View.setOnClickListener(this);

        type2View = (TextView) contentView.findViewById(R.id.text_type_2);
        type2View.setOnClickListener(this);

        type3View = (TextView) contentView.findViewById(R.id.text_type_3);
        type3View.setOnClickListener(this);

        hourWheel = (WheelView) contentView.findViewById(R.id.wv_hour);
        hourWheel.setHourStyle();
        hourWheel.setCyclic(true);
        hourWheel.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));

        minuteWheel = (WheelView) contentView.findViewById(R.id.wv_min);
        minuteWheel.setCyclic(true);
        minuteWheel.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
        hourWheel.setLabel(context.getString(R.string.shijian_shi));
        minuteWheel.setLabel(context.getString(R.string.shijian_fen));

        noticeLayout = (LinearLayout) contentView.findViewById(R.id.ll_notice);
        noticeCheckBox = (CheckBox) contentView.findViewById(R.id.checkBox_notice);
        noticeLayout.setOnClickListener(this);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * typeIndex is 0..3; minutes is minutes after midnight, or -1 when the notice box was
     * unchecked at submit.
     */
    public interface OnTimeSelectListener {
        void onTimeSelected(int typeIndex, int minutes);
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        this.timeSelectListener = listener;
    }

    /**
     * A type outside 0..3, such as 5 or -1, falls back to 0, while selectedMintus is used as
     * given. A negative time shows the current clock time with the box unchecked. Example:
     * setTime(1, 570) selects type 1 and shows 09:30 with the box checked.
     */
    public void setTime(int selectedType, int selectedMintus) {
        repeatType = selectedType;
        timeMinutes = selectedMintus;
        if (repeatType < 0 || repeatType > 3) {
            repeatType = 0;
        }
        updateTypeButtons();
        syncTimeWheels();
    }

    /**
     * Splits timeMinutes into wheel positions; for example, 1410 gives hour 1410/60 = 23 and
     * minute 1410%60 = 30. A negative value instead shows the current hour and minute but unchecks
     * the box, so that time is only sent if the user checks it. The colours are refreshed last
     * because they follow the checkbox state set here.
     */
    private void syncTimeWheels() {
        int c;
        if (timeMinutes < 0) {
            Calendar cal = Calendar.getInstance();
            c = cal.get(Calendar.HOUR_OF_DAY);
            hourWheel.setCurrentItem(c);
            c = cal.get(Calendar.MINUTE);
            minuteWheel.setCurrentItem(c);
            noticeCheckBox.setChecked(false);
        } else {
            hourWheel.setCurrentItem(timeMinutes / 60);
            minuteWheel.setCurrentItem(timeMinutes % 60);
            noticeCheckBox.setChecked(true);
        }
        updateWheelColors();
    }

    /**
     * Redraws all four buttons so that only the one matching repeatType is filled. The selected
     * button gets the theme colour for every colour argument and white text; the others get grey
     * and white colours and grey text. Each button also receives 4dp converted to pixels.
     */
    private void updateTypeButtons() {
        CalendarUtils.setRoundBackground(type0View, 1, repeatType == 0 ? ThemeColors.themeColor
                : context.getResources().getColor(R.color.color_d8d8d8),
                repeatType == 0 ? ThemeColors.themeColor
                : context.getResources().getColor(R.color.color_d8d8d8),
                repeatType == 0 ? ThemeColors.themeColor
                : context.getResources().getColor(R.color.white),
                repeatType == 0 ? ThemeColors.themeColor
                : context.getResources().getColor(R.color.white),
                CalendarUtils.dipToPx(context, 4f));
        type0View.setTextColor(repeatType == 0 ? context.getResources().getColor(R.color.white)
                : context.getResources().getColor(R.color.color_999999));

        CalendarUtils.setRoundBackground(type1View, 1, repeatType == 1 ? ThemeColors.themeColor
                : context.getResources().getColor(R.color.color_d8d8d8),
                repeatType == 1 ? ThemeColors.themeColor
                : context.getResources().getColor(R.color.color_d8d8d8),
                repeatType == 1 ? ThemeColors.themeColor
                : context.getResources().getColor(R.color.white),
                repeatType == 1 ? ThemeColors.themeColor
                : context.getResources().getColor(R.color.white),
                CalendarUtils.dipToPx(context, 4f));
        type1View.setTextColor(repeatType == 1 ? context.getResources().getColor(R.color.white)
                : context.getResources().getColor(R.color.color_999999));

        CalendarUtils.setRoundBackground(type2View, 1, repeatType == 2 ? ThemeColors.themeColor
                : context.getResources().getColor(R.color.color_d8d8d8),
                repeatType == 2 ? ThemeColors.themeColor
                : context.getResources().getColor(R.color.color_d8d8d8),
                repeatType == 2 ? ThemeColors.themeColor
                : context.getResources().getColor(R.color.white),
                repeatType == 2 ? ThemeColors.themeColor
                : context.getResources().getColor(R.color.white),
                CalendarUtils.dipToPx(context, 4f));
        type2View.setTextColor(repeatType == 2 ? context.getResources().getColor(R.color.white)
                : context.getResources().getColor(R.color.color_999999));

        CalendarUtils.setRoundBackground(type3View, 1, repeatType == 3 ? ThemeColors.themeColor
                : context.getResources().getColor(R.color.color_d8d8d8),
                repeatType == 3 ? ThemeColors.themeColor
                : context.getResources().getColor(R.color.color_d8d8d8),
                repeatType == 3 ? ThemeColors.themeColor
                : context.getResources().getColor(R.color.white),
                repeatType == 3 ? ThemeColors.themeColor : context.getResources().getColor(R.color.white),
                CalendarUtils.dipToPx(context, 4f));
        type3View.setTextColor(repeatType == 3 ? context.getResources().getColor(R.color.white)
                : context.getResources().getColor(R.color.color_999999));
    }

    /**
     * The theme text colour shows that the wheel time will be submitted; grey shows that submit
     * will send -1 instead.
     */
    private void updateWheelColors() {
        if (noticeCheckBox.isChecked()) {
            hourWheel.setItemColor(ThemeColors.themeTextColor);
            minuteWheel.setItemColor(ThemeColors.themeTextColor);
        } else {
            hourWheel.setItemColor(context.getResources().getColor(R.color.color_999999));
            minuteWheel.setItemColor(context.getResources().getColor(R.color.color_999999));
        }
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onClick(View view) {
        if (view == cancelRepeatLayout || view == skipLayout) {
            dismiss();
        } else if (view == submitRepeatLayout) {
            if (timeSelectListener != null) {
                if (noticeCheckBox.isChecked()) {
                    timeMinutes = (hourWheel.getCurrentItem() * 60)
                            + minuteWheel.getCurrentItem();
                } else {
                    timeMinutes = -1;
                }
                timeSelectListener.onTimeSelected(repeatType, timeMinutes);
            }
            dismiss();
        } else if (view == type0View) {
            // Tapping the already selected type returns early, so the preset below does not
            // overwrite a time the user has just adjusted.
            if (repeatType == 0) {
                return;
            }
            repeatType = 0;
            updateTypeButtons();
            // Each type loads its own preset: 450 (07:30) for type 0, 930 (15:30) for type 1, 1410
            // (23:30) for type 2, and -1 for type 3, which shows the current time unchecked.
            timeMinutes = 7 * 60 + 30;
            syncTimeWheels();
        } else if (view == type1View) {
            if (repeatType == 1) {
                return;
            }
            repeatType = 1;
            updateTypeButtons();
            timeMinutes = 15 * 60 + 30;
            syncTimeWheels();
        } else if (view == type2View) {
            if (repeatType == 2) {
                return;
            }
            repeatType = 2;
            updateTypeButtons();
            timeMinutes = 23 * 60 + 30;
            syncTimeWheels();
        } else if (view == type3View) {
            if (repeatType == 3) {
                return;
            }
            repeatType = 3;
            updateTypeButtons();
            timeMinutes = -1;
            syncTimeWheels();
        } else if (view == noticeLayout) {
            // Only the checkbox and the colours change; the wheel positions are kept, so checking
            // the box again restores the same time.
            noticeCheckBox.setChecked(!noticeCheckBox.isChecked());
            updateWheelColors();
        }
    }

    @Override
    public void handlerMessage(Message msg) {
        switch (msg.what) {
            default:
                break;
        }
    }
}
