package cn.ralvitor.ecalendar.tools.find.model.bean;

public class AlbumItem {
}
