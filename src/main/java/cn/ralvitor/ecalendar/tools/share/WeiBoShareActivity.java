/*
 * launchShare starts this activity with the text and picture as extras. onCreate joins them and
 * sends a plain-text ACTION_SEND aimed only at the Weibo package. If no app answers, it shows a
 * toast. It finishes in either case and sets no layout of its own.
 */
package cn.ralvitor.ecalendar.tools.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import cn.ralvitor.ecalendar.play.R;

/**
 * Hands a text (and the picture's address) to the Weibo app through Android's share intent, then
 * closes.
 */
public class WeiBoShareActivity extends Activity {
    public static void launchShare(Activity activity, String text, String picture) {
        Intent intent = new Intent(activity, WeiBoShareActivity.class);
        intent.putExtra("text", text);
        intent.putExtra("picture", picture);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String text = getIntent().getStringExtra("text");
        String picture = getIntent().getStringExtra("picture");
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        // Text "Hi" with picture "p.jpg" gives "Hi p.jpg"; a missing or empty picture sends the
        // text alone.
        send.putExtra(Intent.EXTRA_TEXT, picture == null || picture.isEmpty() ? text : text + " " + picture);
        send.setPackage("com.sina.weibo");
        try {
            startActivity(send);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.weibo_not_installed, Toast.LENGTH_SHORT).show();
        }
        // Finishes whether or not the send started, because the Weibo app runs in its own
        // activity.
        finish();
    }
}
