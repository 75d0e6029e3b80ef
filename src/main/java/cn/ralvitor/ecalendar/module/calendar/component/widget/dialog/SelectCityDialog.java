/*
 * Bottom-sheet city picker built on a cyclic wheel. setCities turns the city beans into names for
 * the wheel adapter and preselects the first city. As the wheel turns, onChanged tracks the
 * current bean by its index. The confirm button hands that bean to the optional CitySelectListener
 * before dismissing. The dialog is both the target of the ButterKnife click bindings and the
 * wheel's change listener.
 */
package cn.ralvitor.ecalendar.module.calendar.component.widget.dialog;

import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.ralvitor.ecalendar.bean.net.calendar.CalendarCardLimitBean.LimitCityListBean;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.common.component.ui.BaseDialog;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.wheel.ArrayWheelAdapter;
import cn.ralvitor.ecalendar.tools.wheel.OnWheelChangedListener;
import cn.ralvitor.ecalendar.tools.wheel.WheelView;

import java.util.List;

public class SelectCityDialog extends BaseDialog implements OnWheelChangedListener {

    /**
     * Kept in the same order as the wheel items, so a wheel index points straight into this list.
     */
    List<LimitCityListBean>      cities;
    /**
     * The value reported on confirm. It stays null until setCities receives a non-empty list.
     */
    LimitCityListBean            selectedCity;
    private CitySelectListener   listener;
    @BindView(R.id.wv_snooze)
    WheelView                    mWvSnooze;
    @BindView(R.id.dialog_icon_close)
    TextView                     mDialogIconClose;
    @BindView(R.id.dialog_icon_sure)
    TextView                     mDialogIconSure;

    public SelectCityDialog(Context context) {
        super(context);
        View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_select_city, null, false);
        ButterKnife.bind(this, rootView);
        setContentView(rootView);

        initWheelView();
    }

    private void initWheelView() {
        mWvSnooze.addChangingListener(this);
        // Five rows are visible, and cyclic mode lets scrolling wrap from the last city back to
        // the first.
        mWvSnooze.setVisibleItems(5);
        mWvSnooze.setCyclic(true);
        Window window = getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.dialogWindowAnim);
        }
    }

    /**
     * Applies the current static theme colors once. Call it again after a theme change, because
     * nothing here reapplies them.
     */
    public void refreshTheme() {
        mWvSnooze.setItemColor(ThemeColors.wheelItemColor);
        mDialogIconClose.setBackgroundColor(ThemeColors.dialogIconColor);
        mDialogIconSure.setBackgroundColor(ThemeColors.dialogIconColor);
    }


    /**
     * A null or empty list is stored, but the adapter and the selection are left unchanged.
     * Example: with [A, B], the wheel shows both names and selectedCity is A until the wheel moves
     * to index 1.
     */
    public void setCities(List<LimitCityListBean> cities) {
        this.cities = cities;
        if (this.cities != null && this.cities.size() > 0) {
            String[] citiesNameArr = new String[this.cities.size()];
            for (int i = 0; i < this.cities.size(); i++) {
                citiesNameArr[i] = this.cities.get(i).getCity_name();
            }

            mWvSnooze.setAdapter(new ArrayWheelAdapter<>(citiesNameArr));
            // Preselected because onChanged is the only other place selectedCity is set.
            // Confirming without turning the wheel reports the first city.
            selectedCity = this.cities.get(0);
        }
    }

    public void setCitySelectListener(CitySelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window window = getWindow();
        if (window != null) {
            Display display = window.getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = display.getWidth(); // 设置宽度
            lp.gravity = Gravity.BOTTOM;
            window.setAttributes(lp);
        }
    }

    @OnClick({R.id.dialog_select_city_cancel, R.id.dialog_select_city_ok})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.dialog_select_city_cancel:
                dismiss();
                break;
            case R.id.dialog_select_city_ok:
                if(listener != null) {
                    // Passes null if no non-empty city list was ever set.
                    listener.onCitySelected(selectedCity);
                }
                dismiss();
                break;
        }
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        if (cities != null && !cities.isEmpty()) {
            selectedCity = cities.get(newValue);
        }
    }

    public interface CitySelectListener {
        void onCitySelected(LimitCityListBean city);
    }
}
