/*
 * Shows a title-less dialog with the note-encryption message. Widget_Note2x2 starts it with
 * FLAG_ACTIVITY_NEW_TASK when it receives the ENCRYPT_DIALOG broadcast. Its only visible control,
 * the OK button, finishes the activity.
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

import cn.ralvitor.ecalendar.play.R;

public class Widget_Note_Dialog extends Activity implements OnClickListener {

    private TextView textView2;
    private Button button1;
    private Button button2;
    private CheckBox ckbSet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.widget_note_dialog);

        textView2 = (TextView) findViewById(R.id.textView2);
        button1 = (Button) findViewById(R.id.button1);
        button2 = (Button) findViewById(R.id.button2);

        textView2.setText(R.string.str_widget_note_encrypt);
        button1.setText(R.string.btn_ok);
        button1.setOnClickListener(this);
        // The layout's second button and its checkbox are both hidden, leaving OK as the only
        // button shown.
        button2.setVisibility(View.GONE);
        ckbSet = (CheckBox) findViewById(R.id.ckb_notice_dialog_set);
        ckbSet.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        finish();
    }

}
