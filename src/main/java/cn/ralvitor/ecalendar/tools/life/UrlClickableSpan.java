/*
 * A text span that opens its URL on click and draws itself in a pressed or normal color. A click
 * first passes the URL to CalendarUtils.handleUrl. Only when that returns false and the URL is
 * non-empty does the span start WebViewActivity with the URL as "webUrl" and then notify the
 * LinkOpenedListener. setHighlighted only stores the flag; the new colors appear when the text is
 * redrawn and updateDrawState runs.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.manager.CalendarUtils;

public class UrlClickableSpan extends ClickableSpan implements View.OnClickListener {
    private String title;
    private String url;
    private Context context;
    private LinkOpenedListener clickListener;
    private boolean highlighted = false;
    private int pressedColor;
    private int normalColor;

    public UrlClickableSpan(Context ctx, String url) {
        // Defaults are light blue when pressed and white otherwise. The constructors chain, so the
        // five-argument form overrides both colors after the defaults are set.
        pressedColor = Color.rgb(92, 184, 230);
        normalColor = Color.rgb(255, 255, 255);
        this.context = ctx;
        this.url = url;
    }

    public UrlClickableSpan(Context ctx, String url, String title) {
        this(ctx, url);
        this.title = title;
    }

    public UrlClickableSpan(Context ctx, String url, String title, int pressedColor, int normalColor) {
        this(ctx, url, title);
        this.pressedColor = pressedColor;
        this.normalColor = normalColor;
    }

    @Override
    public void onClick(View v) {
        if (CalendarUtils.handleUrl(context, url)) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent in_web = new Intent(context, WebViewActivity.class);
        // The context may not be an Activity, so the new-task flag is needed to start the page
        // from it.
        in_web.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        in_web.putExtra("webUrl", url);
        context.startActivity(in_web);
        // The listener is told only when a web page was launched, not when handleUrl dealt with
        // the link.
        if (clickListener != null) {
            clickListener.onLinkOpened();
        }
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        if (highlighted) {
            // Highlighting adds a translucent grey background; the normal state uses a fully
            // transparent one.
            paint.bgColor = Color.argb(100, 204, 204, 204);
            paint.setColor(pressedColor);
        } else {
            paint.bgColor = 0x00000000;
            paint.setColor(normalColor);
        }

        paint.setUnderlineText(false);
    }

    public interface LinkOpenedListener {
        void onLinkOpened();
    }

    public void setOnLinkOpenedListener(LinkOpenedListener clickListener) {
        this.clickListener = clickListener;
    }

}
