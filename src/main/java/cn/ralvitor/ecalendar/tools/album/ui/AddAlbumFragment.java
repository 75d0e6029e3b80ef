/*
 * Hosts album creation as a container fragment that swaps a new-album page and an edit page inside
 * its content layout. On first view creation it reads the arguments and any restored pictures to
 * choose the starting page. It also registers with EventBus so that a PicturesAddedEvent can put a
 * one-time guide overlay over the host's OK text. The new-album page reports back through
 * onAlbumChanged, which switches to the edit page. submitAlbum forwards the host's OK action to
 * the edit page, and pageMode records the page shown last (0 new, 1 edit).
 */
package cn.ralvitor.ecalendar.tools.album.ui;

import de.greenrobot.event.EventBus;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.component.ui.BaseFragment;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.album.AlbumDataManager;
import cn.ralvitor.ecalendar.tools.album.LocalPhotoManager;
import cn.ralvitor.ecalendar.tools.album.component.model.PicturesAddedEvent;
import cn.ralvitor.ecalendar.tools.album.component.widget.guide.GuideOptions;
import cn.ralvitor.ecalendar.tools.album.component.widget.guide.GuideView;
import cn.ralvitor.ecalendar.tools.album.presenter.AlbumCoverPresenter;
import cn.ralvitor.ecalendar.tools.album.view.AlbumPickerView;

import java.util.ArrayList;
import java.util.List;

public class AddAlbumFragment extends BaseFragment<AlbumCoverPresenter, AlbumPickerView> implements AlbumPickerView, NewAlbumFragment.OnAlbumChangedListener {

    /**
     * Cached across onCreateView calls, so inflation, binding, EventBus registration and
     * initAlbumPage each happen once per fragment instance.
     */
    private View rootView;
    @BindView(R.id.add_album_content_layout)
    LinearLayout mContentLayout;
    private NewAlbumFragment newAlbumFragment;
    /**
     * Starts at 0, so a fresh fragment with no stored pictures and no picker request opens the
     * new-album page.
     */
    private int pageMode;
    private EditAlbumFragment editAlbumFragment;
    private boolean adjustMode;
    private AppPreferences guidePreferences;

