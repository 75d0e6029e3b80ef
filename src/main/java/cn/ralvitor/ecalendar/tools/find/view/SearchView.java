package cn.ralvitor.ecalendar.tools.find.view;

import cn.ralvitor.ecalendar.bean.EcalendarTableDataBean;
import cn.ralvitor.ecalendar.bean.net.search.SearchHotBean;
import cn.ralvitor.ecalendar.bean.net.search.SearchLocalBean;
import cn.ralvitor.ecalendar.common.component.view.MvpView;
import cn.ralvitor.ecalendar.tools.find.model.bean.AlbumItem;

import java.util.List;

/**
 * Screen contract driven by SearchPresenter. The list methods may receive empty lists. showUrl may
 * get two empty strings when the URL lookup is cancelled, and showInputResult still follows.
 */
public interface SearchView extends MvpView {
    /**
     * 显示热搜为空时的提示信息
     */
    void showHotEmpty();

    /**
     * 显示搜索历史为空时的提示信息
     */
    void showLocalEmpty();

    /**
     * 显示关键字搜索为空时的提示信息
     */
    void showKeywordEmpty();

    /**
     * 打开UGC 详情界面
     *
     * @param id UGC 对应ID
     */
    void openUgc(long id);

    /**
     * 打开日历自带工具的详情
     *
     * @param bean 数据信息
     */
    void openTableData(EcalendarTableDataBean bean);

    /**
     * 打开链接
     *
     * @param url 链接地址
     */
    void openUrl(String url);

    /**
     * 刷新日历热搜结果列表
     *
     * @param hotList 热搜列表
     */
    void showHotList(List<SearchHotBean> hotList);

    /**
     * 显示本地搜索历史
     *
     * @param list 本地搜索历史列表
     */
    void showLocalList(List<SearchLocalBean> list);

    /**
     * 显示UGC日历条目
     *
     * @param list UGC日历条目
     */
    void showUgcList(List<AlbumItem> list);

    /**
     * 提交输入搜索结果完成
     *
     * @param keyword 关键字
     */
    void showInputResult(String keyword);

    /**
     * 显示搜索列表
     *
     * @param list 搜索列表
     */
    void showKeywordUgcList(List<AlbumItem> list);

    /**
     * 处理跳转规则
     *
     * @param keyword 搜索关键字
     * @param url     服务器返回的跳转规则链接
     */
    void showUrl(String keyword, String url);
}
