/*
 * Builds an empty-state card for the record list whose picture, title and button text depend on
 * the bound item's position value (2 or 5), and which opens an add screen when tapped. setNotice
 * must run before any tap, because onClick reads the bound item. For position 2 the tap opens
 * UGCDataAddActivity with selectType 0 and the item's count as catId. For position 5 it diverts
 * once to BirthdayQuickAddActivity when a one-time preference flag is set and fewer than five
 * active festivals exist. Otherwise it opens UGCDataAddActivity with selectType 2.
 */
package cn.ralvitor.ecalendar.tools.record;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.notice.BirthdayQuickAddActivity;
import cn.ralvitor.ecalendar.tools.ugc.UGCDataAddActivity;

public class EmptyNoticeViewHolder implements View.OnClickListener {
    private Activity activity;
    private View mView;
    private RecordItemData notice;
    private ImageView imageView;
    private TextView titleText;
    private TextView buttonText;

    public EmptyNoticeViewHolder(Activity activity) {
        this.activity = activity;
        // Inflated without a parent, so the caller must attach the view returned by getView
        // itself.
        mView = activity.getLayoutInflater().inflate(R.layout.layout_notice_manager_empty, null);
        imageView = mView.findViewById(R.id.imageView);
        titleText = mView.findViewById(R.id.textView);
        buttonText = mView.findViewById(R.id.tv_button);
        // The whole card is the click target; a tap before setNotice would dereference a null
        // notice.
        mView.setOnClickListener(this);
    }

    public View getView() {
        return mView;
    }

    public void setNotice(RecordItemData notice) {
        this.notice = notice;
        // A position other than 2 or 5 leaves the image and texts as the layout or an earlier
        // binding set them.
        if (notice.position == 2) {
            imageView.setImageResource(R.drawable.tips_note_empty_new);
            titleText.setText("重要的事记录在这里");
            buttonText.setText("点此记录");
        } else if (notice.position == 5) {
            imageView.setImageResource(R.drawable.tips_empty_festival_new);
            titleText.setText("不再错过重要的日子");
            buttonText.setText("点此添加");
        }
    }

    @Override
    public void onClick(View v) {
        if (notice.position == 2) {
            // 记事
            Intent it = new Intent(activity, UGCDataAddActivity.class);
            it.putExtra("only_one_str", true);
            it.putExtra("selectType", 0);
            // The item's count field is passed on as the category id for the add screen.
            it.putExtra("catId", notice.count);
            activity.startActivity(it);
        } else if (notice.position == 5) {
            // 日子
            AppPreferences prefs = AppPreferences.getInstance(activity);
            if (prefs.isShowGuideBirthday()) {
                // The flag is cleared before the festival count is checked, so the quick-add
                // diversion is tried at most once, even when five or more festivals already exist.
                prefs.setShowGuideBirthday(false);
                CalendarDatabase database = CalendarDatabase.getInstance(activity);
                int birthday = database.countActiveFestivals();
                // For example, 3 active festivals opens the quick-add screen and returns, while 5
                // or more falls through to the generic add screen.
                if (birthday < 5) {
                    Intent i = new Intent(activity, BirthdayQuickAddActivity.class);
                    activity.startActivity(i);
                    return;
                }
            }
            Intent i = new Intent(activity, UGCDataAddActivity.class);
            i.putExtra("only_one_str", true);
            i.putExtra("selectType", 2);
            activity.startActivity(i);
        }
    }
}
