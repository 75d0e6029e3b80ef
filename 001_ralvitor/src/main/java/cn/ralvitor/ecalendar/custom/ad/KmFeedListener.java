package cn.ralvitor.ecalendar.custom.ad;


public interface KmFeedListener {
}
