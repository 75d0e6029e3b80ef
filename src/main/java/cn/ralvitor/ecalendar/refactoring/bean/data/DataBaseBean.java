package cn.ralvitor.ecalendar.refactoring.bean.data;

/**
 * Extra data of a calendar row, kept as JSON in the row's data column.
 */
public abstract class DataBaseBean {

    /** This bean as the JSON text stored in the data column. */
    public abstract String getDataStr();

    /** Reads the JSON text of the data column; empty or broken text leaves the bean as it is. */
    public abstract void json2DataBean(String data);

    static long[] readLongs(org.json.JSONArray array) {
        if (array == null) {
            return new long[0];
        }
        long[] values = new long[array.length()];
        for (int i = 0; i < values.length; i++) {
            values[i] = array.optLong(i);
        }
        return values;
    }

    static org.json.JSONArray writeLongs(long[] values) {
        org.json.JSONArray array = new org.json.JSONArray();
        if (values != null) {
            for (long v : values) {
                array.put(v);
            }
        }
        return array;
    }
}