    public AddAlbumFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (rootView == null) {
            // A cached view that is still attached must be detached from its old parent before it
            // is returned, because a view cannot be added to a second parent.
            rootView = inflater.inflate(R.layout.fragment_add_album, container, false);
            ButterKnife.bind(this, rootView);
            // Paired with the unregister in onDestroy rather than onDestroyView, so the
            // subscription outlives view recreation just as rootView does.
            EventBus.getDefault().register(this);
            initAlbumPage();
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * EventBus delivers this on the main thread for every PicturesAddedEvent posted; the guide is shown
     * only while attached and while the first-submit flag is still set.
     */
    public void onEventMainThread(PicturesAddedEvent event) {
        // The OK text belongs to the host activity's layout, not this fragment's. If the host
        // lacks it, the lookup yields null and no guide is shown.
        TextView headerRightText = (TextView) getActivity().findViewById(R.id.ugc_add_ok_txt);
        if (headerRightText != null && isAdded() && guidePreferences.isAlbumIsFirstSubmit()) {
            showGuideOverlay(headerRightText);
        }
    }

    /**
     * Reuses one NewAlbumFragment and sets its listener only when creating it. The page is tagged
     * "0" and pushed on the child back stack; commitAllowingStateLoss still commits after state
     * has been saved, at the cost of losing the transaction on restore.
     */
    public void showNewAlbumPage() {
        pageMode = 0;
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        if (newAlbumFragment == null) {
            newAlbumFragment = new NewAlbumFragment();
            newAlbumFragment.setListener(this);
        }
        ft.replace(R.id.add_album_content_layout, newAlbumFragment, String.valueOf(pageMode));
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

    /**
     * Reuses one EditAlbumFragment but gives it a new arguments Bundle on each call. The page is
     * tagged "1".
     */
    public void showEditAlbumPage(boolean showPicSelect, boolean adjustMode) {
        pageMode = 1;
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        if (editAlbumFragment == null) {
            editAlbumFragment = new EditAlbumFragment();
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("showPicSelect", showPicSelect);
        bundle.putBoolean("isAdjustMode", adjustMode);
        editAlbumFragment.setArguments(bundle);
        ft.replace(R.id.add_album_content_layout, editAlbumFragment, String.valueOf(pageMode));
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

    /**
     * The host's OK button. Only the edit page holds an album to submit.
     */
    public void submitAlbum() {
        if (pageMode == 1 && editAlbumFragment != null) {
            editAlbumFragment.submitAlbum();
        }
    }

    @Override
    public void onAlbumChanged(boolean goToSelectPic) {
        // Switching from the new-album page always leaves adjust mode off.
        showEditAlbumPage(goToSelectPic, false);
    }


    /**
     * 处理传入的参数
     */
    private void initAlbumPage() {
        guidePreferences = AppPreferences.getInstance(getActivity());
        boolean showPicSelect = false;
        if(getArguments() != null){
            showPicSelect = getArguments().getBoolean("showPicSelect");
            adjustMode = getArguments().getBoolean("isAdjustMode");
        }
        // Restored pictures take priority over the picker request. For example, arguments with
        // showPicSelect true plus two restored pictures still open the edit page, keeping the
        // arguments' adjustMode, and the selected paths are not cleared.
        if (AlbumDataManager.getInstance().restorePictures().size() > 0) {
            showEditAlbumPage(showPicSelect, adjustMode);
            LocalPhotoManager.getInstance().resetNewPhotoState();
        } else if (showPicSelect) {
            //去相册添加照片,显示编辑页
            AlbumDataManager.getInstance().clearSelectedPaths();
            showEditAlbumPage(true,false);
        }else if(pageMode == 0){
            showNewAlbumPage();
        }else if(pageMode == 1){
            showEditAlbumPage(false,false);
        }
    }

    @Override
    protected Class<AlbumCoverPresenter> presenterClass() {
        return AlbumCoverPresenter.class;
    }

    @Override
    protected Class<AlbumPickerView> modelClass() {
        return AlbumPickerView.class;
    }

    private void showGuideOverlay(final TextView headerRightText) {
        //声明动画
        TranslateAnimation animation = new TranslateAnimation(-20f, 20f, 50, -20);
        animation.setRepeatMode(Animation.REVERSE); //设置反方向执行
        animation.setRepeatCount(Animation.INFINITE); //设置重复次数
        animation.setInterpolator(new DecelerateInterpolator());  //设置动画插入器
        animation.setDuration(500);  //设置动画时间

        final List<GuideOptions> guideOptions = new ArrayList<>();

        // The three guide pieces are kept in list order: a dots layout to the left of the target,
        // the animated hand to the left, and a submit hint below. Each is placed with offsets
        // taken from dimension resources.
        GuideOptions guideOptionsFirst = new GuideOptions(getActivity()).withSide(GuideOptions.Side.LEFT).
                withLayout(R.layout.layout_guide_threedot_2).withOffset(getResources().getDimension(R.dimen.common_len_26px), 0f, 0, getResources().getDimension(R.dimen.common_len_26px));
        GuideOptions guideOptionsSecond = new GuideOptions(getActivity()).withSide(GuideOptions.Side.LEFT).
                withLayout(R.layout.layout_guide_hand3).withAnimation(animation)
                .withOffset(0f, 0f, getResources().getDimension(R.dimen.common_len_58px), 0);
        GuideOptions guideOptionsThird = new GuideOptions(getActivity()).withSide(GuideOptions.Side.BOTTOM).
                withLayout(R.layout.layout_guide_submit).withOffset(0f, getResources().getDimension(R.dimen.common_len_170px),
                getResources().getDimension(R.dimen.common_len_130px), 0);

        guideOptions.add(guideOptionsFirst);
        guideOptions.add(guideOptionsSecond);
        guideOptions.add(guideOptionsThird);
        //以引导文字为例对其进行配置
        GuideView mGuideView = new GuideView(getActivity(), guideOptions, headerRightText, true);
        mGuideView.setType(GuideView.Shape.ROUNDRECTF);
        mGuideView.setConner((int) getResources().getDimension(R.dimen.common_len_30px));

        // The activity's content frame, so the overlay is laid over all of the activity's content.
        ViewGroup decorView = (ViewGroup) getActivity().findViewById(android.R.id.content);
        // The first-submit flag is cleared together with adding the overlay, so later PicturesAddedEvent
        // events do not show the guide again.
        if (mGuideView.getParent() == null) {
            decorView.addView(mGuideView);
            guidePreferences.setAlbumIsFirstSubmit(false);
        }
    }

}
