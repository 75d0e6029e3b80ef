/*
 * Shows a title-less notice dialog on the shared notice layout, with an OK button and a second
 * button that turns this notice off. Both buttons close the activity. Only the second one first
 * stores setWidgetDialogShow(false) in AppPreferences.
 */
package cn.ralvitor.ecalendar.widget;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.play.R;

public class WidgetDialog extends Activity implements OnClickListener {

    private TextView textView1;
    private TextView textView2;
    private Button button1;
    private Button button2;
    private CheckBox ckbSet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.notice_data_dialog);

        textView1 = (TextView) findViewById(R.id.textView1);
        textView2 = (TextView) findViewById(R.id.textView2);
        button1 = (Button) findViewById(R.id.button1);
        button2 = (Button) findViewById(R.id.button2);

        textView1.setText(R.string.notice);
        textView2.setText(R.string.widget_widgetdialog_message);
        button1.setText(R.string.btn_ok);
        button1.setOnClickListener(this);
        button2.setText(R.string.nowarn);
        button2.setOnClickListener(this);
        ckbSet = (CheckBox) findViewById(R.id.ckb_notice_dialog_set);
        // This dialog does not use the layout's checkbox, so it is removed from the layout flow
        // instead of being shown empty.
        ckbSet.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Reference comparison works because both buttons were given this listener in onCreate;
        // any other view just closes the dialog.
        if (v == button2) {
            AppPreferences.getInstance(this).setWidgetDialogShow(false);
        }
        finish();
    }

}
