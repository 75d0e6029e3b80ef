/*
 * Shows an album's sub-page: a RecyclerView of pictures whose header holds an editable title and
 * author and story fields, serving as the SensitiveCheckView for AlbumSubPresenter. Title edits
 * and taps on the author or story go to the presenter. It answers through the show* callbacks,
 * which fill the header, mark flagged words in red, open the author dialog or launch
 * EditStoryActivity. A user change to the title, author or story posts an AlbumEditedEvent on
 * EventBus. The getters give a host the current values, with fallbacks before the views exist.
 */
package cn.ralvitor.ecalendar.tools.album.ui;

import de.greenrobot.event.EventBus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.ralvitor.ecalendar.bean.net.album.AlbumDetailResponseBean;
import cn.ralvitor.ecalendar.bean.net.album.ModuleSubBean;
import cn.ralvitor.ecalendar.bean.net.album.PictureBean;
import cn.ralvitor.ecalendar.common.component.ui.BaseFragment;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.sync.AccountPrefs;
import cn.ralvitor.ecalendar.tools.album.view.SensitiveCheckView;
import cn.ralvitor.ecalendar.tools.album.component.model.AlbumEditedEvent;
import cn.ralvitor.ecalendar.tools.album.component.adapter.SubPicAdapter;
import cn.ralvitor.ecalendar.tools.album.component.widget.AlbumAuthorDialog;
import cn.ralvitor.ecalendar.tools.album.presenter.AlbumSubPresenter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SubAlbumFragment extends BaseFragment<AlbumSubPresenter, SensitiveCheckView> implements TextWatcher, View.OnClickListener, SensitiveCheckView {
    @BindView(R.id.pic_recycler_view)
    RecyclerView    mRecyclerView;
    /**
     * This is the fragment's root layout, not the list header; it is inflated once and returned
     * again on later onCreateView calls.
     */
    private View    headerView;
    private SubPicAdapter       picAdapter;
    private EditText            titleEdit;
    private AlbumAuthorDialog   authorDialog;
    private TextView            authorText;
    private TextView            storyText;
    private ImageView           authorErrorImg;
    private ImageView           storyErrorImg;
    /**
     * Set just before the title's text is set from code, so the onTextChanged call that follows is
     * skipped once. Without it the presenter would treat its own highlighted text as a user edit,
     * and an AlbumEditedEvent would be posted.
     */
    private boolean             suppressTextWatcher;
    /**
     * Set by the first showPictures and never cleared here, so later visibility changes ask the
     * presenter to handle the pictures again.
     */
    private boolean             picturesLoaded;//图片是否加载完成

    @Override
    public void showPictures(List<PictureBean> mPictures) {
        picturesLoaded = true;
        picAdapter.setNewData(mPictures);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && picturesLoaded) {
            presenter.handleSubPicture();
        }
    }

    @Override
    public void showSensitiveTip(String content, String subTitle, AlbumDetailResponseBean.DataBean.SensitiveContent.TxtBean txtBean) {
        Intent intent = new Intent(getActivity(), EditStoryActivity.class);
        intent.putExtra("info", content);
        // The editor gets the current story, a maxSize of 480, the hint text and, when the
        // presenter found flagged words, their hits list.
        intent.putExtra("maxSize", 480);
        intent.putExtra("hint", subTitle);
        if (txtBean != null && txtBean.hits != null) {
            // The cast relies on the hits list being Serializable at runtime so it can travel in
            // the Intent.
            intent.putExtra("hits", (Serializable) txtBean.hits);
        }
        // Request code 256 is the one onActivityResult matches to take the edited story back.
        startActivityForResult(intent, 256);
    }

    @Override
    protected Class<AlbumSubPresenter> presenterClass() {
        return AlbumSubPresenter.class;
    }

    @Override
    protected Class<SensitiveCheckView> modelClass() {
        return SensitiveCheckView.class;
    }

    @Override
    public void showSensitiveDetail(ModuleSubBean mModuleSubBean, AlbumDetailResponseBean.DataBean.SensitiveInfo.SensitiveDetail data) {
        // The highlight colour is resolved through the activity, so nothing is updated once the
        // fragment is detached.
        if(getActivity() == null) return;
        // No sensitive detail means the bean's plain values are shown. Otherwise each field whose
        // SensitiveContent carries txt is shown with its hits highlighted in color_d03d3d. Author
        // and story also reveal their error icon, while the title has none.
        if (data == null) {
            titleEdit.setText(mModuleSubBean.getTitle());
            // The cursor moves to the end only when the bean's title is non-empty.
            if (!StringUtils.isEmptyOrNull(mModuleSubBean.getTitle())) {
                titleEdit.setSelection(titleEdit.getText().length());
            }
            storyText.setText(mModuleSubBean.getStory());
            authorText.setText(mModuleSubBean.getAuthor());
        } else {
            AlbumDetailResponseBean.DataBean.SensitiveContent subTitle = data.title;
            AlbumDetailResponseBean.DataBean.SensitiveContent authorName = data.producer;
            AlbumDetailResponseBean.DataBean.SensitiveContent storyBean = data.story;
            if (null != subTitle && subTitle.txt != null) {
                titleEdit.setText(StringUtils.highlightKeywords(mModuleSubBean.getTitle(), subTitle.txt.hits,  ContextCompat.getColor(getActivity(), R.color.color_d03d3d)));
            } else {
                titleEdit.setText(mModuleSubBean.getTitle());
            }
            if (!StringUtils.isEmptyOrNull(mModuleSubBean.getTitle())) {
                titleEdit.setSelection(titleEdit.getText().length());
            }

            if (null != authorName && authorName.txt != null) {
                authorText.setText(StringUtils.highlightKeywords(mModuleSubBean.getAuthor(), authorName.txt.hits, ContextCompat.getColor(getActivity(), R.color.color_d03d3d)));
                authorErrorImg.setVisibility(View.VISIBLE);
            } else {
                authorText.setText(mModuleSubBean.getAuthor());
            }

            if (null != storyBean && storyBean.txt != null) {
                storyText.setText(StringUtils.highlightKeywords(mModuleSubBean.getStory(), storyBean.txt.hits, ContextCompat.getColor(getActivity(), R.color.color_d03d3d)));
                storyErrorImg.setVisibility(View.VISIBLE);
            } else {
                storyText.setText(mModuleSubBean.getStory());
            }
        }
    }

    @Override
    public void showPhotoCheckResult(String s, List<String> keywords, int selectionStart, int keyWordLength) {
        if (!isAdded() || getActivity() == null) return;
        // Consumed by the first onTextChanged that this setText triggers. The cursor lands just
        // after the flagged word: selectionStart 3 with keyWordLength 2 puts it at 5.
        suppressTextWatcher = true;
        titleEdit.setText(StringUtils.highlightKeywords(s, keywords, ContextCompat.getColor(getActivity(), R.color.color_d03d3d)));
        titleEdit.setSelection(selectionStart + keyWordLength);
    }

    @Override
    public void showSensitiveText(AlbumDetailResponseBean.DataBean.SensitiveContent.TxtBean txtBean) {
        if (!isAdded() || getActivity() == null) return;
        // The dialog is built on first use and then reused, so its listener is attached only once.
        if(authorDialog == null){
            authorDialog = new AlbumAuthorDialog(getActivity());
            authorDialog.setListener(new AlbumAuthorDialog.AuthorConfirmListener() {

                @Override
                public void onConfirm(String name, boolean isCheck) {
                    // A checked box shows the placeholder string, which getAuthorName maps back to
                    // an empty name. Either way the edit is announced and the error icon hidden.
                    if (isCheck) {
                        authorText.setText(R.string.album_author_edit_dismiss_title);
                        EventBus.getDefault().post(new AlbumEditedEvent());
                    } else {
                        authorText.setText(name);
                        EventBus.getDefault().post(new AlbumEditedEvent());
                    }
                    authorErrorImg.setVisibility(View.GONE);
                }
            });
        }
        authorDialog.setAuthorText(getAuthorName(), txtBean);
        authorDialog.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cached view is detached from its previous parent because a view can belong to only
        // one parent, and the new container would reject it otherwise.
        if (headerView == null){
           headerView = inflater.inflate(R.layout.fragment_album_sub, container, false);
            ButterKnife.bind(this, headerView);
            initHeaderAndList();
        } else {
            if(headerView.getParent() != null){
                ((ViewGroup) headerView.getParent()).removeView(headerView);
            }
        }
        return headerView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed edit from request 256 is applied: the trimmed info extra replaces the
        // story, the error icon is hidden and the edit is announced.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case 256:
                    final String info = data.getStringExtra("info");
                    storyText.setText(info.trim());
                    storyErrorImg.setVisibility(View.GONE);
                    EventBus.getDefault().post(new AlbumEditedEvent());
                    break;
                default:
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.album_author_layout:
                presenter.handleAuthorClick();
                break;
            case R.id.album_story_layout: {
                // Passes the current trimmed story and the input hint; the presenter may answer
                // through showSensitiveTip to open the editor.
                presenter.handleStoryClick(storyText.getText().toString().trim(), getResources().getString(R.string.inputHint));
                break;
            }
        }
    }

    /**
     * Builds the list once per inflated layout. The header is inflated against the RecyclerView's
     * parent for its layout params without being attached, then added to the adapter before the
     * adapter is set. The presenter is initialised last, with the account nickname, so its
     * callbacks find the header views already in place.
     */
    private void initHeaderAndList() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        picAdapter = new SubPicAdapter(new ArrayList<PictureBean>());
        View headerview = getLayoutInflater().inflate(R.layout.layour_album_sub_header, ((ViewGroup) mRecyclerView.getParent()), false);
        authorText = headerview.findViewById(R.id.album_author_name_txt);
        storyText = headerview.findViewById(R.id.album_story_txt);
        titleEdit = headerview.findViewById(R.id.album_title_edit);
        storyErrorImg = headerview.findViewById(R.id.album_story_error_img);
        authorErrorImg = headerview.findViewById(R.id.album_author_error_img);
        titleEdit.addTextChangedListener(this);
        authorText.setText(AccountPrefs.getInstance(getActivity()).getUserNick());
        LinearLayout authorLinearLayout = headerview.findViewById(R.id.album_author_layout);
        LinearLayout storyLinerLayout = headerview.findViewById(R.id.album_story_layout);
        authorLinearLayout.setOnClickListener(this);
        storyLinerLayout.setOnClickListener(this);
        picAdapter.addHeaderView(headerview);
        mRecyclerView.setAdapter(picAdapter);
        presenter.handleSubInit(AccountPrefs.getInstance(getActivity()).getUserNick());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // A one-shot skip for text set by showPhotoCheckResult; clearing the flag here lets the
        // next real edit through.
        if (suppressTextWatcher) {
            suppressTextWatcher = false;
            return;
        }
        // The presenter gets the trimmed title, where the change began and how many characters
        // were inserted, and may reply through showPhotoCheckResult.
        presenter.handleSubTitleTextChanged(titleEdit.getText().toString().trim(), start, count);
        EventBus.getDefault().post(new AlbumEditedEvent());
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    public String getTitle() {
        return titleEdit == null ? "" : titleEdit.getText().toString().trim();
    }

    public String getStory() {
        return storyText == null ? "" : storyText.getText().toString().trim();
    }

    /**
     * Before the header exists, the account nickname stands in. The opt-out placeholder text maps
     * to an empty name, so it is not returned as an author.
     */
    public String getAuthorName() {
        if (authorText == null) {
            return AccountPrefs.getInstance(getActivity()).getUserNick();
        } else {
            return getString(R.string.album_author_edit_dismiss_title).equals(authorText.getText().toString().trim()) ? "" : authorText.getText().toString().trim();
        }
    }

    public int countPicturesWithSubTitle() {
        // Returns 0 when detached or before the list is built. Otherwise counts pictures with a
        // subtitle that StringUtils.isEmptyOrNull does not flag: three pictures, one with a
        // subtitle, give 1.
        if (!isAdded() || getActivity() == null || picAdapter == null) return 0;
        List<PictureBean> data = picAdapter.getData();
        int count = 0;
        for (PictureBean bean: data) {
            if (!StringUtils.isEmptyOrNull(bean.getSubTitle())) {
                count++;
            }
        }
        return count;
    }
}
