/*
 * Implements a floating guide widget that slides in from the side, stays for up to 60 seconds, and
 * then slides out. Tapping its album or hand image opens CalendarModuleDialogFragment, but only
 * once both a module and ad info are set, and this view listens for the dialog's result. Close
 * plays a short wiggle of the hand image before hiding. Use and more hide the view at once; more
 * also opens the module selection screen. The time the guide ends or is tapped, and the tapped
 * module id, are saved in AppPreferences.
 */
package cn.ralvitor.ecalendar.tools.album.component.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.ralvitor.log.Logger;
import cn.ralvitor.ecalendar.bean.AdDex24Bean;
import cn.ralvitor.ecalendar.bean.net.album.ModuleBean;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.helper.CountdownTimer;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.album.ui.AlbumModuleSelectActivity;

/**
 * Only the two constructors that take an AttributeSet exist, so this view is built from a layout,
 * and every constructor ends by starting the slide-in.
 */
public class CalendarModuleView extends LinearLayout implements CalendarModuleDialogFragment.ActionListener {
    @BindView(R.id.guide_album_img)
    ImageView mGuideAlbumImg;
    @BindView(R.id.guide_hand_img)
    ImageView mGuideHandImg;
    @BindView(R.id.hide_hand_img)
    ImageView mHideHandImg;
    private boolean guideShown                     = false;
    private boolean guideFinished                  = false;
    @BindView(R.id.hide_msg_img)
    ImageView   mHideMsgImg;
    private AnimatorSet showAnimator, hideAnimator, quickShowAnimator, quickHideAnimator;
    private CountdownTimer countDownHelper;
    private FragmentManager fragmentManager;
    private Context context;
    private ModuleBean module;
    private AdDex24Bean info;

