/*
 * Shows a NoticeDialog2 for an UpdateResult given beforehand; its first button opens the result's
 * url with ACTION_VIEW, so another app handles the download.
 */
package cn.ralvitor.ecalendar.update;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import cn.ralvitor.ecalendar.common.NoticeDialog2;

/** Offers the new version: its name and what it brings, and a button that opens its download. */
public class UpdateDialog {

    private final Activity activity;
    private UpdateResult result;

    /** kind 1 is the check from the settings. */
    public UpdateDialog(Activity activity, int kind) {
        this.activity = activity;
    }

    public void setUpdateResult(UpdateResult result) {
        this.result = result;
    }

    public void show() {
        // Nothing is shown until setUpdateResult has supplied a non-null result.
        if (result == null) {
            return;
        }
        NoticeDialog2 dialog = new NoticeDialog2(activity);
        dialog.setTitleText("发现新版本 " + result.versionName);
        // An empty description falls back to a generic line.
        dialog.setMessage(TextUtils.isEmpty(result.desc) ? "有新版本可以更新" : result.desc);
        dialog.setSecondButton("以后再说", null);
        dialog.setFirstButton("立即更新", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // result is read when the button is tapped, so a later setUpdateResult changes
                // where it leads; with an empty url the tap does nothing.
                if (!TextUtils.isEmpty(result.url)) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(result.url)));
                }
            }
        });
        dialog.show();
    }
}
