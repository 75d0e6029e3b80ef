package cn.ralvitor.ecalendar.common;


public class Base64Helper {
}
