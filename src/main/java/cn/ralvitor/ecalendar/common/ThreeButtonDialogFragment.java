/*
 * Full-screen dialog with two image buttons and a close icon. Each forwards its click to an
 * optional listener set by the caller, and then the dialog dismisses. The content view is inflated
 * once and reused by later onCreateView calls. The window is sized to the ThemeColors screen
 * dimensions on every resume and configuration change. Both show overloads record a view event.
 * show(FragmentManager) marks AppModeState visible, and dismiss marks it hidden.
 */
package cn.ralvitor.ecalendar.common;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.ralvitor.ecalendar.manager.AppModeState;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.log.Logger;

public class ThreeButtonDialogFragment extends DialogFragment implements View.OnClickListener {

	private View contentView;
	private ImageView                         image1;
	private ImageView                         image2;
	private ImageView                         closeImage;
	private View.OnClickListener listener1 = null;
	private View.OnClickListener listener2 = null;
	private View.OnClickListener listener3 = null;
	/**
	 * When true, a tap on the content view outside the three icons dismisses the dialog.
	 */
	private boolean dismissOnContentClick = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// STYLE_NO_FRAME drops the default dialog frame, so the custom background style and the
		// full-size layout take effect.
		setStyle(STYLE_NO_FRAME, R.style.no_background_dialog);
	}

	@Override
	public int show(FragmentTransaction fragmentTransaction, String tag) {
		AdEventTracker.trackEvent("view", -1L, 89, 0, "", "");
		return super.show(fragmentTransaction, tag);
	}

	private void initViews() {
		contentView = View.inflate(getActivity(), R.layout.three_btn_dialog, null);
		image1 = (ImageView) contentView.findViewById(R.id.image_1);
		image2 = (ImageView) contentView.findViewById(R.id.image_2);
		closeImage = (ImageView) contentView.findViewById(R.id.iv_close);
		image1.setOnClickListener(this);
		image2.setOnClickListener(this);
		closeImage.setOnClickListener(this);
		contentView.setOnClickListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is kept in a field, so a second onCreateView returns the same instance instead
		// of inflating again.
		if (contentView == null) {
			initViews();
		}
		return contentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		updateWindowLayout();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		updateWindowLayout();
	}

	private void updateWindowLayout() {
		Window window = getDialog().getWindow();
		if (window != null) {
			// Clearing the decor padding and setting width and height to the full screen makes the
			// content cover the whole display; the 0.7 dim darkens whatever shows behind it.
			window.getDecorView().setPadding(0, 0, 0, 0);
			WindowManager.LayoutParams params = window.getAttributes();
			window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				window.setDimAmount(0.7f);
			}
			params.width = ThemeColors.screenWidth;
			params.height = ThemeColors.screenHeight;
			window.setAttributes(params);
		}
	}

	public void setButton1Listener(View.OnClickListener listener1) {
		this.listener1 = listener1;
	}

	public void setButton2Listener(View.OnClickListener listener2) {
		this.listener2 = listener2;
	}

	public void setButton3Listener(View.OnClickListener listener) {
		this.listener3 = listener;
	}

	@Override
	public void onClick(View v) {
		// The listener runs first, and the final dismiss() then closes the dialog in every case. A
		// content tap with the flag set calls dismiss twice, and the guard inside dismiss handles
		// that.
		if (v == image1) {
			if (null != listener1) {
				listener1.onClick(v);
			}
		} else if (v == image2) {
			if (null != listener2) {
				listener2.onClick(v);
			}
		} else if (v == closeImage) {
			if (null != listener3) {
				listener3.onClick(v);
			}
		}else if (v == contentView) {
			if(dismissOnContentClick) {
				dismiss();
			}
		}
		dismiss();
	}

	@Override
	public void dismiss() {
		// dismissAllowingStateLoss avoids the IllegalStateException thrown after state is saved.
		// The guard skips dismissal when the fragment is detached or the activity is finishing,
		// but visibility is cleared either way.
		if (getActivity() != null && isAdded() && !getActivity().isFinishing()) {
			super.dismissAllowingStateLoss();
		}
		AppModeState.getInstance().setVisible(false);
	}

	@Override
	public void show(android.support.v4.app.FragmentManager manager,
			String tag)  {
		// An IllegalStateException, for example after the host saved its state, is only logged.
		// The view event and the visible flag are still recorded even when showing failed.
		try{
			super.show(manager, tag);
		}catch(IllegalStateException e) {
			Logger.error(e.getMessage());
		}
		AdEventTracker.trackEvent("view", -1L, 89, 0, "", "");
		AppModeState.getInstance().setVisible(true);
	}

}
