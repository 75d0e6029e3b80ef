/*
 * Builds a title-less Dialog around a network image of the ad's banner and shows it at once. Each
 * call makes a new dialog, and a tap on the picture dismisses it.
 */
package cn.ralvitor.ecalendar.common;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import cn.ralvitor.ecalendar.bean.AdDex24Bean;
import cn.ralvitor.eloader.image.ETNetImageView;

/** Shows an ad's banner picture in a window over the page; a tap closes it. */
public class AlertBannerHelper {

    private final Activity activity;

    public AlertBannerHelper(Activity activity) {
        this.activity = activity;
    }

    /** source tells which page asked (0 calendar, 2 life feed). */
    public void show(AdDex24Bean ad, int source) {
        // Showing a dialog for a finishing activity fails, so nothing is shown then or for a null
        // ad.
        if (ad == null || activity.isFinishing()) {
            return;
        }
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ETNetImageView image = new ETNetImageView(activity);
        image.setAdjustViewBounds(true);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.loadImage(ad.banner, -1);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The picture is four fifths of the screen width, for example 864 of 1080 pixels, and its
        // height follows its content.
        dialog.setContentView(image, new ViewGroup.LayoutParams(ThemeColors.screenWidth * 4 / 5,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        if (dialog.getWindow() != null) {
            // A transparent window background leaves only the picture visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();
    }
}
