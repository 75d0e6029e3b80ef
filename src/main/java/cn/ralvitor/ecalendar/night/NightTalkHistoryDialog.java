/*
 * A bottom-anchored dialog that lists the play history in PlayQueue.history and marks the row at
 * PlayQueue.currentIndex with a red title and a GIF. The constructor inflates the layout and wires
 * the views before setContentView. show then sizes the window to two-thirds of the screen height
 * and fits the list height after 200 ms; the height is fitted again whenever scrolling stops.
 * Tapping a row sends a broadcast carrying the row's position and closes the dialog, leaving the
 * receiver to act on it. loadBackground puts a blurred, faint crop of a remote image behind the
 * list, while refresh, setGifPlaying and highlightItem let the owner keep the rows in step with
 * playback.
 */
package cn.ralvitor.ecalendar.night;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkCustomView;
import cn.ralvitor.ecalendar.night.bean.RadioItemBean;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.life.AdLayoutUtils;
import cn.ralvitor.ecalendar.tools.life.BitmapUtils;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.common.component.ui.BaseDialog;
import cn.ralvitor.eloader.image.ETNetCustomView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class NightTalkHistoryDialog extends BaseDialog implements View.OnClickListener {

    private View contentView;

    /**
     * context is stored before initViews. The history adapter reads it in getView to inflate rows
     * and look up colours.
     */
    @SuppressLint("InflateParams")
    public NightTalkHistoryDialog(Context context) {
        super(context, R.style.no_background_dialog);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        this.context = context;
        contentView = LayoutInflater.from(context).inflate(R.layout.layout_night_talk_history_dialog, null);
        initViews();
        setContentView(contentView);
    }

    /**
     * Does nothing when the url is empty or the background view was not found.
     */
    public void loadBackground(String url) {
        if (!TextUtils.isEmpty(url) && backgroundView != null) {
            backgroundView.loadImage(url, R.drawable.shape_night_bg, new ETNetCustomView.LoadListener() {
                @Override
                public void onLoadSuccess(ETNetCustomView view) {
                    try {
                        //截取图片下方三分之二并模糊
                        Bitmap bitmap = view.getImageBitmap();
                        // Keeps the lower two-thirds of the image. Example: an image 900px high is
                        // cropped from y = 300 with height 600. If cropping or blurring throws,
                        // the background falls back to the black_80 colour.
                        Bitmap bgBmp = Bitmap.createBitmap(bitmap, 0, bitmap.getHeight() / 3,
                                bitmap.getWidth(), bitmap.getHeight() * 2 / 3);
                        applyBlur(backgroundView, bgBmp);
                    } catch (Exception e) {
                        backgroundView.setImageResource(R.color.black_80);
                        ThrowableExtension.printStackTrace(e);
                    }
                }

                // Load failures are ignored.
                @Override
                public void onLoadFailed(ETNetCustomView view, String url) {

                }
            });
        }
    }

    /**
     * Blurs the bitmap twice, with 10 and then 8 as the first numeric argument, then sets the view
     * to 20% opacity so the image only tints the dialog.
     */
    private void applyBlur(ETNetCustomView view, Bitmap bitmap) {
        try {
            view.setImageBitmap(BitmapUtils.blur(BitmapUtils.blur(bitmap, 10),
                    8, true));
            com.nineoldandroids.view.ViewHelper.setAlpha(view, .2f);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    private ETNetworkCustomView backgroundView;
    private TextView closeView;
    private ListView listView;
    private HistoryListAdapter historyAdapter;

    private Context context;
    /**
     * Read by the adapter when it binds the current row. Setting it does not redraw rows, so call
     * refresh afterwards.
     */
    private boolean gifPlaying = false;

    /**
     * Cached as each row's tag, so recycled rows skip the findViewById lookups.
     */
    private final static class ViewHolder {
        public ETADLayout layout;
        public TextView titleView;
        public TextView authorView;
        public GifImageView statusView;
        public View redCircle;
        private TextView playCountView;
        private TextView clickCountView;
        private TextView discussCountView;
    }

    private void initViews() {
        ViewGroup rootView = (ViewGroup) contentView.findViewById(R.id.fl_root);
        setupRootView(rootView);
        listView = (ListView) contentView.findViewById(R.id.listView);
        backgroundView = (ETNetworkCustomView) contentView.findViewById(R.id.img_bg);
        closeView = (TextView) contentView.findViewById(R.id.tv_close);
        historyAdapter = new HistoryListAdapter();
        listView.setAdapter(historyAdapter);
        closeView.setOnClickListener(this);
        // The bottom button reaches onClick, which forwards it to the close view.
        contentView.findViewById(R.id.fl_bottom_button).setOnClickListener(this);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fits the list height again each time scrolling comes to rest.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    adjustListHeight();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The broadcast action and the extra key are the same string. The extra holds the
                // tapped row's position, which is an index into PlayQueue.history.
                Intent intent = new Intent(NightTalkHistoryDialog.KEY);
                intent.putExtra(NightTalkHistoryDialog.KEY, position);
                listView.getContext().sendBroadcast(intent);
                dismiss();
            }
        });
    }

    private static final String KEY = "cn.ralvitor.ecalendar_CN.ETOUCH.ECALENDAR.NIGHTTALK.LISTCLICK";

    @Override
    public void show() {
        super.show();
        Window window = this.getWindow();
        if (window != null) {
            window.setDimAmount(0.3f);
            WindowManager.LayoutParams params = window.getAttributes();
            // Example: on a 1920px-high screen the window is 1280px tall and sits at the bottom.
            // The list height is fitted 200 ms after showing.
            int height = (ThemeColors.screenHeight * 2) / 3;
            params.height = height;
            params.gravity = Gravity.BOTTOM;
            window.setAttributes(params);
        }
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                adjustListHeight();
            }
        }, 200);
    }

    public void refresh() {
        if (historyAdapter != null) {
            historyAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Each time the dialog gains focus, it tries to mark the top row.
            highlightItem(0);
        }
    }

    /**
     * Returns without changing anything when nothing is playing, when the history is null or
     * empty, or when the first history entry is the current one. Otherwise it shows the red circle
     * on row i if that row is on screen, and it clears PlayQueue's highlight either way.
     */
    public void highlightItem(int i) {
        if (PlayQueue.getCurrentId() == 0) return;
        if (PlayQueue.history == null || PlayQueue.history.size() == 0) {
            return;
        }
        if (PlayQueue.history.get(0).id == PlayQueue.getCurrentId()) {
            return;
        }
        if (historyAdapter != null) {
            int firstVisiblePosition = listView.getFirstVisiblePosition();
            int lastVisiblePosition = listView.getLastVisiblePosition();
            if (i >= firstVisiblePosition && i <= lastVisiblePosition) {
                // Child indexes count from the first visible row. Example: if the first visible
                // row is 3 and i = 4, this is child 1.
                View view = listView.getChildAt(i - firstVisiblePosition);
                View redCircle = view.findViewById(R.id.red_circle);
                redCircle.setVisibility(View.VISIBLE);
            }
        }
        PlayQueue.clearHighlight();
    }

    public void setGifPlaying(boolean gifPlaying) {
        this.gifPlaying = gifPlaying;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_bottom_button:
                // performClick sends the click through onClick with the tv_close id, which
                // dismisses the dialog.
                closeView.performClick();
                break;
            case R.id.tv_close:
                dismiss();
                break;
            default:
                break;
        }
    }

    private class HistoryListAdapter extends BaseAdapter {

        /**
         * One formatter per adapter. Rows show the item's time as month and day.
         */
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd", Locale.getDefault());

        @Override
        public int getCount() {
            // The adapter keeps no copy of the data; it reads PlayQueue.history live. Changes to
            // the history appear only after refresh.
            return PlayQueue.history.size();
        }

        @Override
        public Object getItem(int position) {
            return PlayQueue.history.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        @SuppressLint("SetTextI18n")
        public View getView(int position, View convertView, ViewGroup parent) {
            RadioItemBean radioItem = PlayQueue.history.get(position);
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_night_talk_history_item2,
                        null);
                holder.layout = (ETADLayout) convertView.findViewById(R.id.layout);
                holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
                holder.authorView = (TextView) convertView.findViewById(R.id.tv_author);
                holder.statusView = (GifImageView) convertView.findViewById(R.id.img_status);
                holder.redCircle = convertView.findViewById(R.id.red_circle);
                holder.playCountView = (TextView) convertView.findViewById(R.id.tv_play_count);
                holder.clickCountView = (TextView) convertView.findViewById(R.id.tv_click_count);
                holder.discussCountView = (TextView) convertView.findViewById(R.id.tv_discuss_count);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Hidden on every bind because recycled rows may still carry a circle set by
            // highlightItem.
            holder.redCircle.setVisibility(View.GONE);
            // The current row is matched by list index, while highlightItem matches by item id.
            if (PlayQueue.currentIndex == position) {
                holder.statusView.setImageResource(R.drawable.night_talk_gif);
                holder.statusView.setVisibility(View.VISIBLE);
                holder.titleView.setTextColor(context.getResources().getColor(R.color.color_d03d3d));
                holder.titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_shouyinji_hong, 0, 0, 0);
                NightTalkHelper.setGifAnimating(holder.statusView, gifPlaying);
            } else {
                holder.statusView.setVisibility(View.GONE);
                holder.titleView.setTextColor(context.getResources().getColor(R.color.white));
                holder.titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_shouyinji, 0, 0, 0);
            }

            try {
                // If setting the stats parameters or building the JSON throws, the error is
                // printed and the rest of the row still binds. This list reports source 1, while
                // RadioHistoryAdapter reports source 0.
                holder.layout.setTongjiParams(radioItem.id, 10, 0);
                JSONObject extObj = new JSONObject();
                extObj.put("source", 1);
                holder.layout.setPosInfo(radioItem.posInfo,"",extObj.toString());
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
            holder.playCountView.setText(CalendarUtils.formatCount(radioItem.playCount));
            // Each count label is hidden when its count is zero or less.
            holder.playCountView.setVisibility(radioItem.playCount > 0 ? View.VISIBLE : View.GONE);
            holder.clickCountView.setText(CalendarUtils.formatCount(radioItem.clickCount));
            holder.clickCountView.setVisibility(radioItem.clickCount > 0 ? View.VISIBLE : View.GONE);
            holder.discussCountView.setText(CalendarUtils.formatCount(radioItem.discussCount));
            holder.discussCountView.setVisibility(radioItem.discussCount > 0 ? View.VISIBLE : View.GONE);

            holder.titleView.setText(radioItem.title);
            // The author view shows the item's date, formatted as MM-dd.
            holder.authorView.setText(dateFormat.format(new Date(radioItem.time)));
            return convertView;
        }
    }

    private void adjustListHeight() {
        try {
            // The list's top is one-third of the screen height plus 48dp, and its maximum height
            // is the full screen height. Example: on a 1920px-high screen at density 3, top = 640
            // + 144 = 784px.
            int top = (ThemeColors.screenHeight / 3) + CalendarUtils.dipToPx(context, 48);
            int maxHeight = ThemeColors.screenHeight;
            AdLayoutUtils.setListHeight(listView, top, maxHeight);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

}
