/*
 * Inflates the chat card layout once and keeps its text view, so callers set the notice text and
 * add getView() to their own container.
 */
package cn.ralvitor.ecalendar.tools.life.message.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.ralvitor.ecalendar.play.R;

/** A notice card in a chat (the chat's rules, a blocked user). */
public class CardMessageItemView {
    private final View view;
    private final TextView text;

    public CardMessageItemView(Context context) {
        // Inflated with a null parent, so the caller must attach the returned view itself.
        view = LayoutInflater.from(context).inflate(R.layout.chat_card_item, null);
        text = (TextView) view.findViewById(R.id.chat_card_text);
    }

    public void setText(String value) {
        text.setText(value);
    }

    public View getView() {
        return view;
    }
}
