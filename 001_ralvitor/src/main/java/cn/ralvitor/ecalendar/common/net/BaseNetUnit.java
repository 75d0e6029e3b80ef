package cn.ralvitor.ecalendar.common.net;


public class BaseNetUnit {
}
