package cn.ralvitor.ecalendar.know.adapter;

public class KnowCommentFragment {
}
