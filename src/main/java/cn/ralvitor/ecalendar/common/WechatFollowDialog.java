package cn.ralvitor.ecalendar.common;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.play.R;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class WechatFollowDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private TextView appNameView;
    private TextView cancelView;
    private TextView okView;
    private View contentView;

    public WechatFollowDialog(Context context) {
        super(context, R.style.no_background_dialog);
        this.context = context;

        contentView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.layout_public_account, null);
        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        Window window = getWindow();
        // Zeroing the decor padding lets the content fill exactly the width and height set below.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        // The dim level is set only from ICE_CREAM_SANDWICH onward; older versions keep the window
        // default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            window.setDimAmount(0.6F);
        }
        layoutParams.width = ThemeColors.DIALOG_WIDTH;
        layoutParams.height = ThemeColors.DIALOG_HEIGHT;
        window.setAttributes(layoutParams);

        setContentView(contentView);
        // Outside touches do not close the dialog; only the two text buttons do.
        setCanceledOnTouchOutside(false);

        appNameView = (TextView) contentView.findViewById(R.id.tv_app);
        cancelView = (TextView) contentView.findViewById(R.id.tv_cancel);
        okView = (TextView) contentView.findViewById(R.id.tv_ok);
        cancelView.setOnClickListener(this);
        okView.setOnClickListener(this);

        appNameView.setTextColor(ThemeColors.THEME_COLOR);
    }

    @Override
    public void onClick(View v) {
        if (v == cancelView) {
            dismiss();
        } else if (v == okView) {
            try {
                ClipboardManager clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // The clip has a null label, and its text is copied before the launch, so it stays
                // on the clipboard even if the launch fails.
                clip.setPrimaryClip(ClipData.newPlainText(null, "中华万年历"));
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("weixin://"));
                // FLAG_ACTIVITY_NEW_TASK lets the launch work when the stored context is not an
                // Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            } finally {
                // In the finally block, so the dialog closes on both success and failure.
                dismiss();
            }
        }
    }

}
