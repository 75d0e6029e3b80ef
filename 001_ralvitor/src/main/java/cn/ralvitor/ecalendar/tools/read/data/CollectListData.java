package cn.ralvitor.ecalendar.tools.read.data;

public class CollectListData {
}
