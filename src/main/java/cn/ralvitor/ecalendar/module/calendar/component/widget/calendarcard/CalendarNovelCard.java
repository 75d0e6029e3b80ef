/*
 * Shows a card with a horizontal row of novel entries. setBindData reads the bean once, keeps its
 * action URL and hands its data to setViewData, which fills CalendarCardNovelAdapter or hides the
 * card. A tap on the "more" label or on an entry is tracked, then given to
 * CalendarUtils.handleUrl, with WebViewActivity opening the URL when handleUrl returns false.
 */
package cn.ralvitor.ecalendar.module.calendar.component.widget.calendarcard;

import android.content.Context;
import android.content.Intent;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.net.calendar.CalendarCardBean;
import cn.ralvitor.ecalendar.bean.net.calendar.CalendarCardNovelBean;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.component.adapter.BaseRecyclerAdapter;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.module.calendar.component.adapter.CalendarCardNovelAdapter;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import org.json.JSONException;
import org.json.JSONObject;

public class CalendarNovelCard extends ETADLayout implements BaseRecyclerAdapter.OnItemClickListener {
    private Context mContext;
    /**
     * Set from the bound bean; the "more" click does nothing while it is empty or null.
     */
    private String actionUrl;
    @BindView(R.id.calendar_novel_title_img)
    View calendarNewsTitleImg;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.calendar_more_tv)
    TextView mcalendarMoreTv;
    @BindView(R.id.calendar_novel_parent)
    ConstraintLayout mcalendarNovelParent;
    @BindView(R.id.calendar_news_title_tv)
    TextView mcalendarNewsTitleTv;
    private CalendarCardNovelAdapter adapter;
    private CalendarCardBean cardBean;

    public CalendarNovelCard(Context context) {
        this(context, null);
    }

    public CalendarNovelCard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CalendarNovelCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ButterKnife.bind(this, LayoutInflater.from(context).inflate(R.layout.layout_calendar_novel_card, this, true));
        mContext = context;
        // A horizontal, non-reversed list, so entries scroll sideways in adapter order.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        // Turns off the overscroll glow at the ends of the row.
        mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        adapter = new CalendarCardNovelAdapter(mContext);
        // This view handles item clicks through onItemClick.
        adapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(adapter);
        reportCardView();
    }

    public void reportCardView() {
        CalendarUtils.setRoundBackground(calendarNewsTitleImg, (float) mContext.getResources().getDimensionPixelSize(R.dimen.common_len_3px));
    }

    @OnClick(R.id.calendar_more_tv)
    public void onViewClicked() {
        // Both guards run before the click is tracked, so a missing URL sends no event.
        if (StringUtils.isEmptyOrNull(actionUrl) || mContext == null) {
            return;
        }
        AdEventTracker.trackEvent("click", -108L, 88, 0, "", "");
        // The URL goes to handleUrl first; only a false result opens the web view with the URL
        // under "webUrl".
        if (!CalendarUtils.handleUrl(mContext, actionUrl)) {
            Intent intent = new Intent(mContext, WebViewActivity.class);
            intent.putExtra("webUrl", actionUrl);
            mContext.startActivity(intent);
        }
    }

    /**
     * Sends the view event with the module_type under "task" when a bean is bound, or without
     * arguments otherwise.
     */
    private void reportModule() {
        JSONObject jsonObject = null;
        try {
            if (cardBean != null) {
                jsonObject = new JSONObject();
                jsonObject.put("task", cardBean.module_type);
            }
            if (jsonObject != null) {
                setEventParamsWithArgs(-1L, 88, 0, jsonObject.toString());
            } else {
                setEventParams(-1L, 88, 0);
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public void setBindData(CalendarCardBean cardBean) {
        // Null or already bound beans are skipped, so each bean's labels and items are applied
        // once.
        if (cardBean == null || cardBean.hasBindData) {
            return;
        }
        this.cardBean = cardBean;
        actionUrl = cardBean.action_url;
        if (!StringUtils.isEmptyOrNull(cardBean.action_name))
            mcalendarMoreTv.setText(cardBean.action_name);
        if (!StringUtils.isEmptyOrNull(cardBean.module_name))
            mcalendarNewsTitleTv.setText(cardBean.module_name);
        setViewData(cardBean.data);
        // Marked only after setViewData, so a bean whose data hid the card is still flagged as
        // bound.
        cardBean.hasBindData = true;
    }

    /**
     * Data of any other type, including null, sets this whole view to GONE. A later valid bean
     * sets only the parent to VISIBLE, not this view.
     */
    private void setViewData(Object o) {
        if (mContext == null) {
            return;
        }
        if (o instanceof CalendarCardNovelBean) {
            mcalendarNovelParent.setVisibility(VISIBLE);
            CalendarCardNovelBean calendarCardNovelBean = (CalendarCardNovelBean) o;
            // The list is handed to the adapter and the module view is reported.
            adapter.addItems(calendarCardNovelBean.getNovel_bangs());
            reportModule();
        } else {
            setVisibility(GONE);
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        if (adapter != null && mContext != null) {
            // Assumes the adapter's items are NovelBangsBean objects at the clicked index.
            CalendarCardNovelBean.NovelBangsBean novelBangsBean = (CalendarCardNovelBean.NovelBangsBean) adapter.getItems().get(position);
            if (novelBangsBean != null && !StringUtils.isEmptyOrNull(novelBangsBean.getAction_url())) {
                JSONObject jsonObject = new JSONObject();
                try {
                    // The position is sent 1-based and as a string, so the first entry, at index
                    // 0, is reported as "1".
                    jsonObject.put("pos", position + 1 + "");
                    AdEventTracker.trackEvent("click", -109L, 88, 0, "", jsonObject.toString());
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }

                if (!CalendarUtils.handleUrl(mContext, novelBangsBean.getAction_url())) {
                    Intent intent = new Intent(mContext, WebViewActivity.class);
                    intent.putExtra("webUrl", novelBangsBean.getAction_url());
                    mContext.startActivity(intent);
                }
            }
        }
    }
}
