/*
 * Lays medal icons out in a horizontal row. XML attributes set the icon size, the spacing and
 * whether icons react to taps, and setViewData rebuilds the row from a list. A tap opens one
 * shared MedalInfoDialog refilled with that medal. The dialog is created once per view and closed
 * when the view leaves its window.
 */
package cn.ralvitor.ecalendar.module.mine.component.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.ralvitor.ecalendar.bean.net.mine.MedalBean;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.helper.glide.ImageLoader;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.play.R;

import java.util.List;

public class MedalView extends LinearLayout {
    private Context context;
    private MedalInfoDialog medalDialog;
    /**
     * Stays false when the view is built in code, since only the attribute set can turn tapping
     * on.
     */
    private boolean         clickable = false;
    private float           itemSize;
    private float           itemMargin;

    public MedalView(Context context) {
        this(context, null);
    }

    public MedalView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MedalView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MedalView);
            // attribute indices within the MedalView styleable
            itemSize = ta.getDimensionPixelSize(2, 0);
            itemMargin = ta.getDimensionPixelSize(1, 0);
            clickable = ta.getBoolean(0, false);
            ta.recycle();
        }
        // One dialog serves every icon; each tap rebinds it instead of building a new one.
        medalDialog = new MedalInfoDialog(context);
        setGravity(Gravity.CENTER_VERTICAL);
        setOrientation(LinearLayout.HORIZONTAL);
    }

    public void setViewData(List<MedalBean> medals) {
        // Old icons are cleared first, so repeated calls replace the row instead of appending to
        // it.
        removeAllViews();
        for (MedalBean medal : medals) {
            if (medal == null) {
                // A null entry ends the loop, so that medal and every medal after it are left out
                // of the row.
                return;
            }
            LinearLayout.LayoutParams params;
            ImageView img = new ImageView(context);
            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // With no size attribute the icon falls back to 24 px square, and with no margin
            // attribute to a 10 px right margin; these are raw pixels, not dp.
            params.width = itemSize == 0 ? 24 : (int) itemSize;
            params.height = itemSize == 0 ? 24 : (int) itemSize;
            params.rightMargin = itemMargin == 0 ? 10 : (int) itemMargin;
            img.setLayoutParams(params);
            img.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // An empty or null icon leaves the image blank, but it still takes its slot in the
            // row.
            if (!StringUtils.isEmptyOrNull(medal.icon)) {
                ImageLoader.getInstance().loadImage(context, img, medal.icon);
            }
            if (clickable) {
                img.setOnClickListener(new MedalClickListener(medal));
            }
            addView(img);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (medalDialog != null && medalDialog.isShowing()) {
            medalDialog.dismiss();
        }
    }

    private class MedalClickListener implements OnClickListener {
        MedalBean medal;

        private MedalClickListener(MedalBean medal) {
            this.medal = medal;
        }

        @Override
        public void onClick(View v) {
            // Showing a dialog needs a live Activity window, so taps are ignored when the context
            // is not an Activity or that Activity is finishing.
            if (medal != null && context instanceof Activity && !((Activity) context).isFinishing()) {
                medalDialog.bindMedal(medal);
                medalDialog.show();
                AdEventTracker.trackEvent("view", -12L, 56, 0, "", "");
            }
        }
    }
}
