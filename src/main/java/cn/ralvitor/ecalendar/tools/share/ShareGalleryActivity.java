/*
 * open puts a LifeTimeMainBgBean and a flag into the intent; onCreate reads them back, loads the
 * banner into the picture through Glide and shows the title. Sharing goes through one ShareDialog,
 * created on first use and given the title, banner and action link each time. The share button
 * opens that dialog; the back button, the only other click registered, closes the activity.
 */
package cn.ralvitor.ecalendar.tools.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.LifeTimeMainBgBean;
import cn.ralvitor.ecalendar.play.R;

import com.bumptech.glide.Glide;

/**
 * Shows one picture of the gallery with its title and shares it through the share panel.
 */
public class ShareGalleryActivity extends Activity implements View.OnClickListener {
    /**
     * open and onCreate both use these keys; if either side changes a key, the other's lookup
     * finds nothing.
     */
    private static final String EXTRA_BEAN = "bg_bean";
    private static final String EXTRA_SHARE_NOW = "share_now";

    private LifeTimeMainBgBean bean;
    private ShareDialog shareDialog;

    /**
     * @param shareNow open the share panel as soon as the picture shows
     */
    public static void open(Activity activity, LifeTimeMainBgBean bean, boolean shareNow) {
        // With a null activity or bean nothing starts, so this path never launches the screen
        // without a bean.
        if (activity == null || bean == null) {
            return;
        }
        Intent intent = new Intent(activity, ShareGalleryActivity.class);
        intent.putExtra(EXTRA_BEAN, bean);
        intent.putExtra(EXTRA_SHARE_NOW, shareNow);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_gallery);
        bean = getIntent().getParcelableExtra(EXTRA_BEAN);
        // A start without a readable bean closes at once, before any view reads it.
        if (bean == null) {
            finish();
            return;
        }
        ImageView picture = (ImageView) findViewById(R.id.iv_picture);
        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText(bean.title);
        Glide.with(this).load(bean.banner).into(picture);
        findViewById(R.id.btn_share).setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
        // With shareNow true the panel opens over the picture at once, with no tap needed.
        if (getIntent().getBooleanExtra(EXTRA_SHARE_NOW, false)) {
            showShare();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_share) {
            showShare();
        } else {
            finish();
        }
    }

    private void showShare() {
        // Created once and reused, so repeated taps show the same dialog.
        if (shareDialog == null) {
            shareDialog = new ShareDialog(this);
        }
        // The title is passed both as the title and as the text; the banner is given as the
        // picture.
        shareDialog.setShareContent(bean.title, bean.title, bean.banner, bean.actionUrl);
        shareDialog.show();
    }

    @Override
    protected void onDestroy() {
        // Dismisses the dialog if it was created, so it is not left attached to a destroyed
        // activity.
        if (shareDialog != null) {
            shareDialog.dismiss();
        }
        super.onDestroy();
    }
}
