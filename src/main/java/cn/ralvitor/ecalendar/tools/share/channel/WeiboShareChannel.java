/*
 * Sends the share to the Weibo app, named by its package, through the base channel's sendIntent.
 */
package cn.ralvitor.ecalendar.tools.share.channel;

import cn.ralvitor.ecalendar.tools.share.ShareHelper;

/** Shares to Weibo through Android's share intent. */
public class WeiboShareChannel extends ShareChannel {
    public WeiboShareChannel(ShareHelper helper, int shareType) {
        super(helper, shareType);
    }

    @Override
    public void share() {
        sendIntent("com.sina.weibo");
    }
}
