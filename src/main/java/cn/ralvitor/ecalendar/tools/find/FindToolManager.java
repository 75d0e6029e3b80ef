/*
 * Rebuilds the find screen's tool lists from a parsed ad list and keeps them in one process-wide
 * instance. refresh clears every list and routes each bean by key into welfare, big-picture ad,
 * life circle or tool groups through addToGroup. It then moves the welfare and ad groups to the
 * front of displayGroups and appends their beans to toolBeans. A built-in common-tools group is
 * added when none arrived, and a HolidaySlot event is posted. The getters return the live lists,
 * which refresh empties and refills in place.
 */
package cn.ralvitor.ecalendar.tools.find;

import android.content.Context;
import android.text.TextUtils;

import cn.ralvitor.log.Logger;
import cn.ralvitor.ecalendar.bean.AdDex24Bean;
import cn.ralvitor.ecalendar.bean.AdListBean;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.event.HolidaySlot;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.module.main.config.MainToolItem;
import cn.ralvitor.ecalendar.play.R;
import cn.psea.sdk.PeacockManager;

import java.util.ArrayList;
import java.util.List;

public class FindToolManager {
    /**
     * Created lazily from the application context, so no activity is held.
     */
    public static FindToolManager instance;
    private Context context;
    /**
     * Display order after refresh is welfare, then the ad group, then server tool groups in
     * arrival order, then the injected defaults.
     */
    public ArrayList<ToolGroup> displayGroups = new ArrayList<>();
    private ArrayList<ToolGroup> welfareGroups = new ArrayList<>();
    private ArrayList<ToolGroup> adGroups = new ArrayList<>();
    private ArrayList<AdDex24Bean> lifeCircleBeans = new ArrayList<>();
    /**
     * Flat list of server-supplied tool, ad and welfare beans; the built-in defaults are never
     * added here.
     */
    public ArrayList<AdDex24Bean> toolBeans = new ArrayList<>();

    private FindToolManager(Context context) {
        this.context = context;
    }

    public static FindToolManager getInstance(Context context) {
        if (instance == null) {
            instance = new FindToolManager(context.getApplicationContext());
        }
        return instance;
    }

    public ArrayList<AdDex24Bean> getToolBeans() {
        return toolBeans;
    }

    public ArrayList<AdDex24Bean> getLifeCircleBeans() {
        return lifeCircleBeans;
    }

    public void refresh(AdListBean ret) {
        displayGroups.clear();
        toolBeans.clear();
        welfareGroups.clear();
        adGroups.clear();
        lifeCircleBeans.clear();
        // With ads blocked the server list is ignored, leaving only the injected common-tools
        // group.
        boolean hideTools = CalendarUtils.isAdBlocked();
        if (!hideTools && ret != null && ret.adList != null) {
            // 过滤分组
            ArrayList<AdDex24Bean> arrayList = ret.adList;
            int length = arrayList.size();
            for (int i = 0; i < length; i++) {
                AdDex24Bean bean = arrayList.get(i);
                // Each bean, kept or dropped, is tagged with the same position id that
                // getQuickAccessItems queries.
                bean.dexId = "67";
                // Beans whose key matches no branch, a null key included, are dropped.
                if (TextUtils.equals(bean.key, "normal_welfare")) {
                    addToGroup(welfareGroups, bean);
                } else if (TextUtils.equals(bean.key, "ads_big_pic")) {
                    addToGroup(adGroups, bean);
                } else if (TextUtils.equals(bean.key, "life_circle")) {
                    lifeCircleBeans.add(bean);
                } else if (TextUtils.equals(bean.key, "user_normal_tool") ||
                           TextUtils.equals(bean.key, "user_fortune_calculation") ||
                           !TextUtils.isEmpty(bean.key) && (bean.key.startsWith("user_") || bean.key.startsWith("find_game"))) {
                    // 下发的工具分组
                    addToGroup(displayGroups, bean);
                    toolBeans.add(bean);
                }
            }
        }
        // Only the first ad group is used; all of its beans share one key, so addToGroup makes
        // just one.
        if (adGroups != null && adGroups.size() > 0) {
            displayGroups.add(0, adGroups.get(0));
            //添加到工具列表
            ToolGroup adGroup = adGroups.get(0);
            if (adGroup != null && adGroup.items != null) {
                for (int i = 0; i < adGroup.items.size(); i++) {
                    FindToolItem item = adGroup.items.get(i);
                    toolBeans.add(item.bean);
                }
            }
        }
        // 福利分组，放到最前面
        if (welfareGroups != null && welfareGroups.size() > 0) {
            // Inserted at index 0 after the ad group, so welfare ends up first and the ad group
            // second.
            displayGroups.add(0, welfareGroups.get(0));
            ToolGroup adGroup = welfareGroups.get(0);
            if (adGroup != null && adGroup.items != null) {
                for (int i = 0; i < adGroup.items.size(); i++) {
                    FindToolItem item = adGroup.items.get(i);
                    toolBeans.add(item.bean);
                }
            }
        }
        //如果不包含生活常用分类，则要注入
        ToolGroup g = ToolUtils.findGroupByKey(displayGroups, "user_normal_tool");
        // The fallback spans 8 columns and holds the six built-in tools; it is appended after all
        // server groups.
        if (g == null) {
            g = new ToolGroup();
            g.spanCount = 8;
            g.key = "user_normal_tool";
            g.title = context.getString(R.string.more_tools_common);
            g.addDefaultTools();
            displayGroups.add(g);
        }
        // 发送刷新事件
        de.greenrobot.event.EventBus.getDefault().post(new HolidaySlot());
    }

