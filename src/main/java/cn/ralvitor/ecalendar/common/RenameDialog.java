/*
 * A dialog for entering a new name. It validates the text when OK is pressed, passes valid text to
 * an optional OnNameConfirmListener and then closes. The checks run in this order: non-empty, at
 * most 16 bytes when encoded as GBK, and at most 20 chars. GBK uses 2 bytes for a common Chinese
 * character and 1 for ASCII, so 8 Chinese characters (16 bytes) pass, a ninth makes 18 bytes and
 * fails, and 16 ASCII letters pass. An invalid entry leaves the dialog open with an error on the
 * field.
 */
package cn.ralvitor.ecalendar.common;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.play.R;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.UnsupportedEncodingException;

public class RenameDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private EditText nameEdit;
    private OnNameConfirmListener callback;

    public RenameDialog(Context context) {
        super(context, R.style.no_background_dialog);
        this.context = context;

        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_for_rename, null);
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        view.findViewById(R.id.btn_ok).setOnClickListener(this);
        nameEdit = (EditText) view.findViewById(R.id.et_content);
        setContentView(view);
    }

    private void showError(String err) {
        // The error text is wrapped in a black font tag, so it shows black whatever the theme
        // colour.
        nameEdit.setError(Html.fromHtml("<font color=\"#000000\">" + err + "</font>"));
        nameEdit.requestFocus();
    }

    @Override
    public void show() {
        super.show();
        // The keyboard is requested after super.show() so that the edit field is already in a
        // showing window.
        CalendarUtils.showSoftKeyboard(nameEdit);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                cancel();
                break;
            case R.id.btn_ok:
                String newName = nameEdit.getText().toString();
                int newNameLength = 0;
                try {
                    // If the charset is unavailable the length stays 0, and the byte-length check
                    // below is skipped.
                    newNameLength = newName.getBytes("gbk").length;
                } catch (UnsupportedEncodingException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                if (TextUtils.isEmpty(newName)) {
                    showError(context.getResources().getString(R.string.canNotNull));
                } else if (newNameLength != 0 && newNameLength > 16) {
                    showError(context.getResources().getString(R.string.too_long_nick_name));
                } else if (newName.length() > 20) {
                    showError(context.getResources().getString(R.string.wrongName));
                } else {
                    // The listener is optional, but valid input closes the dialog either way.
                    if (callback != null) {
                        callback.onConfirm(newName);
                    }
                    // cancel() rather than dismiss(), so any OnCancelListener also runs on both
                    // the OK and the cancel paths.
                    cancel();
                }
                break;
        }
    }

    public void setOnNameConfirmListener(OnNameConfirmListener callback) {
        this.callback = callback;
    }

    public interface OnNameConfirmListener {
        void onConfirm(String input);
    }
}
