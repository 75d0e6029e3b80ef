/*
 * Title editor dialog built in code: a label, a single-line field prefilled with the current
 * title, and an OK text. OK trims the input. If anything is left, it closes the dialog and hands
 * the text to TitleListener.
 */
package cn.ralvitor.ecalendar.tools.album.component.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Edits the album title; OK with a non-blank title hands it to the listener.
 */
public class EditAlbumTitleDialog extends Dialog {

    public interface TitleListener {
        void onTitle(String title);
    }

    private TitleListener listener;

    public EditAlbumTitleDialog(Context context, String title) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        TextView label = new TextView(context);
        label.setText("修改标题");
        root.addView(label);
        final EditText input = new EditText(context);
        input.setSingleLine(true);
        input.setText(title);
        root.addView(input);
        TextView ok = new TextView(context);
        ok.setText("确定");
        ok.setTextColor(0xFFD03D3D);
        ok.setPadding(padding, padding, padding, 0);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leading and trailing spaces are dropped, so input of only spaces becomes empty.
                String text = input.getText().toString().trim();
                // Empty input keeps the dialog open and calls nothing, so the title cannot be
                // cleared here.
                if (!TextUtils.isEmpty(text)) {
                    dismiss();
                    // Without a listener, a valid OK only closes the dialog.
                    if (listener != null) {
                        listener.onTitle(text);
                    }
                }
            }
        });
        root.addView(ok);
        setContentView(root);
    }

    public void setListener(TitleListener listener) {
        this.listener = listener;
    }
}
