package cn.ralvitor.ecalendar.tools.find;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.net.GdtAdResultBean;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.AppSettings;
import cn.ralvitor.ecalendar.common.CustomCircleView;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.common.UmengEventHelper;
import cn.ralvitor.ecalendar.common.net.Callbacks;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.module.main.ui.MainActivity;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class FindAdCardView extends LinearLayout {
    LayoutInflater inflater;
    private Activity activity;
    private RecyclerView recyclerView;

    private AppPreferences userManager;
    String themeName;
    CardAdapter cardAdapter;
    Random random;
    private ArrayList<FindToolItem> items;
    /**
     * Holds the second setData argument (parentWidth from the caller); it is read only as the
     * middle segment of each cell's position string.
     */
    int groupIndex;
    int pageIndex;
    /**
     * pageIndex and pageSize turn a cell's position on this page into its position across the
     * whole group; see bind.
     */
    int pageSize;
    String pageKey;

    /**
     * Zero keeps the icon size from the layout; any other value is a size in dp set on each icon
     * when it binds.
     */
    private int iconSize = 0;

    public FindAdCardView(Activity activity) {
        super(activity);
        this.activity = activity;
        random = new Random();
        userManager = AppPreferences.getInstance(activity);
        inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.find_card_item, this);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_ads);
        // Four columns with vertical scrolling switched off, so the grid lays out all its rows at
        // full height inside its parent instead of scrolling.
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 4) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        recyclerView.setLayoutManager(layoutManager);
        cardAdapter = new CardAdapter();
        recyclerView.setAdapter(cardAdapter);
    }

    public void refreshTheme() {
        // Only reloads the theme name and rebinds the cells; the items stay the same, which lets
        // the banner recolour existing pages without rebuilding them.
        themeName = AppSettings.getInstance(activity).getThemeName().toLowerCase();
        cardAdapter.notifyDataSetChanged();
    }

    public void setData(ArrayList<FindToolItem> items, int parentWidth, int spanCount, String key, int pageIndex) {
        // Skips null or empty lists and the same list instance passed again, so calling setData
        // twice with one list does not rebind.
        if (items != null && items.size() > 0 && this.items != items) {
            this.items = items;
            this.groupIndex = parentWidth;
            themeName = AppSettings.getInstance(activity).getThemeName().toLowerCase();
            this.pageSize = spanCount;
            this.pageKey = key;
            this.pageIndex = pageIndex;
            if (items.size() != 0) {
                // Once tools are initialized, the grid gets 9dp top and bottom margins; before
                // that, the layout margins stay as they are.
                if (ToolFlags.initialized) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
                    params.topMargin = CalendarUtils.dipToPx(activity, 9);
                    params.bottomMargin = CalendarUtils.dipToPx(activity, 9);
                }
            }

            // Pages for this key get 35dp icons; other keys keep iconSize as it was.
            if(TextUtils.equals(pageKey,"user_fortune_calculation")){
                iconSize = 35;
            }
            cardAdapter.notifyDataSetChanged();
        }
    }

    public View getCardView() {
        return this;
    }

    private class CardAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            bindItemHolder((CardItemHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }


        public CardItemHolder createItemHolder(ViewGroup parent, int viewType) {
            ETADLayout etadLayout = (ETADLayout) inflater.inflate(R.layout.find_life_more_item_view, parent, false);
            return new CardItemHolder(etadLayout);
        }

        public void bindItemHolder(CardItemHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public int getItemCount() {
            int count;
            // Before initialization every item is shown; after it the count is capped at 12, which
            // is three rows of four.
            count = items.size();

            if (ToolFlags.initialized) {//初始化完成之后，每页最多3行
                if (count >= 12) {
                    count = 12;
                }
            }
            return count;
        }

        class CardItemHolder extends RecyclerView.ViewHolder implements OnClickListener {
            private ETNetworkImageView iconView;
            private TextView titleView;
            private CustomCircleView redPoint;
            ETADLayout itemLayout;
            private GdtAdReporter adHelper;

            public CardItemHolder(ETADLayout itemLayout) {
                super(itemLayout);
                this.itemLayout = itemLayout;
                iconView = (ETNetworkImageView) itemLayout.findViewById(R.id.iv_icon);
                titleView = (TextView) itemLayout.findViewById(R.id.tv_title);
                redPoint = (CustomCircleView) itemLayout.findViewById(R.id.ccv_red_point);
                adHelper = new GdtAdReporter();
                itemLayout.setOnClickListener(this);
            }

            public void bind(final int position) {
                final FindToolItem item = items.get(position);
                // Null entries leave the recycled holder showing its previous content.
                if (item == null) {
                    return;
                }
                if(iconSize != 0){
                    ViewGroup.LayoutParams lp = iconView.getLayoutParams();
                    lp.width = CalendarUtils.dipToPx(activity, iconSize);
                    lp.height = CalendarUtils.dipToPx(activity, iconSize);
                    iconView.setLayoutParams(lp);
                }

                // loadImage gets both the remote URL and the local resource, so an inner tool with
                // no URL can still show its bundled icon.
                iconView.loadImage(item.bean.iconUrl, item.iconRes);

                titleView.setText(item.bean.title);

                // The "bg_yanzhi_default" theme uses a fixed light blue dot; every other theme
                // uses the shared red dot colour.
                if ("bg_yanzhi_default".equals(themeName)) {
                    redPoint.setRoundColor(activity.getResources().getColor(R.color.color_7FAEF8));
                } else {
                    redPoint.setRoundColor(ThemeColors.redPointColor);
                }
                redPoint.setVisibility(item.isNew ? View.VISIBLE : View.GONE);

                // An adId of -1 marks an item that is not tracked, so it gets no event or position
                // parameters.
                if (item.bean.adId != -1) {
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("key", pageKey);
                    } catch (JSONException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                    itemLayout.setEventParams(item.bean.adId, 2, item.bean.isAnchor);
                    // The position is counted across the group and starts at 1. For example, with
                    // pageSize 4, the first cell on page index 1 gives 1*4+0+1 = 5, so the string
                    // is "-1.<groupIndex>.5".
                    itemLayout.setPosInfo("", "-1." + groupIndex + "." + (pageIndex * pageSize + position + 1), obj.toString());
                    itemLayout.setTongjiParams("", 1, 0);
                }

                String clickUrl = item.bean.actionUrl;

                // Only this action URL starts an ad request, and it fires on every bind of such a
                // cell, including rebinds after notifyDataSetChanged.
                if ("zhwnl://gdt_center".equals(clickUrl)) {
                    MLog.d("Current item is gdt, so request ad data! position is [" + position + "]");
                    adHelper.requestAd(new Callbacks.EmptyListener() {
                        @Override
                        public void onFailure(Object info) {
                            // The result is written into the shared item bean, so after it arrives
                            // the click URL and the ad result live on the item, not on the holder.
                            if (info == null) {
                                return;
                            }
                            GdtAdResultBean gdtAdResultBean = (GdtAdResultBean) info;
                            item.bean.setGdtResult(gdtAdResultBean.getData());
                            if (gdtAdResultBean.getData() != null) {
                                item.bean.actionUrl = gdtAdResultBean.getData().getClick_url();
                            }
                            // The impression URL is both handed to the layout for its own
                            // statistics and reported at once through the reporter.
                            if (item.bean.getGdtResult() != null) {
                                MLog.d("Current item is gdt, so set third view and click url is [" + item.bean.getGdtResult().getImpression_url() + "]");
                                itemLayout.setThirdStats(item.bean.getGdtResult().getImpression_url(), null);
                                adHelper.trackImpression(item.bean.getGdtResult().getImpression_url());
                            }
                        }
                    });
                }
            }

            @Override
            public void onClick(View view) {
                // Reads the position when the click happens rather than caching it at bind time,
                // because recycled holders change position.
                int position = getAdapterPosition();
                if (items == null || position >= items.size()) {
                    return;
                }
                FindToolItem item = items.get(position);
                UmengEventHelper.onLifeStart(activity, item.bean.title, "" + position);

                // Saves the tool to the usage history before opening it;
                // HistoryToolsRecordActivity reads this history back.
                ToolUtils.saveToDatabase(item.bean);
                itemLayout.openAdKeepTask(item.bean, true);

                // Hides the dot on this holder, clears the in-memory flag and persists the cleared
                // state under adId with its remind time. The host activity must be a MainActivity,
                // or the cast on the next line throws.
                if (item.isNew) {
                    redPoint.setVisibility(View.GONE);
                    items.get(position).isNew = false;
                    userManager.setToolsRed(item.bean.adId, item.bean.redRemindTime);
                    ((MainActivity) activity).refreshRedPoint();
                }
            }
        }
    }

}
