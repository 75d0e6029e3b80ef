/*
 * Shows a frameless consent dialog, sized to 80% by 60% of the screen, whose text carries
 * clickable spans for the user agreement screen, the privacy policy web page and an action that
 * finishes the host activity. A tap on the OK view is the only path that records the
 * "is_show_permission" preference and forwards the click to the listener given to
 * setClickListener. Cancelling calls onClick with a null view, so it only dismisses. An
 * IllegalStateException from showing is logged, and dismissal is skipped while the fragment is
 * detached or its activity is finishing.
 */
package cn.ralvitor.ecalendar.common;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import cn.ralvitor.log.Logger;
import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.settings.UserProtocolActivity;

public class PermissionDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Callback for the OK tap; while it stays null, the OK tap still stores the preference but
     * fires neither the event nor a callback.
     */
    private View.OnClickListener listener = null;
    private TextView okView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No frame plus a custom style, so the inflated layout supplies everything visible in the
        // dialog.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.no_background_dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root layout params are dropped and the window size set
        // in onActivityCreated governs the dialog size.
        return inflater.inflate(R.layout.dialog_user_permission, null);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // The view event is tracked before super.show, so it is recorded even when showing
            // then throws.
            AdEventTracker.trackEvent("view", -1L, 188, 0, "" ,"");
            super.show(manager, tag);
        } catch (IllegalStateException e) {
            Logger.error(e.getMessage());
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Cancelling only dismisses; nothing is stored
        this.onClick(null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = getView();
        // Without a view there is nothing to wire up, so sizing and spans are skipped.
        if (view == null) {
            return;
        }
        Window window = getDialog().getWindow();
        if (window != null) {
            // For example, a 1080 by 1920 screen gives an 864 by 1152 dialog; the int casts drop
            // any fraction.
            window.setLayout((int) (ThemeColors.screenWidth * 0.8f), (int) (ThemeColors.screenHeight * 0.6f));
        }

        okView = (TextView) view.findViewById(R.id.tv_ok);
        okView.setOnClickListener(this);
        okView.setOnClickListener(this);
        TextView tv1 = (TextView) view.findViewById(R.id.tv_tips1);
        // Plain segments are coloured with the grey resource, while the two bracketed titles get
        // click spans drawn in the link colour without underline.
        tv1.setText(new SpannableStringUtils.SpannableBuilder().append("亲爱的用户，我们深知个人信息对您的重要性，并会尽全力保护您的个人信息安全。请您使用前充分阅读我们的")
                .setForegroundColor(getActivity().getResources().getColor(R.color.color_333333))
                .append("《用户协议》").setClickSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        Intent intent = new Intent(getActivity(), UserProtocolActivity.class);
                        getActivity().startActivity(intent);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(getActivity().getResources().getColor(R.color.color_2abddd));
                        ds.setUnderlineText(false);
                    }
                }).append("和").setForegroundColor(getActivity().getResources().getColor(R.color.color_333333))
                .append("《隐私权政策》").setClickSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        WebViewActivity.startWebView(getActivity(), "http://www.calendar-app.example/static/mobile/privacy.htm");
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(getActivity().getResources().getColor(R.color.color_2abddd));
                        ds.setUnderlineText(false);
                    }
                }).append("，在您使用中华万年历时，部分功能需要您自行开启以下权限：")
                .setForegroundColor(getActivity().getResources().getColor(R.color.color_333333))
                .create());
        // LinkMovementMethod routes taps to the ClickableSpans; without it the spans would render
        // but never react.
        tv1.setMovementMethod(LinkMovementMethod.getInstance());
        TextView tv2 = (TextView) view.findViewById(R.id.tv_back);
        tv2.setText(new SpannableStringUtils.SpannableBuilder().append("如果您不同意《用户协议》和《隐私权政策》，请点击")
                .setForegroundColor(getActivity().getResources().getColor(R.color.color_333333))
                .append("“放弃并退出”").setClickSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // Finishing is skipped if the fragment has lost its activity or the
                        // activity is already finishing.
                        if (!(getActivity() == null || getActivity().isFinishing())) {
                            getActivity().finish();
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // This span is drawn bold in the same grey as the surrounding text, so it
                        // stands out without looking like the links.
                        ds.setFakeBoldText(true);
                        ds.setColor(getActivity().getResources().getColor(R.color.color_333333));
                        ds.setUnderlineText(false);
                    }
                }).append("。").create());
        tv2.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Dismissal happens on every call, including the null view passed from onCancel.
        dismiss();
        if (v != null && v.getId() == R.id.tv_ok) {
            // Only the OK view persists the flag; the click event and the callback additionally
            // require a listener.
            AppPreferences.getInstance(getActivity()).setBoolean("is_show_permission", true);
            if (this.listener != null) {
                AdEventTracker.trackEvent("click", -2L, 188, 0, "" ,"");
                this.listener.onClick(v);
            }
        }
    }

    @Override
    public void dismiss() {
        // dismissAllowingStateLoss avoids the exception a plain dismiss throws after state is
        // saved, and the guard skips dismissal entirely when detached or finishing.
        if (getActivity() != null && isAdded() && !getActivity().isFinishing()) {
            super.dismissAllowingStateLoss();
        }
    }
}
