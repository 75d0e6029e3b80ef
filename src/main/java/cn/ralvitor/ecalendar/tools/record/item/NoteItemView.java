/*
 * Binds one note-like calendar record to a reusable list row, using either a notebook layout or a
 * plain record layout chosen at construction. The six-argument getItemView delegates to the
 * eight-argument form with the delete checkbox hidden and unchecked. The full form inflates or
 * reuses the row and caches its child views in the inherited viewHolder. It then fills title and
 * content by lineType (1, 8, 10 or any other), followed by creation time, category label, picture
 * preview and count, voice icon, unsynced badge, background and pin icon. Article records
 * (lineType 10) are parsed from their JSON data first, so their content text and preview image
 * come from the parsed blocks rather than from the bean's text fields.
 */
package cn.ralvitor.ecalendar.tools.record.item;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.ECalendarTableArticleBean;
import cn.ralvitor.ecalendar.bean.EcalendarTableDataBean;
import cn.ralvitor.ecalendar.bean.net.article.ArticleBean;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.refactoring.bean.EcalendarTableDataRecordBean;
import cn.ralvitor.ecalendar.tools.notebook.NoteTextHelper;
import cn.ralvitor.ecalendar.tools.record.item.RecordItemManager.ItemViewHolder;

public class NoteItemView extends RecordItemBuilder {
	/**
	 * Fixed for the builder's lifetime; it selects the notebook layout and background, and the
	 * resource-formatted picture count instead of the bare number.
	 */
	private boolean noteBookMode;
	/**
	 * Recomputed on every bind: true only for lineType 8 or 1.
	 */
	private boolean hasPicture = false;
	/**
	 * Shared across binds of this builder and overwritten by each formatLunarDate call.
	 */
	private String dateText = "";

	public NoteItemView(boolean noteBookMode) {
		this.noteBookMode = noteBookMode;
	}

	@Override
	public View getItemView(final Activity activity, EcalendarTableDataBean bean, BaseAdapter adapter, View convertView, boolean showAll, int position) {
		return getItemView(activity, bean, adapter, convertView, showAll, position, false, false);
	}

	/**
	 * With isNormal 1 the Gregorian month and day are formatted in style 1. Otherwise the date is
	 * converted with calGongliToNongli, and elements 1 and 2 of the result are passed as month and
	 * day in style 0. In both cases the formatted time is appended after a space, and the text is
	 * also stored in dateText.
	 */
	private String formatLunarDate(int y, int m, int d, int hour, int minute, int isNormal) {
		if (isNormal == 1) {
			dateText = CalendarUtils.formatMonthDay(m, d, 1) + " " + CalendarUtils.formatTime(hour, minute);
		} else {
			CnNongLiManager nonli = new CnNongLiManager();
			long[] lunar = nonli.calGongliToNongli(y, m, d);
			dateText = CalendarUtils.formatMonthDay((int)(lunar[1]), (int)(lunar[2]), 0) + " " + CalendarUtils.formatTime(hour, minute);
		}
		return dateText;
	}

