package cn.ralvitor.ecalendar.bean;

/**
 * A picture waiting for upload or uploaded: its local path and its address on the server.
 */
public class UploadImageBean {
    public int id = -1;
    public String imagePath = "";
    public String netUrl = "";
    public String size = "";
    public String mediaId = "";
    public int flag;
}
