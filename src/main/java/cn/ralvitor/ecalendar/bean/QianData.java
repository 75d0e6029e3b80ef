package cn.ralvitor.ecalendar.bean;

/**
 * A Wong Tai Sin lot from the huangdaxianqian table: its number, grade, title, poem, explanation
 * and the ten readings (流年, 事业 ...).
 */
public class QianData {
    /** The table's columns, in the order the readers index the cursor. */
    public static final String[] columns = {"id", "qian", "number", "level", "topic", "poem",
        "explanation", "detail1", "detail2", "detail3", "detail4", "detail5", "detail6", "detail7",
        "detail8", "detail9", "detail10"};

    public int id;
    public String number = "";
    public String level = "";
    public String topic = "";
    public String poem = "";
    public String explanation = "";
    public String[] details = new String[10];
}
