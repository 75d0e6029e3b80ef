/*
 * Holds a kind code together with either a size or an EcalendarTableNoteBook, chosen by which
 * constructor is called. Whichever field is not given keeps its default of 0 or null.
 */
package cn.ralvitor.ecalendar.tools.album.component.model;

import cn.ralvitor.ecalendar.bean.EcalendarTableNoteBook;

public class NoteBookItem {
    private int kind;
    private int size;
    private EcalendarTableNoteBook noteBook;

    public NoteBookItem(int kind) {
        this.kind = kind;
    }

    public NoteBookItem(int kind, int size) {
        this.kind = kind;
        this.size = size;
    }

    public NoteBookItem(int kind, EcalendarTableNoteBook noteBook) {
        this.kind = kind;
        this.noteBook = noteBook;
    }
}
