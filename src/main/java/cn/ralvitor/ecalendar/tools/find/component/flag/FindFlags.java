/*
 * Holds two public, mutable flags, selected and enabled, which the constructor sets together.
 */
package cn.ralvitor.ecalendar.tools.find.component.flag;

public class FindFlags {
    /**
     * 是否选择
     */
    public boolean selected;

    /**
     * 是否可以点击
     */
    public boolean enabled;

    public FindFlags(boolean selected, boolean enabled) {
        this.selected = selected;
        this.enabled = enabled;
    }

}
