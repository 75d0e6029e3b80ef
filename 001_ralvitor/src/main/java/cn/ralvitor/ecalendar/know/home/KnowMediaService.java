package cn.ralvitor.ecalendar.know.home;

public class KnowMediaService {
}
