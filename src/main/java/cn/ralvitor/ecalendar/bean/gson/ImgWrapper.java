package cn.ralvitor.ecalendar.bean.gson;

/**
 * A picture a shared page offers.
 */
public class ImgWrapper {
    public String url = "";
    public int width;
    public int height;
}
