/*
 * Lets the user pick a sex and at least one topic of interest, then sends the choices through
 * TagNetUnit. onCreate builds the views, requests the tag list and preselects the sex stored in
 * the saved birth profile. The load callback's onFailure passes the TagResponseBean to bindTopics,
 * which labels the two sex options and fills the topic grid. Tapping a topic adds its tag id to
 * selectedIds or removes it, and the view holders read that list back when binding. The finish
 * button appends the chosen sex's tag id and saves the list; the save callback's onFailure posts a
 * ZodiacSlot event and closes the screen.
 */
package cn.ralvitor.ecalendar.settings;

import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.bean.gson.TagBean;
import cn.ralvitor.ecalendar.bean.gson.TagCollectionBean;
import cn.ralvitor.ecalendar.bean.gson.TagResponseBean;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.common.net.Callbacks;
import cn.ralvitor.ecalendar.event.ZodiacSlot;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.settings.tags.TagNetUnit;
import cn.ralvitor.ecalendar.tools.almanac.BirthProfile;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PreferenceSettingActivity extends EFragmentActivity implements View.OnClickListener {
    private View closeButton;
    private View finishButton;

    private RecyclerView topicsView;
    private TextView topicDesc;

    //选择的男女
    private ImageView maleIcon;
    private ImageView femaleIcon;
    private TextView maleText;
    private TextView femaleText;

    private LoadingView loadingView;

    private TagNetUnit tagRequest;

    /**
     * Number of columns in the topic grid.
     */
    private int spanCount = 4;
    /**
     * Tag ids the user has chosen, shared by the topic view holders and the finish button. The ids
     * are Integer objects, so removal has to be by value.
     */
    private List<Integer> selectedIds = new ArrayList<>();

    private TagAdapter adapter;

    private int accentColor;
    private int grayColor;
    private int whiteColor;
    private int transparentColor;
    private int spacing;

    /**
     * Stays -1 until the user taps an option or a stored profile supplies a value.
     */
    private int sex = -1;
    private View divider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preference_setting);
        setupStatusBar();
        accentColor = ThemeColors.themeColor;
        grayColor = getResources().getColor(R.color.color_BABABA);
        whiteColor = getResources().getColor(R.color.white);
        transparentColor = getResources().getColor(R.color.trans);
        finishButton = findViewById(R.id.btn_finish);
        closeButton = findViewById(R.id.btn_close);
        maleIcon = (ImageView) findViewById(R.id.male_icon_view);
        femaleIcon = (ImageView) findViewById(R.id.female_icon_view);
        maleText = (TextView) findViewById(R.id.male_text_view);
        femaleText = (TextView) findViewById(R.id.female_text_view);
        loadingView = (LoadingView) findViewById(R.id.loading_view);
        topicDesc = (TextView) findViewById(R.id.selected_topic_tv);
        topicsView = (RecyclerView) findViewById(R.id.topics_view);
        divider = findViewById(R.id.selected_count_container);

        finishButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        maleIcon.setOnClickListener(this);
        femaleIcon.setOnClickListener(this);

        // Moves the close button below the status bar, since on Lollipop and later setupStatusBar
        // lets the layout extend under it.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)closeButton.getLayoutParams();
        lp.topMargin = CalendarUtils.getStatusBarHeight(getApplicationContext());

        // The grid's own vertical scrolling is turned off.
        topicsView.setLayoutManager(new GridLayoutManager(this, spanCount) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });

        adapter = new TagAdapter();
        topicsView.setAdapter(adapter);
        // The counter shows zero before any topic is chosen.
        topicDesc.setText(getString(R.string.pattern_selected_topic, 0));

        //处理选择男女UI
        float corner = CalendarUtils.dipToPx(this, 25);
        spacing = CalendarUtils.dipToPx(this, 2);
        CalendarUtils.setRoundBackground(maleIcon, 1, grayColor, accentColor, transparentColor, accentColor, corner, corner, corner, corner);
        CalendarUtils.setRoundBackground(femaleIcon, 1, grayColor, accentColor, transparentColor, accentColor, corner, corner, corner, corner);

        applyTextColors(maleText);
        applyTextColors(femaleText);
        divider.setBackgroundColor(accentColor);

        tagRequest = new TagNetUnit();
        // onSuccess shows the loading view. onFailure hides it and binds the TagResponseBean it
        // receives, and skips a null result.
        tagRequest.setLoadCallback(new Callbacks.ExtendedListener() {
            @Override
            public void onSuccess(Object result) {
                loadingView.showLoading();
            }

            @Override
            public void onFailure(Object result) {
                loadingView.hideLoading();
                if (result != null) {
                    bindTopics(((TagResponseBean)result).data);
                }
            }

            @Override
            public void onCancel(Object error) {
                loadingView.hideLoading();
                Toast.makeText(PreferenceSettingActivity.this, R.string.network_unstable, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onPause(Object result) {

            }

            @Override
            public void onResume(Object result) {

            }
        });
        // onFailure ends a save: it logs a click, hides the loading view, posts ZodiacSlot on
        // EventBus and closes the screen. onCancel keeps the screen open and shows a network
        // toast, so the user can press finish again.
        tagRequest.setSaveCallback(new Callbacks.ExtendedListener() {
            @Override
            public void onSuccess(Object result) {
                loadingView.showLoading();
            }

            @Override
            public void onFailure(Object result) {
                AdEventTracker.trackEvent("click", -404l, 25, 0, "", "");
                loadingView.hideLoading();
                de.greenrobot.event.EventBus.getDefault().post(new ZodiacSlot());
                close();
            }

            @Override
            public void onCancel(Object error) {
                loadingView.hideLoading();
                Toast.makeText(PreferenceSettingActivity.this, R.string.network_unstable, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onPause(Object result) {

            }

            @Override
            public void onResume(Object result) {

            }
        });
        // Without a network the tag list is never requested, so the grid stays empty because
        // getItemCount returns 0 for a null list.
        if (CalendarUtils.isNetworkAvailable(this)) {
            tagRequest.loadTags(this);
        } else {
            Toast.makeText(this, R.string.network_not_available, Toast.LENGTH_SHORT).show();
        }
        // A non-empty saved profile string preselects the sex, which BirthProfile.parseJson reads
        // from it.
        String tempProfile = AppPreferences.getInstance(this).getHuangLiFeedInfoNew();
        if (!TextUtils.isEmpty(tempProfile)) {
            BirthProfile birthProfile = new BirthProfile();
            birthProfile.parseJson(tempProfile);
            this.sex = birthProfile.sex;
            updateSexSelection();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdEventTracker.trackEvent("page_view", -4l, 25, 0, "", "");
    }

    private void setupStatusBar() {
        // On Lollipop and later the content is laid out under a gray status bar; on older versions
        // the status bar is only made translucent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.gray3));
        } else {
            Window window = getWindow();
            WindowManager.LayoutParams winParams = window.getAttributes();
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            winParams.flags |= bits;
            window.setAttributes(winParams);
        }
    }

    // sex: 1 = male, 0 = female
    private void updateSexSelection() {
        // Any other value, such as the initial -1, leaves both options unselected.
        boolean maleSelected = sex == 1;
        boolean femaleSelected = sex == 0;
        maleIcon.setSelected(maleSelected);
        maleText.setSelected(maleSelected);
        femaleIcon.setSelected(femaleSelected);
        femaleText.setSelected(femaleSelected);
    }

    /**
     * properties supplies the two sex options by position, index 0 for male and index 1 for
     * female. Each tag id is stored on the matching TextView so onClick can read it back. A
     * shorter or null list leaves the default labels and no tags.
     */
    private void bindTopics(TagCollectionBean result) {
        if (result == null) {
            return;
        }
        if (result.properties != null) {
            if (result.properties.size() >= 1) {
                TagBean male = result.properties.get(0);
                if (male != null) {
                    if (!TextUtils.isEmpty(male.name)) {
                        maleText.setText(male.name);
                    }
                    maleText.setTag(male.id);
                }
            }
            if (result.properties.size() >= 2) {
                TagBean female = result.properties.get(1);
                if (female != null) {
                    if (!TextUtils.isEmpty(female.name)) {
                        femaleText.setText(female.name);
                    }
                    femaleText.setTag(female.id);
                }
            }
        }

        // A null likes list leaves the grid empty, because getItemCount returns 0.
        adapter.setTags(result.likes);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_close) {
            AdEventTracker.trackEvent("close", -401l, 25, 0, "", "");
            close();
        } else if (id == R.id.btn_finish) {
            // At least one topic is required; a chosen sex alone does not count.
            if (selectedIds.size() == 0) {
                Toast.makeText(PreferenceSettingActivity.this, "请至少选择一个感兴趣的主题", Toast.LENGTH_SHORT).show();
            } else {
                // Reads the id that bindTopics stored for the chosen sex. With no choice made, or
                // no tag loaded, the id stays 0 and nothing is added.
                Object sexTag = null;
                if (sex == 1) {
                    sexTag = maleText.getTag();
                } else if (sex == 0) {
                    sexTag = femaleText.getTag();
                }
                int sexId = 0;
                if (sexTag != null) {
                    sexId = (Integer) sexTag;
                }
                if (sexId != 0) {
                    // The sex id goes into the same list as the topic ids, so saveTags receives
                    // one combined list.
                    selectedIds.add(sexId);
                }
                if (CalendarUtils.isNetworkAvailable(this)) {
                    tagRequest.saveTags(this, selectedIds);
                } else {
                    Toast.makeText(this, R.string.network_not_available, Toast.LENGTH_SHORT).show();
                }
            }
        } else if (id == R.id.male_icon_view) {
            // Tapping the option that is already chosen does nothing, so the event is logged only
            // when the choice changes.
            if (sex != 1) {
                sex = 1;
                updateSexSelection();
                trackSexChoice();
            }
        } else if (id == R.id.female_icon_view) {
            if (sex != 0) {
                sex = 0;
                updateSexSelection();
                trackSexChoice();
            }
        }
    }

    private void trackSexChoice() {
        JSONObject jsonObject = new JSONObject();
        try {
            // The logged value is the reverse of the field: male, sex 1, is sent as 0, and female,
            // sex 0, is sent as 1.
            jsonObject.put("sex", sex == 1 ? 0 : 1);
        } catch (JSONException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
        AdEventTracker.trackEvent("click", -402l, 25, 0, "", jsonObject.toString());
    }

    private void applyTextColors(TextView view) {
        // ColorStateList uses the first row whose states all match. Only a view that is neither
        // selected nor pressed gets gray, and every other case gets the accent colour; for
        // example, a selected, unpressed view stops at the second row.
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_selected, -android.R.attr.state_pressed},
                new int[]{android.R.attr.state_selected, -android.R.attr.state_pressed},
                new int[]{-android.R.attr.state_pressed},
                new int[]{android.R.attr.state_pressed}
        };
        int[] colors = new int[]{
                grayColor,
                accentColor,
                accentColor,
                accentColor
        };
        ColorStateList stateList = new ColorStateList(states, colors);
        view.setTextColor(stateList);
    }

    /**
     * Adapter for the topic grid. It keeps the list it is given and binds each TagBean to a
     * TagViewHolder.
     */
    class TagAdapter extends RecyclerView.Adapter {

        private List<TagBean> tags;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindTagHolder((TagViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createTagHolder(parent, viewType);
        }

        public TagViewHolder createTagHolder(ViewGroup parent, int viewType) {
            View v = getLayoutInflater().inflate(R.layout.item_preference, parent, false);
            return new TagViewHolder(v);
        }

        public void bindTagHolder(TagViewHolder holder, int position) {
            TagBean tag = tags.get(position);
            holder.bind(tag);
        }

        @Override
        public int getItemCount() {
            // Until setTags runs, or when it receives null, the grid has no items.
            return tags == null ? 0 : tags.size();
        }

        /**
         * The list is kept by reference, and notifyDataSetChanged rebinds every visible cell.
         */
        public void setTags(List<TagBean> tags) {
            this.tags = tags;
            notifyDataSetChanged();
        }
    }

    class TagViewHolder extends RecyclerView.ViewHolder {
        private TextView tagView;
        private TagBean tag;

        public TagViewHolder(View itemView) {
            super(itemView);
            tagView = (TextView) itemView.findViewById(R.id.tag_btn);

            applyTextColors(tagView);
            // The corners use the 2dp spacing value, and one of the colours is the accent at alpha
            // 0.1.
            CalendarUtils.setRoundBackground(tagView, 1, grayColor, accentColor, transparentColor, CalendarUtils.colorWithAlpha(0.1f, accentColor), spacing, spacing, spacing, spacing);

            tagView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // tag is the one set by the latest bind, so a reused holder toggles the tag it
                    // currently shows.
                    boolean newState = !selectedIds.contains(tag.id);
                    if (newState) {
                        selectedIds.add(tag.id);
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("topic_id", tag.id);
                        } catch (JSONException e) {
                            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                        }
                        // Only selecting a topic is logged; deselecting is not.
                        AdEventTracker.trackEvent("click", -403l, 25, 0, "", jsonObject.toString());
                    } else {
                        // The Integer cast makes this call List.remove(Object); with a plain int
                        // it would remove by index instead.
                        selectedIds.remove((Integer) tag.id);
                    }
                    tagView.setSelected(newState);
                    // The counter is refreshed after every toggle, so it always shows the size of
                    // selectedIds.
                    topicDesc.setText(getString(R.string.pattern_selected_topic, selectedIds.size()));
                }
            });
        }

        public void bind(TagBean tag) {
            this.tag = tag;
            tagView.setText(tag.name);
            // Selection is restored from selectedIds because holders are reused across positions.
            tagView.setSelected(selectedIds.contains(tag.id));
        }
    }

}
