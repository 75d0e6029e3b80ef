package cn.ralvitor.ecalendar.tools.article.presenter;

public class ListenerAdapter {
}
