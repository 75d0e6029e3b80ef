/*
 * When the helper has an activity, puts the link on the clipboard, or the text from buildText when
 * the link is empty, then shows a toast and reports success.
 */
package cn.ralvitor.ecalendar.tools.share.channel;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.share.ShareHelper;

/** Copies the link (or, without one, the text) to the clipboard. */
public class ClipboardShareChannel extends ShareChannel {
    public ClipboardShareChannel(ShareHelper helper) {
        super(helper);
    }

    @Override
    public void share() {
        if (helper.activity == null) {
            return;
        }
        String text = TextUtils.isEmpty(helper.shareUrl) ? buildText() : helper.shareUrl;
        ClipboardManager clipboard = (ClipboardManager) helper.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("share", text));
        Toast.makeText(helper.activity, R.string.copy_success_str, Toast.LENGTH_SHORT).show();
        // Cleared at once, because no other app opens and nothing comes back to clear the flag.
        ShareHelper.shareInProgress = false;
        // Code 0 sets shareSucceeded and reports success to the listener, if there is one.
        report(0, "");
    }
}
