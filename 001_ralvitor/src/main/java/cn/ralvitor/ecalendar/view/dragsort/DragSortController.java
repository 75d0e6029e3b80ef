package cn.ralvitor.ecalendar.view.dragsort;


public class DragSortController {
}
