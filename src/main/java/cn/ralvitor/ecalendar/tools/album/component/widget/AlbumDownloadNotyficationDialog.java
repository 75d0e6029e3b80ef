package cn.ralvitor.ecalendar.tools.album.component.widget;

import android.content.Context;

/**
 * Tells that the album video will be saved to the phone; OK starts the download.
 */
public class AlbumDownloadNotyficationDialog extends AlbumConfirmBaseDialog {

    public AlbumDownloadNotyficationDialog(Context context) {
        super(context, "下载相册", "相册视频将保存到手机相册，确定下载吗？");
    }
}
