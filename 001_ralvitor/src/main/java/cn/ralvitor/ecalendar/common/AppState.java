package cn.ralvitor.ecalendar.common;


public class AppState {
}
