/*
 * A Dialog in the LoadingDialog style that shows the dialog_loading_view layout and lets callers
 * change the text of its LoadingView.
 */
package cn.ralvitor.ecalendar.common.component.widget;

import android.app.Dialog;
import android.content.Context;

import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.play.R;

public class LoadingDialog extends Dialog {
    private LoadingView loadingView;

    public LoadingDialog(Context context) {
        super(context, R.style.LoadingDialog);
        setContentView(R.layout.dialog_loading_view);
        loadingView = findViewById(R.id.loading_view);
    }

    public void setLoadingText(String text) {
        loadingView.setText(text);
    }
}
