package cn.ralvitor.ecalendar.tools.life.message;

public class LifePrivateMessageChatActivity {
}
