package cn.ralvitor.ecalendar.settings;

import android.content.Context;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.ralvitor.ecalendar.tools.notebook.CommunityApi;

import java.util.ArrayList;

/**
 * Picks the type of a feedback post from the server's tags; one may be chosen. getSelect gives
 * the chosen tag's id, -1 when none is.
 */
public class FeedbackTypeSelector {
    private final RadioGroup group;
    private int selectId;

    public FeedbackTypeSelector(Context context, int selectId) {
        this.selectId = selectId;
        group = new RadioGroup(context);
        group.setOrientation(RadioGroup.HORIZONTAL);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                FeedbackTypeSelector.this.selectId = checkedId;
            }
        });
    }

    public View getRoot() {
        return group;
    }

    public void setType(ArrayList<CommunityApi.Tag> types) {
        group.removeAllViews();
        if (types == null) {
            return;
        }
        for (CommunityApi.Tag tag : types) {
            RadioButton button = new RadioButton(group.getContext());
            button.setId(tag.id);
            button.setText(tag.name);
            group.addView(button);
            if (tag.id == selectId || tag.selected) {
                group.check(tag.id);
            }
        }
    }

    public int getSelect() {
        return selectId;
    }
}
