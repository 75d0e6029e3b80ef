package cn.ralvitor.ecalendar.common;


public class RecordDateHelper {
}
