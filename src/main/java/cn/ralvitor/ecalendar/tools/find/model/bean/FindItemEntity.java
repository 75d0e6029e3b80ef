/*
 * Row model for a multi-type list adapter. The type given at construction is what getItemType
 * returns for choosing the view type. The entity also carries an id, a selection flag and a list
 * of calendar beans; the list stays null until setItems is called.
 */
package cn.ralvitor.ecalendar.tools.find.model.bean;

import cn.ralvitor.ecalendar.bean.EcalendarTableDataBean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public class FindItemEntity implements MultiItemEntity {
    private int itemType;
    private long id;

    private List<EcalendarTableDataBean> items;

    private boolean selected;
    public FindItemEntity(int type) {
        itemType = type;
    }

    public List<EcalendarTableDataBean> getItems() {
        return items;
    }

    public void setItems(List<EcalendarTableDataBean> items) {
        this.items = items;
    }



    /**
     * Returns the same value as getItemType.
     */
    public int getType() {
        return itemType;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
