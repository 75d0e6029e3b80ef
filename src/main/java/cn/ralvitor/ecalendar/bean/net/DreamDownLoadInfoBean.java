package cn.ralvitor.ecalendar.bean.net;

/**
 * Where the dream dictionary is downloaded from and its version.
 */
public class DreamDownLoadInfoBean {
    public Data data = new Data();

    public static class Data {
        public String url = "";
        public int version_id;
    }
}
