package cn.ralvitor.ecalendar.tools.find.ui;

public class MineFragment {
}
