/*
 * Lets the user pick a sex and a relation label for a named person, and returns both to the caller
 * as an activity result. A caller launches it through one of the start methods, which pack name,
 * sex and relation into the Intent. onCreate reads these extras and resolves the relation to a
 * position in the label list for that sex, then builds the gender toggles and a grid of labels.
 * The launching Intent also serves as the result: each selection writes the current "sex" and
 * "relation" extras back into it, and setResult hands it back. The click handlers and the grid
 * adapter share the sex field, relationIndex and the two label arrays.
 */
package cn.ralvitor.ecalendar.tools.notice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.play.R;

public class RelationPickerActivity extends EFragmentActivity implements View.OnClickListener {

    private ETIconButtonTextView btnBack;
    private TextView tvTitle, tvDone, tvName;
    private ViewGroup vgMale, vgFemale;
    private ImageView ivFemaleBg, ivFemaleCheck, ivMaleBg, ivMaleCheck;
    private GridView gvRelation;
    private RelationAdapter adapter;

    /**
     * 0 means female; any other value is treated as male, and parseIntent writes it back to the
     * Intent as 1.
     */
    private int sex;
    private String relation;
    private String name; //每个人的称呼
    /**
     * Position of the selected label within the array for the current sex; it stays -1 only until
     * parseIntent resolves it.
     */
    private int relationIndex = -1;

    private Activity activity;
    private Context context;

    /**
     * The two arrays are parallel, with the same length and the same labels except at positions 1
     * to 5. An index therefore keeps its place when the sex switches; for example, position 1
     * turns 老公 into 老婆.
     */
    public String[] maleRelations = {"自己", "老公", "男友", "兄弟", "爸爸", "儿子", "长辈", "晚辈", "亲戚", "朋友", "同学", "老师", "同事", "领导", "客户", "宠物", "其他"};
    public String[] femaleRelations = {"自己", "老婆", "女友", "姐妹", "妈妈", "女儿", "长辈", "晚辈", "亲戚", "朋友", "同学", "老师", "同事", "领导", "客户", "宠物", "其他"};

    /**
     * The result is delivered to the fragment's onActivityResult, with requestCount as the request
     * code.
     */
    public static void start(Fragment fragment, int requestCount, String name, int sex, String relation) {
        Intent intent = new Intent(fragment.getActivity(), RelationPickerActivity.class);
        intent.putExtra("name", name);
        intent.putExtra("sex", sex);
        intent.putExtra("relation", relation);
        fragment.startActivityForResult(intent, requestCount);
    }

    public static void start(Activity activity, int requestCount, String name, int sex, String relation) {
        Intent intent = new Intent(activity, RelationPickerActivity.class);
        intent.putExtra("name", name);
        intent.putExtra("sex", sex);
        intent.putExtra("relation", relation);
        activity.startActivityForResult(intent, requestCount);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        context = getApplicationContext();
        this.setContentView(R.layout.activity_relation_picker);
        // parseIntent and bindViews must run before setupContent, because updateGenderViews and
        // the adapter read sex, relationIndex and the view fields.
        parseIntent();
        bindViews();
        setupContent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdEventTracker.trackEvent("page_view", -101L, 22, 0, "", "");
    }

    /**
     * The chosen gender gets its check mark and a theme-colored GradientDrawable with a 200 dp
     * corner radius. The other gender loses its check and goes back to the gray circle drawable.
     */
    private void updateGenderViews() {
        if (sex == 0) { // female
            ivMaleCheck.setVisibility(View.GONE);
            ivMaleBg.setImageResource(R.drawable.gray_round_circle);
            ivFemaleCheck.setVisibility(View.VISIBLE);
            GradientDrawable shapeBg = new GradientDrawable();
            shapeBg.setColor(ThemeColors.themeColor);
            shapeBg.setCornerRadius(CalendarUtils.dipToPx(context, 200.0F));
            ivFemaleBg.setImageDrawable(shapeBg);
        } else {
            ivFemaleCheck.setVisibility(View.GONE);
            ivFemaleBg.setImageResource(R.drawable.gray_round_circle);
            ivMaleCheck.setVisibility(View.VISIBLE);
            GradientDrawable shapeBg = new GradientDrawable();
            shapeBg.setColor(ThemeColors.themeColor);
            shapeBg.setCornerRadius(CalendarUtils.dipToPx(context, 200.0F));
            ivMaleBg.setImageDrawable(shapeBg);
        }
    }

    private void setupContent() {
        updateGenderViews();
        tvName.setText(name);
        adapter = new RelationAdapter();
        gvRelation.setAdapter(adapter);
    }

    private void parseIntent() {
        // A missing sex extra defaults to 1, the male list.
        sex = getIntent().getIntExtra("sex", 1);
        relation = getIntent().getStringExtra("relation");
        name = getIntent().getStringExtra("name");
        // The search uses the list for the current sex. A null relation matches nothing, because
        // equals is called on the array entries and not on the extra.
        if (sex == 0) {
            for (int i = 0; i < femaleRelations.length; i++) {
                if (femaleRelations[i].equals(relation)) {
                    relationIndex = i;
                }
            }
        } else {
            for (int i = 0; i < maleRelations.length; i++) {
                if (maleRelations[i].equals(relation)) {
                    relationIndex = i;
                }
            }
        }
        // unknown relation falls back to the last entry
        if (relationIndex < 0) {
            // Example: sex 0 with relation "老公" finds no match in femaleRelations, so the index
            // becomes 17 - 1 = 16, which is 其他.
            relationIndex = (sex == 0 ? femaleRelations.length : maleRelations.length) - 1;
        }
        if (relationIndex >= 0) {
            // Rewrites the extra with the label from the list, so pressing Done without any change
            // still returns a label from the list, such as 其他 for an unknown input.
            getIntent().putExtra("relation", sex == 0 ? femaleRelations[relationIndex] : maleRelations[relationIndex]);
        }
        // Normalizes any non-zero sex to 1 in the extra.
        getIntent().putExtra("sex", sex == 0 ? 0 : 1);
    }

