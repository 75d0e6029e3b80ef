/*
 * Shows a dialog for choosing a festival's repeat setting and reports the choice through
 * RepeatSelectListener. The constructor inflates the layout and embeds a RepeatModePicker. bind
 * then seeds a start and end pair from a bean. Each picker choice overwrites that pair, and the
 * submit button sends the latest pair to the listener. bind is meant to run before the dialog is
 * shown, so that the picker opens on the bean's current setting.
 */
package cn.ralvitor.ecalendar.tools.notice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.EcalendarTableDataBean;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.notebook.RepeatModePicker;
import cn.ralvitor.ecalendar.common.component.ui.BaseDialog;

/**
 * A dialog for choosing a festival's repeat setting. The choice is reported through
 * RepeatSelectListener.
 */
public class RepeatFestivalDialog extends BaseDialog implements View.OnClickListener {

    private Context context;
    private View contentView;

    private LinearLayout skipLayout;
    private LinearLayout cancelLayout;
    private TextView backButton;
    private LinearLayout submitLayout;
    private TextView submitButton;
    private LinearLayout containsLayout;
    private RepeatModePicker repeatView;

    private int selectedStart;
    private int selectedEnd;

    private RepeatSelectListener listener;

    public RepeatFestivalDialog(Context context) {
        // initViews runs before setContentView, which is why every view is looked up on
        // contentView rather than through the dialog's own findViewById.
        super(context, R.style.no_background_dialog);
        this.context = context;
        contentView = LayoutInflater.from(context).inflate(R.layout.repeat_festival_selected_dialog, null);
        initViews();
        this.setContentView(contentView);
    }

    private void initViews() {
        setupRootView((LinearLayout) contentView.findViewById(R.id.ll_root));
        skipLayout = (LinearLayout) contentView.findViewById(R.id.ll_skip);
        cancelLayout = (LinearLayout) contentView.findViewById(R.id.ll_cancel_repeat);
        backButton = (TextView) contentView.findViewById(R.id.btn_repeat_back);
        submitLayout = (LinearLayout) contentView.findViewById(R.id.ll_submit_repeat);
        submitButton = (TextView) contentView.findViewById(R.id.btn_repeat_submit);
        containsLayout = (LinearLayout) contentView.findViewById(R.id.ll_contains_repeat_selected);

        // themeColor is read once, when the dialog is built, so a later change to it does not
        // recolour a dialog that already exists.
        backButton.setBackgroundColor(ThemeColors.themeColor);
        submitButton.setBackgroundColor(ThemeColors.themeColor);

        // These three layouts are the only click sources registered here, and onClick dispatches
        // on exactly their ids.
        skipLayout.setOnClickListener(this);
        cancelLayout.setOnClickListener(this);
        submitLayout.setOnClickListener(this);

        // Field initializers run before the constructor body, so selectionListener is already
        // non-null when it is handed to the picker.
        repeatView = new RepeatModePicker(context);
        repeatView.setSelectionListener(selectionListener);
        containsLayout.addView(repeatView.getView());
    }

    public void bind(EcalendarTableDataBean bean) {
        // The bean's cycle and cycleWeek are the initial selection. Submitting without touching
        // the picker returns these values, and before bind they are both 0.
        selectedStart = bean.cycle;
        selectedEnd = bean.cycleWeek;
        // An isNormal of 1 selects picker mode 2, and any other value selects mode 3. For example,
        // a bean with isNormal 1, cycle 5 and cycleWeek 0 leads to setRepeatData(2, 5, 0).
        repeatView.setRepeatData(bean.isNormal == 1 ? 2 : 3, selectedStart, selectedEnd);

    }

    private RepeatModePicker.OnRepeatSelectedListener selectionListener = new RepeatModePicker.OnRepeatSelectedListener() {

        @Override
        public void onRepeatSelected(int start, int end) {
            // The latest picker choice replaces the selection that onSubmitRepeat sends.
            selectedStart = start;
            selectedEnd = end;
        }
    };

    @Override
    public void onClick(View v) {
        // Every button dismisses the dialog first. Skip notifies no one, and cancel and submit
        // reach the listener only if one is set.
        switch (v.getId()) {
        case R.id.ll_skip:
            this.dismiss();
            break;
        case R.id.ll_cancel_repeat:
            this.dismiss();
            if (listener != null) {
                listener.onCancelRepeat();
            }
            break;
        case R.id.ll_submit_repeat:
            this.dismiss();
            if (listener != null) {
                listener.onSubmitRepeat(selectedStart, selectedEnd);
            }
            break;
        }
    }

    /**
     * A null listener is allowed, and it can be replaced at any time before a button is clicked.
     */
    public void setListener(RepeatSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Both callbacks run after the dialog has been dismissed, so an implementation should not
     * expect the dialog to still be showing.
     */
    public interface RepeatSelectListener {

        public void onCancelRepeat();

        public void onSubmitRepeat(int start, int end);
    }
}
