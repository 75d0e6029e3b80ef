/*
 * Card holding one tap target that opens CalendarCardEditActivity. The constructor inflates and
 * binds the layout, rounds the target's background, then passes fixed values to the inherited
 * setEventParams. A tap starts the editor and then calls the inherited reportClick.
 */
package cn.ralvitor.ecalendar.module.calendar.component.widget.calendarcard;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.module.calendar.ui.CalendarCardEditActivity;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;

public class CalendarEditCard extends ETADLayout {
    private Context mContext;
    @BindView(R.id.edit_txt)
    TextView mEditTxt;

    public CalendarEditCard(Context context) {
        this(context, null);
    }

    public CalendarEditCard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CalendarEditCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // init has to come first, because it assigns mContext before binding and before
        // reportCardView reads resources through it.
        init(context);
        setEventParams(-4L, 88, 0);
    }


    /**
     * Rounds edit_txt's corners using the common_len_40px dimension. It requires mEditTxt to be
     * bound already.
     */
    public void reportCardView() {
        CalendarUtils.setRoundBackground(mEditTxt, mContext.getResources().getDimensionPixelSize(R.dimen.common_len_40px));
    }

    private void init(Context context) {
        mContext = context;
        ButterKnife.bind(this, LayoutInflater.from(context).inflate(R.layout.layout_calendar_edit_card, this, true));
        reportCardView();
    }

    @OnClick(R.id.edit_txt)
    public void onViewClicked() {
        Intent intent = new Intent(mContext, CalendarCardEditActivity.class);
        mContext.startActivity(intent);
        reportClick();
    }
}
