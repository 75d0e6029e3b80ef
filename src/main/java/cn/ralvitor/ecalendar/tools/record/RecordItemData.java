package cn.ralvitor.ecalendar.tools.record;

import cn.ralvitor.ecalendar.bean.EcalendarTableDataBean;

/**
 * Mutable per-row state for the record list. Fields are read and written directly, and tag carries
 * any extra row data.
 */
public class RecordItemData {

    public boolean selected = false;

    public EcalendarTableDataBean tableData;// 数据
    public String text = "";
    public boolean marked = false;
    public boolean expanded = false;
    public boolean hidden = false;
    public int type;
    public int position;
    public int count;
    /** Set on the last row of a group, which then draws no divider below it. */
    public boolean isLastInGroup = false;

    public Object tag;// 额外的数据
    
}
