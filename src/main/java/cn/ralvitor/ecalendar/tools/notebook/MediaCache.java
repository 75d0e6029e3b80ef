package cn.ralvitor.ecalendar.tools.notebook;

import cn.ralvitor.ecalendar.bean.MediaBean;

import java.util.ArrayList;

/**
 * The audio clips of the note being parsed, which RichTextParser matches to the HTML's sources.
 */
class MediaCache {
    static ArrayList<MediaBean> items;
}
