/*
 * Builds and fills one row of the message list for notices and private-message summaries. The
 * constructor inflates the row and caches its child views once. bindData then rewrites them for
 * each LifeMessageBean, so a view left unset on some branch keeps the value from the row's
 * previous item when the row is reused. Click handling is attached separately through
 * setItemClickListeners. The avatar listener is rebuilt on every bind.
 */
package cn.ralvitor.ecalendar.tools.life.message;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.LifeMessageBean;
import cn.ralvitor.ecalendar.common.CustomCircleView;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.module.mine.component.widget.MedalView;
import cn.ralvitor.ecalendar.module.mine.ui.PerHomepageActivity;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.eloader.image.ETImageView;

public class OtherMessageItemView extends BaseMessageItemView {
	private Context context;
	private TextView titleText;
	private TextView timeText;// 消息发送日期
	private TextView descText;// 帖子内容
	private View rootView;
	private CustomCircleView checkCircle;
	private RelativeLayout checkTrueLayout;
	private ImageView checkFalseView;
	private ETADLayout rootLayout;
	/**
	 * Labels indexed by category minus one, so their order must follow the category numbers:
	 * category 1 picks the first entry and category 8 the last.
	 */
	private String[] typeNames;
	private TextView tagText;
	private ImageView redPoint;

	/**
	 * Widest the title may grow, in pixels: screen width less 88dp, computed once and narrowed per
	 * item in bindData.
	 */
	private int maxTextWidth;
	private boolean checkable = false;
	private MedalView medalView;
	private TextView focusText;
	public ETNetworkImageView avatarImage;// 发消息的用户图片

	public OtherMessageItemView(Context context) {
		this.context = context;
		initViews();
	}

	private void initViews() {
		// Inflated with no parent, so layout params declared on the XML root are not applied at
		// this point.
		rootView = LayoutInflater.from(context).inflate(R.layout.life_msg_listview_other, null);
		rootLayout = (ETADLayout) rootView.findViewById(R.id.ll_et_root);
		typeNames = new String[] { context.getString(R.string.msg_type_life),
				context.getString(R.string.msg_type_lizhi), context.getString(R.string.msg_type_remind),
				context.getString(R.string.msg_type_weather), context.getString(R.string.msg_type_festival),
				context.getString(R.string.msg_type_credit), context.getString(R.string.msg_type_shop),
				context.getString(R.string.msg_type_private_message) };

		checkTrueLayout = (RelativeLayout) rootView.findViewById(R.id.rl_check_true);
		checkCircle = (CustomCircleView) rootView.findViewById(R.id.ccv_check);
		checkCircle.setRoundColor(ThemeColors.themeColor);
		checkFalseView = (ImageView) rootView.findViewById(R.id.iv_check_false);
		redPoint = (ImageView) rootView.findViewById(R.id.iv_red_point);
		avatarImage = (ETNetworkImageView) rootView.findViewById(R.id.en_image_user);
		avatarImage.setDisplayMode(ETImageView.DisplayMode.CIRCLE);


		titleText = (TextView) rootView.findViewById(R.id.text_title);
		descText = (TextView) rootView.findViewById(R.id.tv_desc);
		tagText = (TextView) rootView.findViewById(R.id.tv_message_tag);
		timeText = (TextView) rootView.findViewById(R.id.text_msg_time);
		medalView = (MedalView) rootView.findViewById(R.id.medal_view);
		focusText = (TextView) rootView.findViewById(R.id.tv_focus);

		// For example, at density 3, 88dp is 264px, so a 1080px-wide screen leaves 816px.
		maxTextWidth = ThemeColors.screenWidth - CalendarUtils.dipToPx(context, 88.0F);
	}

