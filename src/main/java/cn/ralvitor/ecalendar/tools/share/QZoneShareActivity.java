/*
 * Turns a share request carried in Intent extras into a share to "qq_zone" without user
 * interaction. onCreate reads the extras and feeds them to a ShareDialog that is dismissed rather
 * than shown. It then calls the static ShareDialog.shareManager to send the share. The
 * shareInProgress flag links this step to onPause, which closes the screen.
 */
package cn.ralvitor.ecalendar.tools.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.play.R;

public class QZoneShareActivity extends EFragmentActivity {
    /**
     * Set only once shareTo has been called; read by onPause.
     */
    private boolean shareInProgress = false;

    /**
     * The copy keeps every extra of the caller's intent and only changes its target class.
     */
    public static void launchShare(Activity context, Intent intent) {
        Intent shareIntent = new Intent(intent);
        shareIntent.setClass(context.getApplicationContext(), QZoneShareActivity.class);
        context.startActivity(shareIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleShareIntent(getIntent());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Once the share has been handed off, leave this screen
        if (shareInProgress) {
            close();
        }
    }

    private void handleShareIntent(Intent intent) {
        if (intent != null) {
            // Without a true "share" extra nothing is shared and shareInProgress stays false, so
            // onPause never closes the screen.
            if (intent.getBooleanExtra("share", false)) {
                String share_content_text = intent.getStringExtra("share_content");
                String share_des = intent.getStringExtra("share_des");
                // A missing drawable id falls back to R.drawable.share_comment.
                int resid = intent.getIntExtra("share_drawable_id", R.drawable.share_comment);
                String share_pic = intent.getStringExtra("share_pic");
                String share_link = intent.getStringExtra("share_link");
                ShareDialog shareDialog = new ShareDialog(this);
                shareDialog.setReadyFlag();
                shareDialog.dismiss();
                shareDialog.prepareShare();
                shareDialog.setShareContentWithType(share_content_text, share_des, resid, share_link);
                // Both null and empty paths skip setImagePath.
                if (!TextUtils.isEmpty(share_pic)) {
                    ShareDialog.shareManager.setImagePath(share_pic);
                }
                // shareManager is reached through the class, so it is static and shared by every
                // ShareDialog.
                ShareDialog.shareManager.shareTo("qq_zone");
                shareInProgress = true;
            }
        }
    }
}