    private void bindViews() {
        setupRootView((ViewGroup) findViewById(R.id.vg_root));
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvName = (TextView) findViewById(R.id.tv_name);
        btnBack = (ETIconButtonTextView) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
        tvDone = (TextView) findViewById(R.id.tv_done);
        tvDone.setOnClickListener(this);
        vgMale = (ViewGroup) findViewById(R.id.vg_male);
        vgMale.setOnClickListener(this);
        vgFemale = (ViewGroup) findViewById(R.id.vg_female);
        vgFemale.setOnClickListener(this);
        gvRelation = (GridView) findViewById(R.id.gv_relation);
        ivFemaleBg = (ImageView) findViewById(R.id.iv_female_bg);
        ivFemaleCheck = (ImageView) findViewById(R.id.iv_female_check);
        ivMaleBg = (ImageView) findViewById(R.id.iv_male_bg);
        ivMaleCheck = (ImageView) findViewById(R.id.iv_male_check);

        // Applies the title theme to the three header views after they are bound.
        CalendarUtils.applyTitleTheme(btnBack, this);
        CalendarUtils.applyTitleTheme(tvTitle, this);
        CalendarUtils.applyTitleTheme(tvDone, this);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On a back key-down, onBackPressed is called, and the event is still passed on to
        // super.onKeyDown afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                onBackPressed();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                close();
                AdEventTracker.trackEvent("click", -103L, 22, 0, "", "");
                break;
            case R.id.tv_done:
                // Returns the launching Intent, carrying whatever sex and relation extras the
                // selection handlers last wrote.
                setResult(RESULT_OK, getIntent());
                close();
                AdEventTracker.trackEvent("click", -102L, 22, 0, "", "");
                break;
            case R.id.vg_male:
                // Done becomes visible even when the tapped gender is already selected, although
                // the handler then returns without touching the extras.
                tvDone.setVisibility(View.VISIBLE);
                if (sex == 1) {
                    return;
                }
                sex = 1;
                updateGenderViews();
                getIntent().putExtra("sex", sex);
                // The index is clamped to the male array but otherwise keeps its position; for
                // example, position 2 (女友) becomes 男友.
                if (relationIndex >= maleRelations.length) {
                    relationIndex = maleRelations.length - 1;
                }
                getIntent().putExtra("relation", maleRelations[relationIndex]);
                adapter.notifyDataSetChanged();
                break;
            case R.id.vg_female:
                tvDone.setVisibility(View.VISIBLE);
                if (sex == 0) {
                    return;
                }
                sex = 0;
                updateGenderViews();
                getIntent().putExtra("sex", sex);
                if (relationIndex >= femaleRelations.length) {
                    relationIndex = femaleRelations.length - 1;
                }
                getIntent().putExtra("relation", femaleRelations[relationIndex]);
                // Unlike the male branch, this branch sets the result right away, before Done is
                // pressed.
                setResult(RESULT_OK, getIntent());
                adapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    /**
     * Reads the outer sex, arrays and relationIndex on every call, so calling notifyDataSetChanged
     * after a change redraws the labels for the new sex and moves the highlight.
     */
    private class RelationAdapter extends BaseAdapter {

        /**
         * A single holder field is reused across getView calls; it is only meaningful within the
         * current call.
         */
        ViewHolder holder;

        @Override
        public int getCount() {
            if (sex == 0) {
                return femaleRelations.length;
            }
            return maleRelations.length;
        }

        @Override
        public Object getItem(int position) {
            // Returns the boxed position, not the label.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.adapter_relation_item, null);
                holder = new ViewHolder();
                holder.textView = (TextView) convertView.findViewById(R.id.tv_item);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.textView.setText(sex == 0 ? femaleRelations[position] : maleRelations[position]);
            // The selected cell gets theme color for all four color arguments and white text.
            // Other cells get white for the last two color arguments and the theme text color.
            if (position == relationIndex) {
                CalendarUtils.setRoundBackground(holder.textView, 1, ThemeColors.themeColor, ThemeColors.themeColor, ThemeColors.themeColor, ThemeColors.themeColor, CalendarUtils.dipToPx(context, 4.0F));
                holder.textView.setTextColor(Color.WHITE);
            } else {
                CalendarUtils.setRoundBackground(holder.textView, 1, ThemeColors.themeColor, ThemeColors.themeColor, context.getResources().getColor(R.color.white), context.getResources().getColor(R.color
                        .white), CalendarUtils.dipToPx(context, 4.0F));
                holder.textView.setTextColor(ThemeColors.themeTextColor);
            }
            // A new listener is attached on every bind and captures this position, so a recycled
            // cell acts on the label it now shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the label that is already selected changes nothing.
                    if (position == relationIndex) {
                        return;
                    }
                    relationIndex = position;
                    adapter.notifyDataSetChanged();
                    tvDone.setVisibility(View.VISIBLE);
                    getIntent().putExtra("sex", sex);
                    getIntent().putExtra("relation", sex == 0 ? femaleRelations[position] : maleRelations[position]);
                    // The result is set immediately, so it already holds this label before Done is
                    // pressed.
                    setResult(RESULT_OK, getIntent());
                }
            });
            return convertView;
        }
    }

    /**
     * Stored as the cell's tag, so a recycled cell finds its TextView without calling findViewById
     * again.
     */
    public class ViewHolder {
        public TextView textView;
    }

}