    /**
     * Adds the bean as an item of the group with its key, creating the group when absent; only the
     * first bean of a key sets the style, columns and title. Columns come from the click count,
     * capped at 12, with 0 or less replaced by 3: 20 gives 12, 0 gives 3, and 5 stays 5.
     */
    private void addToGroup(ArrayList<ToolGroup> toolGroups, AdDex24Bean item) {
        if (toolGroups.isEmpty()) {
            ToolGroup group = new ToolGroup();
            group.displayStyle = item.viewCount;
            group.spanCount = item.clickCount;
            if (group.spanCount > 12)
                group.spanCount = 12;
            if (group.spanCount <= 0)
                group.spanCount = 3;
            group.key = item.key;
            group.title = item.keyName;
            // The bean's title becomes the item key and its sequence the order; isNew uses the
            // reminder check in ToolUtils.
            FindToolItem toolItem = new FindToolItem(item.title, item.iconUrl, item, item.sequence);
            toolItem.isNew = ToolUtils.isDueForUpdate(item);
            group.items.add(toolItem);
            toolGroups.add(group);
        } else {
            synchronized (toolGroups) {
                ToolGroup g = ToolUtils.findGroupByKey(toolGroups, item.key);
                if (g == null) {
                    g = new ToolGroup();
                    g.displayStyle = item.viewCount;
                    g.spanCount = item.clickCount;
                    if (g.spanCount > 12)
                        g.spanCount = 12;
                    if (g.spanCount <= 0)
                        g.spanCount = 3;
                    g.key = item.key;
                    g.title = item.keyName;
                    toolGroups.add(g);
                }
                FindToolItem toolItem = new FindToolItem(item.title, item.iconUrl, item, item.sequence);
                toolItem.isNew = ToolUtils.isDueForUpdate(item);
                g.items.add(toolItem);
            }
        }
    }

    /**
     * 获取“快速访问”列表
     */
    public List<MainToolItem> getQuickAccessItems() {
        // Parses the cached quick_access JSON from PeacockManager and wraps each bean in a
        // MainToolItem; a null or empty parse result gives an empty list, never null.
        List<MainToolItem> result = new ArrayList<>();
        PeacockManager peacockManager = PeacockManager.getInstance(ApplicationManager.appContext, ThemeColors.PEACOCK_APP_ID);
        String adData = peacockManager.getCommonADJSONData(ApplicationManager.appContext, 67, "quick_access");
        Logger.e("Tool quick access list is [" + adData + "]");
        AdListBean adListBean = AdListBean.parse(adData, AppPreferences.getInstance(ApplicationManager.appContext));
        if (adListBean != null && adListBean.adList != null && !adListBean.adList.isEmpty()) {
            for (AdDex24Bean bean : adListBean.adList) {
                result.add(new MainToolItem(1, bean));
            }
        }
        return result;
    }
}
