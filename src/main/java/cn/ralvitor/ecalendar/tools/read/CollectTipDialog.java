/*
 * Shows a borderless tip dialog with one button and stores false for the collect-success flag in
 * AppPreferences each time it appears.
 */
package cn.ralvitor.ecalendar.tools.read;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.play.R;

public class CollectTipDialog extends Dialog implements View.OnClickListener {
  private TextView titleText;
  private Button knowButton;

  public CollectTipDialog(Context context) {
    super(context, R.style.no_background_dialog);
    initView();
  }

  private void initView() {
    View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_collect_item, null);

    knowButton = (Button) view.findViewById(R.id.btn_know);
    knowButton.setOnClickListener(this);

    titleText = (TextView) view.findViewById(R.id.collect_title_txt);

    // Touching outside does not close the dialog; only the button or a back press dismisses it.
    setCanceledOnTouchOutside(false);
    setContentView(view);
  }

  /**
   * Adds a String overload next to Dialog.setTitle that writes into the layout's own title view;
   * Java picks this one for String arguments.
   */
  public void setTitle(String title) {
    titleText.setText(title);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_know:
        dismiss();
        break;
    }
  }

  @Override
  public void show() {
    // The flag is written before super.show, so it is stored even if the dialog is dismissed right
    // away.
    AppPreferences.getInstance(getContext()).setNeedShowCollectSuccessDialog(false);
    super.show();
  }
}
