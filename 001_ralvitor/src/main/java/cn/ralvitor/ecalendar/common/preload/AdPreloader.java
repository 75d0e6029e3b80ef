package cn.ralvitor.ecalendar.common.preload;


public class AdPreloader {
}
