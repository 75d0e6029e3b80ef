package cn.ralvitor.ecalendar.event;

import cn.ralvitor.ecalendar.bean.NoteBookGroupBean;

/**
 * Event bus message carrying a note book group.
 */
public class NoteBookGroupHolder {
    public NoteBookGroupBean group;
}
