package cn.ralvitor.ecalendar.update;


public class UpdatePrefs {
}
