package cn.ralvitor.ecalendar.refactoring.bean.data;

/**
 * A person shown in an item's people list; type tells where the person comes from.
 */
public class Peoples {
    public String name = "";
    public String phone = "";
    public String icon = "";
    public int type;
}
