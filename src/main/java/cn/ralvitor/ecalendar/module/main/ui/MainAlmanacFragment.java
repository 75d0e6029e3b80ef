/*
 * Shows one AlmanacView inside a container, built once, with the inflated view cached across view
 * re-creation. The date comes from the activity intent's year, month and date extras, or from
 * today when year is 0, and setDate can change it later. The parent fragment reads the share path
 * and text from the view's current date and asks for the ad through showAd, which polls until the
 * view exists.
 */
package cn.ralvitor.ecalendar.module.main.ui;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.ralvitor.ecalendar.common.component.ui.BaseFragment;
import cn.ralvitor.ecalendar.module.main.presenter.MainAlmanacPresenter;
import cn.ralvitor.ecalendar.module.main.view.MainHeaderView;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.almanac.AlmanacView;

import java.util.Calendar;

public class MainAlmanacFragment extends BaseFragment<MainAlmanacPresenter, MainHeaderView> implements MainHeaderView {
    @BindView(R.id.almanac_layout) LinearLayout mAlmanacLayout;
    private View rootView;
    /**
     * Null until onCreateView first runs, and each public method checks it before use.
     */
    private AlmanacView almanacView;

    @Nullable @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_main_almanac, container, false);
            ButterKnife.bind(this, rootView);
            initAlmanacView();
        } else {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        return rootView;
    }

    @Override public void onResume() {
        super.onResume();
    }

    /**
     * Calendar.MONTH is zero-based, so 1 is added to give the 1-based month that setDate receives;
     * for example, a MONTH of 2 is passed as 3.
     */
    private void initAlmanacView() {
        Calendar todayCalendar = Calendar.getInstance();
        int year = getActivity().getIntent().getIntExtra("year", 0);
        int month = getActivity().getIntent().getIntExtra("month", 0);
        int date = getActivity().getIntent().getIntExtra("date", 0);
        if (year == 0) {
            year = todayCalendar.get(Calendar.YEAR);
            month = todayCalendar.get(Calendar.MONTH) + 1;
            date = todayCalendar.get(Calendar.DAY_OF_MONTH);
        }

        almanacView = new AlmanacView(getActivity());
        almanacView.setDate(year, month, date);
        mAlmanacLayout.addView(almanacView);
    }

    /**
     * Builds a query path from the date the view currently shows, for example year Y, month M and
     * date D give pages/huangli/huangli?year=Y&month=M&date=D. It returns empty before the view
     * exists, and the parent then skips sharing.
     */
    public String getSharePath() {
        if (almanacView != null) {
            return "pages/huangli/huangli?year="
                    + almanacView.year
                    + "&month="
                    + almanacView.month
                    + "&date="
                    + almanacView.date;
        }
        return "";
    }

    public String getShareContent() {
        if (almanacView != null) {
            return almanacView.getShareContent();
        }
        return "";
    }

    public void setAlmanacUserVisible(boolean visible) {
        if (isAdded()) {
            if (getActivity() == null) {
                return;
            }
        }
    }

    /**
     * Has no effect before the view exists; in that case initAlmanacView reads the same intent
     * extras itself.
     */
    public void setDate(int year, int month, int date) {
        if (almanacView != null) {
            almanacView.setDate(year, month, date);
        }
    }

    /**
     * Re-posts itself every 200 ms on the calling thread's looper until almanacView exists, then
     * asks the view to show its ad. No retry count is kept, so polling continues until
     * onCreateView has run.
     */
    public void showAd() {
        if (almanacView == null) {
            // The view is not created yet, try again shortly
            new Handler().postDelayed(new Runnable() {
                @Override public void run() {
                    showAd();
                }
            }, 200L);
        } else {
            almanacView.getPoffAdShow();
        }
    }

    @Override protected Class<MainAlmanacPresenter> presenterClass() {
        return MainAlmanacPresenter.class;
    }

    @Override protected Class<MainHeaderView> modelClass() {
        return MainHeaderView.class;
    }
}
