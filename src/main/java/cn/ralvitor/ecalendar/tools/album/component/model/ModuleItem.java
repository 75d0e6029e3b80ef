/*
 * Wraps one ModuleBean as a list item; the bean is fixed at construction and read back through
 * getModule.
 */
package cn.ralvitor.ecalendar.tools.album.component.model;

import cn.ralvitor.ecalendar.bean.net.album.ModuleBean;

public class ModuleItem {
    private ModuleBean module;

    public ModuleItem(ModuleBean module) {
        this.module = module;
    }

    public ModuleBean getModule() {
        return module;
    }
}
