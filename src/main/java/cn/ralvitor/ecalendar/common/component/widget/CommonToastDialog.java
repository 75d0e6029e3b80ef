/*
 * Builds a small notice dialog entirely in code: a white vertical column holding a title, a
 * message and a button line. Each is a centred TextView with its own resource id. The button text
 * is fixed, the title and message start empty, and a tap on the button dismisses the dialog.
 */
package cn.ralvitor.ecalendar.common.component.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.play.R;

/** A notice with a title, a text and one button that closes it. */
public class CommonToastDialog extends Dialog {

    TextView mNormalTitle;
    TextView mCommonToastTxt;
    TextView mCommonOkTxt;

    public CommonToastDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        // setPadding takes raw pixels, so these gaps look smaller on dense screens.
        root.setPadding(40, 40, 40, 24);
        root.addView(newText(context, R.id.normal_title, 18, Color.BLACK));
        root.addView(newText(context, R.id.common_toast_txt, 15, Color.DKGRAY));
        TextView ok = newText(context, R.id.common_ok_txt, 16, ThemeColors.themeColor);
        ok.setText("知道了");
        root.addView(ok);
        setContentView(root);
        // Nothing else in this class assigns the three fields, so this binding on the root must
        // run before mCommonOkTxt is used just below.
        new CommonToastDialog_ViewBinding(this, root);
        mCommonOkTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private static TextView newText(Context context, int id, int sp, int color) {
        TextView text = new TextView(context);
        text.setId(id);
        text.setTextSize(sp);
        text.setTextColor(color);
        text.setGravity(Gravity.CENTER);
        text.setPadding(0, 12, 0, 12);
        return text;
    }
}
