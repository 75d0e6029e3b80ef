package cn.ralvitor.ecalendar.tools.find.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.ralvitor.ecalendar.bean.EcalendarTableDataBean;
import cn.ralvitor.ecalendar.common.component.ui.BaseFragment;
import cn.ralvitor.ecalendar.manager.EcalendarItemActions;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.find.component.adapter.MineAdapter;
import cn.ralvitor.ecalendar.tools.find.component.widget.MineHeaderView;
import cn.ralvitor.ecalendar.tools.find.model.bean.FindItemEntity;
import cn.ralvitor.ecalendar.tools.find.presenter.FindPresenter;
import cn.ralvitor.ecalendar.tools.find.view.MineView;
import cn.ralvitor.ecalendar.tools.record.RecordListBuilder;
import cn.ralvitor.ecalendar.tools.record.UGCDataListActivity;
import cn.ralvitor.ecalendar.tools.ugc.UGCDataAddActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The mine tab: the header (account, menu, VIP entry, function grid) and the sections of the
 * user's notes, schedules, birthdays, anniversaries, alarms and to-dos, loaded through
 * FindPresenter. An item opens its page.
 */
public class MineFragment extends BaseFragment<FindPresenter, MineView> implements MineView, MineAdapter.ActionListener {
    private final List<FindItemEntity> sections = new ArrayList<>();
    private MineAdapter adapter;
    private MineHeaderView headerView;

    @Override
    protected Class<FindPresenter> presenterClass() {
        return FindPresenter.class;
    }

    @Override
    protected Class<MineView> modelClass() {
        return MineView.class;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_find_mine, container, false);
        headerView = (MineHeaderView) root.findViewById(R.id.find_mine_header);
        RecyclerView list = (RecyclerView) root.findViewById(R.id.find_mine_list);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new MineAdapter(sections);
        adapter.setListener(this);
        list.setAdapter(adapter);
        // The model's note, event and alarm cards read through this builder.
        presenter.setNoticeManager(new RecordListBuilder(getActivity()));
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        onRefresh();
    }

    /** The tab host hides and shows its pages: a page shown again reloads. */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            onRefresh();
        }
    }

    @Override
    public void onRefresh() {
        headerView.refreshUserInfo();
        presenter.queryMineUgcData();
    }

    @Override
    public void showMineItems(List<FindItemEntity> list) {
        if (!isAdded()) {
            return;
        }
        sections.clear();
        sections.addAll(list);
        adapter.notifyDataSetChanged();
    }

    /** The card at this position changed (a note card after its lock passed). */
    @Override
    public void showCount(int position) {
        adapter.notifyItemChanged(position);
    }

    /** The model always gives the recent-note and to-do cards, so the page has no empty hint. */
    @Override
    public void showEmpty() {
    }

    @Override
    public void hideEmpty() {
    }

    /**
     * A section's title ("more") opens the list of its kind, with UGCDataListActivity's tab for it
     * (as the header's menu opens them): note 2, schedule 1, birthday 5, anniversary 6, alarm 4,
     * to-do 0.
     */
    @Override
    public void onPositionClick(int type) {
        int[] listPositions = {2, 1, 5, 6, 4, 0};
        if (getActivity() != null && type >= 0 && type < listPositions.length) {
            Intent intent = new Intent(getActivity(), UGCDataListActivity.class);
            intent.putExtra("intent_pos", listPositions[type]);
            startActivity(intent);
        }
    }

    @Override
    public void onDataClick(EcalendarTableDataBean dataBean) {
        if (getActivity() != null && dataBean != null) {
            new EcalendarItemActions(getActivity()).onItemClick(dataBean);
        }
    }

    /** The "new" button of the alarm (4) and to-do (5) cards adds one, as their lists' add button does. */
    @Override
    public void onPositionLongClick(int type) {
        if (getActivity() != null && (type == 4 || type == 5)) {
            Intent intent = new Intent(getActivity(), UGCDataAddActivity.class);
            intent.putExtra("only_one_str", true);
            intent.putExtra("selectType", type == 4 ? 5 : 6);
            intent.putExtra("page_id", type == 4 ? -5 : -6);
            startActivity(intent);
        }
    }
}
