package cn.ralvitor.ecalendar.common.util;


public class UrlBuilder {
}
