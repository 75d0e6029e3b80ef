package cn.ralvitor.ecalendar.common.util;


public class NumberFormatUtils {
}
