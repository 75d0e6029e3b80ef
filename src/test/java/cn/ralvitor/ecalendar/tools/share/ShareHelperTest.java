/*
 * Checks that ShareHelper sends its content through the channel registered under a target key: the
 * clipboard gets the link, other apps get a chooser, and an unknown key or a missing app starts
 * nothing.
 */
package cn.ralvitor.ecalendar.tools.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import cn.ralvitor.ecalendar.tools.share.channel.ClipboardShareChannel;
import cn.ralvitor.ecalendar.tools.share.channel.OtherShareChannel;
import cn.ralvitor.ecalendar.tools.share.channel.QqShareChannel;
import cn.ralvitor.ecalendar.tools.share.channel.ShareListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The share panel's job: the content goes out through the channel registered for a target. */
@RunWith(RobolectricTestRunner.class)
public class ShareHelperTest {
    private Activity activity;
    private ShareHelper helper;

    /**
     * The helper is got through getInstance and has static state such as shareSucceeded, so setup
     * resets state and data and teardown calls the static clear.
     */
    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        helper = ShareHelper.getInstance(activity);
        helper.resetState();
        helper.clearShareData();
    }

    @After
    public void tearDown() {
        ShareHelper.clear();
    }

    @Test
    public void copyLinkPutsTheLinkOnTheClipboard() {
        // Arguments are title, text, image URL and link, as the chooser test shows.
        helper.setShareContent("夜听", "今晚的故事", "", "http://127.0.0.1/night/1");
        helper.registerChannel("cpty_2_clip", new ClipboardShareChannel(helper));

        // share returns true once a channel is registered under the key.
        assertTrue(helper.share("cpty_2_clip"));

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://127.0.0.1/night/1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(ShareHelper.shareSucceeded);
    }

    @Test
    public void otherAppsGetTitleTextAndLinkInAChooser() {
        helper.setShareContent("标题", "正文", "http://127.0.0.1/a.png", "http://127.0.0.1/p/2");
        helper.registerChannel("other_share_type", new OtherShareChannel(helper));

        helper.share("other_share_type");

        Intent chooser = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The send text joins title, text and link with single spaces; the image URL is kept in
        // imageUrl, not in the text.
        assertEquals("标题 正文 http://127.0.0.1/p/2", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("http://127.0.0.1/a.png", helper.imageUrl);
    }

    @Test
    public void aTargetWithoutChannelOrAMissingAppSharesNothing() {
        // A one-element array lets the anonymous listener write the result code back to the test.
        final int[] result = {-1};
        helper.registerChannel("qq", new QqShareChannel(helper, 0).withListener(new ShareListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onResult(int code, String msg) {
                result[0] = code;
            }

            @Override
            public void onMessage(String msg) {
            }
        }));

        // No channel is registered for weibo, so share returns false.
        assertFalse(helper.share("weibo"));
        helper.share("qq");

        // The QQ channel reports code 1 to its listener and no activity is started.
        assertEquals(1, result[0]);
        assertEquals(null, Shadows.shadowOf(activity).getNextStartedActivity());
    }
}