    public CalendarModuleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initAnimators();
    }

    public CalendarModuleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates the layout into this view, binds it, and builds the timer and animators. It also
     * starts the slide-in right away, from inside the constructor.
     */
    private void initAnimators() {
        View           view        = LayoutInflater.from(context).inflate(R.layout.layout_calendar_module_view, this, true);
        ButterKnife.bind(this, view);

        // A 60000 ms countdown with 1000 ms ticks: the guide hides itself 60 s after the slide-in
        // ends, unless it is closed earlier.
        countDownHelper = new CountdownTimer(60000, 1000);
        countDownHelper.setListener(new CountdownTimer.TickListener() {
            @Override
            public void onFinish() {
                Logger.logDebug("Calendar module show end now!");
                // hideAnimator's end listener later sets this view to GONE.
                hideAnimator.start();
                guideFinished = true;
                countDownHelper.stop();

                // The end time is saved even when the user never tapped the guide.
                AppPreferences.getInstance(ApplicationManager.appContext).setLong("currentDayModuleTime", System.currentTimeMillis());
            }

            @Override
            public void onTick(long millisUntilFinished) {
            }
        });

        showAnimator = new AnimatorSet();
        // Slides from common_len_250px to the right into place while fading from transparent to
        // opaque, over 500 ms after a 300 ms delay.
        showAnimator.playTogether(ObjectAnimator.ofFloat(this, TRANSLATION_X, context.getResources().getDimensionPixelSize(R.dimen.common_len_250px), 0),
                ObjectAnimator.ofFloat(this, ALPHA, 0f, 1f));
        showAnimator.setDuration(500);
        showAnimator.setStartDelay(300);
        showAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The images stay disabled during the slide-in, so a tap on a moving guide does
                // not open the dialog.
                mGuideAlbumImg.setEnabled(false);
                mGuideHandImg.setEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mGuideAlbumImg.setEnabled(true);
                mGuideHandImg.setEnabled(true);
                guideShown = true;
                // The 60 s countdown starts only after the view is fully in place.
                countDownHelper.start();
            }
        });

        // The offset is set before start so the view does not appear at its final position during
        // the 300 ms start delay.
        setTranslationX(context.getResources().getDimensionPixelSize(R.dimen.common_len_250px));
        showAnimator.start();

        hideAnimator = new AnimatorSet();
        // Mirror of the show animation: slides back out to the right and fades to transparent.
        hideAnimator.playTogether(ObjectAnimator.ofFloat(this, TRANSLATION_X, 0, context.getResources().getDimensionPixelSize(R.dimen.common_len_250px)),
                ObjectAnimator.ofFloat(this, ALPHA, 1f, 0f));
        hideAnimator.setDuration(500);
        hideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mHideHandImg.setVisibility(View.GONE);
                mHideMsgImg.setVisibility(View.GONE);
                // The view ends as GONE, so it no longer takes space or touches once hidden.
                setVisibility(View.GONE);
                guideFinished = true;
            }
        });

        quickShowAnimator = new AnimatorSet();
        quickShowAnimator.playTogether(ObjectAnimator.ofFloat(this, TRANSLATION_X, context.getResources().getDimensionPixelSize(R.dimen.common_len_250px), 0),
                ObjectAnimator.ofFloat(this, ALPHA, 0f, 1f));
        quickShowAnimator.setDuration(300);

        quickHideAnimator = new AnimatorSet();
        quickHideAnimator.playTogether(ObjectAnimator.ofFloat(this, TRANSLATION_X, 0, context.getResources().getDimensionPixelSize(R.dimen.common_len_250px)),
                ObjectAnimator.ofFloat(this, ALPHA, 1f, 0f));
        quickHideAnimator.setDuration(300);

    }

    @OnClick({R.id.guide_album_img, R.id.guide_hand_img})
    public void onGuideClick() {
        // Nothing happens unless both module and info are non-null.
        if (module != null && info != null) {
            AdEventTracker.trackEvent("click", info.adId, 50, 0, "", "");
            CalendarModuleDialogFragment dialog = new CalendarModuleDialogFragment();
            dialog.setData(module, info);
            dialog.show(fragmentManager, "CalendarModuleDialogFragment");
            dialog.setListener(this);

            // The tap time and module id are saved as soon as the dialog is requested, whatever
            // the user then chooses.
            AppPreferences.getInstance(ApplicationManager.appContext).setLong("currentDayModuleTime", System.currentTimeMillis());
            AppPreferences.getInstance(ApplicationManager.appContext).setInt("currentModuleId", module.getId());
        }
    }

    @Override
    public void onClose() {
        // Closing plays the hand wiggle and then hides the view; use and more hide it at once.
        setGuideState(false);
    }

    @Override
    public void onUse() {
        setGuideState(true);
    }

    @Override
    public void onMore() {
        setGuideState(true);
        Intent intent = new Intent(context, AlbumModuleSelectActivity.class);
        // extra_from is passed as 2 to mark this widget as the launch source.
        intent.putExtra("extra_from", 2);
        context.startActivity(intent);
    }

    /**
     * With true, everything is hidden immediately. With false, the guide images are swapped for
     * the hide hand and message images, the hand is wiggled, and hideAnimator then slides the view
     * out.
     */
    private void setGuideState(boolean isOpen) {
        if (isOpen) {
            mGuideAlbumImg.setVisibility(GONE);
            mGuideHandImg.setVisibility(GONE);
            mHideHandImg.setVisibility(GONE);
            mHideMsgImg.setVisibility(GONE);
            setVisibility(GONE);
        } else {
            mGuideAlbumImg.setVisibility(GONE);
            mGuideHandImg.setVisibility(GONE);
            mHideHandImg.setVisibility(VISIBLE);
            mHideMsgImg.setVisibility(VISIBLE);

            // Rotates the hand from 0 to -16 degrees around a pivot given in pixels from the
            // view's top-left corner (common_len_168px, common_len_200px).
            RotateAnimation rotateAnim = new RotateAnimation(0, -16, context.getResources().getDimensionPixelSize(R.dimen.common_len_168px), context.getResources().getDimensionPixelSize(R.dimen.common_len_200px));
            rotateAnim.setDuration(300);
            rotateAnim.setFillAfter(false);
            // A repeat count of 5 gives six 300 ms passes, 1800 ms in all. Reverse mode makes the
            // sixth pass end back at 0 degrees, so the hand is upright when hideAnimator starts.
            rotateAnim.setRepeatCount(5);
            rotateAnim.setRepeatMode(Animation.REVERSE);
            rotateAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    hideAnimator.start();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            mHideHandImg.startAnimation(rotateAnim);
        }
    }
}
