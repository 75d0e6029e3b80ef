/*
 * Describes an album template: id, name, cover, description, category, first_char, default music
 * and preview video, plus a tag and match and selected flags. Every member is a getter and setter
 * pair, and the class is Serializable so a template can be passed whole in serialized form.
 */
package cn.ralvitor.ecalendar.bean.net.album;

import java.io.Serializable;

/**
 * An album template: its preview, category and default music.
 */
public class ModuleBean implements Serializable {
    /**
     * An int id, matching AlbumBean's int tplId.
     */
    private int id;
    private String name;
    private String cover;
    private String desc;
    private int category_id;
    private String category_name;
    private String first_char;
    /**
     * An int here while AlbumBean keeps musicId as a long, so copying across widens with no loss
     * and copying back needs a cast.
     */
    private int music_id;
    private String music_name;
    private String music_url;
    private String pre_video_url;
    /**
     * Every field is a primitive or a String, so serializing needs no other class; adding a field
     * whose type is not Serializable would make serializing a template fail.
     */
    private String tag;
    /**
     * match and selected both start false and change only through their setters.
     */
    private boolean match;
    private boolean selected;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getCategory_id() {
        return category_id;
    }

    public void setCategory_id(int category_id) {
        this.category_id = category_id;
    }

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public String getFirst_char() {
        return first_char;
    }

    public void setFirst_char(String first_char) {
        this.first_char = first_char;
    }

    public int getMusic_id() {
        return music_id;
    }

    public void setMusic_id(int music_id) {
        this.music_id = music_id;
    }

    public String getMusic_name() {
        return music_name;
    }

    public void setMusic_name(String music_name) {
        this.music_name = music_name;
    }

    public String getMusic_url() {
        return music_url;
    }

    public void setMusic_url(String music_url) {
        this.music_url = music_url;
    }

    public String getPre_video_url() {
        return pre_video_url;
    }

    public void setPre_video_url(String pre_video_url) {
        this.pre_video_url = pre_video_url;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public boolean isMatch() {
        return match;
    }

    public void setMatch(boolean match) {
        this.match = match;
    }

    /**
     * Follows the bean naming for booleans and reports whatever setSelected last stored.
     */
    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
