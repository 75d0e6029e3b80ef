/*
 * Binds a list of LifeTimeMainBgBean entries to gallery cards, each showing a banner image, title,
 * relative date, lunar date, like and comment counts, and an action strip. getView reuses rows
 * through a ViewHolder stored as the view tag, and each holder keeps one ItemClickListener that is
 * rebound to the row's current bean and position on every bind. Like taps change the bean at once
 * on a background thread, refresh the view on the UI thread, then undo the change if the server
 * reply lacks status 1000. The action strip opens the today screen on row 0; on later rows it
 * shows the first ad of the group given to setAdGroup, but only while both the item and that ad
 * are within their time windows.
 */
package cn.ralvitor.ecalendar.tools.life.cycle;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.AdDex24Bean;
import cn.ralvitor.ecalendar.bean.AdListBean;
import cn.ralvitor.ecalendar.bean.LifeTimeMainBgBean;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.UmengEventHelper;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.module.main.ui.TodayActivity;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.almanac.ETAlmanacTextView;
import cn.ralvitor.ecalendar.tools.almanac.LunarNameTables;
import cn.ralvitor.ecalendar.tools.life.ContentFormatter;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.tools.life.LifeDetailsActivity;
import cn.ralvitor.ecalendar.tools.share.ShareGalleryActivity;
import cn.psea.sdk.ADEventBean;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class LifeTimeGalleryAdapter extends BaseAdapter {
	/**
	 * Public and replaceable through setItems; null is allowed and makes the adapter report no
	 * rows.
	 */
	public ArrayList<LifeTimeMainBgBean> items = new ArrayList<LifeTimeMainBgBean>();
	private Activity activity;
	private final int columnCount = 2;
	/**
	 * Today's year, 1-based month and day, captured once in the constructor; formatDate compares
	 * against these to choose the today and yesterday labels.
	 */
	private int todayYear;
	private int todayMonth;
	private int todayDay;
	/**
	 * Scratch calendar shared by the constructor and formatDate; formatDate overwrites its time on
	 * every call.
	 */
	private Calendar calendar;
	/**
	 * Label shown in place of a number when an item has fewer than one like.
	 */
	private String zanText = "";
	private AdListBean adGroup;
	/**
	 * Last ad accepted by bindAdVisibility; it is shared by all rows, and the action-strip click
	 * handler reads it.
	 */
	private AdDex24Bean currentAd;
	/**
	 * Holds circle_id 27 and is sent unchanged as position info for every row.
	 */
	private JSONObject statParams = new JSONObject();

	public LifeTimeGalleryAdapter(Activity activity) {
		this.activity = activity;
		zanText = activity.getString(R.string.zan);

		calendar = Calendar.getInstance();
		todayYear = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so 1 is added to match the 1-based months used elsewhere.
		todayMonth = calendar.get(Calendar.MONTH) + 1;
		todayDay = calendar.get(Calendar.DAY_OF_MONTH);

		try {
			// JSONObject.put declares a checked exception, hence the try block.
			statParams.put("circle_id", 27);
		} catch (Exception e){
			ThrowableExtension.printStackTrace(e);
		}



	}

	@Override
	public Object getItem(int position) {
		// Always null, and getItemId is always 0, so callers read beans from items directly.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public void setItems(ArrayList<LifeTimeMainBgBean> items) {
		this.items = items;
	}

	public ArrayList<LifeTimeMainBgBean> getItems() {
		return items;
	}

	@Override
	public int getCount() {
		// A null list yields 0 rows, so getView is never asked to index into it.
		int count = 0;
		if (items != null) {
			int size = items.size();
			// 每个item中包含一个bean数据
			count = size;
		}
		return count;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position >= getCount()) {
			return null;
		}

		LifeTimeMainBgBean bean;

		ViewHolder holderView = null;
		// A recycled view without a tag is treated like no view and inflated afresh.
		if (convertView == null || convertView.getTag() == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.adapter_gallery, null);
			holderView = new ViewHolder();
			holderView.picContainer = (ViewGroup) convertView.findViewById(R.id.cs_pic);
			holderView.adLayout = (ETADLayout) convertView.findViewById(R.id.et_layout);
			holderView.photoView = (ETNetworkImageView) convertView.findViewById(R.id.image_photo);
			holderView.contentView = (TextView) convertView.findViewById(R.id.tv_content);
			holderView.timeView = (TextView) convertView.findViewById(R.id.text_time);
			holderView.zanView = (TextView) convertView.findViewById(R.id.tv_zan);
			holderView.shareView = (ImageView) convertView.findViewById(R.id.iv_share);
			holderView.commentView = (TextView) convertView.findViewById(R.id.tv_comment);
			holderView.adActionView = (ViewGroup) convertView.findViewById(R.id.ad_action);
			holderView.adDetailView = (TextView) convertView.findViewById(R.id.tv_detail);
			holderView.lunarView = (ETAlmanacTextView) convertView.findViewById(R.id.tv_nongli_date);
			convertView.setTag(holderView);
		} else {
			holderView = (ViewHolder) convertView.getTag();
		}

		bean = items.get(position);

		holderView.position = position;
		holderView.bean = bean;

		// Ad tracking is keyed by the item id, and the position string uses a 1-based row number.
		holderView.adLayout.setEventParams(bean.id, 7, 0);
		holderView.adLayout.setPosInfo("", "-31.3." + (position+1), statParams.toString());

		String picUrl = bean.banner;
		holderView.photoView.loadImage(picUrl, -1);
		holderView.contentView.setText(bean.title);
		holderView.timeView.setText(formatDate(bean.startTime));
		updatePraiseView(holderView.zanView, bean);
		// Zero or negative comment counts leave the text empty instead of showing a number.
		holderView.commentView.setText((bean.comments > 0 ? CalendarUtils.formatCount(bean.comments) : ""));
		bindLunarDate(bean,holderView);
		bindAdVisibility(bean,holderView,position);

		// The listener is created once per holder, and bindListener then points it at this row's
		// bean and position, so a recycled row never acts on its old item.
		if (holderView.clickListener == null){
			holderView.clickListener = new ItemClickListener();
		}
		holderView.bindListener();

		holderView.picContainer.setOnClickListener(holderView.clickListener);
		holderView.zanView.setOnClickListener(holderView.clickListener);
		holderView.commentView.setOnClickListener(holderView.clickListener);
		holderView.shareView.setOnClickListener(holderView.clickListener);
		holderView.adActionView.setOnClickListener(holderView.clickListener);


		return convertView;
	}

	/**
	 * Converts the item's start time to Gregorian year, 1-based month and day, asks
	 * CnNongLiManager for the lunar date, and reads index 1 as lunar month, index 2 as lunar day
	 * and index 6 as a leap-month flag. Month and day are 1-based, so month 1 and day 15 read
	 * lunarMonths[0] and lunarDays[14].
	 */
	private void bindLunarDate(LifeTimeMainBgBean bean, ViewHolder holderView){
		Calendar lifeCalendar = Calendar.getInstance();
		lifeCalendar.setTimeInMillis(bean.startTime);

		int year = lifeCalendar.get(Calendar.YEAR);
		int month = lifeCalendar.get(Calendar.MONTH) +1;
		int day = lifeCalendar.get(Calendar.DAY_OF_MONTH);

		CnNongLiManager manager = new CnNongLiManager();
		long[] nongli = manager.calGongliToNongli(year, month, day);
		String monthName = LunarNameTables.lunarMonths[(int) nongli[1] - 1];
		String dayName = LunarNameTables.lunarDays[(int) nongli[2] - 1];

		String monthPrefix = "";
		if (nongli[6] == 1) {//闰月
			monthPrefix = "\ue699";
		}
		String yangli = monthPrefix + monthName+ "\ue685" + dayName ;
		holderView.lunarView.setText(yangli);
	}

	/**
	 * Sends a click event carrying the item id, then does the state change and the server call off
	 * the UI thread.
	 */
	private void togglePraise(final LifeTimeMainBgBean bean, final TextView view) {
		JSONObject statJsonObj = new JSONObject();
		try {
			statJsonObj.put("c_id", bean.id);
		}catch (Exception e){
			ThrowableExtension.printStackTrace(e);
		}
		AdEventTracker.trackEvent("click", -314L, 7, 0,"",statJsonObj.toString() );
		ApplicationManager.getInstance().runInBackground(new Runnable() {
			@Override
			public void run() {
				// isLike is true when the bean was not yet liked, meaning this tap adds a like.
				final boolean isLike = (bean.isLike == 0);
				if (isLike) { //点赞
					bean.isLike = 1;
					bean.likeCount++;
				} else {  //取消点赞
					bean.isLike = 0;
					bean.likeCount--;
				}
				// The view is refreshed before the server call, so the new count appears right
				// away.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (bean == null){
							return;
						}
						updatePraiseView(view,bean);
					}
				});

				// 提交服务器
				boolean success = false;
				String fid = bean.id+"";
				try {
					String jsonString = ContentFormatter.getInstance().setPraise(activity,fid,isLike,0L,true);
					if (!TextUtils.isEmpty(jsonString)) {
						JSONObject object = new JSONObject(jsonString);
						int status = object.optInt("status", 0);
						// Only status 1000 counts as success; an empty reply, another status or a
						// parse exception all leave success false.
						if (status == 1000) {
							success = true;
						}
					}
				} catch (Exception e) {
					ThrowableExtension.printStackTrace(e);
				}

				// Reverses the change made above; for example, 4 likes shown as 5 after a tap go
				// back to 4 when the call fails, and the view is refreshed again.
				if (!success){
					if (isLike){
						showToast(activity.getString(R.string.praise_failed));
						bean.isLike = 0;
						bean.likeCount--;
					}else{
						showToast(activity.getString(R.string.unpraise_failed));
						bean.isLike = 1;
						bean.likeCount++;
					}
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (bean == null){
								return;
							}
							updatePraiseView(view,bean);
						}
					});
				}
			}
		});
	}

	/**
	 * Shows the formatted like count, or the plain label when the count is below 1, and picks the
	 * icon from isLike.
	 */
	void updatePraiseView(TextView view, LifeTimeMainBgBean bean) {
		//赞过
		view.setText((bean.likeCount < 1) ? zanText : CalendarUtils.formatCount((long) bean.likeCount));
		view.setCompoundDrawablesWithIntrinsicBounds((bean.isLike == 0) ? R.drawable.icon_dianzan : R.drawable.icon_yidianzan, 0, 0, 0);
	}

	/**
	 * Posts to the UI thread because togglePraise calls this from its background runnable.
	 */
	private void showToast(final String message){
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				CalendarUtils.showToast(activity, message);
			}
		});
	}

	/**
	 * Stored as the row view's tag; bean and position are overwritten on each getView.
	 */
	class ViewHolder {
		private LifeTimeMainBgBean bean;
		private int position;
		private ViewGroup picContainer;
		private ETNetworkImageView photoView;
		private TextView contentView;
		private TextView timeView;
		private TextView zanView;
		private TextView commentView;
		private ImageView shareView;
		private ViewGroup adActionView;
		private TextView adDetailView;
		private ETAlmanacTextView lunarView;
		private ETADLayout adLayout;
		private ItemClickListener clickListener;

		/**
		 * Does nothing until getView has created the listener.
		 */
		void bindListener(){
			if (clickListener != null){
				clickListener.bind(this);
			}
		}
	}

	public void setAdGroup(AdListBean adGroup) {
		this.adGroup = adGroup;
	}


	/**
	 * Sets the action strip's visibility and text for one row and may replace currentAd.
	 */
	private void bindAdVisibility(final LifeTimeMainBgBean bean, final ViewHolder holderView, final int position){
		// Row 0 always offers the today entry, shown only while the preference flag is on.
		if(position == 0){
			if(AppPreferences.getInstance(ApplicationManager.appContext).isYunShiEnable()) {
				holderView.adActionView.setVisibility(View.VISIBLE);
				holderView.adDetailView.setText(R.string.today_info_txt);
			}else{
				holderView.adActionView.setVisibility(View.GONE);
			}
		}else{
			if (adGroup == null || adGroup.adList.size() <= 0) {
				holderView.adActionView.setVisibility(View.GONE);
			} else {
				// Only the first ad of the group is ever considered.
				AdDex24Bean ad = this.adGroup.adList.get(0);

				long currentTime = System.currentTimeMillis();
				// The item must be running now, that is startTime is not after now and now is not
				// after stopTime.
				if (bean == null || bean.startTime > currentTime || currentTime > bean.stopTime){
					holderView.adActionView.setVisibility(View.GONE);
				}else if (ad == null || ad.endTime < currentTime || ad.startTime > currentTime ){
					holderView.adActionView.setVisibility(View.GONE);
				}else{
					// Set before the actionUrl check, so an ad with no URL can still become
					// currentAd while the strip stays hidden.
					this.currentAd = ad;
					if (!TextUtils.isEmpty(ad.actionUrl)) {
						holderView.adActionView.setVisibility(View.VISIBLE);
						if(TextUtils.isEmpty(ad.title)){
							holderView.adDetailView.setText(R.string.see_details);
						}else {
							holderView.adDetailView.setText(ad.title);
						}
					} else {
						holderView.adActionView.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	/**
	 * Returns the today string for a time on today's date, the yesterday string when the next day
	 * of that time is today, and otherwise the month and day joined by a dash.
	 */
	private String formatDate(long time) {
		String createDate;
		calendar.setTimeInMillis(time);
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		if (todayYear == year && todayMonth == month && todayDay == day) {
			createDate = activity.getString(R.string.today);
		} else {
			// Adding one day lets Calendar handle month and year rollover, so the last day of one
			// month still counts as yesterday on the first of the next.
			calendar.add(Calendar.DAY_OF_MONTH, 1);
			int yesYear = calendar.get(Calendar.YEAR);
			int yesMonth = calendar.get(Calendar.MONTH) + 1;
			int yesDay = calendar.get(Calendar.DAY_OF_MONTH);
			if (yesYear == todayYear && yesMonth == todayMonth && yesDay == todayDay) {
				createDate = activity.getString(R.string.yesterday);
			} else {
				createDate = CalendarUtils.formatTwoDigits(month) + "-" + CalendarUtils.formatTwoDigits(day);
			}
		}
		return createDate;
	}

	class ItemClickListener implements View.OnClickListener {
		LifeTimeMainBgBean bean;
		int position ;
		ViewHolder holder;

		/**
		 * Copies the holder's current bean and position so onClick acts on the row now shown.
		 */
		public void bind(ViewHolder holderView){
			bean = holderView.bean;
			position = holderView.position;
			holder = holderView;
		}

		@Override
		public void onClick(View v) {
			// Clicks that arrive before any bind are ignored.
			if(holder == null){
				return;
			}

			if (v == holder.picContainer) {
				if (bean == null){
					return;
				}

				holder.adLayout.reportClick();

				Intent intent = new Intent(activity, LifeTimeGalleryDetailActivity.class);
				JSONArray array = new JSONArray();
				// The list is passed reversed, so the row index becomes size-1-position; with 5
				// items, row 1 maps to index 3, which holds the same bean.
				for (int i = items.size() - 1; i >= 0; i--) {
					array.put(items.get(i).toJson());
				}
				intent.putExtra("position",items.size()-1-position);
				intent.putExtra("array", array.toString());
				activity.startActivity(intent);

				// Plays the gallery enter animation and no exit animation.
				activity.overridePendingTransition(R.anim.life_time_gallery_enter,0);

			} else if (v == holder.zanView) {
				togglePraise(bean,holder.zanView);
			} else if (v == holder.commentView) {
				Intent in = new Intent(activity, LifeDetailsActivity.class);
				in.putExtra("tid", "" + bean.id);
				in.putExtra("isFromLifeCircle", true);
				in.putExtra("extra_life_from", 1);
				activity.startActivity(in);
			} else if (v == holder.shareView) {
				ShareGalleryActivity.open(activity, bean, false);
			}else if(v == holder.adActionView){
				// Row 0's strip always leads to the today screen, matching the text set in
				// bindAdVisibility.
				if(holder.position == 0 && activity != null){
					activity.startActivity(new Intent(activity, TodayActivity.class));
					activity.overridePendingTransition(R.anim.life_time_gallery_enter,0);
				}else {
					// Acts only when an ad has been accepted and this row's strip is visible.
					if (currentAd != null && holder.adActionView.getVisibility() == View.VISIBLE) {
						UmengEventHelper.onHomeStart(activity.getApplicationContext(), "fullPic", "clickImage");
						ADEventBean eventBean = new ADEventBean("click", System.currentTimeMillis(), currentAd.adId, 10, currentAd.isAnchor);
						eventBean.tongji_type = 1;
						eventBean.tongji_url = "";
						AdEventTracker.trackEventBean(eventBean);
						// When handleUrl returns false, the ad URL opens in WebViewActivity with
						// the ad's title and id.
						if (!CalendarUtils.handleUrl(activity, currentAd.actionUrl)) {
							Intent intent = new Intent(activity, WebViewActivity.class);
							intent.putExtra("fromLoadingView", true);
							intent.putExtra("webUrl", currentAd.actionUrl);
							intent.putExtra("webTitle", currentAd.title);
							intent.putExtra("ad_item_id", currentAd.adId);
							activity.startActivity(intent);
						}
					}
				}
			}
		}
	}
}
