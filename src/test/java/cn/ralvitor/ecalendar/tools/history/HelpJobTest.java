/*
 * Walks from the mine tab to the settings page and then to the help page, with MineTab.tap
 * returning each opened activity. On the help page the feedback button must be shown with the word
 * "意见反馈". Tapping it must leave a WechatFollowDialog as the latest dialog.
 */
package cn.ralvitor.ecalendar.tools.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import cn.ralvitor.ecalendar.common.WechatFollowDialog;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.settings.SettingsActivity;
import cn.ralvitor.ecalendar.sync.MineTab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job A4: the settings' help entry opens the help page, whose feedback button is shown with its word. */
@RunWith(RobolectricTestRunner.class)
public class HelpJobTest {

    @Test
    public void theSettingsHelpEntryOpensHelpWithAFeedbackButton() throws Exception {
        SettingsActivity hub = MineTab.tap(MineTab.open(), R.id.mine_setting_txt, SettingsActivity.class);
        HelpActivity help = MineTab.tap(hub, R.id.layout_feed, HelpActivity.class);
        TextView feedback = help.findViewById(R.id.tv_tofeedback);
        assertTrue(feedback.isShown());
        assertEquals("意见反馈", feedback.getText().toString());
        // The result of the click is read from ShadowDialog, which records the latest dialog
        // shown.
        feedback.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof WechatFollowDialog);
    }
}
