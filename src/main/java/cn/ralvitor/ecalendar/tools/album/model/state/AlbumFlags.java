/*
 * Two public mutable flags tracking an album's upload and deletion state.
 */
package cn.ralvitor.ecalendar.tools.album.model.state;

public class AlbumFlags {
    /**
     * 是否正在上传
     */
    public boolean uploading;

    /**
     * 相册是否被删除了
     */
    public boolean deleted;
}
