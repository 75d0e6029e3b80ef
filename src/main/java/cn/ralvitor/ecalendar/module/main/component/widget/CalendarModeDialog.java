/*
 * Shows a title-less dialog with a transparent, dimmed background that fills the display and holds
 * a pager of calendar modes. The constructor fills the pager with 250 pages, five modes repeated
 * 50 times, and opens it on the middle page, which show() restores each time. Tapping a page
 * passes its mode number to the listener, logs a click event and closes the dialog. Tapping the
 * surrounding layout only closes it.
 */
package cn.ralvitor.ecalendar.module.main.component.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.ralvitor.ecalendar.bean.net.main.CalendarModeBean;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.common.component.widget.WeViewPager;
import cn.ralvitor.ecalendar.module.main.component.adapter.CalendarModePagerAdapter;
import cn.ralvitor.ecalendar.play.R;

import java.util.ArrayList;
import java.util.List;

public class CalendarModeDialog extends Dialog implements CalendarModePagerAdapter.OnModeClickListener {
    @BindView(R.id.calendar_mode_view_pager)
    WeViewPager mViewPager;

    private CalendarModePagerAdapter modeAdapter;
    private OnModeSelectedListener listener;
    private int count;

    public CalendarModeDialog(Context context) {
        super(context);
        // Window features must be requested before setContentView, so configureWindow runs first.
        configureWindow();
        setContentView(R.layout.dialog_calendar_choose_mode);
        ButterKnife.bind(this);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mViewPager.getLayoutParams();
        // Makes the pager as tall as the screen is wide.
        layoutParams.height = (int) (ThemeColors.screenWidth * 1f);
        mViewPager.setLayoutParams(layoutParams);
        List<CalendarModeBean> modes = createModes();
        count = modes.size();
        modeAdapter = new CalendarModePagerAdapter(modes);
        modeAdapter.setListener(this);
        mViewPager.setAdapter(modeAdapter);
        mViewPager.setOffscreenPageLimit(3);
        // count is 250, so the pager starts at index 125, and 125 % 5 = 0 makes that the first
        // mode of a block, mode 1.
        mViewPager.setCurrentItem(count / 2);
    }


    @Override
    public void show() {
        super.show();
        if (mViewPager != null) {
            mViewPager.setCurrentItem(count / 2);
        }
    }

    @Override
    public void onModeClick(CalendarModeBean modeBean) {
        // A null bean is ignored. Otherwise the click is tracked and the dialog closes even when
        // no listener is set.
        if (modeBean != null) {
            if (listener != null) {
                listener.onModeSelected(modeBean.mode);
            }
            AdEventTracker.trackEvent("click", modeBean.cid, modeBean.md, 0, "", "");
            dismiss();
        }
    }


    @OnClick(R.id.calendar_parent_layout)
    public void onCalendarParentClick() {
        dismiss();
    }

    // the five modes are repeated so the pager, starting in the middle, can scroll both ways
    private List<CalendarModeBean> createModes() {
        // Mode numbers do not follow list position: the third entry of each block is mode 4 and
        // the fourth is mode 3.
        List<CalendarModeBean> list = new ArrayList<>();
        for (int i = 0; i < 50; i++) {
            list.add(new CalendarModeBean(1, R.drawable.home_img_chuantong, -3011, 99));
            list.add(new CalendarModeBean(2, R.drawable.home_img_weather, -3012, 99));
            list.add(new CalendarModeBean(4, R.drawable.home_img_zeji, -3013, 99));
            list.add(new CalendarModeBean(3, R.drawable.home_img_xingzuo, -3014, 99));
            list.add(new CalendarModeBean(5, R.drawable.home_img_yuexiang, -3015, 99));
        }
        return list;
    }

    public void setListener(OnModeSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Stretches the dialog window to the display's full width and height; nothing happens if
        // the dialog has no window.
        Window dialogWindow = getWindow();
        if (dialogWindow == null) {
            return;
        }
        Display display = dialogWindow.getWindowManager().getDefaultDisplay();
        int height = display.getHeight();
        int width = display.getWidth();
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        layoutParams.width = width;
        layoutParams.height = height;
        dialogWindow.setAttributes(layoutParams);
    }

    private void configureWindow() {
        final Window window = getWindow();
        if (null == window) {
            return;
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * Receives the mode number of the tapped page.
     */
    public interface OnModeSelectedListener {
        void onModeSelected(int mode);
    }
}
