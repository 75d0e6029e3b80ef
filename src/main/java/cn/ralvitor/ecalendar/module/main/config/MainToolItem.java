/*
 * Describes one entry in the main tool list: its view type and an optional AdDex24Bean come from
 * the constructor, and the list code reads the position, sort index, icon and tag fields through
 * getters.
 */
package cn.ralvitor.ecalendar.module.main.config;

import cn.ralvitor.ecalendar.bean.AdDex24Bean;

public class MainToolItem {
    private int position;
    private int sortIndex;
    private int viewType;
    private AdDex24Bean bean;
    /** A built-in tool's icon and what it opens (1 add local data, 2 custom skin); 0 for an ad. */
    private int iconRes;
    private int toolTag;

    /**
     * Only the view type and bean are set here; the other int fields keep the Java default of 0.
     */
    public MainToolItem(int viewType, AdDex24Bean bean) {
        this.viewType = viewType;
        this.bean = bean;
    }


    public int getPosition() {
        return position;
    }

    public int getViewType() {
        return viewType;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public AdDex24Bean getBean() {
        return bean;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getToolTag() {
        return toolTag;
    }
}
