package cn.ralvitor.ecalendar.tools.share.channel;

import cn.ralvitor.ecalendar.tools.share.ShareHelper;

/** Lets the user choose any app that can take the content. */
public class OtherShareChannel extends ShareChannel {
    public OtherShareChannel(ShareHelper helper) {
        super(helper);
    }

    @Override
    public void share() {
        sendIntent(null);
    }
}
