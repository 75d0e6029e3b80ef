package cn.ralvitor.ecalendar.event;

/**
 * Event bus message carrying two ints (action, position).
 */
public class IntPairBean {
    public int first;
    public int second;

    public IntPairBean(int first, int second) {
        this.first = first;
        this.second = second;
    }
}
