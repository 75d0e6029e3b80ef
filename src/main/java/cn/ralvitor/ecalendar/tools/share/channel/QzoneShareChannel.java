/*
 * Sends the content through ShareChannel.sendIntent, aimed at the Qzone package, which reports a
 * failure when that app is not installed.
 */
package cn.ralvitor.ecalendar.tools.share.channel;

import cn.ralvitor.ecalendar.tools.share.ShareHelper;

/** Shares to Qzone through Android's share intent. */
public class QzoneShareChannel extends ShareChannel {
    public QzoneShareChannel(ShareHelper helper, int shareType) {
        super(helper, shareType);
    }

    @Override
    public void share() {
        sendIntent("com.qzone");
    }
}
