/*
 * Builds an almanac card of advertisements: a title bar, a grid of "hot" ads two per row, and a
 * list of large-image ads below them. bindData inflates one row view per pair of hot ads, filling
 * the parallel arrays hotAdLayouts, bgImages and nameViews. It also puts large-image items, each
 * after a 1-pixel divider, into moreContentLayout and sets that area's height from expandedHeight.
 * Each ad view carries a "hot#N" or "big#N" tag that onClick parses to open the matching ad. With
 * more than four hot ads, the title bar toggles moreContentLayout between 0 and expandedHeight
 * with a 200 ms height animation.
 */
package cn.ralvitor.ecalendar.tools.almanac;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.AdDex24Bean;
import cn.ralvitor.ecalendar.bean.AdListBean;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;

public class AlmanacAdCard extends AlmanacBaseCard implements View.OnClickListener {

	public AlmanacAdCard(Activity activity) {
		super(activity);
		// The card's whole view tree comes from this layout, and initViews must run after it
		// because it looks up children of rootView.
		rootView = inflater.inflate(R.layout.almanac_hot_big_ad_card, null);
		initViews();
	}

	public View getRootView() {
		return rootView;
	}

	private View rootView;

	private AdListBean hotData, bigData;

	/**
	 * createHotItemView always fills slots index*2 and index*2+1, so the arrays sized from this
	 * value must stay in step with that pairing.
	 */
	private final int columnCount = 2;// 列数
	private int foldHeight, expandedHeight, bigItemHeight;// 热门广告每行高度，展开区域总高度，大图广告每项高度

	private LinearLayout.LayoutParams itemLayoutParams, moreContentParams;

	private ETADLayout titleAdLayout;
	private LinearLayout titleLayout, twoContentLayout, moreContentLayout;
	private TextView titleView, seeMoreView;
	private ImageView arrowView;
	private ETNetworkImageView titleImage;

	private ETADLayout[] hotAdLayouts;
	private ETNetworkImageView[] bgImages;
	private TextView[] nameViews;

	private ETADLayout[] bigAdLayouts;

	private boolean collapsible, expanded;// 是否可以折叠，是否处于展开状态

	private com.nineoldandroids.animation.ValueAnimator expandAnimator, collapseAnimator;// 展开和收起的动画

	private void initViews() {
		// The height is 1 pixel, so every spacer added with these params is a 1-px divider; this
		// is why bindData adds one pixel to expandedHeight per spacer in the foldable area.
		itemLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
		itemLayoutParams.leftMargin = CalendarUtils.dipToPx(activity, 15.0F);
		itemLayoutParams.rightMargin = CalendarUtils.dipToPx(activity, 15.0F);

		foldHeight = CalendarUtils.dipToPx(activity, 60.0F);
		bigItemHeight = CalendarUtils.dipToPx(activity, 160.0F);

		titleAdLayout = (ETADLayout) rootView.findViewById(R.id.et_layout);
		titleLayout = (LinearLayout) rootView.findViewById(R.id.ll_title);
		titleView = (TextView) rootView.findViewById(R.id.tv_title);
		arrowView = (ImageView) rootView.findViewById(R.id.img_arrow);
		titleImage = (ETNetworkImageView) rootView.findViewById(R.id.img_title);
		seeMoreView = (TextView) rootView.findViewById(R.id.tv_see_more);

		twoContentLayout = (LinearLayout) rootView.findViewById(R.id.ll_two_content);
		moreContentLayout = (LinearLayout) rootView.findViewById(R.id.ll_more_content);
		// Kept so that bindData and the expand/collapse animation can change this area's height in
		// place.
		moreContentParams = (LinearLayout.LayoutParams) moreContentLayout.getLayoutParams();

		titleAdLayout.setTongjiParams(-131L, 4, 0);
		// Title bar clicks go to onClick, which reports them through titleAdLayout only when the
		// card is collapsible.
		titleLayout.setOnClickListener(this);
	}

