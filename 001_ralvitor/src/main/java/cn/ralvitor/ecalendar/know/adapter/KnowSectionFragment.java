package cn.ralvitor.ecalendar.know.adapter;

public class KnowSectionFragment {
}
