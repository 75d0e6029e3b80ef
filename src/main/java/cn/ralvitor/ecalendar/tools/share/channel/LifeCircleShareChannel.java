/*
 * Packs the helper's title, text, picture address and link into an InnerShareBean. It then opens
 * LifePublishActivity with the card as JSON and the extra text as the default post content.
 * Finally it clears shareInProgress and tells the listener that the share was handed over.
 */
package cn.ralvitor.ecalendar.tools.share.channel;

import android.content.Intent;

import cn.ralvitor.ecalendar.tools.life.LifePublishActivity;
import cn.ralvitor.ecalendar.tools.life.bean.InnerShareBean;
import cn.ralvitor.ecalendar.tools.share.ShareHelper;

/** Shares into the app's own life circle: a new post that carries the content as a card. */
public class LifeCircleShareChannel extends ShareChannel {
    public LifeCircleShareChannel(ShareHelper helper) {
        super(helper);
    }

    @Override
    public void share() {
        if (helper.activity == null) {
            return;
        }
        InnerShareBean card = new InnerShareBean();
        // getTitle falls back to the first line of the text when no title is set.
        card.title = helper.getTitle();
        card.desc = helper.shareText;
        card.imageUrl = helper.imageUrl;
        card.url = helper.shareUrl;
        Intent intent = new Intent(helper.activity, LifePublishActivity.class);
        intent.putExtra("innerShareType", 1);
        intent.putExtra("defaultShareContent", helper.shareExtra);
        intent.putExtra("shareJson", card.toJsonString());
        helper.activity.startActivity(intent);
        // Cleared here because the publish screen belongs to this app and no other app needs to
        // return.
        ShareHelper.shareInProgress = false;
        if (listener != null) {
            listener.onComplete();
        }
    }
}
