/*
 * Confirmation shown before an album is submitted for making. It adds a description line built
 * from an AlbumBean.
 */
package cn.ralvitor.ecalendar.tools.album.component.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.net.album.AlbumBean;
import cn.ralvitor.ecalendar.play.R;

/**
 * Asks before an album is submitted for making, with its title, photo count and music.
 */
public class ConfirmAlbumDialog extends AlbumConfirmBaseDialog {

    public ConfirmAlbumDialog(Context context) {
        super(context, "提交相册", "确定提交相册开始制作吗？");
        // The buttons are wired here directly: cancel dismisses, and OK goes through onViewClicked
        // to the confirm listener.
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onViewClicked(v);
            }
        });
    }

    public void setAlbumInfo(AlbumBean bean) {
        ((TextView) findViewById(R.id.tv_desc)).setText(bean.getTitle() + "\n照片" + bean.getPhotos().size() + "张  音乐："
                + bean.getMusicName());
    }

    /**
     * Same as setOnConfirmListener.
     */
    public void setConfirmListener(OnConfirmListener listener) {
        setOnConfirmListener(listener);
    }
}
