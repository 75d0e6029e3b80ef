package cn.ralvitor.ecalendar.custom.ad;


public class KmFeedAdLoader {
}
