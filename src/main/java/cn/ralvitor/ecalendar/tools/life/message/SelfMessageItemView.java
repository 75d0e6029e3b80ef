/*
 * Builds and fills one list row for a message about a post. The row shows the sender, the message
 * text, an optional quoted message with a picture hint, reply pictures and the post's title and
 * image. The constructor inflates the row and caches its views. bindData rewrites them for each
 * LifeMessageBean and records checkable. setReplyClickListener reads checkable when it is called,
 * and the row click listener reads it when tapped. A view left unset on some branch keeps the
 * previous item's state when the row is reused.
 */
package cn.ralvitor.ecalendar.tools.life.message;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.LifeMessageBean;
import cn.ralvitor.ecalendar.common.CustomCircleView;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.common.span.BitmapImageSpan;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.module.mine.component.widget.MedalView;
import cn.ralvitor.ecalendar.module.mine.ui.PerHomepageActivity;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.tools.life.LifeImageGridView;
import cn.ralvitor.eloader.image.ETImageView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;

public class SelfMessageItemView extends BaseMessageItemView {
	private Context context;

	private ETNetworkImageView avatarImage;// 发消息的用户图片
	private TextView nameText;// 发消息的用户名称
	private TextView typeText;// 消息类型
	private TextView timeText;// 消息发送日期
	private TextView contentText, quoteText;// 消息内容和引用内容
	private TextView lifeDetailText;// 帖子内容
	private ETNetworkImageView detailImage;// 帖子配图
	private Button replyButton;// 回复按钮
	private LinearLayout postDetailLayout, replyPicsLayout;// 生活圈详情区域和回复图片区域
	private View rootView;
	private CustomCircleView checkCircle;
	private RelativeLayout checkTrueLayout;
	private ImageView checkFalseView;
	private ETADLayout rootLayout;
	/**
	 * Nine labels indexed by category minus one; category 9 takes the last entry.
	 */
	private String[] typeNames;
	private TextView tagText;
	private ImageView redPoint;

	/**
	 * Title width limit in pixels: screen width less 91dp, before the per-item reductions in
	 * bindData.
	 */
	private int maxTextWidth;
	/**
	 * Set by each bindData call and read by setReplyClickListener and the row click listener.
	 */
	private boolean checkable;
	private MedalView medalView;

	SelfMessageItemView(Context context) {
		this.context = context;
		initViews();
	}

	private void initViews() {
		rootView = LayoutInflater.from(context).inflate(R.layout.life_msg_listview, null);
		typeNames = new String[] { context.getString(R.string.msg_type_life),
				context.getString(R.string.msg_type_lizhi), context.getString(R.string.msg_type_remind),
				context.getString(R.string.msg_type_weather), context.getString(R.string.msg_type_festival),
				context.getString(R.string.msg_type_credit), context.getString(R.string.msg_type_shop),
				context.getString(R.string.msg_type_private_message), context.getString(R.string.night_talk) };

		checkTrueLayout = (RelativeLayout) rootView.findViewById(R.id.rl_check_true);
		checkCircle = (CustomCircleView) rootView.findViewById(R.id.ccv_check);
		checkCircle.setRoundColor(ThemeColors.themeColor);
		checkFalseView = (ImageView) rootView.findViewById(R.id.iv_check_false);

		rootLayout = (ETADLayout) rootView.findViewById(R.id.ll_et_root);
		postDetailLayout = (LinearLayout) rootView.findViewById(R.id.ll_post_detials);
		replyPicsLayout = (LinearLayout) rootView.findViewById(R.id.ll_reply_pics);
		redPoint = (ImageView) rootView.findViewById(R.id.iv_red_point);

		avatarImage = (ETNetworkImageView) rootView.findViewById(R.id.en_image_user);
		avatarImage.setDisplayMode(ETImageView.DisplayMode.CIRCLE);
		// itemClickListener is a field initializer, which runs before this constructor body, so it
		// is already non-null here.
		avatarImage.setOnClickListener(itemClickListener);
		detailImage = (ETNetworkImageView) rootView.findViewById(R.id.en_image_detials);
		detailImage.setDisplayMode(ETImageView.DisplayMode.ROUNDED);
		detailImage.setImageRoundedPixel(4);
		nameText = (TextView) rootView.findViewById(R.id.text_msg_userName);
		typeText = (TextView) rootView.findViewById(R.id.text_type);
		timeText = (TextView) rootView.findViewById(R.id.text_msg_time);
		contentText = (TextView) rootView.findViewById(R.id.text_msg_detials);
		quoteText = (TextView) rootView.findViewById(R.id.text_tomsg_detials);
		lifeDetailText = (TextView) rootView.findViewById(R.id.text_life_detials);
		replyButton = (Button) rootView.findViewById(R.id.btn_msg_reply);
		tagText = (TextView) rootView.findViewById(R.id.tv_message_tag);
		medalView = (MedalView) rootView.findViewById(R.id.medal_view);

		// Starting visibility only; bindData hides several of these again depending on the item.
		postDetailLayout.setVisibility(View.VISIBLE);
		detailImage.setVisibility(View.VISIBLE);
		nameText.setVisibility(View.VISIBLE);
		timeText.setVisibility(View.VISIBLE);
		quoteText.setVisibility(View.VISIBLE);
		lifeDetailText.setVisibility(View.VISIBLE);
		replyButton.setVisibility(View.VISIBLE);
		avatarImage.setVisibility(View.VISIBLE);
		typeText.setVisibility(View.VISIBLE);
		contentText.setVisibility(View.VISIBLE);

		maxTextWidth = ThemeColors.screenWidth - CalendarUtils.dipToPx(context, 91.0F);
	}

