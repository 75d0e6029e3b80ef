package cn.ralvitor.ecalendar.tools.todo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.ugc.UGCDataAddActivity;

public class TodoActivity extends EFragmentActivity {
    /**
     * Kept so the anonymous click listener has the activity as a context for the Intent and for
     * starting the child activity.
     */
    private Activity activity;

    /** 跟布局 */
    private RelativeLayout rootLayout;
    /** 返回按钮 */
    private ETIconButtonTextView backButton;
    /** 新增按钮 */
    private ETIconButtonTextView addButton;
    /** 内容区域 */
    private LinearLayout contentLayout;
    /** TODO列表fragment */
    private TodoListFragment listFragment;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == backButton) {
                close();
            } else if (v == addButton) {
                // The request code 3 given below must match the check in onActivityResult, or a
                // finished add will not refresh the list.
                Intent intddata = new Intent(activity, UGCDataAddActivity.class);
                intddata.putExtra("selectType", 6);
                activity.startActivityForResult(intddata, 3);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_todo);
        rootLayout = (RelativeLayout)findViewById(R.id.rl_root);
        setupRootView(rootLayout);
        initViews();
    }

    /** 初始化视图 */
    private void initViews(){
        backButton = (ETIconButtonTextView)findViewById(R.id.btn_back);
        backButton.setOnClickListener(clickListener);

        addButton = (ETIconButtonTextView)findViewById(R.id.btn_add);
        addButton.setOnClickListener(clickListener);

        contentLayout = (LinearLayout)findViewById(R.id.linearLayout1);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        listFragment = TodoListFragment.newInstance(true);
        Bundle bundle = new Bundle();
        // The keyboard flag from the launching intent is passed on as a fragment argument and is
        // false when the extra is absent.
        bundle.putBoolean("isNeedShowKeyboard", getIntent().getBooleanExtra("isNeedShowKeyboard", false));
        listFragment.setArguments(bundle);
        ft.replace(R.id.linearLayout1, listFragment);
        // commitAllowingStateLoss lets the transaction run even after the activity state was
        // saved, at the cost of that change being lost if the state is restored.
        ft.commitAllowingStateLoss();

        CalendarUtils.applyTitleTheme(backButton, this);
        CalendarUtils.applyTitleTheme(addButton, this);
        CalendarUtils.applyTitleTheme((TextView)findViewById(R.id.tv_title), this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so the list reloads only after a successful
        // add.
        if(resultCode!=RESULT_OK)
            return;
        if(requestCode==3) {
            if(listFragment!=null)
                listFragment.refreshList();
        }
    }

    @Override
    protected void beforeFinish() {
        // Hides the keyboard opened for the list's input so it does not stay up once the screen
        // closes.
        CalendarUtils.hideSoftKeyboard(listFragment.inputView);
        super.beforeFinish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and sent through close(), so leaving by the key takes the same
        // path as the back button.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            close();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
