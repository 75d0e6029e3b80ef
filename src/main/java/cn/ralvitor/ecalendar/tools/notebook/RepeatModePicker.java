/*
 * Builds a repeat-rule chooser: a RecyclerView whose first row holds up to six mode buttons,
 * followed by the chosen mode's option cells, or one full-width text row when the mode has no
 * options. setRepeatData must be called first; it decodes repeatValue into checkedStates, picks
 * one of five mode sets by repeatType, and each builder ends in refreshModes(true), which rebuilds
 * the rows below the mode row. Taps on a mode or an option change modeIndex or selectedIndexes,
 * and dispatchSelection then reports the mode position and a value to OnRepeatSelectedListener. A
 * mode with code -1000 allows several options at once; every other mode allows exactly one.
 */
package cn.ralvitor.ecalendar.tools.notebook;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.play.R;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;

public class RepeatModePicker {

    /**
     * Row view types of the adapter, also stored in RepeatOption.type.
     */
    private static int TYPE_MODE = 0;
    private static int TYPE_TIME = 1;
    private static int TYPE_NO_REPEAT = 2;

    private LayoutInflater inflater;
    private Context context;
    private View rootView;
    private String[] weekNames;

    private ArrayList<RepeatMode> modes = new ArrayList<>();
    private ArrayList<RepeatOption> options = new ArrayList<>();
    /**
     * Per-option flags decoded from repeatValue, read only when the current mode has code -1000.
     */
    private boolean[] checkedStates;

    /**
     * Position of the chosen mode within modes; it is also the type value sent to the listener.
     */
    private int modeIndex = 0;
    /**
     * Option indexes chosen in the current mode, counted from 0 without the mode row; non-custom
     * modes hold exactly one entry once a cell is checked.
     */
    private ArrayList<Integer> selectedIndexes = new ArrayList<>();
    private int repeatType;
    private int repeatValue;
    private RecyclerView recyclerView;
    private RepeatAdapter adapter;
    private GridLayoutManager layoutManager;
    private ImageView arrowImage;

    public RepeatModePicker(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        // Inflated with no parent, so the caller decides where to attach getView().
        rootView = inflater.inflate(R.layout.layout_repeat_mode, null);
        initViews();
    }

    public View getView() {
        return rootView;
    }

