package cn.ralvitor.ecalendar.common;


public class HeaderProvider {
}