	@Override
	public View getItemView(Activity activity, final EcalendarTableDataBean bean, BaseAdapter adapter, View convertView, boolean showAll, int position, boolean showDeleteMark, boolean isChecked) {
		// Preview image URL; set only from an article's first img block and stays empty for every
		// other line type.
		String prvUrl = "";

		// Counts article img blocks; for lineType 1 and 8 it is replaced below by the record's own
		// picture count.
		int imageCount = 0;
		// A null convertView means a fresh row is inflated and its children are looked up once.
		// Otherwise the holder stored in the row's tag is reused, which keeps findViewById calls
		// off the scrolling path.
		if (convertView == null) {
			viewHolder = new ItemViewHolder();
			if (noteBookMode) {
				convertView = activity.getLayoutInflater().inflate(R.layout.item_note_book_view, null);
			} else {
				convertView = activity.getLayoutInflater().inflate(R.layout.view_item_record_note, null);
			}
			viewHolder.viewGroup = (ViewGroup) convertView.findViewById(R.id.viewGroup);
			viewHolder.cellView = convertView.findViewById(R.id.cell_view);
			viewHolder.titleText = (TextView) convertView.findViewById(R.id.tv_title);
			viewHolder.bottomLine = (ImageView) convertView.findViewById(R.id.iv_bottom_line);
			viewHolder.contentText = (TextView) convertView.findViewById(R.id.tv_content);
			viewHolder.picView = (ETNetworkImageView) convertView.findViewById(R.id.iv_pic);
			viewHolder.picNumText = (TextView) convertView.findViewById(R.id.tv_pic_num);
			viewHolder.picNumLayout = (LinearLayout) convertView.findViewById(R.id.ll_imageNum);
			viewHolder.picArea = (FrameLayout) convertView.findViewById(R.id.fl_iv_area);
			viewHolder.createTimeText = (TextView) convertView.findViewById(R.id.tv_create_time);
			viewHolder.categoryText = (TextView) convertView.findViewById(R.id.text_category);
			viewHolder.voiceIcon = (ImageView) convertView.findViewById(R.id.iv_voice);
			viewHolder.voiceText = (TextView) convertView.findViewById(R.id.tv_voice);
			viewHolder.unSyncText = (TextView) convertView.findViewById(R.id.tv_unSync);
			viewHolder.deleteMark = (CheckBox) convertView.findViewById(R.id.deleteMarkView);
			viewHolder.pinIcon = (ImageView) convertView.findViewById(R.id.iv_zhiding);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ItemViewHolder) convertView.getTag();
		}
		// Both are set on every bind because a recycled row may still carry the previous item's
		// mark state.
		viewHolder.deleteMark.setVisibility(showDeleteMark ? View.VISIBLE : View.GONE);
		viewHolder.deleteMark.setChecked(isChecked);

		String contentStr = "";

		// Articles: first text block is the content, first image is the preview
		if (10 == bean.lineType) {
			ECalendarTableArticleBean mArticleBean = new ECalendarTableArticleBean();
			mArticleBean.fromArticleJson(bean.data);
			for (ArticleBean article : mArticleBean.articles) {
				if (TextUtils.equals("txt", article.type)) {
					contentStr = article.data;
					break;
				}
			}
			// This second pass keeps only the first img URL but counts every img block, so an
			// article with three images gives imageCount 3 and the preview comes from the first
			// one.
			for (ArticleBean articleBean : mArticleBean.articles) {
				if (TextUtils.equals("img", articleBean.type)) {
					if (StringUtils.isEmptyOrNull(prvUrl)) {
						prvUrl = articleBean.data;
					}
					imageCount++;
				}
			}
		}

		// lineType 1 puts note in the title view and title in the content view. The content line
		// shows only when both extraText and title are non-blank, with the title limited to 1 line
		// and the content to 2. Otherwise the title gets 2 lines on its own.
		if (bean.lineType == 1) {
			if (TextUtils.isEmpty(bean.extraText.trim())) {
				viewHolder.contentText.setVisibility(View.GONE);
				viewHolder.titleText.setMaxLines(2);
			} else {
				viewHolder.contentText.setVisibility(View.VISIBLE);
				if (TextUtils.isEmpty(bean.title.trim())) {
					viewHolder.contentText.setVisibility(View.GONE);
					viewHolder.titleText.setMaxLines(2);
				} else {
					viewHolder.titleText.setMaxLines(1);
					viewHolder.contentText.setMaxLines(2);
				}
			}
			viewHolder.contentText.setText(bean.title.trim());
			viewHolder.titleText.setText(bean.note.trim());
		} else if (bean.lineType == 8) {
			if (TextUtils.isEmpty(bean.subtitle.trim())) {
				if (TextUtils.isEmpty(bean.note.trim())) {
					viewHolder.titleText.setText(bean.title.trim());
				} else {
					viewHolder.titleText.setText(bean.note.trim());
				}
				viewHolder.titleText.setMaxLines(2);
				viewHolder.contentText.setVisibility(View.GONE);
			} else {
				viewHolder.titleText.setText(bean.title.trim());
				viewHolder.contentText.setVisibility(View.VISIBLE);
				viewHolder.contentText.setText(bean.note.trim());
				viewHolder.titleText.setMaxLines(1);
				viewHolder.contentText.setMaxLines(2);
			}
		} else if (bean.lineType == 10) {
			// A null or empty title falls back to a resource string; the content line shows the
			// first article text block and is hidden when none was found.
			viewHolder.titleText.setText(StringUtils.isEmptyOrNull(bean.title) ? activity.getString(R.string.article_empty_title) : bean.title);
			viewHolder.titleText.setMaxLines(2);
			if (!StringUtils.isEmptyOrNull(contentStr)) {
				viewHolder.contentText.setText(contentStr);
				viewHolder.contentText.setVisibility(View.VISIBLE);
			} else {
				viewHolder.contentText.setVisibility(View.GONE);
			}
		} else {
			// Any other line type shows only the trimmed title over two lines.
			viewHolder.titleText.setText(bean.title.trim());
			viewHolder.titleText.setMaxLines(2);
			viewHolder.contentText.setVisibility(View.GONE);
		}

