/*
 * Carries what is needed to make an album: template id and name, title, producer, story, cover,
 * music and a list of photos with captions. It is a plain getter and setter holder, and being
 * Serializable it can be passed whole in serialized form.
 */
package cn.ralvitor.ecalendar.bean.net.album;

import java.io.Serializable;
import java.util.List;

/**
 * An album as the app sends it to be made: template, texts, music and photos.
 */
public class AlbumBean implements Serializable {
    /**
     * Serializable too, because Java serialization of the album walks into each element of photos
     * and throws NotSerializableException on any element that is not serializable.
     */
    public static class PhotosBean implements Serializable {
        private String url;
        private String text;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }

    private long id;
    /**
     * An int, matching ModuleBean's int id, so a template id copies across directly.
     */
    private int tplId;
    private String tplName;
    private String title;
    private String producer;
    private String story;
    private String cover;
    /**
     * A long, so ModuleBean's int music id widens into it without loss.
     */
    private long musicId;
    private String musicName;
    private String musicUrl;
    /**
     * The list given to setPhotos must itself be a serializable List such as ArrayList, or
     * serializing the album fails; a null list serializes as null.
     */
    private List<PhotosBean> photos;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getTplId() {
        return tplId;
    }

    public void setTplId(int tplId) {
        this.tplId = tplId;
    }

    public String getTplName() {
        return tplName;
    }

    public void setTplName(String tplName) {
        this.tplName = tplName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getProducer() {
        return producer;
    }

    public void setProducer(String producer) {
        this.producer = producer;
    }

    public String getStory() {
        return story;
    }

    public void setStory(String story) {
        this.story = story;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public long getMusicId() {
        return musicId;
    }

    public void setMusicId(long musicId) {
        this.musicId = musicId;
    }

    public String getMusicName() {
        return musicName;
    }

    public void setMusicName(String musicName) {
        this.musicName = musicName;
    }

    public String getMusicUrl() {
        return musicUrl;
    }

    public void setMusicUrl(String musicUrl) {
        this.musicUrl = musicUrl;
    }

    public List<PhotosBean> getPhotos() {
        return photos;
    }

    public void setPhotos(List<PhotosBean> photos) {
        this.photos = photos;
    }
}
