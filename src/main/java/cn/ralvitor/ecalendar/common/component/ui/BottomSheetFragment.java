/*
 * Bottom-sheet dialog fragment that applies an optional peek height and window height, and
 * dismisses itself when the sheet is swiped hidden. onStart drops the cached window and behavior
 * so they are looked up from the current dialog, then reapplies both heights and attaches the
 * state callback. Setters called before onStart only store their values; after it they apply at
 * once. Heights of zero or less are ignored. show logs an IllegalStateException instead of
 * throwing it, and dismiss runs only while the host activity is attached and not finishing.
 */
package cn.ralvitor.ecalendar.common.component.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import cn.ralvitor.log.Logger;
import cn.ralvitor.ecalendar.play.R;

public class BottomSheetFragment extends BottomSheetDialogFragment {
    private BottomSheetBehavior bottomSheetBehavior;
    private Window window;
    private boolean isStarted;
    private int peekHeight;
    private int dialogHeight;

    private final BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(View bottomSheet, int newState) {
            switch (newState) {
                case BottomSheetBehavior.STATE_HIDDEN:
                    dismiss();
                    // Resets the behavior from hidden to collapsed after dismissing, so it is not
                    // left in the hidden state.
                    BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_COLLAPSED);
                    break;
            }
        }

        @Override
        public void onSlide(View bottomSheet, float slideOffset) {

        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE drops the dialog's title area, and the given style is used as its theme.
        setStyle(STYLE_NO_TITLE, R.style.BottomSheetDialogNoMaskStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        isStarted = true;
        // Clearing both caches forces getBottomSheetBehavior to search the current dialog window
        // again.
        window = null;
        bottomSheetBehavior = null;
        applyPeekHeight();
        applyDialogHeight();
        setBottomSheetCallback();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            super.show(manager, tag);
        }catch (IllegalStateException e){
            Logger.error(e.getMessage());
        }
    }

    @Override
    public void dismiss() {
        // Dismissing this way tolerates state that was already saved. A call while detached, or
        // while the activity is finishing, does nothing.
        if (getActivity() != null &&isAdded() && !getActivity().isFinishing())
            super.dismissAllowingStateLoss();
    }

    public void setPeekHeight(int peekHeight) {
        this.peekHeight = peekHeight;
        if (isStarted) {
            applyPeekHeight();
        }
    }

    public void setDialogHeight(int dialogHeight) {
        this.dialogHeight = dialogHeight;
        if (isStarted) {
            applyDialogHeight();
        }
    }

    private void applyPeekHeight() {
        // Zero is the field's default and means no peek height was set.
        if (peekHeight <= 0)
            return;

        if (getBottomSheetBehavior() != null) {
            bottomSheetBehavior.setPeekHeight(peekHeight);
        }
    }

    public void applyDialogHeight() {
        if (dialogHeight <= 0)
            return;
        // the window is otherwise only fetched when a peek height is set
        if (window == null)
            window = getDialog().getWindow();
        if (window == null)
            return;
        // The window spans the full width, is dialogHeight pixels tall, and sits at the bottom of
        // the screen.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, dialogHeight);
        window.setGravity(Gravity.BOTTOM);
    }

    public BottomSheetBehavior getBottomSheetBehavior() {
        if (bottomSheetBehavior != null) {
            return bottomSheetBehavior;
        }
        if (window == null) {
            window = getDialog().getWindow();
        }

        if (window == null)
            return null;

        // design_bottom_sheet is the id the support library gives the sheet container. Without it,
        // no behavior can be found and null is returned.
        View bottomSheet = window.findViewById(R.id.design_bottom_sheet);
        if (bottomSheet == null)
            return null;

        // Cached until the next onStart clears it.
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);

        return bottomSheetBehavior;
    }

    private void setBottomSheetCallback() {
        if (getBottomSheetBehavior() != null) {
            // setBottomSheetCallback replaces the callback the behavior held before.
            bottomSheetBehavior.setBottomSheetCallback(bottomSheetCallback);
        }
    }
}
