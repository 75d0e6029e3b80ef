package cn.ralvitor.ecalendar.tools.album.component.widget;

import android.content.Context;

/**
 * Asks before an album is deleted; OK runs the confirm listener.
 */
public class AlbumDeleteDialog extends AlbumConfirmBaseDialog {

    public AlbumDeleteDialog(Context context) {
        super(context, "删除相册", "确定删除这个相册吗？删除后不能恢复。");
    }
}
