package cn.ralvitor.ecalendar.tools.todo;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.refactoring.bean.data.DataTodoBean;

public class TodoEditDialog extends Dialog implements View.OnClickListener {
    private Context context;

    /** 正在编辑的项*/
    private DataTodoBean.DataSubToDoBean item;
    /** 选中框 */
    private ImageView checkBox;
    /** 删除 */
    private ImageView deleteIcon;
    /** 内容编辑区域 */
    private EditText editText;

    private LinearLayout container;

    /**
     * Created on the constructing thread; posts both the delayed keyboard show and the delayed
     * close.
     */
    private Handler handler = new Handler();

    private TodoEditListener listener;

    public TodoEditDialog(Context context, DataTodoBean.DataSubToDoBean item) {
        super(context, R.style.no_background_dialog);
        this.context = context;
        this.item = item;
        container = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dialog_todoedit_listitem, null);
        editText = (EditText) container.findViewById(R.id.et_content);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitText();
                    return true;
                }
                return false;
            }
        });
        // Enter is handled only on ACTION_UP, so one press submits once rather than on both the
        // down and the up event.
        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                //关闭EditText的多行显示
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP)) {
                    submitText();
                    return true;
                }
                return false;
            }
        });
        checkBox = (ImageView) container.findViewById(R.id.iv_selected);
        checkBox.setOnClickListener(this);
        deleteIcon = (ImageView) container.findViewById(R.id.iv_delete);
        deleteIcon.setOnClickListener(this);
        // The minimum width is the screen width in pixels, so the dialog spans the whole display.
        container.setMinimumWidth(context.getResources().getDisplayMetrics().widthPixels);

        setContentView(container);

        editText.setText(item.text);
        // Puts the cursor after the last character; item.text must not be null here or the length
        // call throws.
        editText.setSelection(item.text.length());
        updateCheckBox();

        // The keyboard is requested after 100 ms, once the dialog's content has been set and can
        // take focus.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                CalendarUtils.showSoftKeyboard(editText);
            }
        }, 100);
    }

    @Override
    public void onClick(View v) {
        if(v == checkBox){
            // Flips between 0 and 1; any value other than 0, for example 2, becomes 0.
            item.done = item.done == 0 ? 1:0;
            if(listener!=null){
                listener.onItemToggled(item);
            }
            updateCheckBox();
        }else if(v == deleteIcon){
            if(listener!=null){
                listener.onItemDeleted(item);
            }
            // The dialog closes even when no listener is set, and then the delete has no other
            // effect.
            dismiss();
        }
    }

    private boolean submitText(){
        // Trimming makes whitespace-only input empty; for example "   " is rejected, the field is
        // cleared, the item is left unchanged and the dialog stays open.
        String text = editText.getText().toString().trim();
        if(!TextUtils.isEmpty(text)) {
            item.text = text;
            if(listener!=null){
                listener.onItemEdited(item);
            }
            dismiss();
            return true;
        }else {
            editText.setText("");
            return false;
        }
    }

    private void updateCheckBox(){
        // 0 shows the empty box; any other value shows the checked box.
        checkBox.setImageResource(item.done == 0 ? R.drawable.check_box_bg : R.drawable.check_box_sel);
    }

    @Override
    public void dismiss() {
        CalendarUtils.hideSoftKeyboard(editText);
        //避免直接退出不能响应键盘隐藏事件，延迟退出
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finishDismiss();
            }
        }, 100);
    }

    /**
     * Calls Dialog.dismiss directly, skipping the overridden dismiss so the delayed close does not
     * post itself again.
     */
    private void finishDismiss(){
        super.dismiss();
    }

    public void setListener(TodoEditListener listener) {
        this.listener = listener;
    }

    /**
     * Each callback receives the same item instance the dialog was built with, already changed.
     */
    public interface TodoEditListener{
        /** 单顶选中状态改变需要
         * @param item 选中状态发生变化的项
         */
        void onItemToggled(DataTodoBean.DataSubToDoBean item);

        /** 单顶内容发生改变需要
         * @param item 内容发生变化的项
         */
        void onItemEdited(DataTodoBean.DataSubToDoBean item);

        /** 单顶需要删除
         * @param item 需要删除的项
         */
        void onItemDeleted(DataTodoBean.DataSubToDoBean item);
    }
}
