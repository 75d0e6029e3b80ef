package cn.ralvitor.ecalendar.common;


public class IconResources {
}