		// java.util.Date reads createTime as epoch milliseconds, and zero or negative hides the
		// label. A new SimpleDateFormat is built on each bind and formats in the default locale
		// and time zone.
		if (bean.createTime <= 0) {
			viewHolder.createTimeText.setVisibility(View.GONE);
		} else {
			viewHolder.createTimeText.setVisibility(View.VISIBLE);
			viewHolder.createTimeText.setText(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.getDefault()).format(new java.util.Date(bean.createTime)));
		}

		viewHolder.categoryText.setVisibility(View.VISIBLE);
		// catId -1 gets a fixed label. Any other id is looked up through NoteTextHelper and
		// wrapped in # marks, so a group named Work shows as #Work#.
		if (bean.catId == -1) {
			viewHolder.categoryText.setText("#默认分类#");
		} else {
			viewHolder.categoryText.setText("#" + NoteTextHelper.getGroupName(activity, bean.catId) + "#");
		}

		// The picture area starts visible for lineType 1 and 8 and hidden for others, and the
		// branches below may hide it again. The voice views are reset so a recycled row does not
		// keep them.
		hasPicture = (bean.lineType == 8) || (bean.lineType == 1);
		viewHolder.picArea.setVisibility(hasPicture ? View.VISIBLE : View.GONE);
		viewHolder.voiceIcon.setVisibility(View.GONE);
		viewHolder.voiceText.setVisibility(View.GONE);
		if (((bean.lineType == 8) || (bean.lineType == 1))) {
			// The cast requires beans of lineType 1 and 8 to be EcalendarTableDataRecordBean
			// instances.
			EcalendarTableDataRecordBean recordBean = (EcalendarTableDataRecordBean) bean;
			if (hasPicture) {
				if (recordBean.recordData != null) {
					imageCount = recordBean.getPicCount();
					// The count badge appears only for two or more pictures, so a single picture
					// shows just the preview.
					if (imageCount > 1) {
						viewHolder.picNumLayout.setVisibility(View.VISIBLE);
						if (noteBookMode) {
							viewHolder.picNumText.setText(activity.getString(R.string.article_pic_count_title, String.valueOf(imageCount)));
						} else {
							viewHolder.picNumText.setText("" + imageCount);
						}
					} else {
						viewHolder.picNumLayout.setVisibility(View.GONE);
					}
					// The area is hidden when there is no first image path, even if the picture
					// count is positive.
					String picUrl = recordBean.getFirstImagePath();
					if (TextUtils.isEmpty(picUrl)) {
						viewHolder.picArea.setVisibility(View.GONE);
					} else {
						viewHolder.picArea.setVisibility(View.VISIBLE);
						viewHolder.picView.loadImage(picUrl, -1);
					}
				} else {
					viewHolder.picArea.setVisibility(View.GONE);
				}
			}

			// One or more voice entries show an icon decoded from resources and tinted grey on
			// every bind; the number appears only from two, so 3 clips show the icon and "3".
			int voiceCount = recordBean.getVoiceCount();
			if (voiceCount > 0) {
				viewHolder.voiceIcon.setVisibility(View.VISIBLE);
				Bitmap icon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.skin_tab_accout);
				icon = CalendarUtils.tintBitmap(icon, ContextCompat.getColor(activity, R.color.color_999999));
				viewHolder.voiceIcon.setImageBitmap(icon);
			} else {
				viewHolder.voiceIcon.setVisibility(View.GONE);
			}

			if (voiceCount > 1) {
				viewHolder.voiceText.setVisibility(View.VISIBLE);
				viewHolder.voiceText.setText(voiceCount + "");
				viewHolder.voiceText.setTextColor(ContextCompat.getColor(activity, R.color.color_999999));
			} else {
				viewHolder.voiceText.setVisibility(View.GONE);
			}
		} else if (bean.lineType == 10) {
			// Articles use the counts gathered from the parsed blocks. The count text is set
			// whenever there is at least one image, but its layout is visible only from two
			// images.
			viewHolder.voiceText.setVisibility(View.GONE);
			if (imageCount > 0) {
				viewHolder.picNumLayout.setVisibility(imageCount > 1 ? View.VISIBLE : View.GONE);
				if (noteBookMode) {
					viewHolder.picNumText.setText(activity.getString(R.string.article_pic_count_title, String.valueOf(imageCount)));
				} else {
					viewHolder.picNumText.setText(String.valueOf(imageCount));
				}
				if (StringUtils.isEmptyOrNull(prvUrl)) {
					viewHolder.picArea.setVisibility(View.GONE);
				} else {
					viewHolder.picArea.setVisibility(View.VISIBLE);
					viewHolder.picView.loadImage(prvUrl, -1);
				}
			} else {
				viewHolder.picNumLayout.setVisibility(View.GONE);
				viewHolder.picArea.setVisibility(View.GONE);
			}
		}

		// isSync 0 shows the unsynced badge, with text and rounded background both derived from
		// ThemeColors.themeColor and a corner size of 3dp converted to pixels.
		if (bean.isSync == 0) {
			viewHolder.unSyncText.setVisibility(View.VISIBLE);
			viewHolder.unSyncText.setTextColor(CalendarUtils.colorWithAlpha(230, ThemeColors.themeColor));
			CalendarUtils.setRoundBackground(viewHolder.unSyncText, 1, CalendarUtils.colorWithAlpha(127, ThemeColors.themeColor), CalendarUtils.colorWithAlpha(127, ThemeColors.themeColor), -1, -1, CalendarUtils.dipToPx(activity, 3.0f));
		} else {
			viewHolder.unSyncText.setVisibility(View.GONE);
		}


		// dateMode 0 formats the next-occurrence fields, while 1 and 2 use the start fields. Mode
		// 1 gets a fixed list background; 0 and 2 pass cellStyle to applyItemBackground. Any other
		// mode leaves both dateText and the background as they were.
		if (bean.dateMode == 0) {
			dateText = formatLunarDate(bean.nextYear, bean.nextMonth, bean.nextDate, bean.nextHour, bean.nextMinute, bean.isNormal);
			applyItemBackground(viewHolder.viewGroup, viewHolder.cellView, bean.cellStyle);
		} else if (bean.dateMode == 1) {
			dateText = formatLunarDate(bean.startYear, bean.startMonth, bean.startDate, bean.startHour, bean.startMinute, bean.isNormal);
			viewHolder.cellView.setBackgroundResource(R.drawable.selector_list_bg2);
		} else if (bean.dateMode == 2) {
			dateText = formatLunarDate(bean.startYear, bean.startMonth, bean.startDate, bean.startHour, bean.startMinute, bean.isNormal);
			applyItemBackground(viewHolder.viewGroup, viewHolder.cellView, bean.cellStyle);
		}

		viewHolder.bottomLine.setVisibility(bean.showBottomLine ? View.VISIBLE : View.INVISIBLE);

		// Notebook mode must come after the code above because it overrides both the background
		// and the bottom line set there.
		if (noteBookMode) {
			viewHolder.cellView.setBackgroundResource(R.drawable.selector_note_book_item);
			viewHolder.bottomLine.setVisibility(View.GONE);
		}
		// star 1 shows the pin icon; any other value hides it.
		if (bean.star == 1) {
			viewHolder.pinIcon.setVisibility(View.VISIBLE);
		} else {
			viewHolder.pinIcon.setVisibility(View.GONE);
		}
		return convertView;
	}
}
