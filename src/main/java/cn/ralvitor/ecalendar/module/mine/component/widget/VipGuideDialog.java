/*
 * Shows a non-cancellable VIP prompt whose close button reports to an optional listener and whose
 * action button opens VipCenterActivity. The setters store the ids and optional extra JSON that
 * show and the action click send to AdEventTracker, so they must run before show for the view
 * event to carry them. Each show call records a view event, the action button records a click
 * event, and either button then dismisses the dialog.
 */
package cn.ralvitor.ecalendar.module.mine.component.widget;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.component.ui.BaseDialog;
import cn.ralvitor.ecalendar.module.mine.ui.VipCenterActivity;
import cn.ralvitor.ecalendar.play.R;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import org.json.JSONObject;

/**
 * Non-cancellable prompt that leads to VipCenterActivity. The eventType passed here only picks the
 * title and content text.
 */
public class VipGuideDialog extends BaseDialog {
    @BindView(R.id.title_txt)
    TextView mTitleTxt;
    @BindView(R.id.content_txt)
    TextView mContentTxt;
    private String      vipFrom;
    /**
     * Both stay 0 until setEventIds or setEventInfo runs, and both are sent with every tracked
     * view and click.
     */
    private long        eventId;
    private int         eventType;
    /**
     * When null, events are sent with an empty extra string instead of JSON text.
     */
    private JSONObject  extraJson;
    private OnCloseListener closeListener;

    /**
     * The eventType argument only chooses the text and is not stored, so the field keeps 0 until a
     * setter runs.
     */
    public VipGuideDialog(Context context, int eventType) {
        super(context);
        this.setContentView(R.layout.dialog_guide_vip);
        ButterKnife.bind(this);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // Only types 0 to 3 set text. Any other value keeps the layout's own text.
        if (eventType == 1) {
            mTitleTxt.setText(R.string.ugc_recovery_title);
            mContentTxt.setText(R.string.vip_open_data_tip_title);
        } else if (eventType == 0) {
            mTitleTxt.setText(R.string.vip_open_ad_title);
            mContentTxt.setText(R.string.vip_open_ad_tip_title);
        } else if (eventType == 2) {
            mTitleTxt.setText(R.string.vip_calendar_ad_title);
            mContentTxt.setText(R.string.vip_calendar_ad_tip_title);
        } else if (eventType == 3) {
            mTitleTxt.setText(R.string.open_vip_message_title);
            mContentTxt.setText(R.string.open_vip_message_content);
        }
    }

    /**
     * Leaves extraJson untouched, so a value from an earlier setEventInfo is still sent.
     */
    public void setEventIds(int eventId, int eventType) {
        // The int id widens to the long field without loss.
        this.eventId = eventId;
        this.eventType = eventType;
    }

    public void setEventInfo(int eventId, int eventType, int from) {
        this.eventId = eventId;
        this.eventType = eventType;
        // Only a positive from adds {"from": from} to tracked events. Zero or less clears it.
        if(from>0){
            // For example, from 5 yields the extra string {"from":5} on later view and click
            // events.
            try {
                extraJson=new JSONObject();
                extraJson.put("from", from);
            }catch (Exception e){
                ThrowableExtension.printStackTrace(e);
            }
        }else{
            extraJson=null;
        }
    }

    public void setVipFrom(String vipFrom) {
        this.vipFrom = vipFrom;
    }

    public void setOnCloseListener(OnCloseListener close) {
        closeListener = close;
    }

    @OnClick({R.id.close_img, R.id.act_txt})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.close_img:
                if (closeListener != null) {
                    closeListener.onClose();
                }
                break;
            case R.id.act_txt:
                // The activity is started before tracking, so the click event is sent after launch
                // is requested.
                Intent intent = new Intent(getContext(), VipCenterActivity.class);
                // A null vipFrom is put into the intent as is.
                intent.putExtra("vip_from", vipFrom);
                getContext().startActivity(intent);
                // Uses the same extra-string choice as show, so view and click events for one
                // setup carry matching data.
                if(extraJson!=null) {
                    AdEventTracker.trackEvent("click", eventId, eventType, 0, "", extraJson.toString());
                }else{
                    AdEventTracker.trackEvent("click", eventId, eventType, 0, "", "");
                }
                break;
        }
        // Both buttons dismiss, but only the close button notifies closeListener.
        dismiss();
    }

    @Override
    public void show() {
        // Tracking runs before super.show, once per call, so showing the same dialog twice records
        // two view events.
        if(extraJson!=null) {
            AdEventTracker.trackEvent("view", eventId, eventType, 0, "", extraJson.toString());
        }else{
            AdEventTracker.trackEvent("view", eventId, eventType, 0, "", "");
        }
        super.show();
    }

    public interface OnCloseListener {
        void onClose();
    }
}
