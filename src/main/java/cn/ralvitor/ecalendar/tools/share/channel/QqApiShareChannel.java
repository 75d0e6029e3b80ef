package cn.ralvitor.ecalendar.tools.share.channel;

import cn.ralvitor.ecalendar.tools.share.ShareHelper;

/** Shares to QQ: target 0 a friend (the QQ app), 1 Qzone. */
public class QqApiShareChannel extends ShareChannel {
    private final int target;

    public QqApiShareChannel(int target, ShareHelper helper, int shareType) {
        super(helper, shareType);
        this.target = target;
    }

    @Override
    public void share() {
        sendIntent(target == 1 ? "com.qzone" : "com.tencent.mobileqq");
    }
}
