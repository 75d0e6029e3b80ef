/*
 * Shows a frameless, non-cancelable dialog that plays a preview video of an album module, with
 * buttons to close it, use the module, or browse more modules. setData must be called before the
 * view is created: it supplies the module whose cover and video initViews loads, and the ad info
 * whose id is sent with each tracking event. Taps on the outer area start or pause the video, or
 * restart it after it has finished. The player calls back through the OnPrepared, OnCompletion and
 * OnError interfaces this class implements. The close, use and more buttons tell the optional
 * ActionListener first and then dismiss.
 */
package cn.ralvitor.ecalendar.tools.album.component.widget;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.ralvitor.log.Logger;
import cn.ralvitor.ecalendar.bean.AdDex24Bean;
import cn.ralvitor.ecalendar.bean.net.album.ModuleBean;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.manager.ETNetworkCustomView;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.play.R;

import org.json.JSONException;
import org.json.JSONObject;

import video.movieous.droid.player.listener.OnCompletionListener;
import video.movieous.droid.player.listener.OnErrorListener;
import video.movieous.droid.player.listener.OnPreparedListener;
import video.movieous.droid.player.ui.widget.VideoView;

public class CalendarModuleDialogFragment extends DialogFragment
        implements OnPreparedListener, OnCompletionListener, OnErrorListener {
    @BindView(R.id.module_more_txt)
    TextView mModuleMoreTxt;
    @BindView(R.id.module_use_txt)
    TextView mModuleUseTxt;
    @BindView(R.id.video_view)
    VideoView video_view;
    @BindView(R.id.pre_img)
    ETNetworkCustomView preImg;
    @BindView(R.id.iv_play)
    ImageView   ivPlay;
    @BindView(R.id.loading)
    ProgressBar loading;
    /**
     * True only after playback has completed, not after a user pause; it selects restart() over
     * start() on the next tap.
     */
    private boolean        isPaused = false;
    /**
     * May stay null; every call on it is null-checked.
     */
    private ActionListener listener;
    private ModuleBean     module;
    private AdDex24Bean    info;

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_FRAME with a no-background style leaves the layout's own background as the only
        // visible frame.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.no_background_dialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View           view        = inflater.inflate(R.layout.dialog_calendar_module, container, false);
        ButterKnife.bind(this, view);

        // initViews runs after bind because it uses the bound views and the video player.
        initViews();


        return view;
    }


    @Override
    public void show(FragmentManager manager, String tag) {
        // show is wrapped because a FragmentManager whose state has already been saved throws
        // IllegalStateException; the error is logged and the dialog is simply not shown.
        try {
            super.show(manager, tag);
        } catch (IllegalStateException ignored) {
            Logger.logError(ignored.getMessage());
        }
    }

    @Override
    public void dismiss() {
        // Dismissing is skipped when the fragment is detached or its activity is finishing.
        // Otherwise dismissAllowingStateLoss is used, so a dismiss after the state has been saved
        // does not throw.
        if (getActivity() == null || !isAdded() || getActivity().isFinishing()) {
            return;
        }
        super.dismissAllowingStateLoss();
    }

    @OnClick({R.id.module_close_img, R.id.module_use_txt, R.id.module_more_txt, R.id.fl_parent})
    public void onViewClicked(View view) {
        if (view.getId() == R.id.module_close_img) {
            if (listener != null) {
                listener.onClose();
            }
            dismiss();
        } else if (view.getId() == R.id.module_use_txt) {
            if (listener != null) {
                listener.onUse();
            }
            dismiss();
            // The tracking payload is a JSON object holding only f_id, the ad id, for example
            // {"f_id":12}.
            JSONObject      json = new JSONObject();
            try {
                json.put("f_id", info.adId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AdEventTracker.trackEvent("click", -311, 50, 0, "", json.toString());
        } else if (view.getId() == R.id.module_more_txt) {
            if (listener != null) {
                listener.onMore();
            }
            dismiss();
            JSONObject json = new JSONObject();
            try {
                json.put("f_id", info.adId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AdEventTracker.trackEvent("click", -312, 50, 0, "", json.toString());
        } else if (view.getId() == R.id.fl_parent) {
            // After completion the video is replayed; otherwise playback is toggled
            if (isPaused) {
                video_view.restart();
                isPaused = false;
                ivPlay.setVisibility(View.GONE);
            } else {
                // With playback not yet completed, a tap toggles between pause, which shows the
                // play icon, and start, which hides it.
                if (video_view.isPlaying()) {
                    video_view.pause();
                    ivPlay.setVisibility(View.VISIBLE);
                } else {
                    video_view.start();
                    ivPlay.setVisibility(View.GONE);
                }
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The null check covers a pause before the view was ever bound. The icon image is reset
        // here, but its visibility is not changed.
        if (video_view != null) {
            video_view.pause();
            ivPlay.setImageResource(R.drawable.video_button_play_l);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (video_view != null) {
            // Releasing in onDestroy rather than onDestroyView keeps the player until the fragment
            // itself goes away.
            video_view.release();
        }
    }

    @Override
    public boolean onVideoError(Exception p0) {
        return false;
    }

    @Override
    public void onVideoCompleted() {
        // Sets isPaused so that the next tap on fl_parent takes the restart() branch, and shows the play
        // icon.
        isPaused = true;
        ivPlay.setVisibility(View.VISIBLE);
        ivPlay.setImageResource(R.drawable.video_button_play_l);
    }

    @Override
    public void onVideoPrepared() {
        // Once the player is ready, the spinner and the static cover image are removed to reveal
        // the video.
        loading.setVisibility(View.GONE);
        preImg.setVisibility(View.GONE);
        ivPlay.setImageResource(R.drawable.video_button_play_l);
    }

    private void initViews() {
        // Both buttons get the same red colour; the use button is drawn as a filled rounded shape,
        // and the more button gets a thin red border over a white fill.
        CalendarUtils.setRoundBackground(mModuleUseTxt, getResources().getDimensionPixelSize(R.dimen.common_len_40px), ContextCompat.getColor(getActivity(), R.color.color_d03d3d), ContextCompat.getColor(getActivity(), R.color.color_d03d3d));
        CalendarUtils.setRoundBackground(mModuleMoreTxt, getResources().getDimensionPixelSize(R.dimen.common_len_1px), ContextCompat.getColor(getActivity(), R.color.color_d03d3d), ContextCompat.getColor(getActivity(), R.color.color_d03d3d), ContextCompat.getColor(getActivity(), R.color.white), ContextCompat.getColor(getActivity(), R.color.white), getResources().getDimensionPixelSize(R.dimen.common_len_40px));
        // Back presses and outside taps no longer close the dialog, so only the close, use and
        // more buttons dismiss it.
        setCancelable(false);

        // Listeners are registered before setVideoPath and start so the prepared, completion and
        // error callbacks are not missed.
        video_view.setOnErrorListener(this);
        video_view.setOnCompletionListener(this);
        video_view.setOnPreparedListener(this);
        // Without a module there is no cover and no video, and the loading spinner stays visible.
        if (module != null) {
            preImg.loadImage(module.getCover(), -1);
            video_view.setVideoPath(module.getPre_video_url());
            video_view.start();
        }
    }


    /**
     * Logs a view event at once, before the dialog is shown, using info.adId, so info must not be
     * null here.
     */
    public void setData(ModuleBean module, AdDex24Bean info) {
        this.module = module;
        this.info = info;
        JSONObject      json = new JSONObject();
        try {
            json.put("f_id", this.info.adId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AdEventTracker.trackEvent("view", -31, 50, 0, "", json.toString());
    }

    /**
     * Each callback runs just before the dialog dismisses itself.
     */
    public interface ActionListener {
        void onClose();

        void onUse();

        void onMore();
    }
}
