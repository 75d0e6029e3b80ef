package cn.ralvitor.ecalendar.common.span;


public class IconSpan {
}
