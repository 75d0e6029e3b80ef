package cn.ralvitor.ecalendar.tools.album.component.widget;

import android.content.Context;
import android.widget.Button;
import android.widget.TextView;

/**
 * Tells that making the album failed; OK (remake) runs the confirm listener.
 */
public class AlbumProductFailDialog extends AlbumConfirmBaseDialog {

    Button mBtnOk;
    TextView tv_desc;
    TextView tv_content;

    public AlbumProductFailDialog(Context context) {
        super(context, "相册制作失败", "相册制作失败，请重新制作。");
        mBtnOk.setText("重新制作");
    }
}
