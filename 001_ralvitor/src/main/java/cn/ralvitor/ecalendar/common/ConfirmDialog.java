package cn.ralvitor.ecalendar.common;


public class ConfirmDialog {
}