    private void initViews() {
        weekNames = context.getResources().getStringArray(R.array.zhouX2);
        arrowImage = (ImageView) rootView.findViewById(R.id.img_down);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.mode_recyclerView);
        // Four columns: option cells take one span each, so they wrap four per line.
        layoutManager = new GridLayoutManager(context, 4);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int viewType = adapter.getItemViewType(position);
                // Any other type, that is TYPE_TIME, takes one span.
                if (viewType == TYPE_MODE || viewType == TYPE_NO_REPEAT) {// the mode row and the no-repeat row take the full width
                    return 4;
                } else {
                    return 1;
                }
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        adapter = new RepeatAdapter();
        recyclerView.setAdapter(adapter);
        // The down arrow is a hint that there is more below; it disappears as soon as the user
        // starts any scroll and is only shown again by refreshModes.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    arrowImage.setVisibility(View.GONE);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    public void setRepeatData(int repeatType, int modeIndex, int repeatValue) {
        this.repeatType = repeatType;
        this.modeIndex = modeIndex;
        this.repeatValue = repeatValue;
        // Decoded before the builders run, because each builder ends in refreshModes(true), which
        // reads checkedStates.
        checkedStates = CalendarUtils.binaryToBooleans(CalendarUtils.toBinaryString(repeatValue));
        // repeatType chooses which mode set is offered; any value outside 0 to 4 leaves modes and
        // options from the previous call in place.
        if (repeatType == 0) {
            buildAllModes();
        } else if (repeatType == 1) {
            buildYearMonthModes();
        } else if (repeatType == 2) {
            buildYearMonthWeekModes();
        } else if (repeatType == 3) {
           buildSimpleRepeatModes();
        } else if (repeatType == 4) {
           buildDayWorkdayModes();
        }
    }

    /**
     * Offers all six modes, which fills every button of the mode row. The month, week and day
     * modes get 12, 53 and 60 option labels, each made from numberToText(i) between a fixed prefix
     * and suffix. Modes with no options show their subtitle instead.
     */
    private void buildAllModes() {
        options.clear();
        modes.clear();

        RepeatMode mode1 = new RepeatMode();
        mode1.title = context.getString(R.string.norepeat);
        mode1.subtitle = context.getString(R.string.str_once_no_repeat);
        modes.add(mode1);

        RepeatMode mode2 = new RepeatMode();
        mode2.title = context.getString(R.string.str_year_repeat);
        mode2.subtitle = context.getString(R.string.str_one_year_repeat);
        modes.add(mode2);
        RepeatMode mode3 = new RepeatMode();
        mode3.title = context.getString(R.string.str_month_repeat);
        for (int i = 1; i <= 12; i++) {
            String title = "每" + CalendarUtils.numberToText(i) + "月";
            mode3.options.add(title);
        }
        modes.add(mode3);
        RepeatMode mode4 = new RepeatMode();
        mode4.title = context.getString(R.string.str_week_repeat);
        for (int i = 1; i <= 53; i++) {
            String title = "每" + CalendarUtils.numberToText(i) + "周";
            mode4.options.add(title);
        }
        modes.add(mode4);
        RepeatMode mode5 = new RepeatMode();
        mode5.title = context.getString(R.string.str_day_repeat);
        for (int i = 1; i <= 60; i++) {
            String title = "每" + CalendarUtils.numberToText(i) + "天";
            mode5.options.add(title);
        }
        modes.add(mode5);
        RepeatMode mode6 = new RepeatMode();
        mode6.title = context.getString(R.string.str_diy_repeat);
        // -1000 marks the custom mode, whose options are the seven weekNames and allow several
        // choices.
        mode6.code = -1000;
        for (int i = 0; i < 7; i++) {
            String title = weekNames[i];
            mode6.options.add(title);
        }
        modes.add(mode6);
        RepeatOption repeatOption = new RepeatOption();
        repeatOption.type = TYPE_MODE;
        // The mode row shares the modes list itself, so the mode buttons always show the current
        // mode set.
        repeatOption.children = modes;
        options.add(repeatOption);
        refreshModes(true);
    }

    /**
     * Three modes, none with options, so the area below the mode row is always a single subtitle
     * row.
     */
    private void buildYearMonthModes() {
        options.clear();
        modes.clear();
        RepeatMode mode1 = new RepeatMode();
        mode1.title = context.getString(R.string.norepeat);
        mode1.subtitle = context.getString(R.string.str_once_no_repeat);
        modes.add(mode1);

        RepeatMode mode2 = new RepeatMode();
        mode2.title = context.getString(R.string.str_year_repeat);
        mode2.subtitle = context.getString(R.string.str_one_year_repeat);
        modes.add(mode2);
        RepeatMode mode3 = new RepeatMode();
        mode3.title = context.getString(R.string.str_month_repeat);
        mode3.subtitle = context.getString(R.string.str_one_month_repeat);
        modes.add(mode3);
        RepeatOption repeatOption = new RepeatOption();
        repeatOption.type = TYPE_MODE;
        repeatOption.children = modes;
        options.add(repeatOption);
        refreshModes(true);
    }

    /**
     * Like buildYearMonthModes plus the custom weekday mode as a fourth button.
     */
    private void buildYearMonthWeekModes() {
        options.clear();
        modes.clear();
        RepeatMode mode1 = new RepeatMode();
        mode1.title = context.getString(R.string.norepeat);
        mode1.subtitle = context.getString(R.string.str_once_no_repeat);
        modes.add(mode1);

        RepeatMode mode2 = new RepeatMode();
        mode2.title = context.getString(R.string.str_year_repeat);
        mode2.subtitle = context.getString(R.string.str_one_year_repeat);
        modes.add(mode2);
        RepeatMode mode3 = new RepeatMode();
        mode3.title = context.getString(R.string.str_month_repeat);
        mode3.subtitle = context.getString(R.string.str_one_month_repeat);
        modes.add(mode3);
        RepeatMode mode4 = new RepeatMode();
        mode4.title = context.getString(R.string.str_diy_repeat);
        mode4.code = -1000;
        for (int i = 0; i < 7; i++) {
            String title = weekNames[i];
            mode4.options.add(title);
        }
        modes.add(mode4);
        RepeatOption repeatOption = new RepeatOption();
        repeatOption.type = TYPE_MODE;
        repeatOption.children = modes;
        options.add(repeatOption);
        refreshModes(true);
    }

    /**
     * Builds the same three subtitle-only modes as buildYearMonthModes.
     */
    private void buildSimpleRepeatModes() {
        options.clear();
        modes.clear();
        RepeatMode mode1 = new RepeatMode();
        mode1.title = context.getString(R.string.norepeat);
        mode1.subtitle = context.getString(R.string.str_once_no_repeat);
        modes.add(mode1);
        RepeatMode mode2 = new RepeatMode();
        mode2.title = context.getString(R.string.str_year_repeat);
        mode2.subtitle = context.getString(R.string.str_one_year_repeat);
        modes.add(mode2);
        RepeatMode mode3 = new RepeatMode();
        mode3.title = context.getString(R.string.str_month_repeat);
        mode3.subtitle = context.getString(R.string.str_one_month_repeat);
        modes.add(mode3);
        RepeatOption repeatOption = new RepeatOption();
        repeatOption.type = TYPE_MODE;
        repeatOption.children = modes;
        options.add(repeatOption);
        refreshModes(true);
    }

    /**
     * Five modes; only the last, the custom weekday mode, has option cells.
     */
    private void buildDayWorkdayModes(){
        options.clear();
        modes.clear();
        RepeatMode mode1 = new RepeatMode();
        mode1.title = context.getString(R.string.norepeat);
        mode1.subtitle = context.getString(R.string.str_once_no_repeat);
        modes.add(mode1);
        RepeatMode mode2 = new RepeatMode();
        mode2.title = context.getString(R.string.str_day_repeat);
        mode2.subtitle = context.getString(R.string.str_one_day_repeat);
        modes.add(mode2);
        RepeatMode mode3 = new RepeatMode();
        mode3.title = context.getString(R.string.str_one_five_repeat);
        mode3.subtitle = context.getString(R.string.str_one_five_repeat);
        modes.add(mode3);
        RepeatMode mode4 = new RepeatMode();
        mode4.title = context.getString(R.string.str_work_day);
        mode4.subtitle = context.getString(R.string.str_jump_holiday);
        modes.add(mode4);
        RepeatMode mode5 = new RepeatMode();
        mode5.title = context.getString(R.string.str_diy_repeat);
        mode5.code = -1000;
        for (int i = 0; i < 7; i++) {
            String title = weekNames[i];
            mode5.options.add(title);
        }
        modes.add(mode5);
        RepeatOption repeatOption = new RepeatOption();
        repeatOption.type = TYPE_MODE;
        repeatOption.children = modes;
        options.add(repeatOption);
        refreshModes(true);
    }

    /**
     * Rebuilds the rows after the mode row for the mode at modeIndex. With isInit the selection
     * comes from the stored data: for the custom mode every true flag in checkedStates, e.g.
     * [false, true, true, ...] gives [1, 2]; for other modes repeatValue itself as the option
     * index. Without isInit the selection is cleared, because it belonged to the previous mode.
     */
    private void refreshModes(boolean isInit) {
        try {
            if (isInit) {
                selectedIndexes.clear();
                // A stored mode index that does not fit the current mode set falls back to the
                // first mode.
                if (modeIndex < 0 || modeIndex >= modes.size()) {
                    modeIndex = 0;
                }
                if (modes.get(modeIndex).code == -1000) {
                    for (int i = 0; i < checkedStates.length; i++) {
                        if (checkedStates[i])
                            selectedIndexes.add(i);
                    }
                } else {
                    selectedIndexes.add(repeatValue);
                }
            } else {
                selectedIndexes.clear();
            }
            RepeatMode mode = modes.get(modeIndex);
            ArrayList<RepeatOption> list = new ArrayList<>();
            if (mode.options.size() > 0) {
                for (int i = 0; i < mode.options.size(); i++) {
                    RepeatOption repeatTime = new RepeatOption();
                    if (selectedIndexes.size() > 0) {
                        repeatTime.checked = selectedIndexes.contains(i);
                    } else {
                        // A non-custom mode with nothing selected checks its first option and
                        // records index 0, so a single-choice mode always has a selection to
                        // report; the custom mode may stay empty.
                        if (i == 0 && mode.code != -1000) {
                            repeatTime.checked = true;
                            selectedIndexes.add(0);
                        }
                    }
                    repeatTime.type = TYPE_TIME;
                    repeatTime.text = mode.options.get(i);
                    list.add(repeatTime);
                }
            } else {
                RepeatOption repeatTime = new RepeatOption();
                repeatTime.type = TYPE_NO_REPEAT;
                repeatTime.text = mode.subtitle;
                list.add(repeatTime);
            }
            // On a mode change the old option rows are dropped but row 0, the mode row, is kept;
            // on init the builders already cleared options and re-added the mode row.
            if (!isInit)
                options.subList(1, options.size()).clear();
            // The arrow shows only for long lists: 12 month options show it, 7 weekday options do
            // not.
            arrowImage.setVisibility(list.size() > 7 ? View.VISIBLE : View.GONE);
            options.addAll(list);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Reports the current choice to the listener, if one is set. The type sent is modeIndex, the
     * mode's position in the current set. For the custom mode the value packs the chosen options
     * into a number; otherwise it is the chosen option index, or 0 if none. E.g. with
     * buildAllModes, choosing the month mode and its third option sends (2, 2).
     */
    private void dispatchSelection() {
        try {
            if (null != selectionListener) {
                RepeatMode mode = modes.get(modeIndex);
                int repeatType = modeIndex;
                int repeatValue = 0;
                if (mode.code == -1000) {
                    repeatValue = encodeSelection(mode);
                } else {
                    if (selectedIndexes.size() > 0)
                        repeatValue = selectedIndexes.get(0);
                }
                selectionListener.onRepeatSelected(repeatType, repeatValue);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Writes one character per option in option order, 1 if chosen and 0 if not, then converts
     * that text with parseBinaryString; e.g. seven weekday options with 0 and 2 chosen give
     * 1010000.
     */
    private int encodeSelection(RepeatMode mode) {
        StringBuilder encoder = new StringBuilder();
        for (int i = 0; i < mode.options.size(); i++) {
            if (selectedIndexes.contains(i)) {
                encoder.append("1");
            } else {
                encoder.append("0");
            }
        }
        return CalendarUtils.parseBinaryString(encoder.toString());
    }

    private class RepeatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            if (viewType == TYPE_MODE) {
                // Inflated without a parent, as in the constructor.
                View v = inflater.inflate(R.layout.layout_repeat_mode_item, null);
                holder = new RepeatModeHolder(v);
            } else if (viewType == TYPE_TIME) {
                View v = inflater.inflate(R.layout.layout_repeat_time_item, null);
                holder = new RepeatTimeHolder(v);
            } else if (viewType == TYPE_NO_REPEAT) {
                View v = inflater.inflate(R.layout.layout_repeat_no_item, null);
                holder = new NoRepeatHolder(v);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            RepeatOption repeatOption = options.get(position);
            if (holder instanceof RepeatModeHolder) {
                RepeatModeHolder h = (RepeatModeHolder) holder;
                // All six buttons are rebound each time: each is tagged with its position for
                // modeClickListener, buttons past the mode count become INVISIBLE and keep their
                // space, and the button at modeIndex gets the theme border and text color.
                for (int i = 0; i < h.textViews.length; i++) {
                    h.textViews[i].setOnClickListener(modeClickListener);
                    h.textViews[i].setTag(i);
                    if (i < repeatOption.children.size()) {
                        h.textViews[i].setText(repeatOption.children.get(i).title);
                        h.textViews[i].setVisibility(View.VISIBLE);
                        if (modeIndex == i) {
                            CalendarUtils.setRoundBackground(h.textViews[i], 1, ThemeColors.themeColor, ThemeColors.themeColor,
                                    Color.WHITE, Color.WHITE, CalendarUtils.dipToPx(context, 2.0F));
                            h.textViews[i].setTextColor(ThemeColors.themeColor);
                        } else {
                            CalendarUtils.setRoundBackground(h.textViews[i], 1, context.getResources().getColor(R.color.color_d8d8d8),
                                    context.getResources().getColor(R.color.color_d8d8d8),
                                    Color.WHITE, Color.WHITE, CalendarUtils.dipToPx(context, 2.0F));
                            h.textViews[i].setTextColor(context.getResources().getColor(R.color.color_999999));
                        }
                    } else {
                        h.textViews[i].setVisibility(View.INVISIBLE);
                        CalendarUtils.setRoundBackground(h.textViews[i], 1, context.getResources().getColor(R.color.color_d8d8d8),
                                context.getResources().getColor(R.color.color_d8d8d8),
                                Color.WHITE, Color.WHITE, CalendarUtils.dipToPx(context, 2.0F));
                        h.textViews[i].setTextColor(context.getResources().getColor(R.color.color_999999));
                    }
                }
            } else if (holder instanceof RepeatTimeHolder) {
                RepeatTimeHolder h = (RepeatTimeHolder) holder;
                h.textView.setText(repeatOption.text);
                // The holder is the tag, so the click listener can read the row's current adapter
                // position instead of a position fixed at bind time.
                h.textView.setTag(h);
                h.textView.setOnClickListener(optionClickListener);
                if (repeatOption.checked) {
                    CalendarUtils.setRoundBackground(h.textView, 1, ThemeColors.themeColor, ThemeColors.themeColor,
                            Color.WHITE, Color.WHITE, CalendarUtils.dipToPx(context, 2.0F));
                    h.textView.setTextColor(ThemeColors.themeColor);
                } else {
                    CalendarUtils.setRoundBackground(h.textView, 1, context.getResources().getColor(R.color.color_d8d8d8),
                            context.getResources().getColor(R.color.color_d8d8d8),
                            Color.WHITE, Color.WHITE, CalendarUtils.dipToPx(context, 2.0F));
                    h.textView.setTextColor(context.getResources().getColor(R.color.color_999999));
                }
            } else if (holder instanceof NoRepeatHolder) {
                NoRepeatHolder h = (NoRepeatHolder) holder;

                h.textView.setTextColor(ThemeColors.themeColor);
                h.textView.setText(repeatOption.text);
            }
        }

        @Override
        public int getItemViewType(int position) {
            return options.get(position).type;
        }

        @Override
        public int getItemCount() {
            return options.size();
        }

        /**
         * Reacts only to a different mode: it scrolls back to the top, switches modeIndex,
         * rebuilds the option rows with an empty selection and reports the change.
         */
        private View.OnClickListener modeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    int position = (int) v.getTag();
                    if (modeIndex != position) {
                        layoutManager.scrollToPosition(0);
                        modeIndex = position;
                        refreshModes(false);
                        dispatchSelection();
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        };

        private View.OnClickListener optionClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    RepeatTimeHolder holder = (RepeatTimeHolder) v.getTag();
                    int position = holder.getAdapterPosition();
                    RepeatMode mode = modes.get(modeIndex);
                    // adapter position 0 is the mode row, so options start at 1
                    if (mode.code == -1000) {
                        RepeatOption option = options.get(position);
                        if (selectedIndexes.contains(position - 1)) {
                            option.checked = false;
                            // The cast to Integer removes the matching value; an int argument
                            // would remove by list position.
                            selectedIndexes.remove((Integer) (position - 1));
                        } else {
                            option.checked = true;
                            selectedIndexes.add(position - 1);
                        }
                    } else {
                        // Single-choice modes ignore a tap on the already chosen option. Otherwise
                        // the old choice is unchecked at row old+1 and the new one checked. E.g.
                        // old choice 0, tap at adapter position 3: row 1 is unchecked, row 3
                        // checked, and the selection becomes [2].
                        if (selectedIndexes.contains(position - 1)) return;
                        // remove(0) takes out the first entry by position and returns its value,
                        // the previously chosen option index.
                        int l_position = selectedIndexes.remove(0);
                        options.get(l_position + 1).checked = false;
                        options.get(position).checked = true;
                        selectedIndexes.add(position - 1);
                    }
                    adapter.notifyDataSetChanged();
                    dispatchSelection();
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        };

        private class RepeatModeHolder extends RecyclerView.ViewHolder {

            public View rowView;
            /**
             * Six slots match the six buttons of the mode row layout; buildAllModes, the largest
             * set, fills all of them.
             */
            public TextView[] textViews = new TextView[6];

            public RepeatModeHolder(View itemView) {
                super(itemView);
                rowView = itemView;
                textViews[0] = (TextView) rowView.findViewById(R.id.tv_0);
                textViews[1] = (TextView) rowView.findViewById(R.id.tv_1);
                textViews[2] = (TextView) rowView.findViewById(R.id.tv_2);
                textViews[3] = (TextView) rowView.findViewById(R.id.tv_3);
                textViews[4] = (TextView) rowView.findViewById(R.id.tv_4);
                textViews[5] = (TextView) rowView.findViewById(R.id.tv_5);
            }
        }

        private class RepeatTimeHolder extends RecyclerView.ViewHolder {


            public TextView textView;

            public RepeatTimeHolder(View itemView) {
                super(itemView);
                textView = (TextView) itemView.findViewById(R.id.tv_title);
            }
        }

        private class NoRepeatHolder extends RecyclerView.ViewHolder {


            public TextView textView;

            public NoRepeatHolder(View itemView) {
                super(itemView);
                textView = (TextView) itemView.findViewById(R.id.tv_title);
            }
        }
    }

    private class RepeatMode {
        public String title;
        public String subtitle;
        public ArrayList<String> options = new ArrayList<>();
        /**
         * -1000 marks the multi-choice custom mode; every other mode keeps 0.
         */
        int code;
    }

    /**
     * One adapter row; type picks the layout, checked and text serve option cells, and children is
     * used only by the mode row.
     */
    private class RepeatOption {
        public int type = TYPE_MODE;
        public boolean checked;
        public String text;
        public ArrayList<RepeatMode> children = new ArrayList<>();
    }

    public void setSelectionListener(OnRepeatSelectedListener listener) {
        this.selectionListener = listener;
    }

    private OnRepeatSelectedListener selectionListener;

    public interface OnRepeatSelectedListener {
        void onRepeatSelected(int type, int value);
    }
}
