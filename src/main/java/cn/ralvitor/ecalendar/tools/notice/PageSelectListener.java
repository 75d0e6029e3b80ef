/*
 * Receives the newly selected tab index from FestivalNoticeFragment's pager listener.
 */
package cn.ralvitor.ecalendar.tools.notice;

public interface PageSelectListener {

    public void onPageSelected(int position);
}
