package cn.ralvitor.ecalendar.tools.share.channel;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.share.ShareHelper;

import java.io.File;

/**
 * One way of sharing the helper's content. The apps that have no SDK here (QQ, Qzone, Weibo, SMS,
 * others) are reached through Android's share intent.
 */
public abstract class ShareChannel {
    protected final ShareHelper helper;
    protected final int shareType;
    protected ShareListener listener;

    protected ShareChannel(ShareHelper helper) {
        this(helper, -1);
    }

    protected ShareChannel(ShareHelper helper, int shareType) {
        this.helper = helper;
        this.shareType = shareType;
    }

    public ShareChannel withListener(ShareListener listener) {
        this.listener = listener;
        return this;
    }

    public abstract void share();

    public void cancel() {
    }

    /** Title, text and link in one line, as a text share carries them. */
    protected String buildText() {
        StringBuilder sb = new StringBuilder();
        String title = helper.getTitle();
        if (!TextUtils.isEmpty(title)) {
            sb.append(title);
        }
        if (!TextUtils.isEmpty(helper.shareText) && !helper.shareText.equals(title)) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(helper.shareText);
        }
        if (!TextUtils.isEmpty(helper.shareUrl)) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(helper.shareUrl);
        }
        return sb.toString();
    }

    protected boolean isInstalled(String pkg) {
        try {
            helper.activity.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Sends the content to another app with ACTION_SEND (a picture when there is a local one, else
     * text). pkg null lets the user choose the app.
     */
    protected void sendIntent(String pkg) {
        Activity activity = helper.activity;
        if (activity == null) {
            return;
        }
        if (pkg != null && !isInstalled(pkg)) {
            report(1, activity.getString(R.string.no_app_can_use));
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        File image = TextUtils.isEmpty(helper.imagePath) ? null : new File(helper.imagePath);
        if (image != null && image.exists()) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image));
        } else {
            intent.setType("text/plain");
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, helper.getTitle());
        intent.putExtra(Intent.EXTRA_TEXT, buildText());
        if (pkg != null) {
            intent.setPackage(pkg);
        } else {
            intent = Intent.createChooser(intent, activity.getString(R.string.share_now));
        }
        if (listener != null) {
            listener.onStart();
        }
        try {
            activity.startActivity(intent);
            if (listener != null) {
                listener.onComplete();
            }
        } catch (ActivityNotFoundException e) {
            report(1, activity.getString(R.string.no_app_can_use));
        }
    }

    /** A failure's message (the app missing) also goes out as a message, which the share panel shows. */
    protected void report(int code, String msg) {
        if (code == 0) {
            ShareHelper.shareSucceeded = true;
        }
        if (listener != null) {
            if (code != 0 && !TextUtils.isEmpty(msg)) {
                listener.onMessage(msg);
            }
            listener.onResult(code, msg);
        }
    }
}
