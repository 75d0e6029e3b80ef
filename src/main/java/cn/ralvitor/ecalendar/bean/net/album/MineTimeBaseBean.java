/*
 * Base row for a mixed timeline list: it stores a row type and a timestamp. Subclasses set the
 * type to one of the TYPE constants, and the adapter library reads it back through getItemType.
 */
package cn.ralvitor.ecalendar.bean.net.album;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class MineTimeBaseBean implements MultiItemEntity {
    public static final int TYPE_ALBUM = 1;
    public static final int TYPE_NOTE = 2;
    public static final int TYPE_GUIDE = 3;
    public static final int TYPE_LOCK = 4;

    private int type;
    private long produce_time;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getBaseTime() {
        return produce_time;
    }

    public void setBaseTime(long produce_time) {
        this.produce_time = produce_time;
    }

    /**
     * Returns the same value as getType, so the multi-item adapter chooses a row layout by the
     * TYPE_ALBUM, TYPE_NOTE, TYPE_GUIDE or TYPE_LOCK constant set on this bean.
     */
    @Override
    public int getItemType() {
        return type;
    }
}
