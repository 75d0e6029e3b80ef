package cn.ralvitor.ecalendar.bean.net.album;

/**
 * The guide row of the "my time" list.
 */
public class MineTimeGuideBean extends MineTimeBaseBean {
    public MineTimeGuideBean() {
        setType(TYPE_GUIDE);
    }
}
