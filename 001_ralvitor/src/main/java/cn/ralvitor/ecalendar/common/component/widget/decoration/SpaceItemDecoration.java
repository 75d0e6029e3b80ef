package cn.ralvitor.ecalendar.common.component.widget.decoration;


public class SpaceItemDecoration {
}
