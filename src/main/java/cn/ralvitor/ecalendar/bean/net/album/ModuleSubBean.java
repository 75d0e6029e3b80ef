/*
 * Holds an album's title, author and story as three string fields with getter and setter pairs.
 */
package cn.ralvitor.ecalendar.bean.net.album;

/**
 * The texts of an album: title, author and story.
 */
public class ModuleSubBean {
    /**
     * All three start null until a setter is called.
     */
    private String title;
    private String author;
    private String story;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getStory() {
        return story;
    }

    public void setStory(String story) {
        this.story = story;
    }
}
