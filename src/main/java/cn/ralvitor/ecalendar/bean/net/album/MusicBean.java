/*
 * Plain holder for one music entry: category, name, singer, remote URL and local path, plus three
 * UI flags, an upload status and a source code. Each accessor reads or writes one field with no
 * checks or conversion, so fresh objects hold false, 0 or null until a caller sets them. Accessor
 * names are camelCase while several fields keep underscored names.
 */
package cn.ralvitor.ecalendar.bean.net.album;

public class MusicBean {

	/**
	 * isPlaying, selected and isMatch are not tied to each other here; callers must keep them
	 * consistent themselves.
	 */
	private boolean isPlaying;
	private boolean selected;
	private boolean isMatch;
	private long category_id;
	private String category_name;
	private String first_char;
	private long id;
	private String music_url;
	private String name;
	private String singer;
	private String localPath;
	/**
	 * No constants for uploadStatus or from are defined in this class, so their meanings come from
	 * the callers that set them.
	 */
	private int uploadStatus;
    private int from;

	public boolean isPlaying() {
		return isPlaying;
	}

	public void setPlaying(boolean isPlaying) {
		this.isPlaying = isPlaying;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	public boolean isMatch() {
		return isMatch;
	}

	public void setMatch(boolean isMatch) {
		this.isMatch = isMatch;
	}


	public long getCategoryId() {
		return category_id;
	}

	public void setCategoryId(long category_id) {
		this.category_id = category_id;
	}

	public String getCategoryName() {
		return category_name;
	}

	public void setCategoryName(String category_name) {
		this.category_name = category_name;
	}

	public String getFirstChar() {
		return first_char;
	}

	public void setFirstChar(String first_char) {
		this.first_char = first_char;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getMusicUrl() {
		return music_url;
	}

	public void setMusicUrl(String music_url) {
		this.music_url = music_url;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSinger() {
		return singer;
	}

	public void setSinger(String singer) {
		this.singer = singer;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public int getUploadStatus() {
		return uploadStatus;
	}

	public void setUploadStatus(int uploadStatus) {
		this.uploadStatus = uploadStatus;
	}

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }
}
