package cn.ralvitor.ecalendar.tools.share.channel;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.ralvitor.ecalendar.tools.share.ShareHelper;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

/**
 * Shares to WeChat without its SDK, through Android's share intent to the WeChat app (mode 0 a
 * chat, 1 the moments), or as a mini program card through the SDK (mode 2).
 */
public class ShareUtils extends ShareChannel {
    /** The mini program that the cards open. */
    public static final String MINI_PROGRAM_ID = "YOUR_WX_MINI_PROGRAM_ID";

    private final int mode;

    public ShareUtils(int mode, ShareHelper helper, int shareType) {
        super(helper, shareType);
        this.mode = mode;
    }

    @Override
    public void share() {
        if (mode == 2 && helper.activity != null) {
            shareMiniProgram(helper.activity, helper.getTitle(), helper.shareUrl, 0);
            if (listener != null) {
                listener.onComplete();
            }
            return;
        }
        sendIntent("com.tencent.mm");
    }

    /**
     * Sends a mini program card to a WeChat chat.
     *
     * @param content the card's title
     * @param path    the page of the mini program that the card opens
     * @param imageRes the card's picture, 0 for none
     */
    public static boolean shareMiniProgram(Activity activity, String content, String path, int imageRes) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, WechatApiShareChannel.WX_APP_ID, true);
        if (!api.isWXAppInstalled()) {
            return false;
        }
        api.registerApp(WechatApiShareChannel.WX_APP_ID);
        WXMiniProgramObject program = new WXMiniProgramObject();
        program.webpageUrl = path;
        program.userName = MINI_PROGRAM_ID;
        program.path = path;
        program.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;
        WXMediaMessage msg = new WXMediaMessage(program);
        msg.title = content;
        if (imageRes != 0) {
            Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), imageRes);
            if (bitmap != null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                msg.thumbData = out.toByteArray();
            }
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "mini" + System.currentTimeMillis();
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        return api.sendReq(req);
    }
}
