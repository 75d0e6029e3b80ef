package cn.ralvitor.ecalendar.bean.net;

/**
 * A row type of the radio comment list.
 */
public class CommentType {
    /** 0 hot title, 1 new title, 2 more */
    private int type;

    public CommentType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
