package cn.ralvitor.ecalendar.tools.find.component.adapter.holder;

public class MineBirHolder {
}
