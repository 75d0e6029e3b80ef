/*
 * Screen for editing the list of calendar cards. It shows the cards, lets the user drag them into
 * a new order, and hands the result to CalendarCardPresenter. onCreate binds the views and builds
 * the adapter with an empty list, then calls presenter.init(), whose results come back through the
 * CalendarCardView callbacks showCards and showEmpty. The toolbar's right button toggles edit
 * mode: entering it turns dragging on, and leaving it passes the adapter's current list to
 * handleEditComplete(list, false). The reset text calls handleEditComplete(null, true) instead.
 */
package cn.ralvitor.ecalendar.module.calendar.ui;

import de.greenrobot.event.EventBus;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.ralvitor.ecalendar.bean.net.calendar.CardConfigBean;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.component.ui.BaseActivity;
import cn.ralvitor.ecalendar.common.helper.StatusBarHelper;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.module.calendar.component.adapter.CalendarCardAdapter;
import cn.ralvitor.ecalendar.module.calendar.component.model.CardPlaceholder;
import cn.ralvitor.ecalendar.module.calendar.presenter.CalendarCardPresenter;
import cn.ralvitor.ecalendar.module.calendar.view.CalendarCardView;
import cn.ralvitor.ecalendar.play.R;

import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;
import com.chad.library.adapter.base.listener.OnItemDragListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 插卡编辑
 */

public class CalendarCardEditActivity extends BaseActivity<CalendarCardPresenter, CalendarCardView> implements
        LoadingView.LoadingClickListener, CalendarCardView, CalendarCardAdapter.OnCardClickListener,
        OnItemDragListener {

    /**
     * These views are assigned by ButterKnife.bind in onCreate, so they are null until that call
     * has run.
     */
    @BindView(R.id.card_recycler_view)
    RecyclerView  mCardRecyclerView;
    @BindView(R.id.card_reset_txt)
    TextView      mCardResetTxt;
    @BindView(R.id.card_content_layout)
    LinearLayout  mCardContentLayout;
    @BindView(R.id.card_empty_view)
    LoadingView   mCardEmptyView;

    /**
     * Created once in initViews. Its data list is the one the user reorders, and that same list is
     * passed to the presenter on click and on completion.
     */
    private CalendarCardAdapter cardAdapter;
    /**
     * Kept as a field because dragging is only attached to the adapter later, when
     * onToolBarRightClick enters edit mode.
     */
    private ItemTouchHelper     itemTouchHelper;

    @Override
    protected Class<CalendarCardPresenter> presenterClass() {
        return CalendarCardPresenter.class;
    }

    @Override
    protected Class<CalendarCardView> modelClass() {
        return CalendarCardView.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar_card_edit);
        // Binding must come before initViews, which dereferences every bound view.
        ButterKnife.bind(this);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdEventTracker.trackEvent("page_view", -401L, 88, 0, "", "");
    }

    private void initViews() {
        StatusBarHelper.setStatusBarColor(this, ContextCompat.getColor(this, R.color.trans), true);
        setToolBarTitleRes(R.string.calendar_edit_card_title);
        setToolBarRightTextRes(R.string.btn_edit);

        CalendarUtils.setRoundBackground(mCardResetTxt, this.getResources().getDimensionPixelSize(R.dimen.common_len_40px),
                ContextCompat.getColor(this, R.color.color_f6f6f6), ContextCompat.getColor(this, R.color.color_F0F0F0));

        mCardEmptyView.setClicklistener(this);

        // Starts empty; showCards later replaces the data through setNewData.
        cardAdapter = new CalendarCardAdapter(new ArrayList<CardConfigBean>());
        cardAdapter.setListener(this);
        cardAdapter.setOnItemDragListener(this);
        mCardRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mCardRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mCardRecyclerView.setAdapter(cardAdapter);

        // The callback sends the touch helper's drag gestures to the adapter. Whether a drag may
        // start is switched with enableDragItem and disableDragItem.
        ItemDragAndSwipeCallback itemDragAndSwipeCallback = new ItemDragAndSwipeCallback(cardAdapter);
        itemTouchHelper = new ItemTouchHelper(itemDragAndSwipeCallback);
        itemTouchHelper.attachToRecyclerView(mCardRecyclerView);

        // Runs last, because its results arrive in showCards or showEmpty, and both of those use
        // cardAdapter.
        presenter.init();
    }

    @Override
    public void showEmpty() {
        mCardContentLayout.setVisibility(View.GONE);
        mCardEmptyView.showEmpty();
    }

    @Override
    public void showCards(List<CardConfigBean> list) {
        mCardContentLayout.setVisibility(View.VISIBLE);
        mCardEmptyView.hideLoading();
        cardAdapter.setNewData(list);
    }

    /**
     * Only false resets the adapter, the toolbar label and dragging. A CardPlaceholder is passed
     * to EventBus.getDefault().post on every call, whatever the flag.
     */
    @Override
    public void setEditable(boolean editable) {
        if (!editable) {
            cardAdapter.setEditMode(false);
            setToolBarRightTextRes(R.string.btn_edit);
            cardAdapter.disableDragItem();
        }
        EventBus.getDefault().post(new CardPlaceholder());
    }

    @Override
    public void setLoading(boolean loading) {
        // A true flag shows the reset-success string and a false flag shows the edit-success
        // string; no loading indicator is touched.
        showToastRes(loading ? R.string.calendar_edit_reset_success_title : R.string.calendar_edit_success_title);
    }

    @Override
    public void scrollToCard(int position) {
        // Despite its name, this only redraws the row at position and does not move the scroll
        // offset.
        cardAdapter.notifyItemChanged(position);
    }

    @Override
    public void onCardClick(CardConfigBean cardConfig, int position) {
        // The presenter receives the adapter's live list, so any order produced by dragging is
        // what it sees.
        presenter.handleCalendarStatusClick(cardConfig, position, cardAdapter.getData());
    }

    @Override
    public void onRetry() {
        mCardEmptyView.hideLoading();
        // Retrying simply repeats the initial load.
        presenter.init();
    }

    @Override
    public void onItemDragStart(RecyclerView.ViewHolder viewHolder, int pos) {

    }

    @Override
    public void onItemDragMoving(RecyclerView.ViewHolder source, int from, RecyclerView.ViewHolder target, int to) {

    }

    @Override
    public void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int pos) {
        // After a drop the whole list is rebound, so every visible row redraws with its new
        // position.
        cardAdapter.notifyDataSetChanged();
    }

    @Override
    public void onToolBarRightClick() {
        // While in edit mode the button means finish and submits the data; otherwise it switches
        // edit mode on and relabels the button.
        if (cardAdapter.isEditMode()) {
            presenter.handleEditComplete(cardAdapter.getData(), false);
            AdEventTracker.trackEvent("click", -4012L, 88, 0, "", "");
        } else {
            cardAdapter.setEditMode(true);
            setToolBarRightTextRes(R.string.finish);
            cardAdapter.enableDragItem(itemTouchHelper);
            AdEventTracker.trackEvent("click", -4011L, 88, 0, "", "");
        }
    }

    @OnClick(R.id.card_reset_txt)
    public void onViewClicked() {
        // A null list with true requests a reset rather than saving the current order.
        presenter.handleEditComplete(null, true);
        AdEventTracker.trackEvent("click", -4013L, 88, 0, "", "");
    }
}
