/*
 * An unchanging description of a tab. The constructor sets the id, the checked and unchecked icon
 * resource ids and the name, and the class only hands them back through getters.
 */
package cn.ralvitor.ecalendar.bean;

/**
 * A tab of the add-item page: its id, icons and name.
 */
public class UgcTabItem {
    public UgcTabItem(int tabId, int checkedIconRes, int uncheckedIconRes, String name) {
        this.tabId = tabId;
        this.checkedIconRes = checkedIconRes;
        this.uncheckedIconRes = uncheckedIconRes;
        this.name = name;
    }

    private int tabId;
    private int checkedIconRes;
    private int uncheckedIconRes;
    private String name;

    public int getTabId() {
        return tabId;
    }

    public int getCheckedIconRes() {
        return checkedIconRes;
    }

    public int getUncheckedIconRes() {
        return uncheckedIconRes;
    }

    public String getName() {
        return name;
    }
}
