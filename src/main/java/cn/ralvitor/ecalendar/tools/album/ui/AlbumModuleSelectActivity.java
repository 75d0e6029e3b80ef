/*
 * Lets the user pick an album template module, with a row of selectable album types shown as a
 * header above the module list. initViews builds both adapters, reads the module id and caller
 * source from the intent, and asks the presenter to load. The presenter reports back through the
 * AlbumTypeView methods with types, modules or an error. Type taps and module use go to the
 * presenter. Item taps open the preview activity, and its OK result makes the presenter re-handle
 * hot module selection. The toolbar menu saves according to the caller source and then closes the
 * page.
 */
package cn.ralvitor.ecalendar.tools.album.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.ralvitor.ecalendar.bean.net.album.AlbumTypeBean;
import cn.ralvitor.ecalendar.bean.net.album.ModuleBean;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.component.ui.BaseActivity;
import cn.ralvitor.ecalendar.common.component.widget.CustomFlexBox;
import cn.ralvitor.ecalendar.common.helper.StatusBarHelper;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.album.AlbumDataManager;
import cn.ralvitor.ecalendar.tools.album.component.adapter.AlbumTypeAdapter;
import cn.ralvitor.ecalendar.tools.album.component.adapter.ModuleListAdapter;
import cn.ralvitor.ecalendar.tools.album.presenter.AlbumModuleSelectPresenter;
import cn.ralvitor.ecalendar.tools.album.view.AlbumTypeView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

public class AlbumModuleSelectActivity extends BaseActivity<AlbumModuleSelectPresenter, AlbumTypeView> implements LoadingView.LoadingClickListener,
        AlbumTypeView, ModuleListAdapter.ModuleSelectListener, AlbumTypeAdapter.TypeSelectListener, BaseQuickAdapter.OnItemClickListener {
    @BindView(R.id.music_recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.module_error_view)
    LoadingView mErrorView;
    private ModuleListAdapter moduleAdapter;
    private CustomFlexBox typeListView;
    private AlbumTypeAdapter typeAdapter;
    /**
     * Read from "extra_from", and -1 when absent. Value 1 saves and returns RESULT_OK, 2 saves
     * without setting a result, and any other value just closes.
     */
    private int sourceFrom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_module);
        ButterKnife.bind(this);
        initViews();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 257 is the request code that onItemClick passes to AlbumPreviewActivity.start; results
        // for other request codes are ignored.
        if (RESULT_OK == resultCode && 257 == requestCode) {
            presenter.handleHotModuleSelect(moduleAdapter.getData());
        }
    }

    @Override
    public void showAlbumTypes(List<AlbumTypeBean> types) {
        // Both success callbacks hide the loading view and show the list again, undoing the error
        // state set by hideTypeLoading.
        mErrorView.hideLoading();
        mRecyclerView.setVisibility(View.VISIBLE);
        typeAdapter.setTypes(types);
        typeListView.setAdapter(typeAdapter);
    }

    @Override
    public void showModules(List<ModuleBean> moduleBeens) {
        mErrorView.hideLoading();
        mRecyclerView.setVisibility(View.VISIBLE);
        moduleAdapter.setNewData(moduleBeens);
    }

    @Override
    public void showTypeLoading() {
        // Only rebinds the module list's visible rows; nothing is shown or hidden here.
        moduleAdapter.notifyDataSetChanged();
    }

    @Override
    public void hideTypeLoading() {
        // Shows the error state and hides the list; onRetry reverses this and asks the presenter
        // for types again.
        mErrorView.showError();
        mRecyclerView.setVisibility(View.GONE);
    }

    @Override
    public void onToolBarMenuClick() {
        if (sourceFrom == 1) {
            presenter.saveNewAlbumModule();
            setResult(RESULT_OK);
        } else if (sourceFrom == 2) {
            //处理结果
            presenter.saveNewAlbumModule();
        }
        closePage();
    }

    @Override
    public void onModuleSelected(ModuleBean module) {
        presenter.handleModuleUse(moduleAdapter.getData(), module);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Position 0 is ignored, and the preview opens at position - 1; tapping position 3 opens
        // index 2. The full module list goes through AlbumDataManager before the start, so the
        // preview can page through it.
        if (position > 0) {
            List<ModuleBean> moduleBeanList = moduleAdapter.getData();
            AlbumDataManager.getInstance().setModuleBeans(moduleBeanList);
            AlbumPreviewActivity.start(this, position - 1, 257, 258);
        }
    }

    @Override
    public void onRetry() {
        mRecyclerView.setVisibility(View.VISIBLE);
        mErrorView.hideLoading();
        presenter.requestType();
    }

    @Override
    public void onTypeSelected(AlbumTypeBean typeBean, int position) {
        // Selection is updated and the flex box rebuilt before the presenter is told, so the
        // highlighted type already matches what the presenter handles.
        typeAdapter.selectType(position);
        typeListView.refreshViews();
        presenter.handleTypeSelect(typeBean);
    }

    private void initViews() {
        StatusBarHelper.setStatusBarColor(this, ContextCompat.getColor(this, R.color.trans), true);
        setToolBarTitle("");
        setToolBarMenuTextRes(R.string.finish);
        mErrorView.setClicklistener(this);
        // Inflated with the recycler's parent only to get layout params and left unattached; it
        // joins the list as the adapter header further down.
        View headerView = getLayoutInflater().inflate(R.layout.layout_album_type_view, (ViewGroup) mRecyclerView.getParent(), false);
        typeListView = (CustomFlexBox) headerView.findViewById(R.id.common_recycler_view);
        typeAdapter = new AlbumTypeAdapter(this);
        typeAdapter.setListener(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // With no item animator, data changes redraw rows without animation.
        mRecyclerView.setItemAnimator(null);
        // Starts empty; showModules later fills it through setNewData.
        moduleAdapter = new ModuleListAdapter(new ArrayList<ModuleBean>());
        moduleAdapter.setListener(this);
        moduleAdapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(moduleAdapter);
        moduleAdapter.addHeaderView(headerView);
        // Stays -1 when there is no intent or no extra, and is passed to the presenter unchanged.
        long moduleId = -1;
        Intent intent = getIntent();
        if (intent != null) {
            moduleId = intent.getLongExtra("extra_module_id", -1);
            sourceFrom = intent.getIntExtra("extra_from", -1);
        }
        presenter.initModuleType(moduleId);
    }

    @Override
    protected Class<AlbumModuleSelectPresenter> presenterClass() {
        return AlbumModuleSelectPresenter.class;
    }

    @Override
    protected Class<AlbumTypeView> modelClass() {
        return AlbumTypeView.class;
    }
}
