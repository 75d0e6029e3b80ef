package cn.ralvitor.ecalendar.common.callback;


public class RequestCallback {
}
