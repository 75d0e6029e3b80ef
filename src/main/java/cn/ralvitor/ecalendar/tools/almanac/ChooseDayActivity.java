/*
 * Shows a YiJiPanel for one date and one selected 宜 or 忌 item, with back and share buttons in the
 * title bar. The date comes from the year, month and date extras when a year extra is present, and
 * from today otherwise. The title joins the 宜 or 忌 label with the selected item text. The panel is
 * refreshed when fragments resume, and it handles sharing when asked.
 */
package cn.ralvitor.ecalendar.tools.almanac;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.play.R;

import java.util.Calendar;

public class ChooseDayActivity extends EFragmentActivity implements View.OnClickListener {

    /**
     * Created in onCreate and read by onResumeFragments and onClick, which both check it for null
     * first.
     */
    private YiJiPanel yiJiPanel;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chooseday);

        RelativeLayout layout_root = (RelativeLayout) findViewById(R.id.layout_root);
        LinearLayout changeViewLayout = (LinearLayout) findViewById(R.id.change_view);
        setupRootView(layout_root);

        int year, month, date;

        if (getIntent().hasExtra("year")) {
            Bundle bundle = getIntent().getExtras();
            year = bundle.getInt("year");
            month = bundle.getInt("month");
            date = bundle.getInt("date");
        } else {
            Calendar calendar = Calendar.getInstance();
            year = calendar.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, so 1 is added, giving 1 for January.
            month = calendar.get(Calendar.MONTH) + 1;
            date = calendar.get(Calendar.DAY_OF_MONTH);
        }
        String selectedYijiText = getIntent().getStringExtra("selectedYiji");
        // Without an isYi extra the page defaults to 宜.
        boolean isYi = getIntent().getBooleanExtra("isYi", true);
        yiJiPanel = new YiJiPanel(this, year, month, date,
                selectedYijiText, isYi);
        changeViewLayout.addView(yiJiPanel.getView());
        
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_share).setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText((isYi ? getString(R.string.card_yi) : getString(R.string.card_ji)) + selectedYijiText);
        CalendarUtils.applyTitleTheme((ETIconButtonTextView) findViewById(R.id.btn_back), this);
        CalendarUtils.applyTitleTheme((ETIconButtonTextView) findViewById(R.id.btn_share), this);
        CalendarUtils.applyTitleTheme(title, this);
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        if (yiJiPanel != null) {
            // refresh is called on every fragment resume, including the first one after onCreate.
            yiJiPanel.refresh();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_back:
            close();
            break;
        case R.id.btn_share:
            if (yiJiPanel != null) {
                // Sharing is left entirely to the panel.
                yiJiPanel.share();
            }
            break;

        default:
            break;
        }
    }
}
