/*
 * Shows a dialog with one cyclic number wheel for picking a cycle length in days. setCycleRange
 * must be called before the wheel is used, since it installs the adapter and sets the start
 * position. The wheel's current item is an offset from min, and submit passes that raw offset to
 * the CycleSelectListener, so the caller adds min back. Cancel and skip close the dialog without
 * calling the listener.
 */
package cn.ralvitor.ecalendar.tools.alarm;

import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.manager.ChannelManager;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.wheel.NumericWheelAdapter;
import cn.ralvitor.ecalendar.tools.wheel.OnWheelChangedListener;
import cn.ralvitor.ecalendar.tools.wheel.WheelView;
import cn.ralvitor.ecalendar.common.component.ui.BaseDialog;

public class PollCycleDialog extends BaseDialog implements View.OnClickListener, ChannelManager.HandlerCallback {
	private View rootView;
	private LinearLayout skipLayout, cancelLayout, submitLayout;
	private TextView backText, submitText;
	private WheelView cycleWheel;
	private Context context;

	/**
	 * Created with this dialog as callback, but handlerMessage handles no message.
	 */
	private ChannelManager.ChannelHandler messageHandler = new ChannelManager.ChannelHandler(this);
	private CycleSelectListener cycleListener;

	public PollCycleDialog(Context context) {
		super(context, R.style.no_background_dialog);
		this.context = context;
		rootView = LayoutInflater.from(context).inflate(R.layout.dialog_select_poll_cycle, null);
		// Fills the dialog window so the layout can place its own panel.
		rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		initViews();
		setContentView(rootView);
	}

	private void initViews() {
		setupRootView((LinearLayout) rootView.findViewById(R.id.ll_root));
		cancelLayout = (LinearLayout) rootView.findViewById(R.id.ll_cancel_repeat);
		backText = (TextView) rootView.findViewById(R.id.btn_repeat_back);

		cancelLayout.setOnClickListener(this);
		submitLayout = (LinearLayout) rootView.findViewById(R.id.ll_submit_repeat);
		submitText = (TextView) rootView.findViewById(R.id.btn_repeat_submit);
		submitLayout.setOnClickListener(this);
		backText.setBackgroundColor(ThemeColors.themeColor);
		submitText.setBackgroundColor(ThemeColors.themeColor);
		skipLayout = (LinearLayout) rootView.findViewById(R.id.ll_skip);
		skipLayout.setOnClickListener(this);
		cycleWheel = (WheelView) rootView.findViewById(R.id.cycle);
		cycleWheel.addChangedListener(wheelListener);
	    cycleWheel.setLabel(context.getResources().getString(R.string.tian));
		cycleWheel.setVisibleItems(3);
		// Cyclic, so scrolling past the last value wraps round to the first.
		cycleWheel.setCyclic(true);
	}

	public void setOnCycleSelectListener(CycleSelectListener listener) {
		this.cycleListener = listener;
	}

	/**
	 * Parameters come in the order max, min, cycle; the adapter pads to two digits, so 2–30 shows
	 * 02 to 30.
	 */
	public void setCycleRange(int max, int min, int cycle) {
		this.cycleWheel.setAdapter(new NumericWheelAdapter(min, max, "%02d"));
		// A cycle outside 0 to max - min is ignored and the wheel keeps the position it had.
		if (cycle <= max - min && cycle >= 0) {
			this.cycleWheel.setCurrentItem(cycle);
		}
	}

	/**
	 * Does nothing; the choice is read from getCurrentItem only when submit is tapped.
	 */
	private OnWheelChangedListener wheelListener = new OnWheelChangedListener() {
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {

		}
	};

	@Override
	public void show() {
		super.show();
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	@Override
	public void onClick(View v) {
		if (v == cancelLayout || v == skipLayout) {
			dismiss();
		} else if (v == submitLayout) {
			if (cycleListener != null) {
				// Passes the item index, not the shown value: with min 2, picking 05 gives 3.
				cycleListener.onCycleSelected(cycleWheel.getCurrentItem());
			}
			dismiss();
		}
	}

	@Override
	public void handlerMessage(Message msg) {
		switch (msg.what) {
		default:
			break;
		}
	}

	public interface CycleSelectListener {
		public void onCycleSelected(int cycle);
	}
}
