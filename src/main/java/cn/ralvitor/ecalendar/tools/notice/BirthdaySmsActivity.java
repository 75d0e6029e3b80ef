/*
 * Loads the birthday record named by the "dataId" extra and takes its title and stored phone
 * number. It then builds a column with the recipient line, an editable greeting prefilled from a
 * string resource with the name, and a send label. Send fires an ACTION_SENDTO smsto: intent
 * carrying the text as "sms_body", reports RESULT_OK and closes. If no messaging app is installed,
 * the page stays open and the edit field shows an error.
 */
package cn.ralvitor.ecalendar.tools.notice;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.refactoring.bean.EcalendarTableDataFestivalBean;
import cn.ralvitor.ecalendar.tools.ugc.EventBeans;

/**
 * Writes a birthday greeting to the person of a birthday record and hands it to the phone's
 * messaging app, addressed to the number stored with the birthday.
 */
public class BirthdaySmsActivity extends EFragmentActivity {
    private EditText messageEdit;
    private String phone = "";

    /**
     * The caller gets the outcome in onActivityResult under requestCode; RESULT_OK only means the
     * messaging app was opened.
     */
    public static void start(Activity activity, int requestCode, int eventId) {
        Intent intent = new Intent(activity, BirthdaySmsActivity.class);
        intent.putExtra("dataId", eventId);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives -1. A null bean leaves name and phone empty, so the recipient line
        // and the greeting then carry no name.
        EcalendarTableDataFestivalBean bean = EventBeans.loadFestivalBean(this, getIntent().getIntExtra("dataId", -1));
        String name = "";
        if (bean != null) {
            name = bean.title;
            // Each link is checked because the birthday data, its role or the phone may be absent;
            // phone then stays "".
            if (bean.birthdayData != null && bean.birthdayData.role != null && bean.birthdayData.role.phone != null) {
                phone = bean.birthdayData.role.phone;
            }
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (15 * getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        TextView to = new TextView(this);
        to.setText(name + " " + phone);
        root.addView(to);
        messageEdit = new EditText(this);
        messageEdit.setMinLines(3);
        messageEdit.setText(getString(R.string.birthday_sms_default, name));
        root.addView(messageEdit);
        TextView send = new TextView(this);
        send.setText(R.string.birthday_sms_send);
        send.setPadding(0, pad, 0, pad);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        root.addView(send);
        setContentView(root);
    }

    private void send() {
        // An empty phone yields "smsto:" with no recipient, so the messaging app opens without an
        // address.
        Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + (TextUtils.isEmpty(phone) ? "" : phone)));
        sms.putExtra("sms_body", messageEdit.getText().toString());
        try {
            startActivity(sms);
            // The result is set only after startActivity returns without throwing.
            setResult(RESULT_OK);
            close();
        } catch (android.content.ActivityNotFoundException e) {
            messageEdit.setError(getString(R.string.birthday_sms_no_app));
        }
    }
}