	public void bindData(final LifeMessageBean item, boolean checkable) {
		if (item == null) {
			return;
		}

		// Stored so the avatar click listener, which reads this.item, sees the latest bound item.
		this.item = item;

		// Negative ids skip this call, so the layout keeps whatever event parameters an earlier
		// item set.
		if (item.id >= 0) {
			rootLayout.setEventParams((int) item.id, 8, 0);
		}

		// readStatus 1 shows the unread dot and 2 hides it while keeping its space; any other
		// value leaves the dot as the previous bind left it.
		if (item.readStatus == 1) {
			redPoint.setVisibility(View.VISIBLE);
		} else if (item.readStatus == 2) {
			redPoint.setVisibility(View.INVISIBLE);
		}

		if (item.medals != null && !item.medals.isEmpty()) {
			medalView.setVisibility(View.VISIBLE);
			medalView.setViewData(item.medals);
		} else {
			medalView.setVisibility(View.GONE);
		}
		
		// Replaced on every bind, so a tap always refers to the current item; an empty userKey
		// makes the tap do nothing.
		avatarImage.setOnClickListener(v -> {
			if (StringUtils.isEmpty(item.userKey)) {
				return;
			}
			// only private messages (category 8) open the sender's homepage
			if (this.item != null && this.item.category == 8) {
				Intent intent = new Intent(context, PerHomepageActivity.class);
				intent.putExtra("fromPage", "privateMessage");
				intent.putExtra("userKey", item.userKey);
				context.startActivity(intent);
			}
		});


		// A non-empty avatar URL wins, with person_default as the placeholder. Without one,
		// categories 1 to 6 get a fixed icon and every other category, including 8, falls back to
		// person_default.
		if (!TextUtils.isEmpty(item.avatarUrl)) {
			avatarImage.loadImage(item.avatarUrl, R.drawable.person_default);
		} else {
			switch (item.category) {
				case 1:
					avatarImage.setImageResource(R.drawable.icon_msg_life);
					break;
				case 2:
					avatarImage.setImageResource(R.drawable.icon_msg_lizhi);
					break;
				case 3:
					avatarImage.setImageResource(R.drawable.icon_msg_remind);
					break;
				case 4:
					avatarImage.setImageResource(R.drawable.icon_msg_weather);
					break;
				case 5:
					avatarImage.setImageResource(R.drawable.icon_msg_festival);
					break;
				case 6:
					avatarImage.setImageResource(R.drawable.icon_msg_credit);
					break;
				default:
					avatarImage.setImageResource(R.drawable.person_default);
					break;
			}
		}


		// Only a category-8 item with msgType 10 shows the sender name and its content; every
		// other item uses title and desc.
		if (item.category == 8 && item.msgType == 10) {
			titleText.setText(item.userName);
			if (!TextUtils.isEmpty(item.content)) {
				descText.setVisibility(View.VISIBLE);
				descText.setText(item.content.trim());
			} else {
				descText.setVisibility(View.GONE);
			}
			focusText.setVisibility(View.GONE);
		} else {
			if (!TextUtils.isEmpty(item.desc)) {
				descText.setVisibility(View.VISIBLE);
				descText.setText(item.desc.trim());
			} else {
				descText.setVisibility(View.GONE);
			}
			// Personal sources show the follow label, and a title longer than four characters
			// loses its last four: a ten-character title shows its first six. This branch does not
			// trim the title, unlike the one below.
			if (TextUtils.equals(item.sourceType, "personal")) {
				focusText.setVisibility(View.VISIBLE);
				if (item.title.length() > 4) {
					titleText.setText(item.title.substring(0, item.title.length() - 4));
				} else {
					titleText.setText(item.title);
				}
			} else {
				focusText.setVisibility(View.GONE);
				titleText.setText(item.title.trim());
			}
		}
		// Checkable rows give up another 18dp of title width.
		int textWidth = maxTextWidth;
		if (checkable) {
			textWidth -= CalendarUtils.dipToPx(context, 18.0F);
		}
		titleText.setMaxWidth(textWidth);
		timeText.setText(item.timeStr);
		// Categories 1 to 8 take the fixed label typeNames[category - 1], so category 3 gives the
		// remind label. Zero, negative values and anything above 8 fall back to the item's
		// tagName.
		if (item.category > 0 && item.category <= typeNames.length) {
			tagText.setText(typeNames[item.category - 1]);
		} else {
			tagText.setText(item.tagName);
		}
		// In checkable mode exactly one of the two check markers shows, chosen by item.checked;
		// outside that mode both are hidden.
		if (checkable) {
			if (!item.checked) {
				checkTrueLayout.setVisibility(View.GONE);
				checkFalseView.setVisibility(View.VISIBLE);
			} else {
				checkTrueLayout.setVisibility(View.VISIBLE);
				checkFalseView.setVisibility(View.GONE);
			}
		} else {
			checkTrueLayout.setVisibility(View.GONE);
			checkFalseView.setVisibility(View.GONE);
		}
	}

	public View getView() {
		return rootView;
	}

	/**
	 * The wrapper always forwards to listener and passes rootLayout rather than the clicked view;
	 * a null listener throws when the row is tapped.
	 */
	public void setItemClickListeners(final View.OnClickListener listener, final View.OnLongClickListener longListener) {
		this.rootLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// reportClick runs only while the checkable field is false, checked at click time.
				if (!checkable) {
					rootLayout.reportClick();
				}
				listener.onClick(rootLayout);
			}
		});
		this.rootLayout.setOnLongClickListener(longListener);
	}
}
