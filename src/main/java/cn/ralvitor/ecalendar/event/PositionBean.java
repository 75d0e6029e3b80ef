package cn.ralvitor.ecalendar.event;

/**
 * Event bus message: a calendar item was saved or the data changed.
 */
public class PositionBean {
    /** 0 保存事件，1 同步完成，2 记事本有变化，9 重置提醒，11 同步失败 */
    public int typeId;
    public String text = "";
    public int manipulateType;
    /** 提醒类型（lineType） */
    public int lineType;
    /** 子类型（sub_catid） */
    public int subCatId;
    public int level;

    public PositionBean(int typeId) {
        this.typeId = typeId;
    }

    public PositionBean(int typeId, String text) {
        this.typeId = typeId;
        this.text = text;
    }

    public void setItemType(int manipulateType, int lineType, int subCatId) {
        this.manipulateType = manipulateType;
        this.lineType = lineType;
        this.subCatId = subCatId;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
