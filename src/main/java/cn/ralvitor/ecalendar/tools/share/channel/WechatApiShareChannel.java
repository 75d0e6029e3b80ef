/*
 * Builds a WeChat message from the helper's link, picture path and text, and sends it with the
 * WeChat SDK to a chat or to the moments. The title and text come from ShareHelper's static WeChat
 * overrides when those are set, and otherwise from the helper itself. The message kind follows a
 * fixed order: a link wins (with the picture, if present, as its thumbnail), then an existing
 * picture file, then plain text. The listener hears onStart before the request is sent and
 * onComplete after it.
 */
package cn.ralvitor.ecalendar.tools.share.channel;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.share.ShareHelper;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Shares to WeChat through its SDK: scene 0 a chat, 1 the moments. A link goes as a web page, a
 * local picture without a link as a picture, anything else as text.
 */
public class WechatApiShareChannel extends ShareChannel {
    /** The app's WeChat id, as the WeChat login screens name it. */
    public static final String WX_APP_ID = "YOUR_WX_APP_ID_MAIN";

    /**
     * 1 selects the moments timeline; any other value sends to a chat.
     */
    private final int scene;

    public WechatApiShareChannel(int scene, ShareHelper helper, int shareType) {
        super(helper, shareType);
        this.scene = scene;
    }

    @Override
    public void share() {
        if (helper.activity == null) {
            return;
        }
        IWXAPI api = WXAPIFactory.createWXAPI(helper.activity, WX_APP_ID, true);
        // WeChat must be installed before registering or sending; otherwise the no-app message is
        // reported and nothing is sent.
        if (!api.isWXAppInstalled()) {
            report(1, helper.activity.getString(R.string.no_app_can_use));
            return;
        }
        api.registerApp(WX_APP_ID);
        String title = TextUtils.isEmpty(ShareHelper.wxTitle) ? helper.getTitle() : ShareHelper.wxTitle;
        String content = TextUtils.isEmpty(ShareHelper.wxContent) ? helper.shareText : ShareHelper.wxContent;
        WXMediaMessage msg;
        // image stays null for an empty path, and exists() is checked later, so a path to a
        // missing file falls through to the next message kind.
        File image = TextUtils.isEmpty(helper.imagePath) ? null : new File(helper.imagePath);
        if (!TextUtils.isEmpty(helper.shareUrl)) {
            WXWebpageObject page = new WXWebpageObject();
            page.webpageUrl = helper.shareUrl;
            msg = new WXMediaMessage(page);
            if (image != null && image.exists()) {
                msg.thumbData = thumb(image.getPath());
            }
        } else if (image != null && image.exists()) {
            WXImageObject picture = new WXImageObject();
            picture.imagePath = image.getPath();
            msg = new WXMediaMessage(picture);
            msg.thumbData = thumb(image.getPath());
        } else {
            WXTextObject text = new WXTextObject();
            // When there is no text, the title is sent as the text body.
            text.text = TextUtils.isEmpty(content) ? title : content;
            msg = new WXMediaMessage(text);
        }
        msg.title = title;
        msg.description = content;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction string only has to differ between requests, and the current time in
        // milliseconds gives each send its own.
        req.transaction = "share" + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        if (listener != null) {
            listener.onStart();
        }
        boolean sent = api.sendReq(req);
        if (listener != null) {
            listener.onComplete();
        }
        // A false return from sendReq is reported after onComplete, with the same message as a
        // missing app.
        if (!sent) {
            report(1, helper.activity.getString(R.string.no_app_can_use));
        }
    }

    /** A small JPEG of the picture (WeChat takes at most 32 KB). */
    static byte[] thumb(String path) {
        // decodeFile gives null for a missing or unreadable picture, and the thumbnail is then
        // left out.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return null;
        }
        // The thumbnail is 120 pixels wide, with its height scaled to keep the aspect ratio; e.g.
        // a 600×400 picture gives 120×80. Math.max keeps a zero width from dividing by zero.
        Bitmap small = Bitmap.createScaledBitmap(bitmap, 120, 120 * bitmap.getHeight() / Math.max(1, bitmap.getWidth()), true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG at quality 80 keeps the 120-pixel thumbnail small.
        small.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return out.toByteArray();
    }
}
