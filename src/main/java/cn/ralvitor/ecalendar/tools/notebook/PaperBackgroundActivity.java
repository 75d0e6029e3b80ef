/*
 * Shows the available note paper backgrounds in a three-column-sized grid and lets the user mark
 * one. The styles come from ThemeManager. Tapping a cell stores its name in selectedBg and redraws
 * the grid so the check icon follows the selection. On finish, the chosen name is returned as
 * "note_bg" only when it differs from the one passed in.
 */
package cn.ralvitor.ecalendar.tools.notebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.play.R;

import java.util.ArrayList;

public class PaperBackgroundActivity extends EFragmentActivity implements View.OnClickListener {

    private GridView gridView;
    private Activity activity;
    private RelativeLayout.LayoutParams itemLayoutParams;
    private ThemeManager backgroundManager;
    /**
     * originalBg keeps the starting value, so beforeFinish can tell whether the choice changed.
     */
    private String selectedBg, originalBg;
    private ArrayList<ThemeManager.ThemeStyle> backgrounds = new ArrayList<ThemeManager.ThemeStyle>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_paper_bg);

        selectedBg = getIntent().getStringExtra("note_bg");
        // A missing or empty "note_bg" extra defaults to "note_bg_0". That name is checked like
        // any other, and returned only if the user picks something else.
        if (TextUtils.isEmpty(selectedBg)) {
            selectedBg = "note_bg_0";
        }
        originalBg = selectedBg;
        activity = this;
        backgroundManager = ThemeManager.getInstance();

        initViews();
    }

    private void initViews() {
        setupRootView((LinearLayout) findViewById(R.id.ll_root));
        gridView = (GridView) findViewById(R.id.gridView);
        // One LayoutParams instance is shared by every cell's content layout, so all cells get the
        // same height.
        itemLayoutParams = new RelativeLayout.LayoutParams(-1, -1);
        // Each of three columns gets a third of the screen width minus 60dp, scaled by 25/21 in
        // integer steps. With a width of 1080px and 60dp = 180px, that is 900 / 3 = 300, then 300
        // * 25 / 21 = 357px.
        itemLayoutParams.height = ((ThemeColors.screenWidth - CalendarUtils.dipToPx(activity, 60.0F)) / 3) * 25 / 21;
        loadBackgrounds();
        final PaperAdapter adapter = new PaperAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new GridView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position < 0 || position >= backgrounds.size()) {
                    return;
                }
                // Only the selection name changes here. notifyDataSetChanged redraws the cells, so
                // the check icon moves to the tapped one.
                selectedBg = backgrounds.get(position).name;
                adapter.notifyDataSetChanged();
            }
        });
        ETIconButtonTextView backButton = (ETIconButtonTextView) findViewById(R.id.tv_back);
        backButton.setOnClickListener(this);
        CalendarUtils.applyTitleTheme(backButton,this);
        CalendarUtils.applyTitleTheme(((TextView) findViewById(R.id.tv_title)), this);
    }

    private void loadBackgrounds() {
        // Replaces the list reference, so it has to run before the adapter and click listener
        // start reading backgrounds.
        backgrounds = backgroundManager.getThemeStyles(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_back) {
            close();
        }
    }

    @Override
    protected void beforeFinish() {
        super.beforeFinish();
        // With no change, no result is set, and the caller gets the default canceled result
        // without data.
        if (!TextUtils.equals(originalBg, selectedBg)) {
            Intent intent = new Intent();
            intent.putExtra("note_bg", selectedBg);
            setResult(RESULT_OK, intent);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through close(), so beforeFinish still decides the result.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            close();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private class PaperAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return backgrounds.size();
        }

        @Override
        public Object getItem(int position) {
            return backgrounds.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PaperViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.view_item_paper, null);
                holder = new PaperViewHolder();
                holder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.rl_content);
                holder.bgImage = (ImageView) convertView.findViewById(R.id.iv_bg);
                holder.checkIcon = (ImageView) convertView.findViewById(R.id.iv_check);
                holder.contentLayout.setLayoutParams(itemLayoutParams);
                convertView.setTag(holder);
            } else {
                holder = (PaperViewHolder) convertView.getTag();
            }

            ThemeManager.ThemeStyle bg = (ThemeManager.ThemeStyle) getItem(position);
            holder.bgImage.setImageResource(bg.bgResId);
            // Drawn from the current selectedBg on every bind, so recycled views never keep a
            // stale check mark.
            holder.checkIcon.setVisibility(TextUtils.equals(bg.name, selectedBg) ? View.VISIBLE : View.GONE);

            return convertView;
        }

        class PaperViewHolder {
            RelativeLayout contentLayout;
            ImageView bgImage;
            ImageView checkIcon;
        }
    }
}
