package cn.ralvitor.ecalendar.module.ugc.view;

import cn.ralvitor.ecalendar.bean.AdListBean;
import cn.ralvitor.ecalendar.common.component.view.MvpView;

/**
 * View contract for UGC screens. Its onDataLoaded takes an AdListBean with isRefresh second,
 * unlike UgcDataRecoveryView, where the flag comes first.
 */
public interface UgcDataView extends MvpView {
    void onAvatarLoaded(String imgPath);

    void onImageLoaded(String imgPath);

    void onTagAdded(String tag);

    void onNameChanged(String name);

    void showMessage(String message);

    void onCountUpdated(int count);

    void showToast2(String message);

    void onErrorMessage(String err);

    void showEmptyView(boolean bool);

    void onFollowChanged(String nickName, boolean isFollow);

    void onFavoriteChanged(String nickName, boolean isFavorite);

    void onArticleSaved(String title, String text, String images, String audios);

    void onLinkParsed(String imgPath, String title, String des, int shareType);

    void onUploadFinished(String filePath, int position, boolean success);

    void onDataLoaded(AdListBean adListBean, boolean isRefresh);

    void onLoadFailed();

    void onAddressResolved(String address);
}
