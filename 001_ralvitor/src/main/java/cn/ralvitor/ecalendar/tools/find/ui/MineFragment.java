package cn.ralvitor.ecalendar.tools.find.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.ralvitor.ecalendar.bean.EcalendarTableDataBean;
import cn.ralvitor.ecalendar.common.net.Callbacks;
import cn.ralvitor.ecalendar.manager.EcalendarItemActions;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.find.component.adapter.MineAdapter;
import cn.ralvitor.ecalendar.tools.find.component.widget.MineHeaderView;
import cn.ralvitor.ecalendar.tools.find.model.FindHomeCardPresenter;
import cn.ralvitor.ecalendar.tools.find.model.bean.FindItemEntity;
import cn.ralvitor.ecalendar.tools.record.UGCDataListActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's own page of the find section: the header (account, menu) and the sections of the
 * user's notes, schedules, birthdays, anniversaries, alarms and to-dos. An item opens its page.
 */
public class MineFragment extends Fragment implements MineAdapter.ActionListener {
    private final List<FindItemEntity> sections = new ArrayList<>();
    private final FindHomeCardPresenter presenter = new FindHomeCardPresenter();
    private MineAdapter adapter;
    private MineHeaderView headerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_find_mine, container, false);
        headerView = (MineHeaderView) root.findViewById(R.id.find_mine_header);
        RecyclerView list = (RecyclerView) root.findViewById(R.id.find_mine_list);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new MineAdapter(sections);
        adapter.setListener(this);
        list.setAdapter(adapter);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        headerView.refreshUserInfo();
        onRefresh();
    }

    @Override
    public void onRefresh() {
        presenter.loadFindData(new Callbacks.EmptyListener() {
            @Override
            @SuppressWarnings("unchecked")
            public void onSuccess(Object response) {
                if (!isAdded() || response == null) {
                    return;
                }
                sections.clear();
                sections.addAll((List<FindItemEntity>) response);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /** A section's title opens the list of its kind: notes, schedules or birthdays. */
    @Override
    public void onPositionClick(int type) {
        int listPosition = type == 0 ? 1 : type == 1 ? 0 : type == 2 ? 5 : -1;
        if (getActivity() != null && listPosition >= 0) {
            Intent intent = new Intent(getActivity(), UGCDataListActivity.class);
            intent.putExtra("intent_pos", listPosition);
            startActivity(intent);
        }
    }

    @Override
    public void onDataClick(EcalendarTableDataBean dataBean) {
        if (getActivity() != null && dataBean != null) {
            new EcalendarItemActions(getActivity()).onItemClick(dataBean);
        }
    }

    @Override
    public void onPositionLongClick(int position) {
    }
}
