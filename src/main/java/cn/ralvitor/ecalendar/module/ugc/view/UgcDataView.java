package cn.ralvitor.ecalendar.module.ugc.view;

import cn.ralvitor.ecalendar.bean.AdListBean;
import cn.ralvitor.ecalendar.common.component.view.MvpView;

/**
 * View contract for the birthday detail screen. Its showAds takes an AdListBean with the flag
 * second, unlike UgcDataRecoveryView's onDataLoaded, where the flag comes first.
 */
public interface UgcDataView extends MvpView {
    void showCoverChooser(String cover);

    void showNoticeText(String notice);

    void showPhone(String phone);

    void showBazi(String bazi);

    void showDetail(String detail);

    void showDaysLived(int days);

    void showName(String name);

    void showCover(String path);

    void showStoredState(boolean hasInDB);

    void showBirthDate(String date, boolean isGongli);

    void showRelation(String relation, boolean isUnset);

    void showNextDate(String date, String week, String time, String lunarDate);

    void setupShare(String blessUrl, String title, String serverId, int eventId);

    void showDaysLeft(String age, int days, boolean isGongli);

    void showAds(AdListBean adListBean, boolean hasInDB);

    void showDefaultCover();

    void showNote(String note);
}
