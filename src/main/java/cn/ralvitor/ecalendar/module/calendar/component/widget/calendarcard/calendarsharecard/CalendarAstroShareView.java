/*
 * Fills a shareable horoscope card from a CalendarCardStarBean. The constructor inflates the
 * layout, reads the sign key array and builds a drawable table in the same twelve-sign order, then
 * binds the annotated views. setBindData casts the card payload and hands it to setViewData. That
 * method finds the sign's position among the keys and uses that one index to pick the type image,
 * the zodiac icon and the date range. It then writes today's Gregorian date, weekday and lunar
 * date into the header.
 */
package cn.ralvitor.ecalendar.module.calendar.component.widget.calendarcard.calendarsharecard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.ralvitor.ecalendar.bean.net.calendar.CalendarCardBean;
import cn.ralvitor.ecalendar.bean.net.calendar.CalendarCardStarBean;
import cn.ralvitor.ecalendar.common.customviews.roundimageview.RoundedImageView;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.almanac.AlmanacUtils;
import cn.ralvitor.ecalendar.tools.notebook.NoteTextHelper;

import java.util.Calendar;

/**
 * 日历卡片：星座
 */
public class CalendarAstroShareView extends LinearLayout {

    @BindView(R.id.calendar_astro_img)
    ImageView mCalendarAstroImg;
    @BindView(R.id.calendar_astro_change_img)
    ImageView mCalendarAstroChangeImg;
    @BindView(R.id.calendar_astro_date_txt)
    TextView mCalendarAstroDate;
    @BindView(R.id.calendar_astro_ys_title_txt)
    TextView mCalendarAstroYsTitleTxt;
    @BindView(R.id.calendar_astro_ys_bar)
    RatingBar mCalendarAstroYsBar;
    @BindView(R.id.calendar_astro_match_title_txt)
    TextView mCalendarAstroMatchTitleTxt;
    @BindView(R.id.calendar_astro_match_content_txt)
    TextView mCalendarAstroMatchContentTxt;
    @BindView(R.id.calendar_astro_empty_txt)
    TextView mCalendarAstroEmptyTxt;
    @BindView(R.id.calendar_astro_color_title_txt)
    TextView mCalendarAstroColorTitleTxt;
    @BindView(R.id.calendar_astro_color_txt)
    TextView mCalendarAstroColorTxt;
    @BindView(R.id.calendar_astro_num_title_txt)
    TextView mCalendarAstroNumTitleTxt;
    @BindView(R.id.calendar_astro_num_txt)
    TextView mCalendarAstroNumTxt;
    @BindView(R.id.tv_date)
    TextView mTvDate;
    @BindView(R.id.calendar_astro_love_hint_txt)
    TextView mCalendarAstroLoveHintTxt;
    @BindView(R.id.calendar_astro_type_img)
    RoundedImageView mCalendarAstroTypeImg;

    private Context mContext;
    private String[] astroKeys;
    private int[] astroImages;

    public CalendarAstroShareView(Context context) {
        this(context, null);
    }

    public CalendarAstroShareView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CalendarAstroShareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_calendar_astro_share, this, true);
        astroKeys = mContext.getResources().getStringArray(R.array.astro_key);
        // The order must match the positions in the astro_key array, because the index found for a
        // key selects the drawable at the same position.
        astroImages = new int[]{R.drawable.arie, R.drawable.taurus, R.drawable.gemini, R.drawable.cancer, R.drawable.leo, R.drawable.virgo, R.drawable.libra, R.drawable.scoprio, R.drawable.sagittarius, R.drawable.capricorn, R.drawable.aquarius, R.drawable.pisces};
        // Binding has to follow inflation, because the annotated fields point at views inside the
        // inflated layout.
        ButterKnife.bind(this, view);
    }

    public void setBindData(CalendarCardBean data) {
        // The cast expects the payload to be a CalendarCardStarBean; any other non-null type
        // throws ClassCastException.
        setViewData((CalendarCardStarBean) data.data);
    }


    private void setViewData(CalendarCardStarBean bean) {
        // With no bean or no horoscope info, the whole card is hidden and no view is filled.
        if (bean == null || bean.getHoroscope_info() == null ) {
            setVisibility(GONE);
            return;
        }

        String astroKey = bean.getHoroscope_info().getStar_sign();
        // The index stays 0 when no key matches, so an unknown sign shows the first entry's image,
        // icon and date range.
        int index = 0;
        for (int i = 0; i < astroKeys.length; i++) {
            // Each key is lowercased before comparison, while the sign string from the bean is
            // compared as received.
            if (StringUtils.isEqual(astroKey, astroKeys[i].toLowerCase())) {
                index = i;
                break;
            }
        }
        // This bound check keeps a key array longer than the drawable table from indexing past its
        // end.
        if (index < astroImages.length) {
            mCalendarAstroTypeImg.setImageResource(astroImages[index]);
        }

        //设置日期
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = (cal.get(Calendar.MONTH) + 1);
        int date = cal.get(Calendar.DAY_OF_MONTH);
        StringBuilder sb = new StringBuilder();
        sb.append(year);
        sb.append(mContext.getString(R.string.str_year));
        sb.append(month).append(mContext.getString(R.string.str_month));
        sb.append(date).append(mContext.getString(R.string.str_day));
        String weekName = NoteTextHelper.getWeekdayName(year, month, date, true);
        CnNongLiManager cnNongLiManager = new CnNongLiManager();
        // From its use here, element 0 is the lunar year, elements 1 and 2 are the lunar month and
        // day, and element 6 is the leap-month flag.
        long[] nlDate = cnNongLiManager.calGongliToNongli(year, month, date);
        String lunar_year = cnNongLiManager.cyclicalm((int) nlDate[0] - 1864) + "年";
        sb.append(" ").append(weekName).append(" ").append(lunar_year);
        sb.append(" ");
        // A flag of 1 puts the leap marker before the lunar month and day, and the same flag is
        // passed on to formatDateFull.
        if (nlDate[6] == 1) {
            sb.append(mContext.getString(R.string.run));
        }
        sb.append(NoteTextHelper.formatDateFull(0, (int) nlDate[1], (int) nlDate[2], false, true, (int) nlDate[6]));
        mTvDate.setText(sb.toString());

        // The same sign index picks the entry in AlmanacUtils.zodiacIcons.
        mCalendarAstroImg.setImageResource(AlmanacUtils.zodiacIcons[index]);
        // The bar's progress is the total index doubled, so a total index of 4 sets progress 8.
        mCalendarAstroYsBar.setProgress(bean.getHoroscope_info().getIndex_total() * 2);
        mCalendarAstroMatchContentTxt.setText(bean.getHoroscope_info().getMatch_star_sign_name());
        mCalendarAstroColorTxt.setText(bean.getHoroscope_info().getLuck_color());
        mCalendarAstroNumTxt.setText(bean.getHoroscope_info().getLuck_num());
        mCalendarAstroLoveHintTxt.setText(bean.getHoroscope_info().getIndex_desc());
        mCalendarAstroDate.setText(CalendarUtils.getAstroDateRange(index));
    }
}
