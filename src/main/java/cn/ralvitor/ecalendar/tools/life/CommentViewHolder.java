/*
 * Builds and fills one comment row. The constructor inflates the layout and wires click handlers
 * once; each bind call stores a CommentBean and position and redraws everything through
 * renderData. The row shows the author, an optional author badge, the text, praise state, address,
 * pictures, up to three replies with styled spans and a link to the full reply list. The avatar,
 * reply rows and the all-replies link open other activities, while the more icon and praise area
 * are forwarded to the listener passed to bind. A long press on a reply opens a menu whose actions
 * go through CommentActionManager; after a delete, the row is re-rendered and the DeleteListener
 * is told. Setters are read during renderData, so they take effect on the next bind.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.net.CommentBean;
import cn.ralvitor.ecalendar.common.CommentLongPressMenu;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.common.customviews.imageviewer.ImageViewer;
import cn.ralvitor.ecalendar.common.customviews.roundimageview.RoundedImageView;
import cn.ralvitor.ecalendar.common.helper.glide.GlideOptions;
import cn.ralvitor.ecalendar.common.helper.glide.ImageLoader;
import cn.ralvitor.ecalendar.common.span.BitmapImageSpan;
import cn.ralvitor.ecalendar.common.span.TagSpan;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.module.mine.component.widget.MedalView;
import cn.ralvitor.ecalendar.module.mine.ui.PerHomepageActivity;
import cn.ralvitor.ecalendar.play.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;

public class CommentViewHolder implements View.OnClickListener {

    private View itemView;
    private TextView nickText;
    private TextView descText;
    private TextView timeText;
    private RoundedImageView avatarImage;
    private ImageView vipImage;
    private TextView praiseText;
    private LinearLayout praiseLayout;
    private ImageView praiseIcon;
    private ImageView moreImage;
    private LifeImageGridView picGrid;
    private LinearLayout picGridLayout;
    private TextView addressText;
    private LinearLayout replyListLayout;
    private LinearLayout replyParentLayout;
    private TextView allCommentsText;
    private ImageView bottomLine;
    private Activity context;
    private CommentBean comment;
    private MedalView medalView;

    private boolean showBottomLine = false;
    private int requestCode = 0;
    private boolean showReplies = true;
    private int parentCommentId = -1;
    /**
     * Key of the thread author. A comment or reply whose userKey matches it gets the two-character
     * badge text after its nick.
     */
    private String userKey = "";
    /**
     * Only forwarded as an extra to the details screen, and only when a share link is set.
     */
    private String passInUserKey = "";
    /**
     * An empty link sends Show_Fishpool false to the details screen. Otherwise the link and the
     * headline category id are forwarded too.
     */
    private String shareLink = "";
    private int headlineCategoryId = -1;
    /**
     * The row's position in the adapter, written into the more and praise view tags.
     */
    private int position;
    /**
     * Supplied by bind. It receives clicks on the more icon and the praise area.
     */
    private View.OnClickListener praiseClickListener;
    private boolean showPraise = true;
    // caller type; 256 switches the avatar page source and disables the reply long-press menu
    private int fromType;

    /**
     * Created lazily and reused for the nick and for every reply row of this holder.
     */
    TagSpan authorBadgeSpan;
    private CommentActionManager commentManager;
    /**
     * Created on the first long press and then reused. Its listener is replaced on each long press
     * so that it targets the pressed reply.
     */
    private CommentLongPressMenu longPressMenu;

    private ItemListener itemListener;

    private DeleteListener deleteListener;

    public void setItemListener(ItemListener l) {
        this.itemListener = l;
    }

    /**
     * Has no methods; setItemListener only stores the value.
     */
    public interface ItemListener {

    }

    public CommentViewHolder(Activity context) {
        this.context = context;
        initViews();
    }

    /**
     * Calls the one-argument constructor first, so views are inflated before fromType is set.
     * fromType is read only at render time and click time.
     */
    public CommentViewHolder(Activity context, int fromType) {
        this(context);
        this.fromType = fromType;
    }

    public void setShareInfo(String shareLink, int headlineCategoryId, String passInUserKey) {
        this.shareLink = shareLink;
        this.headlineCategoryId = headlineCategoryId;
        this.passInUserKey = passInUserKey;
    }

    public View getItemView() {
        return itemView;
    }

    /**
     * Runs once per holder. The holder itself handles avatar, more, praise and all-comments clicks
     * in onClick. The picture grid is a LifeImageGridView added into the ll_images container.
     */
    private void initViews() {
        itemView = LayoutInflater.from(context).inflate(R.layout.life_details_activity_item, null);
        nickText = ((TextView) itemView.findViewById(R.id.textView_nick));
        descText = ((TextView) itemView.findViewById(R.id.textView_desc));
        timeText = ((TextView) itemView.findViewById(R.id.textView_time));
        avatarImage = ((RoundedImageView) itemView.findViewById(R.id.avatar_img));
        vipImage = ((ImageView) itemView.findViewById(R.id.vip_img));
        avatarImage.setOnClickListener(this);
        moreImage = ((ImageView) itemView.findViewById(R.id.imageView_more));
        praiseText = ((TextView) itemView.findViewById(R.id.tv_zan_num));
        praiseIcon = ((ImageView) itemView.findViewById(R.id.ettv_zan));
        praiseLayout = ((LinearLayout) itemView.findViewById(R.id.ll_zan));
        moreImage.setOnClickListener(this);
        praiseLayout.setOnClickListener(this);
        picGridLayout = (LinearLayout) itemView.findViewById(R.id.ll_images);
        picGrid = new LifeImageGridView(context, false);
        picGridLayout.addView(picGrid);
        addressText = (TextView) itemView.findViewById(R.id.tv_address);
        replyListLayout = (LinearLayout) itemView.findViewById(R.id.ll_reply_content);
        replyParentLayout = (LinearLayout) itemView.findViewById(R.id.ll_reply_parent);
        allCommentsText = (TextView) itemView.findViewById(R.id.tv_all_comments);
        allCommentsText.setOnClickListener(this);
        bottomLine = (ImageView) itemView.findViewById(R.id.iv_bottom_line);
        medalView = (MedalView) itemView.findViewById(R.id.medal_view);
    }

    /**
     * Redraws views directly, so it must run on the UI thread. Setters should be called before it.
     */
    public void bind(final CommentBean comment, final int position, View.OnClickListener clickListener) {
        this.comment = comment;
        this.position = position;
        this.praiseClickListener = clickListener;
        renderData();
    }

    public void setShowBottomLine(boolean showBottomLine) {
        this.showBottomLine = showBottomLine;
    }

    public void setShowReplies(boolean showReplies) {
        this.showReplies = showReplies;
    }

    public void setParentCommentId(int parentCommentId) {
        this.parentCommentId = parentCommentId;
    }

    public void setShowPraise(boolean showPraise) {
        this.showPraise = showPraise;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }

    /**
     * A null comment hides the whole row. Every view is reset on each call because holders are
     * recycled: visibilities are set in both branches, and the reply container is cleared before
     * replies are added.
     */
    private void renderData() {
        if (comment == null) {
            itemView.setVisibility(View.GONE);
            return;
        } else {
            itemView.setVisibility(View.VISIBLE);
        }
        // The last acting user, when present, replaces the comment author in both the nick and the
        // avatar.
        if (!TextUtils.isEmpty(comment.last_action_user_nick)) {
            this.nickText.setText(comment.last_action_user_nick);
            ImageLoader.getInstance().loadImage(context, avatarImage, comment.last_action_user_icon, new GlideOptions.Builder(R.drawable.person_default, R.drawable.person_default));
        } else {
            this.nickText.setText(comment.user_nick);
            ImageLoader.getInstance().loadImage(context, avatarImage, comment.user_icon, new GlideOptions.Builder(R.drawable.person_default, R.drawable.person_default));
        }

        if (comment.isVipUser()) {
            vipImage.setVisibility(View.VISIBLE);
            this.avatarImage.setBorderColor(ContextCompat.getColor(context, R.color.color_FAC889));
        } else {
            vipImage.setVisibility(View.GONE);
            this.avatarImage.setBorderColor(ContextCompat.getColor(context, R.color.white));
        }

        // The badge text is appended to the nick, and a TagSpan is laid over its last two
        // characters. For the nick "Amy", the text becomes five characters and the span covers
        // indices 3 to 5.
        if (!TextUtils.isEmpty(userKey) && TextUtils.equals(userKey, comment.userKey)) {
            this.nickText.append("楼主");
            if (authorBadgeSpan == null) {
                authorBadgeSpan = new TagSpan(context, "楼主");
            }
            SpannableString spannableString = new SpannableString(this.nickText.getText());
            spannableString.setSpan(authorBadgeSpan, spannableString.length() - 2, spannableString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            this.nickText.setText(spannableString);
        }

        // Cleared first because the content and the @ prefix below are appended.
        descText.setText("");

        if (comment.medalList != null && !comment.medalList.isEmpty()) {
            medalView.setVisibility(View.VISIBLE);
            medalView.setViewData(comment.medalList);
        } else {
            medalView.setVisibility(View.GONE);
        }

        if (StringUtils.isEmptyOrNull(comment.content)) {
            descText.setVisibility(View.GONE);
        } else {
            descText.setVisibility(View.VISIBLE);
            // An @nick prefix is added only when this comment answers something other than the
            // parent comment the list is showing.
            if (!TextUtils.isEmpty(comment.reply_to_nick) && comment.reply2comments_id != parentCommentId) {
                descText.append(Html.fromHtml("<font color='#596BA0'>@" + comment.reply_to_nick + ":</font>"));
            }
            if (!showPraise) {
                praiseText.setVisibility(View.INVISIBLE);
                praiseIcon.setVisibility(View.INVISIBLE);
            } else {
                praiseText.setVisibility(View.VISIBLE);
                praiseIcon.setVisibility(View.VISIBLE);
            }
            descText.append(comment.content);
        }
        timeText.setText(comment.time);
        // Zero or negative counts show a single space instead of a number.
        if (comment.praise_num > 0) {
            praiseText.setText(comment.praise_num + "");
        } else {
            praiseText.setText(" ");
        }
        // Gray when not praised, otherwise the theme's praised color. The icon below follows the
        // same has_praised flag.
        this.praiseText.setTextColor(comment.has_praised == 0 ? context.getResources().getColor(R.color.color_999999) : ThemeColors.praisedTextColor);

        try {
            if (comment.has_praised == 0) {
                praiseIcon.setImageResource(R.drawable.comment_icon_like_default);
            } else {
                // Decodes and tints the selected icon on every render. A failure leaves the
                // previous icon in place and is only printed.
                praiseIcon.setImageBitmap(
                        CalendarUtils.tintBitmap(BitmapFactory.decodeResource(context.getResources(),
                                R.drawable.comment_icon_like_selected), ThemeColors.praisedIconColor));
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        // The adapter's shared click listener parses these tags back into the row position.
        moreImage.setTag(position);
        praiseLayout.setTag(position);
        if (!TextUtils.isEmpty(comment.display_address)) {
            addressText.setVisibility(View.VISIBLE);
            addressText.setText(comment.display_address);
        } else {
            addressText.setVisibility(View.GONE);
        }
        // picList and subList are read without null checks, so the bean must supply both lists.
        if (comment.picList.size() > 0) {
            picGridLayout.setVisibility(View.VISIBLE);
            // The viewer gets every picture path of this comment plus the tapped index.
            picGrid.setOnImageItemClickListener(new LifeImageGridView.ImageItemClickListener() {

                @Override
                public void onItemClick(ArrayList<String> imageUrls, final int position, int height, View view) {
                    try {
                        Intent i = new Intent(context, ImageViewer.class);
                        i.putExtra("pic_paths", comment.picList.toArray(new String[comment.picList.size()]));
                        i.putExtra("position", position);
                        context.startActivity(i);
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            });
            picGrid.setData(comment.picList);
        } else {
            picGridLayout.setVisibility(View.GONE);
        }

        // At most three replies are drawn. For subListCount 5 with three replies loaded, three
        // rows appear and the all-replies link below shows 5.
        int replyNum = comment.subList.size();
        if (replyNum > 0 && showReplies) {
            replyParentLayout.setVisibility(View.VISIBLE);
            replyListLayout.removeAllViews();
            for (int i = 0; i < Math.min(replyNum, 3); i++) {
                View replyItem = LayoutInflater.from(context).inflate(R.layout.view_comment_reply_item, null);
                final CommentBean reply = comment.subList.get(i);
                TextView replyTextView = replyItem.findViewById(R.id.tv_reply_content);
                LinearLayout replyPicLayout = replyItem.findViewById(R.id.ll_reply_pics);
                // The text is built in this order: nick, optional two-character badge, a
                // full-width colon, optional @ target, then content. The span indices below depend
                // on this exact order and these fixed lengths.
                SpannableStringBuilder builder = new SpannableStringBuilder();
                boolean isAuthor = false, isReplyToAuthor = false;
                builder.append(reply.user_nick);

                if (!TextUtils.isEmpty(userKey) && TextUtils.equals(userKey, reply.userKey)) {
                    builder.append("楼主");
                    isAuthor = true;
                } else {
                    isAuthor = false;
                }
                builder.append("：");

                // The @ target is shown when the reply answers someone other than the parent
                // comment. isReplyToAuthor marks that the @ segment is present.
                if (!TextUtils.isEmpty(reply.reply_to_nick) && reply.reply2comments_id != comment.id) {
                    builder.append("@").append(reply.reply_to_nick);
                    isReplyToAuthor = true;
                } else {
                    isReplyToAuthor = false;
                }

                int blueColor = context.getResources().getColor(R.color.color_596ba0);
                // With pictures, a three-space gap and a four-character label follow the content.
                // The image span replaces the middle space, at length minus 6, and the last four
                // characters are colored blue.
                if (reply.picList != null && reply.picList.size() > 0) {
                    builder.append(reply.content + "   查看图片");
                    Bitmap b = BitmapFactory.decodeResource(context.getResources(), R.drawable.feed_icon_pic);
                    BitmapImageSpan imgSpan = new BitmapImageSpan(context, b);
                    builder.setSpan(imgSpan, builder.length() - 6, builder.length() - 5, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    builder.setSpan(new ForegroundColorSpan(blueColor), builder.length() - 4, builder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                } else {
                    builder.append(reply.content);
                }

                // The nick itself is always colored blue.
                builder.setSpan(new ForegroundColorSpan(blueColor), 0, reply.user_nick.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                if (isAuthor) {
                    if (authorBadgeSpan == null) {
                        authorBadgeSpan = new TagSpan(context, "楼主");
                    }
                    builder.setSpan(authorBadgeSpan, reply.user_nick.length(), reply.user_nick.length() + 2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
                // These spans color the separator and any @ target, shifted by 2 when the badge is
                // present. Example: nick "Amy" with the badge and target "Bob" puts the badge at
                // 3-5, the colon at 5 and "@Bob" at 6-9, so the span runs from 5 to 10 = 3 + 3 +
                // 4. Without a target, only the single colon character is colored.
                if (isReplyToAuthor) {
                    if (isAuthor) {
                        builder.setSpan(new ForegroundColorSpan(blueColor), reply.user_nick.length() + 2, reply.user_nick.length() + reply.reply_to_nick.length() + 4,
                                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    } else {
                        builder.setSpan(new ForegroundColorSpan(blueColor), reply.user_nick.length(), reply.user_nick.length() + reply.reply_to_nick.length() + 2,
                                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                } else {
                    if (isAuthor) {
                        builder.setSpan(new ForegroundColorSpan(blueColor), reply.user_nick.length() + 2, reply.user_nick.length() + 3, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    } else {
                        builder.setSpan(new ForegroundColorSpan(blueColor), reply.user_nick.length(), reply.user_nick.length() + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                }

                replyTextView.setText(builder);
                // Cleared each time because the reply row may still hold an earlier grid. A fresh
                // grid is created for each reply that has pictures.
                replyPicLayout.removeAllViews();
                if (reply.picList != null && reply.picList.size() > 0) {
                    LifeImageGridView replyPicGrid = new LifeImageGridView(context, false);
                    replyPicLayout.addView(replyPicGrid);
                    replyPicGrid.setData(reply.picList);
                    replyPicGrid.setOnImageItemClickListener(new LifeImageGridView.ImageItemClickListener() {
                        @Override
                        public void onItemClick(ArrayList<String> imageUrls, final int position, int type, View view) {
                            try {
                                Intent intent = new Intent(context, ImageViewer.class);
                                intent.putExtra("pic_paths", reply.picList.toArray(new String[reply.picList.size()]));
                                intent.putExtra("position", position);
                                context.startActivity(intent);
                            } catch (Exception e) {
                                ThrowableExtension.printStackTrace(e);
                            }
                        }
                    });
                    replyPicLayout.setVisibility(View.VISIBLE);
                } else {
                    replyPicLayout.setVisibility(View.GONE);
                }
                replyListLayout.addView(replyItem);
                // Opens the details of the parent comment, not of the reply. The extras match
                // those of the all-replies link in onClick, and a positive requestCode switches to
                // startActivityForResult.
                replyItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, LifeCommentDetailsActivity.class);
                        if (TextUtils.isEmpty(shareLink)) {
                            intent.putExtra("Show_Fishpool", false);
                        } else {
                            intent.putExtra("Show_Fishpool", true);
                            intent.putExtra("share_link", shareLink);
                            intent.putExtra("headline_category_id", headlineCategoryId);
                            if (!TextUtils.isEmpty(passInUserKey)) {
                                intent.putExtra("passInUserKey", passInUserKey);
                            }
                        }
                        intent.putExtra("comment_id", comment.id);
                        intent.putExtra("userKey", userKey);
                        if (requestCode > 0) {
                            context.startActivityForResult(intent, requestCode);
                        } else {
                            context.startActivity(intent);
                        }
                    }
                });

                // replyIndex is the reply's index in subList at render time, and handleReplyAction
                // looks the reply up by it later.
                if (fromType != 256) {
                    final int replyIndex = i;
                    replyItem.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (longPressMenu == null) {
                                longPressMenu = new CommentLongPressMenu(context);
                            }
                            longPressMenu.setComment(reply);
                            longPressMenu.setItemListener(new CommentLongPressMenu.MenuItemListener() {
                                @Override
                                public void onMenuItemClick(int itemId) {
                                    handleReplyAction(itemId, replyIndex);
                                }
                            });
                            longPressMenu.show(v);
                            return true;
                        }
                    });
                }
            }
        } else {
            replyParentLayout.setVisibility(View.GONE);
        }

        if (comment.subListCount > 3 && showReplies) {
            allCommentsText.setVisibility(View.VISIBLE);
            allCommentsText.setText(context.getString(R.string.see_all_reply, comment.subListCount));
        } else {
            allCommentsText.setVisibility(View.GONE);
        }

        bottomLine.setVisibility(showBottomLine ? View.VISIBLE : View.GONE);
    }

    /**
     * Item ids: 0 toggles praise, 1 reports, 2 deletes. The manager is fetched lazily on first
     * use. The reply is looked up by index in the currently bound comment.
     */
    private void handleReplyAction(int itemId, final int replyIndex) {
        if (commentManager == null) {
            commentManager = CommentActionManager.getInstance();
        }
        final CommentBean reply = comment.subList.get(replyIndex);
        switch (itemId) {
            case 0:
                // Only the bean's praise fields change here; the row text is updated on the next
                // render. Any failure shows the praise-failed message.
                commentManager.togglePraise(context, reply, new CommentActionManager.PraiseCallback() {
                    @Override
                    public void onResult(boolean success, boolean isPraise) {
                        if (success) {
                            if (isPraise) {
                                reply.has_praised = 1;
                                reply.praise_num += 1;
                            } else {
                                reply.has_praised = 0;
                                reply.praise_num -= 1;
                            }
                        } else {
                            showToast(context.getString(R.string.praise_failed));
                        }
                    }
                });
                break;
            case 1:
                commentManager.reportComment(context, reply.id + "", new CommentActionManager.ReportCallback() {
                    @Override
                    public void onResult(String msg) {
                        showToast(msg);
                    }
                });
                break;
            case 2:
                commentManager.deleteThread(context, reply.id, new CommentActionManager.DeleteCallback() {
                    @Override
                    public void onResult(boolean success) {
                        if (success) {
                            // The reply is removed and the count lowered before rendering, so the
                            // row shows one reply fewer. A count that drops from 4 to 3 also hides
                            // the all-replies link. renderData is posted to the UI thread, and the
                            // listener is then called with the parent id and the reply id.
                            comment.subList.remove(replyIndex);
                            comment.subListCount--;
                            context.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    renderData();
                                }
                            });
                            if (deleteListener != null) {
                                deleteListener.onReplyDeleted(comment.id, reply.id);
                            }
                        } else {
                            showToast(context.getString(R.string.delete_my_thread_failed));
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Posts the toast to the UI thread, so manager callbacks can call it from any thread.
     */
    private void showToast(final String msg) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CalendarUtils.showToast(context, msg);
            }
        });
    }

    /**
     * Handles the clicks wired up in initViews.
     */
    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.avatar_img) {
            try {
                // Opens the profile for comment.userKey, the author field of the bound comment.
                // Before any bind, the comment is null and the click does nothing.
                if (comment != null) {
                    Intent intent = new Intent(context, PerHomepageActivity.class);
                    if (fromType == 256) {
                        intent.putExtra("fromPage", "xiaoshipin");
                    } else {
                        intent.putExtra("fromPage", "wenzhang");
                    }
                    intent.putExtra("userKey", comment.userKey);
                    context.startActivity(intent);
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        } else if (i == R.id.imageView_more || i == R.id.ll_zan) {
            // More and praise clicks are not handled here. They are passed to the listener given
            // to bind, which in a CommentListAdapter row is the adapter's shared handler.
            if (praiseClickListener != null) {
                praiseClickListener.onClick(v);
            }
        } else if (i == R.id.tv_all_comments) {
            Intent intent = new Intent(context, LifeCommentDetailsActivity.class);
            if (TextUtils.isEmpty(shareLink)) {
                intent.putExtra("Show_Fishpool", false);
            } else {
                intent.putExtra("Show_Fishpool", true);
                intent.putExtra("share_link", shareLink);
                intent.putExtra("headline_category_id", headlineCategoryId);
                if (!TextUtils.isEmpty(passInUserKey)) {
                    intent.putExtra("passInUserKey", passInUserKey);
                }
            }
            intent.putExtra("comment_id", comment.id);
            intent.putExtra("userKey", userKey);
            if (requestCode > 0) {
                context.startActivityForResult(intent, requestCode);
            } else {
                context.startActivity(intent);
            }
        }
    }

    public void setDeleteListener(DeleteListener l) {
        this.deleteListener = l;
    }

    /**
     * Told after a reply has been deleted from the long-press menu and removed from the bound
     * comment.
     */
    public interface DeleteListener {
        void onReplyDeleted(int commentId, int replyId);
    }
}
