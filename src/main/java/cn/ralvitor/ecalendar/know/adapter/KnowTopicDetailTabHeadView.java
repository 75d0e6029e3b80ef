/*
 * Builds a two-tab header, a details tab and a section tab, by inflating a layout into this
 * vertical LinearLayout. currentIndex (0 or 1) is the only selection state. A tab click sets the
 * index, notifies the listener and then restyles the tabs, while setCurrentPositon changes the
 * selection without notifying anyone. The selected tab gets theme-colored text at size 18 and a
 * theme-colored indicator; the other tab gets gray text at 16 and a transparent indicator.
 */
package cn.ralvitor.ecalendar.know.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.play.R;

public class KnowTopicDetailTabHeadView extends LinearLayout implements View.OnClickListener{
    private View rootView;
    private RelativeLayout detailsLayout;
    private TextView detailsText;
    private ImageView detailsImage;
    private RelativeLayout sectionLayout;
    private TextView sectionText;
    private ImageView sectionImage;

    private OnTabClickListener tabClickListener;
    private int currentIndex = 0;
    private Context context;

    /**
     * The only constructor takes attributes, as used when the view is inflated from XML.
     */
    public KnowTopicDetailTabHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    private void initViews() {
        setOrientation(VERTICAL);
        // The child is inflated without a parent, so its width and height are set here when it is
        // added: match parent and wrap content.
        rootView = LayoutInflater.from(context).inflate(R.layout.view_know_topic_detail_tab_head, null);
        addView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        detailsLayout = (RelativeLayout) rootView.findViewById(R.id.rl_details);
        detailsLayout.setOnClickListener(this);
        detailsText = (TextView) rootView.findViewById(R.id.text_details);
        detailsImage = (ImageView) rootView.findViewById(R.id.image_details);

        sectionLayout = (RelativeLayout) rootView.findViewById(R.id.rl_section);
        sectionLayout.setOnClickListener(this);
        sectionText = (TextView) rootView.findViewById(R.id.text_section);
        sectionImage = (ImageView) rootView.findViewById(R.id.image_section);

        // Applies the initial style, in which index 0 (the details tab) is selected.
        updateTabStyle();
    }

    private void updateTabStyle() {
        // Any index other than 0 styles the section tab as selected; for example,
        // setCurrentPositon(5) highlights the section tab.
        if (currentIndex == 0) {
            detailsText.setTextColor(ThemeColors.themeColor);
            // The integer setTextSize overload uses scaled sp units.
            detailsText.setTextSize(18);
            detailsImage.setBackgroundColor(ThemeColors.themeColor);

            sectionText.setTextColor(getResources().getColor(R.color.gray1));
            sectionText.setTextSize(16);
            sectionImage.setBackgroundColor(getResources().getColor(R.color.trans));
        } else {
            detailsText.setTextColor(getResources().getColor(R.color.gray1));
            detailsText.setTextSize(16);
            detailsImage.setBackgroundColor(getResources().getColor(R.color.trans));

            sectionText.setTextColor(ThemeColors.themeColor);
            sectionText.setTextSize(18);
            sectionImage.setBackgroundColor(ThemeColors.themeColor);
        }
    }

    @Override
    public void onClick(View view) {
        // The listener is called before the restyle and fires again even when the tapped tab is
        // already selected.
        if (view == detailsLayout) {
            currentIndex = 0;
            if (tabClickListener != null) {
                tabClickListener.onTabClick(currentIndex);
            }
            updateTabStyle();
        } else if (view == sectionLayout) {
            currentIndex = 1;
            if (tabClickListener != null) {
                tabClickListener.onTabClick(currentIndex);
            }
            updateTabStyle();
        }
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        this.tabClickListener = listener;
    }

    /**
     * Sends no callback to the listener, and passing the current index changes nothing.
     */
    public void setCurrentPositon(int index) {
        if (currentIndex != index) {
            currentIndex = index;
            updateTabStyle();
        }
    }

    /**
     * Returns this header itself rather than the inflated child layout.
     */
    public View getRoot() {
        return this;
    }

    public interface OnTabClickListener {
        void onTabClick(int index);
    }
}
