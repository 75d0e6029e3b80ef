/*
 * Opens a messaging app with the shared text filled in and no recipient chosen. If no app can take
 * the intent, it reports the no-app message through the channel's report call instead.
 */
package cn.ralvitor.ecalendar.tools.share.channel;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.share.ShareHelper;

/** Puts the content into a new text message. */
public class SmsShareChannel extends ShareChannel {
    public SmsShareChannel(ShareHelper helper) {
        super(helper);
    }

    @Override
    public void share() {
        // Without an activity there is nothing to start the intent from, so the share does nothing
        // and no listener is called.
        if (helper.activity == null) {
            return;
        }
        // The "smsto:" scheme with no number lets the user pick the recipient, and ACTION_SENDTO
        // limits the choice to messaging apps.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        intent.putExtra("sms_body", buildText());
        try {
            helper.activity.startActivity(intent);
            if (listener != null) {
                listener.onComplete();
            }
        } catch (ActivityNotFoundException e) {
            report(1, helper.activity.getString(R.string.no_app_can_use));
        }
    }
}
