package cn.ralvitor.ecalendar.common.libs;


public class EcalendarLib {
}
