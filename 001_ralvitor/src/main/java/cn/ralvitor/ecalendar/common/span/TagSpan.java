package cn.ralvitor.ecalendar.common.span;


public class TagSpan {
}
