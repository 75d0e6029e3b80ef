/*
 * Bottom-sheet dialog whose rows are built at runtime from a JSON array rather than from a layout
 * file. The constructor installs an empty vertical LinearLayout as the content. setOptions fills
 * it with one tappable row and one divider per titled entry, then adds a trailing cancel row.
 * Tapping a row dismisses the dialog and then passes that entry's id to the optional
 * OptionSelectListener. onAttachedToWindow widens the window to the display and anchors it at the
 * bottom.
 */
package cn.ralvitor.ecalendar.module.calendar.component.widget.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.component.ui.BaseDialog;
import cn.ralvitor.ecalendar.play.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class OptionListDialog extends BaseDialog {

    /**
     * Kept so setOptions can create views and read resources.
     */
    private Context context;
    /**
     * The only content view. setOptions clears and refills it, so a second call replaces the
     * earlier rows.
     */
    private final LinearLayout container;

    public OptionListDialog(Context context){
        super(context);
        this.context = context;
        Window window = getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.dialogWindowAnim);
        }
        container = new LinearLayout(this.context);
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        container.setOrientation(LinearLayout.VERTICAL);
        setContentView(container);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window window = getWindow();
        if (window != null) {
            Display display = window.getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams lp = window.getAttributes();
            // Full display width with bottom gravity gives a full-width sheet along the bottom
            // edge.
            lp.width = display.getWidth(); // 设置宽度
            lp.gravity = Gravity.BOTTOM;
            window.setAttributes(lp);
        }
    }

    private OptionSelectListener listener;

    public void setOptionSelectListener(OptionSelectListener listener){
        this.listener = listener;
    }

    /**
     * Null or empty input does nothing: the container keeps whatever rows it had and no cancel row
     * is added. Otherwise the rows are rebuilt in array order. Example:
     * [{"id":3,"title":"Edit"},{"title":""},"x"] gives an Edit row plus a divider, skips the
     * untitled object and the non-object element, then adds cancel. Tapping Edit reports 3.
     */
    public void setOptions(JSONArray options){
        if(options != null && options.length() > 0){
            container.removeAllViews();
            for(int index = 0; index < options.length(); index++){
                JSONObject obj = options.optJSONObject(index);
                if(obj != null){
                    String title = obj.optString("title", "");
                    if(!TextUtils.isEmpty(title)){
                        // A missing id defaults to 0, so 0 also covers entries with no id. The
                        // value is final so each row's click lambda captures its own id.
                        final int id = obj.optInt("id",0);
                        TextView optionItem = new TextView(context);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, context.getResources().getDimensionPixelSize(R.dimen.common_len_96px));
                        optionItem.setLayoutParams(lp);
                        optionItem.setGravity(Gravity.CENTER);
                        optionItem.setBackgroundColor(context.getResources().getColor(R.color.white));
                        optionItem.setTextColor(context.getResources().getColor(R.color.color_333333));
                        // The text size is read as a pixel dimension and applied with
                        // COMPLEX_UNIT_PX, so it is not scaled a second time as sp.
                        optionItem.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.common_text_size_32px));
                        optionItem.setText(title);
                        optionItem.setOnClickListener(v -> {
                            // The dialog is dismissed before the callback. The listener field is
                            // read at click time, so setting it after setOptions still takes
                            // effect.
                            dismiss();
                            if(listener != null){
                                listener.onOptionSelected(id);
                            }
                        });
                        View divider = new View(context);
                        LinearLayout.LayoutParams dividerLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, context.getResources().getDimensionPixelSize(R.dimen.common_len_1px));
                        divider.setLayoutParams(dividerLp);
                        divider.setBackgroundColor(context.getResources().getColor(R.color.color_e1e1e1));
                        container.addView(optionItem);
                        container.addView(divider);
                    }
                }
            }
            // The cancel row always comes last, only dismisses and reports no id. The divider
            // above it is the one added after the last option.
            TextView optionItem = new TextView(context);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, context.getResources().getDimensionPixelSize(R.dimen.common_len_96px));
            optionItem.setLayoutParams(lp);
            optionItem.setGravity(Gravity.CENTER);
            optionItem.setBackgroundColor(context.getResources().getColor(R.color.color_f9f9f9));
            optionItem.setTextColor(context.getResources().getColor(R.color.color_666666));
            optionItem.setText(context.getResources().getString(R.string.cancel));
            optionItem.setOnClickListener(v -> dismiss());
            container.addView(optionItem);
        }
    }

    public interface OptionSelectListener {
        void onOptionSelected(int id);
    }
}
