/*
 * Panel where the user picks the album's music and template module, with a horizontal row of
 * recommended modules below. Tapping the music or module row goes to the presenter, which calls
 * back setSelectedTypeId or removeTypeById to open the matching picker activity. A choice that
 * arrives as an EventBus event is displayed, stored through the presenter and followed by an
 * AlbumEditedEvent. Tapping a recommended module opens a preview for result, and RESULT_OK with
 * request code 257 lets the presenter apply it. The hosting screen reads the current choices
 * through getCurrentMusic and getCurrentModule.
 */
package cn.ralvitor.ecalendar.tools.album.ui;

import de.greenrobot.event.EventBus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.ralvitor.ecalendar.bean.net.album.ModuleBean;
import cn.ralvitor.ecalendar.bean.net.album.MusicBean;
import cn.ralvitor.ecalendar.common.component.adapter.BaseRecyclerAdapter;
import cn.ralvitor.ecalendar.common.component.ui.BaseFragment;
import cn.ralvitor.ecalendar.common.component.widget.decoration.EdgeSpaceDecoration;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.album.component.adapter.HotModuleAdapter;
import cn.ralvitor.ecalendar.tools.album.component.model.ModuleItem;
import cn.ralvitor.ecalendar.tools.album.component.model.PositionedMusicItem;
import cn.ralvitor.ecalendar.tools.album.component.model.AlbumEditedEvent;
import cn.ralvitor.ecalendar.tools.album.presenter.AlbumModulePresenter;
import cn.ralvitor.ecalendar.tools.album.view.AlbumSelectView;

import java.io.Serializable;
import java.util.List;

public class ModuleAlbumFragment extends BaseFragment<AlbumModulePresenter, AlbumSelectView> implements BaseRecyclerAdapter.OnItemClickListener, AlbumSelectView {
    @BindView(R.id.module_music_name_txt)
    TextView mMusicNameTxt;
    @BindView(R.id.module_module_name_txt)
    TextView mModuleNameTxt;
    @BindView(R.id.add_recommend_title_txt)
    TextView mRecommendTitleTxt;
    @BindView(R.id.add_recommend_recycler_view)
    RecyclerView mRecyclerView;

    private HotModuleAdapter hotModuleAdapter;
    /**
     * The root view is inflated once and reused when the view is re-created. Binding and initViews
     * run only on the first pass; the EventBus call runs on each, as onDestroyView unregisters.
     */
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(rootView == null){
            rootView = inflater.inflate(R.layout.fragment_album_module, container, false);
            ButterKnife.bind(this, rootView);
            initViews();
        }else {
            // A cached view may still be attached to its old parent; it must be detached before
            // the new container can take it, because a view can have only one parent.
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        EventBus.getDefault().register(this);
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 257: request code of the recommended module preview
        if(Activity.RESULT_OK == resultCode && 257 == requestCode){
            presenter.handleHotModuleSelect();
        }
    }

    @Override
    public void onDestroyView() {
        // Matches the register call in onCreateView, so each create and destroy pair of the view
        // registers exactly once.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    public void onEventMainThread(PositionedMusicItem item) {
        // 256 is the value that setSelectedTypeId sends as extra_music_from; a PositionedMusicItem
        // with any other position is ignored.
        if(item.getPosition() == 256){
            showMusic(item.getMusic());
            presenter.handleMusicSelect(item.getMusic());
            EventBus.getDefault().post(new AlbumEditedEvent());
        }
    }

    /**
     * Unlike music, every ModuleItem is applied; there is no tag check.
     */
    public void onEventMainThread(ModuleItem item) {
        showModule(item.getModule());
        presenter.handleModuleSelect(item.getModule());
        EventBus.getDefault().post(new AlbumEditedEvent());
    }

    @Override
    public void showModules(List<ModuleBean> moduleList) {
        // The recommendation title stays hidden until a list of modules arrives.
        mRecommendTitleTxt.setVisibility(View.VISIBLE);
        hotModuleAdapter.setItems(moduleList);
    }

    @OnClick(R.id.module_music_layout)
    public void onMusicLayoutClick() {
        presenter.handleMusicClick();
    }

    @OnClick(R.id.module_module_layout)
    public void onModuleLayoutClick() {
        presenter.handleModuleClick();
    }

    @Override
    public void setSelectedTypeId(long id) {
        Intent intent = new Intent(getActivity(), AlbumMusicSelectActivity.class);
        intent.putExtra("extra_music_id", id);
        // This is the same 256 that onEventMainThread(PositionedMusicItem) accepts.
        intent.putExtra("extra_music_from", 256);
        startActivity(intent);
    }

    @Override
    public void removeTypeById(long id) {
        Intent intent = new Intent(getActivity(), AlbumModuleSelectActivity.class);
        // Opens the module picker with the id supplied by the presenter; the music picker is
        // started with its own id in setSelectedTypeId.
        intent.putExtra("extra_module_id", id);
        startActivity(intent);
    }

    @Override
    public void showModule(ModuleBean module) {
        // An id of -1 shows the match title instead of a module name; showMusic treats music the
        // same way.
        if (module.getId() == -1) {
            mModuleNameTxt.setText(R.string.album_module_match_title);
        } else {
            mModuleNameTxt.setText(module.getName());
        }
    }

    @Override
    public void showMusic(MusicBean music) {
        if (music.getId() == -1) {
            mMusicNameTxt.setText(R.string.album_music_match_title);
        } else {
            mMusicNameTxt.setText(music.getName());
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // Ignores clicks once the fragment is detached, since getActivity would then have no
        // activity to start from.
        if (isAdded()){
            Intent intent = new Intent(getActivity(), AlbumPreviewActivity.class);
            Bundle bundle = new Bundle();
            // The cast requires the adapter's item list to be Serializable, or putSerializable
            // fails; the whole list goes along with the tapped index.
            bundle.putSerializable("moduleList", (Serializable) hotModuleAdapter.getItems());
            intent.putExtra("position",position);
            intent.putExtra("from", 257);
            intent.putExtras(bundle);
            // Started with 257, the request code that onActivityResult checks before calling
            // handleHotModuleSelect.
            startActivityForResult(intent, 257);
        }
    }

    public MusicBean getCurrentMusic() {
        return presenter.getCurrentMusicBean();
    }

    public ModuleBean getCurrentModule() {
        return presenter.getCurrentModuleBean();
    }

    private void initViews() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mRecyclerView.setItemAnimator(null);
        mRecyclerView.addItemDecoration(new EdgeSpaceDecoration(getResources().getDimensionPixelSize(R.dimen.common_len_15px), 0));
        hotModuleAdapter = new HotModuleAdapter(getActivity());
        hotModuleAdapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(hotModuleAdapter);
        // Both presenter calls come after the adapter is attached, because showModules writes into
        // hotModuleAdapter.
        presenter.initHotModule();
        presenter.handleInit();
    }

    @Override
    protected Class<AlbumModulePresenter> presenterClass() {
        return AlbumModulePresenter.class;
    }

    @Override
    protected Class<AlbumSelectView> modelClass() {
        return AlbumSelectView.class;
    }
}
