/*
 * Shows eight colour swatches in a grid and lets the user set the text colour of one notification,
 * read and written through AppSettings. notificationType is fixed in onCreate and picks the
 * setting, the notification id and the broadcast action that each helper uses. A tap that changes
 * the colour, or a tap on the default button, takes effect at once: applyNotificationSetting
 * compares against the stored colour before saveColor overwrites it, and a hide broadcast follows.
 * selectedColor is shared by the click handlers and bindColor, which marks the swatch whose code
 * equals it.
 */
package cn.ralvitor.ecalendar.settings;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.AppSettings;
import cn.ralvitor.ecalendar.common.BroadcastUtils;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.push.NotificationHelper;

/**
 * Picks the text colour for one of three notifications, chosen by the type extra: 1, 2, or any
 * other value for the general one. A colour of -1 means the default.
 */
public class ConfigureNotificationActivity extends EFragmentActivity implements View.OnClickListener {

    /* 界面上排列的字体颜色对应背景顺序 */
    public static final int[] colorOrder = new int[] {
            0x01, 0x05, 0x02, 0x07, 0x00, 0x04, 0x03, 0x06
    };

    /**
     * Works in parallel with colorOrder: the swatch at position i shows colorBackgrounds[i] and
     * stores colorOrder[i]. For example, position 1 shows the second background and saves code
     * 0x05. The item count comes from this array, so both arrays must keep the same length or
     * colorOrder lookups go out of bounds.
     */
    public static final int[] colorBackgrounds = new int[] {
            R.drawable.bg_color_qingmo,
            R.drawable.bg_color_baolan,
            R.drawable.bg_color_zhusha,
            R.drawable.bg_color_kujin,
            R.drawable.bg_color_taibai,
            R.drawable.bg_color_konglan,
            R.drawable.bg_color_zongcha,
            R.drawable.bg_color_tenghuang
    };

    RecyclerView recyclerView;
    View defaultView, confirmView;
    private LayoutInflater inflater;
    private ColorAdapter adapter;

    private Context context;
    private AppSettings settings;

