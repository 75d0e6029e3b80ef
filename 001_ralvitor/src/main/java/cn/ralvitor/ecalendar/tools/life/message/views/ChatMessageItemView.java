package cn.ralvitor.ecalendar.tools.life.message.views;

public class ChatMessageItemView {
}
