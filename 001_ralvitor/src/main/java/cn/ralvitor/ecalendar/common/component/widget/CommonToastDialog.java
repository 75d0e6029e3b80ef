package cn.ralvitor.ecalendar.common.component.widget;


public class CommonToastDialog {
}
