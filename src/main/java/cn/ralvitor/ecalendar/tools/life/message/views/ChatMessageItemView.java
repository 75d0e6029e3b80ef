/*
 * Wraps one inflated chat bubble whose layout depends on the side given at construction. setData
 * stores the message and switches between the image view and the text view. Taps on either view go
 * to the matching listener together with the stored message. setKeyword must come before setData,
 * because the highlight is applied only when the text is set.
 */
package cn.ralvitor.ecalendar.tools.life.message.views;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.net.PrivateMessageItemBean;
import cn.ralvitor.ecalendar.play.R;

import com.bumptech.glide.Glide;

/**
 * A message of a chat: side 0 from the other user (left), 1 the user's own (right). Text shows
 * as text with the search keyword marked; type 2 is a picture that opens the picture viewer.
 */
public class ChatMessageItemView {
    /** Opens the pictures of the chat at the tapped one. */
    public interface MessageItemListener {
        void openImageViewer(long messageId, String localMsgId);
    }

    /** A message was tapped. */
    public interface MessageClickListener {
        void onMessageClick(PrivateMessageItemBean message);
    }

    private final View view;
    private final TextView contentText;
    private final ImageView imageView;
    private MessageItemListener imageClickListener;
    private MessageClickListener messageClickListener;
    private String keyword;
    private PrivateMessageItemBean message;

    public ChatMessageItemView(Context context, int side) {
        // Any side other than 1 uses the other user's layout.
        view = LayoutInflater.from(context).inflate(side == 1 ? R.layout.chat_self_item : R.layout.chat_other_item, null);
        contentText = (TextView) view.findViewById(R.id.chat_content_text);
        imageView = (ImageView) view.findViewById(R.id.chat_content_image);
        imageView.setOnClickListener(v -> {
            // Both click handlers check message, so taps before setData, or after setData(null),
            // do nothing.
            if (imageClickListener != null && message != null) {
                imageClickListener.openImageViewer(message.messageId, message.localMsgId);
            }
        });
        contentText.setOnClickListener(v -> {
            if (messageClickListener != null && message != null) {
                messageClickListener.onMessageClick(message);
            }
        });
    }

    public void setImageClickListener(MessageItemListener listener) {
        imageClickListener = listener;
    }

    public void setMessageClickListener(MessageClickListener listener) {
        messageClickListener = listener;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setData(PrivateMessageItemBean message) {
        this.message = message;
        // A null message leaves the previous content on screen, but clicks stop reaching the
        // listeners.
        if (message == null) {
            return;
        }
        boolean picture = message.type == 2;
        imageView.setVisibility(picture ? View.VISIBLE : View.GONE);
        contentText.setVisibility(picture ? View.GONE : View.VISIBLE);
        if (picture) {
            // For pictures, content holds what Glide loads, so it is passed straight to load.
            Glide.with(imageView.getContext()).load(message.content).into(imageView);
            return;
        }
        SpannableString text = new SpannableString(message.content);
        if (!TextUtils.isEmpty(keyword)) {
            // Marks each non-overlapping match from left to right. The next search starts after
            // the end of the last match, so content "aaaa" with keyword "aa" gets spans at 0 and 2
            // only.
            int start = message.content.indexOf(keyword);
            while (start >= 0) {
                text.setSpan(new ForegroundColorSpan(Color.rgb(0xE1, 0x4D, 0x31)), start, start + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = message.content.indexOf(keyword, start + keyword.length());
            }
        }
        contentText.setText(text);
    }

    public View getView() {
        return view;
    }
}
