/*
 * Styles a clickable run of text. updateDrawState chooses the background colour from the pressed
 * flag, applies one fixed link colour and turns off underlining, while onClick has an empty body.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import cn.ralvitor.ecalendar.play.R;

import java.util.HashMap;
import java.util.Map;

public class LinkSpan extends ClickableSpan implements View.OnClickListener
{

    String url;

    private boolean pressed = false;

    Context context;

    private Map<String, String> extras = new HashMap<String, String>();

    private String label = "";
    private String extra = "";

    public LinkSpan(Context context, String url, Map<String, String> extras, String extra)
    {
        this.url = url;
        this.context = context;
        // The passed map replaces the empty HashMap created by the field initialiser.
        this.extras = extras;
        this.extra = extra;
    }

    public void setPressed(boolean pressed)
    {
        // Only stores the flag. The new background appears once the text is drawn again and
        // updateDrawState runs.
        this.pressed = pressed;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    @Override
    public void onClick(View v)
    {
    }

    @Override
    public void updateDrawState(TextPaint ds)
    {
        if (pressed)
        {
            ds.bgColor = context.getResources().getColor(R.color.trans_gray);
        }
        else
        {
            ds.bgColor = context.getResources().getColor(R.color.trans);
        }
        ds.setColor(context.getResources().getColor(R.color.color_596ba0));
        ds.setUnderlineText(false);
    }

}
