package cn.ralvitor.ecalendar.tools.share.channel;

import cn.ralvitor.ecalendar.tools.share.ShareHelper;

/** Shares to QQ friends through Android's share intent. */
public class QqShareChannel extends ShareChannel {
    public QqShareChannel(ShareHelper helper, int shareType) {
        super(helper, shareType);
    }

    @Override
    public void share() {
        sendIntent("com.tencent.mobileqq");
    }
}