	/**
	 * Expects both lists to be non-null. If both are empty it returns before touching any view, so
	 * the card keeps its previous content. Any exception is caught and printed, which can leave
	 * the card partly bound.
	 */
	public void bindData(AdListBean hotData, AdListBean bigData) {
		try {
			int hotCount = hotData.adList.size();
			int bigCount = bigData.adList.size();
			if (hotCount == 0 && bigCount == 0) {
				return;
			}

			this.hotData = hotData;
			this.bigData = bigData;
			// Reset so that a rebind starts out non-collapsible; only the branch for more than
			// four hot ads turns collapsing on.
			collapsible = false;
			expanded = false;
			expandedHeight = 0;

			twoContentLayout.removeAllViews();
			moreContentLayout.removeAllViews();

			int childAddCount = 0;

			// The title text comes from the first hot ad's keyName, or from the first large ad
			// when there are no hot ads.
			if (hotCount > 0) {
				titleView.setText(hotData.adList.get(0).keyName);
			} else if (bigCount > 0) {
				titleView.setText(bigData.adList.get(0).keyName);
			}

			titleImage.setBackgroundColor(ThemeColors.themeBgColor);
			boolean hasRemainder = hotCount % columnCount != 0;

			// Rows needed for the hot ads, rounding up. For example, 7 ads give 3 full rows plus
			// one partial row, so remainCount is 4 and the arrays below hold 8 slots; slot 7 is
			// hidden later.
			int dualRowCount = hotCount / columnCount;
			int remainCount = dualRowCount + (hasRemainder ? 1 : 0);

			if (hotCount > 0) {
				hotAdLayouts = new ETADLayout[remainCount * columnCount];
				bgImages = new ETNetworkImageView[remainCount * columnCount];
				nameViews = new TextView[remainCount * columnCount];

				// One or two hot ads fit in row 0, with no divider and no fold control.
				if (hotCount <= 2) {
					twoContentLayout.addView(createHotItemView(0));
					arrowView.setVisibility(View.GONE);
					seeMoreView.setVisibility(View.GONE);

				} else if (hotCount > 4) {
					collapsible = true;
					expanded = true;
					seeMoreView.setText(expanded ? R.string.str_fold : R.string.more);
					com.nineoldandroids.view.ViewHelper.setRotation(arrowView, expanded ? 180f : 0f);
					arrowView.setVisibility(View.VISIBLE);
					seeMoreView.setVisibility(View.VISIBLE);
					twoContentLayout.addView(createHotItemView(0));
					twoContentLayout.addView(createSpacer(), itemLayoutParams);
					twoContentLayout.addView(createHotItemView(1));

					// Each extra row adds foldHeight; with 7 hot ads that is (4 - 2) × foldHeight,
					// before the large ads and dividers are added.
					expandedHeight = (remainCount - 2) * foldHeight;

					for (int i = 2; i < remainCount; i++) {
						moreContentLayout.addView(createSpacer(), itemLayoutParams);
						// Counts the dividers, each 1 px tall, so that their height can be added
						// to expandedHeight.
						childAddCount++;
						View item = createHotItemView(i);
						moreContentLayout.addView(item);
					}
				} else {
					// Three or four hot ads: both rows stay visible with a divider between them
					// and no fold control.
					twoContentLayout.addView(createHotItemView(0));
					twoContentLayout.addView(createSpacer(), itemLayoutParams);
					twoContentLayout.addView(createHotItemView(1));
					arrowView.setVisibility(View.GONE);
					seeMoreView.setVisibility(View.GONE);
				}
			}

			//大图广告模式
			if (bigCount > 0) {
				// Large ads always go into the foldable area, so they are hidden while a
				// collapsible card is collapsed. When the card is not collapsible, the area stays
				// at this full height.
				expandedHeight += bigItemHeight * bigCount;
				bigAdLayouts = new ETADLayout[bigCount];

				for (int i = 0; i < bigCount; i++) {
					moreContentLayout.addView(createSpacer(), itemLayoutParams);
					childAddCount++;
					// hotCount is passed so that the large ads' position numbers continue after
					// the hot ones.
					View item = createBigItemView(i, hotCount);
					moreContentLayout.addView(item);
				}
			}

			//展开模式中包含Spacer控件
			expandedHeight += childAddCount;
			// Setting the height explicitly makes the area open from the start; for the
			// collapsible case this matches expanded = true.
			moreContentParams.height = expandedHeight;
			moreContentLayout.setLayoutParams(moreContentParams);

			// Walks every slot the rows created. Slots at or beyond hotCount, such as the empty
			// half of an odd last row, become INVISIBLE rather than GONE, so they keep their space
			// in the row.
			for (int i = 0; i < hotAdLayouts.length; i++) {
				if (i < hotCount) {
					hotAdLayouts[i].setOnClickListener(this);
					hotAdLayouts[i].setVisibility(View.VISIBLE);
					AdDex24Bean ad = hotData.adList.get(i);
					// A null entry leaves its slot visible but unfilled.
					if (ad != null) {
						hotAdLayouts[i].setTongjiParams(ad.adId, 4, ad.limitHour);
						hotAdLayouts[i].setPosInfo("", "-1.3.1." + (i + 1), "");

						bgImages[i].loadImage(ad.iconUrl, -1);
						nameViews[i].setText(ad.title);
					}
				} else {
					hotAdLayouts[i].setVisibility(View.INVISIBLE);
				}
			}
		} catch (Exception e) {
			com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * Inflates one row holding two ad slots and stores them at index*2 and index*2+1 of the three
	 * parallel arrays, so index must be below the arrays' row count. Each slot is tagged "hot#"
	 * plus its array index, which onClick uses as the position in hotData.adList.
	 */
	private View createHotItemView(int index) {
		View itemView = inflater.inflate(R.layout.almanac_hot_ad_item, null);

		hotAdLayouts[index * 2] = (ETADLayout) itemView.findViewById(R.id.rl_0);
		hotAdLayouts[index * 2 + 1] = (ETADLayout) itemView.findViewById(R.id.rl_1);
		hotAdLayouts[index * 2].setTag("hot#" + index * 2);
		hotAdLayouts[index * 2 + 1].setTag("hot#" + (index * 2 + 1));

		bgImages[index * 2] = (ETNetworkImageView) itemView.findViewById(R.id.img_bg_0);
		bgImages[index * 2 + 1] = (ETNetworkImageView) itemView.findViewById(R.id.img_bg_1);

		nameViews[index * 2] = (TextView) itemView.findViewById(R.id.tv_name_0);
		nameViews[index * 2 + 1] = (TextView) itemView.findViewById(R.id.tv_name_1);

		return itemView;
	}

	private View createBigItemView(int bigIndex, int hotCount) {
		View bigItemView = inflater.inflate(R.layout.almanac_big_item_card, null);

		bigAdLayouts[bigIndex] = (ETADLayout) bigItemView.findViewById(R.id.layout);
		ETNetworkImageView bgImage = (ETNetworkImageView) bigItemView.findViewById(R.id.imageView);
		TextView titleView = (TextView) bigItemView.findViewById(R.id.tv_item_title);
		TextView countView = (TextView) bigItemView.findViewById(R.id.tv_count);
		TextView jumpView = (TextView) bigItemView.findViewById(R.id.tv_use);

		CalendarUtils.setRoundBackground(jumpView, 2, activity.getResources().getColor(R.color.color_e04d31), activity.getResources()
				.getColor(R.color.color_e04d31), activity.getResources().getColor(R.color.white), activity.getResources()
				.getColor(R.color.white), CalendarUtils.dipToPx(activity, 4.0F));

		AdDex24Bean ad = bigData.adList.get(bigIndex);
		bigAdLayouts[bigIndex].setTongjiParams(ad.adId, 4, ad.limitHour);
		bigAdLayouts[bigIndex].setPosInfo("", "-1.3.1." + (hotCount + bigIndex + 1), "");

		bgImage.loadImage(ad.iconUrl, -1);
		titleView.setText(ad.title);
		if (!TextUtils.isEmpty(ad.extraJson)) {
			countView.setVisibility(View.VISIBLE);
			countView.setText(ad.extraJson);
		} else {
			countView.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(ad.actionTitle)) {
			jumpView.setVisibility(View.VISIBLE);
			jumpView.setText(ad.actionTitle);
		} else {
			jumpView.setVisibility(View.GONE);
		}
		bigAdLayouts[bigIndex].setOnClickListener(this);
		bigAdLayouts[bigIndex].setTag("big#" + bigIndex);

		return bigItemView;
	}

	/**
	 * A plain light-grey view; its 1-px height comes from the layout params it is added with.
	 */
	private View createSpacer() {
		ImageView divider = new ImageView(activity);
		divider.setBackgroundColor(Color.parseColor("#efefef"));
		return divider;
	}

	/**
	 * For tagged views, which are ad items, the number after '#' indexes both the view array and
	 * the data list, and the method returns without touching the fold state. An untagged click on
	 * the title bar toggles the foldable area only when collapsible: it flips expanded first, then
	 * updates the label and arrow to the new state.
	 */
	@Override
	public void onClick(View v) {
		try {
			Object tag = v.getTag();
			int position;
			if (tag != null) {
				position = Integer.parseInt(((String) tag).split("#")[1]);
				if (((String) tag).contains("big")) {
					bigAdLayouts[position].openAd(bigData.adList.get(position));
				} else if (((String) tag).contains("hot")) {
					hotAdLayouts[position].openAd(hotData.adList.get(position));
				}
				return;
			}

			if (v == titleLayout) {
				if (collapsible) {
					if (!expanded) {
						expanded = true;

						if (expandAnimator == null) {
							// Built on the first expand only and reused afterwards; its
							// 0-to-expandedHeight range uses the value expandedHeight had at that
							// moment.
							expandAnimator = com.nineoldandroids.animation.ValueAnimator.ofInt(new int[]{0, expandedHeight});
							expandAnimator.setDuration(200L);
							expandAnimator.addUpdateListener(new com.nineoldandroids.animation.ValueAnimator.AnimatorUpdateListener() {
								@Override
								public void onAnimationUpdate(com.nineoldandroids.animation.ValueAnimator animator) {
									int currentValue = (Integer) animator.getAnimatedValue();
									// Each frame writes the animated value into the shared params
									// and reapplies them, so the layout is requested again with
									// the new height.
									moreContentParams.height = currentValue;
									moreContentLayout.setLayoutParams(moreContentParams);
								}
							});
						}
						expandAnimator.start();
					} else {
						expanded = false;

						if (collapseAnimator == null) {
							collapseAnimator = com.nineoldandroids.animation.ValueAnimator.ofInt(new int[]{expandedHeight, 0});
							collapseAnimator.setDuration(200L);
							collapseAnimator.addUpdateListener(new com.nineoldandroids.animation.ValueAnimator.AnimatorUpdateListener() {
								@Override
								public void onAnimationUpdate(com.nineoldandroids.animation.ValueAnimator animator) {
									int currentValue = (Integer) animator.getAnimatedValue();
									moreContentParams.height = currentValue;
									moreContentLayout.setLayoutParams(moreContentParams);
								}
							});
						}
						collapseAnimator.start();
					}
					// The toggle is reported through the title ad layout on every expand and every
					// collapse.
					titleAdLayout.reportClick();
					seeMoreView.setText(expanded ? R.string.str_fold : R.string.more);
					com.nineoldandroids.view.ViewHelper.setRotation(arrowView, expanded ? 180f : 0f);
				}
			}
		} catch (Exception e) {
			com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
		}
	}
}