    private int notificationType;   // 正常通知/黄历通知/周历通知
    /**
     * Holds a code from colorOrder, or -1 for the default. It starts as the stored value, so the
     * saved colour is ticked when the grid first binds.
     */
    private int selectedColor;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configure_notification);

        Intent intent = getIntent();
        // A missing extra gives 0, which falls into the default branch of every switch below.
        notificationType = intent.getIntExtra("EXTRA_NOTIFICATION_TYPE_KEY", 0);
        context = this;
        settings = AppSettings.getInstance(context);
        // This must come after settings and notificationType are set, because getCurrentColor
        // reads both.
        selectedColor = getCurrentColor();
        inflater = LayoutInflater.from(this);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        defaultView = findViewById(R.id.tv_default);
        confirmView = findViewById(R.id.tv_confirm);

        // The cast requires the layout to give recyclerView a GridLayoutManager.
        final GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        // Converted to pixels once here. The decoration below reuses this value on every layout
        // pass.
        final int paddingBottom = CalendarUtils.dipToPx(this, 39.0f);

        // Views in the first row (position below the span count) get 39dp bottom padding, which
        // sets the first row apart from the rest.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int childAdapterPosition = recyclerView.getChildAdapterPosition(view);
                if (childAdapterPosition < layoutManager.getSpanCount()) { // 第一行
                    view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), paddingBottom);
                }
            }
        });

        defaultView.setOnClickListener(this);
        confirmView.setOnClickListener(this);

        // The adapter is attached only after selectedColor is known, so the first bind already
        // marks the current colour.
        adapter = new ColorAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_default:
                // applyNotificationSetting must run before saveColor, because it compares against
                // the stored colour. Once -1 is saved, the notification would no longer be
                // cancelled.
                selectedColor = -1;
                adapter.notifyDataSetChanged();
                applyNotificationSetting();
                saveColor(selectedColor);
                sendHideBroadcast();
                setResult(RESULT_OK);
                close();
                break;
            // Swatch taps have already saved their colour, so confirm only reports success and
            // closes.
            case R.id.tv_confirm:
                setResult(RESULT_OK);
                close();
                break;
        }
    }

    /**
     * Any type other than 1 or 2 uses the general notification's action.
     */
    private void sendHideBroadcast() {
        String action;
        switch (notificationType) {
            default:
                action = "cn.ralvitor.ecalendar_CC_ETOUCH_ECALENDAR_viewHideNotification";
                break;
            case 1:
                action = "cn.ralvitor.ecalendar_CC_ETOUCH_ECALENDAR_viewHideAlmanacNotification";
                break;
            case 2:
                action = "cn.ralvitor.ecalendar_CC_ETOUCH_ECALENDAR_viewHideWeeklyNotification";
                break;
        }
        BroadcastUtils.sendBroadcastAction(this, action);
    }

    /**
     * Cancels the shown notification only when switching from a custom colour to the default (-1).
     * Each type has its own notification id.
     */
    private void applyNotificationSetting() {
        int currentColor = getCurrentColor();
        if (currentColor != -1 && selectedColor == -1) {

            int notificationId;
            switch (notificationType) {
                default:
                    notificationId = -90000;
                    break;
                case 1:
                    notificationId = -90600;
                    break;
                case 2:
                    notificationId = -90300;
                    break;
            }

            NotificationHelper.cancelNotification(this, notificationId);
        }
    }

    private class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorViewHolder> {

        @Override
        public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.item_notification_text_color, parent, false);
            return new ColorViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ColorViewHolder holder, int position) {
            // The position argument is not used here. bindColor reads getAdapterPosition itself.
            holder.bindColor();
        }

        @Override
        public int getItemCount() {
            // Eight items, one for each background. With a GridLayoutManager they wrap according
            // to the span count set in the layout.
            return colorBackgrounds.length;
        }

        class ColorViewHolder extends RecyclerView.ViewHolder {

            private TextView colorText;
            private View selectedIcon;

            public ColorViewHolder(View itemView) {
                super(itemView);

                colorText = (TextView) itemView.findViewById(R.id.tv_text_color);
                selectedIcon = itemView.findViewById(R.id.iv_selected);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        int adapterPosition = getAdapterPosition();
                        // A click can arrive while the item is detached or being rebound, which
                        // gives NO_POSITION.
                        if (adapterPosition == RecyclerView.NO_POSITION) {
                            return;
                        }

                        // Tapping the colour already selected does nothing. Otherwise the sequence
                        // matches the default button: check for cancel, then save, then broadcast.
                        if (selectedColor != colorOrder[adapterPosition]) {
                            selectedColor = colorOrder[adapterPosition];
                            // Rebinds every holder, so the tick leaves the old swatch and appears
                            // on the new one.
                            adapter.notifyDataSetChanged();
                            applyNotificationSetting();
                            saveColor(selectedColor);

                            // Sent after the save, so whatever handles the hide action sees the
                            // new colour.
                            sendHideBroadcast();
                        }
                    }
                });
            }

            public void bindColor() {
                int adapterPosition = getAdapterPosition();

                // The same position indexes both arrays, which keeps the background shown and the
                // code compared in step.
                colorText.setBackgroundResource(colorBackgrounds[adapterPosition]);
                updateSelection(colorOrder[adapterPosition] == selectedColor);
            }

            public void updateSelection(boolean selected) {
                selectedIcon.setVisibility(selected ? View.VISIBLE : View.GONE);
            }
        }

    }

    /**
     * Any type other than 1 or 2 reads the weather notification's colour.
     */
    private int getCurrentColor() {
        int currentColor;
        switch (notificationType) {
            default:
                // Types 0 and any unknown type share the weather notification's colour setting.
                currentColor = settings.getWeatherNotificationTextColor();
                break;
            case 1:
                currentColor = settings.getAlmanacNotificationTextColor();
                break;
            case 2:
                currentColor = settings.getWeeklyNotificationTextColor();
                break;
        }
        return currentColor;
    }

    /**
     * The branches mirror getCurrentColor, so a colour saved here is what the next getCurrentColor
     * call reads back for the same type.
     */
    private void saveColor(int color) {
        switch (notificationType) {
            default:
                settings.setWeatherNotificationTextColor(color);
                break;
            case 1:
                settings.setAlmanacNotificationTextColor(color);
                break;
            case 2:
                settings.setWeeklyNotificationTextColor(color);
                break;
        }
    }

    @Override public boolean isSwipeBackEnabled() {
        return false;
    }

}