	public void bindData(LifeMessageBean item, boolean checkable) {
		if (item == null) {
			return;
		}

		this.item = item;
		this.checkable = checkable;

		if (item.id >= 0) {
			rootLayout.setEventParams((int) item.id, 8, 0);
		}

		if (item.readStatus == 1) {
			redPoint.setVisibility(View.VISIBLE);
		} else if (item.readStatus == 2) {
			redPoint.setVisibility(View.INVISIBLE);
		}

		// The avatar URL is loaded as given, with person_default as the placeholder.
		avatarImage.loadImage(item.avatarUrl, R.drawable.person_default);

		if (item.medals != null && !item.medals.isEmpty()) {
			medalView.setVisibility(View.VISIBLE);
			medalView.setViewData(item.medals);
		} else {
			medalView.setVisibility(View.GONE);
		}

		int textWidth = maxTextWidth;

		// The grid is rebuilt on every bind after the old children are removed, so a reused row
		// never stacks two grids. Tapping a picture performs a click on the whole row.
		if (item.replyPics != null && item.replyPics.size() > 0) {
			replyPicsLayout.setVisibility(View.VISIBLE);
			replyPicsLayout.removeAllViews();
			LifeImageGridView grid = new LifeImageGridView(context, false);
			replyPicsLayout.addView(grid);
			grid.setData(item.replyPics);
			grid.setOnImageItemClickListener(new LifeImageGridView.ImageItemClickListener() {
				@Override
				public void onItemClick(ArrayList<String> paths, int groupId, int childId, View head) {
					rootLayout.performClick();
				}
			});
		} else {
			replyPicsLayout.setVisibility(View.GONE);
		}

		nameText.setText(item.userName);
		// msgType 1 and 6 show the reply button and, outside checkable mode, reserve 56dp of name
		// width for it. msgType 2 hides both reply and content, and 9 shows content without reply.
		// Other types keep the previous bind's visibility.
		if (item.msgType == 1) {
			replyButton.setVisibility(View.VISIBLE);
			if (!checkable) {
				textWidth -= CalendarUtils.dipToPx(context, 56.0F);
			}
			typeText.setText(R.string.life_msg_type_1);
			contentText.setVisibility(View.VISIBLE);
		} else if (item.msgType == 6) {
			replyButton.setVisibility(View.VISIBLE);
			if (!checkable) {
				textWidth -= CalendarUtils.dipToPx(context, 56.0F);
			}
			typeText.setText(R.string.life_msg_type_2);
			contentText.setVisibility(View.VISIBLE);
		} else if (item.msgType == 2) {
			typeText.setText(R.string.life_msg_type_3);
			replyButton.setVisibility(View.GONE);
			contentText.setVisibility(View.GONE);
		} else if (item.msgType == 9) {
			replyButton.setVisibility(View.GONE);
			typeText.setText(R.string.life_msg_type_4);
			contentText.setVisibility(View.VISIBLE);
		}
		// Checkable mode hides the reply button for every type and takes 18dp more. For example,
		// at density 3 on a 1080px screen the start is 1080 - 273 = 807px. A non-checkable msgType
		// 1 row gets 807 - 168 = 639px, and a checkable one gets 807 - 54 = 753px.
		if (checkable) {
			replyButton.setVisibility(View.GONE);
			textWidth -= CalendarUtils.dipToPx(context, 18.0F);
		}
		nameText.setMaxWidth(textWidth);
		// Categories 1 to 9 use typeNames[category - 1]; any other value shows item.tagName.
		if (item.category > 0 && item.category <= typeNames.length) {
			tagText.setText(typeNames[item.category - 1]);
		} else {
			tagText.setText(item.tagName);
		}

		// 设置时间
		timeText.setText(item.timeStr);

		String imageUrl = "";

		// displayContent wins when non-empty, otherwise the raw content; whichever is chosen must
		// be non-null for trim.
		contentText.setText((TextUtils.isEmpty(item.displayContent) ? item.content : item.displayContent).trim());
		if (TextUtils.isEmpty(item.quoteContent)) {
			quoteText.setVisibility(View.GONE);
		} else {
			SpannableStringBuilder builder = new SpannableStringBuilder();

			quoteText.setVisibility(View.VISIBLE);
			int forColor = context.getResources().getColor(R.color.color_596ba0);
			boolean mCitedTrue = false;

			// The @name prefix is appended first so that its color span can start at index 0.
			if (!TextUtils.isEmpty(item.quoteUserName)) {
				builder.append("@" + item.quoteUserName);
				mCitedTrue = true;
			}
			if (item.quotePics != null && item.quotePics.size() > 0) {
				// The suffix is three spaces and then four characters. The icon replaces the
				// second space (length - 6 to length - 5), and the color covers the last four. For
				// example, quote text hi with no name gives length 9, the icon at index 3 and
				// color over 5 to 9.
				builder.append(item.quoteContent + "   查看图片");
				Bitmap mShowPic = BitmapFactory.decodeResource(context.getResources(), R.drawable.feed_icon_pic);
				builder.setSpan(new BitmapImageSpan(context, mShowPic), builder.length() - 6, builder.length() - 5,
						Spanned.SPAN_INCLUSIVE_INCLUSIVE);
				builder.setSpan(new ForegroundColorSpan(forColor), builder.length() - 4, builder.length(),
						Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			} else {
				builder.append(item.quoteContent);
			}

			// The span covers the @ plus the name, that is name length + 1 characters from the
			// start.
			if (mCitedTrue) {
				builder.setSpan(new ForegroundColorSpan(forColor), 0, item.quoteUserName.length() + 1,
						Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			}

			quoteText.setText(builder);
		}
		// An empty post title shows the no_title string instead.
		if (TextUtils.isEmpty(item.postTitle)) {
			lifeDetailText.setText(R.string.no_title);
		} else {
			lifeDetailText.setText(item.postTitle.trim());
		}

		if (!TextUtils.isEmpty(item.postImageUrl)) {
			imageUrl = item.postImageUrl;
		}
		// The params object is changed in place. Without a post image the text gets one line at
		// 24dp; with one it gets two lines at 48dp.
		LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) lifeDetailText.getLayoutParams();
		if (TextUtils.isEmpty(imageUrl)) {
			detailImage.setVisibility(View.GONE);
			lifeDetailText.setMaxLines(1);
			lp1.height = CalendarUtils.dipToPx(context, 24.0F);
		} else {
			detailImage.setVisibility(View.VISIBLE);
			detailImage.loadImage(imageUrl, -1);
			lifeDetailText.setMaxLines(2);
			lp1.height = CalendarUtils.dipToPx(context, 48.0F);
		}

		// In checkable mode one of the two markers shows according to item.checked; outside that
		// mode both are hidden.
		if (checkable) {
			if (item.checked) {
				checkTrueLayout.setVisibility(View.VISIBLE);
				checkFalseView.setVisibility(View.GONE);
			} else {
				checkTrueLayout.setVisibility(View.GONE);
				checkFalseView.setVisibility(View.VISIBLE);
			}
		} else {
			checkTrueLayout.setVisibility(View.GONE);
			checkFalseView.setVisibility(View.GONE);
		}

	}

	/**
	 * Uses checkable as set by the latest bindData, so it must be called after bindData. In
	 * checkable mode it removes any reply listener.
	 */
	public void setReplyClickListener(View.OnClickListener listener) {
		if (!checkable) {
			this.replyButton.setOnClickListener(listener);
		} else {
			this.replyButton.setOnClickListener(null);
		}
	}

	public View getView() {
		return rootView;
	}

	/**
	 * The wrapper forwards every click to listener with rootLayout as the view. reportClick runs
	 * only outside checkable mode, checked at click time.
	 */
	public void setItemClickListeners(final View.OnClickListener listener, final View.OnLongClickListener longListener) {
		this.rootLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!checkable) {
					rootLayout.reportClick();
				}
				listener.onClick(rootLayout);
			}
		});
		this.rootLayout.setOnLongClickListener(longListener);
	}

	/**
	 * Opens the homepage for the currently bound item's user. An empty userKey does nothing, and
	 * failures to start the activity are printed, not thrown.
	 */
	private View.OnClickListener itemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!TextUtils.isEmpty(item.userKey)) {
				try {
					Intent intent = new Intent(context, PerHomepageActivity.class);
					intent.putExtra("fromPage", "xiaoxi");
					intent.putExtra("userKey", item.userKey);
					context.startActivity(intent);
				} catch (Exception e) {
					ThrowableExtension.printStackTrace(e);
				}
			}
		}
	};
}
