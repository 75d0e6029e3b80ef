/*
 * Shows attachments as a five-column grid of square tiles that never scrolls vertically.
 * setAttachments filters the given list in place to type 1 (image tile) and type 2 (audio tile)
 * items and moves the last type 2 item to the front. It hides the view when the list is null or
 * empty. Tile sizes are computed once from the screen width. The adapter uses layout ids as view
 * types to choose a holder, and holders forward thumbnail and delete taps to an
 * AttachmentListener, showing delete buttons only while the view is modifiable.
 */
package cn.ralvitor.ecalendar.tools.notebook;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.refactoring.bean.data.MediaItem;

import java.util.List;

public class RecordAttachmentView extends RecyclerView {

    private List<MediaItem> mediaItems;
    private AttachmentAdapter adapter;
    private boolean modifiable;
    private AttachmentListener listener;
    private Context context;
    /**
     * Pixel sizes set in init: the square tile edge, the delete button edge and the thumbnail edge
     * inside a tile.
     */
    private int itemSize, deleteSize, imageSize;
    GridLayoutManager layoutManager;

    public RecordAttachmentView(Context context) {
        super(context);
        init(context);
    }

    public RecordAttachmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RecordAttachmentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Shared by all three constructors, so each way of creating the view gets the same padding,
     * sizes, layout manager and adapter.
     */
    private void init(Context context) {
        this.context = context;
        // Left and right padding are replaced with 9dp each, while top and bottom padding are
        // kept.
        int playPadding = CalendarUtils.dipToPx(context, 9.0F);
        setPadding(playPadding, getPaddingTop(), playPadding, getPaddingBottom());
        // A tile is one fifth of the screen width minus both side paddings. Example: on a 1080px
        // screen, taking 9dp as 27px and 12dp as 36px, the tile is (1080 - 54) / 5 = 205px and the
        // thumbnail 205 - 36 = 169px.
        itemSize = (ThemeColors.screenWidth - playPadding * 2) / 5;
        // Tiles narrower than 60dp get a 16dp delete button; wider tiles get 18dp.
        if (itemSize < CalendarUtils.dipToPx(context, 60.0F)) {
            deleteSize = CalendarUtils.dipToPx(context, 16.0F);
        } else {
            deleteSize = CalendarUtils.dipToPx(context, 18.0F);
        }
        imageSize = itemSize - CalendarUtils.dipToPx(context, 12.0F);
        // The 5 columns match the divisor used for itemSize above, so the two must change together
        // or tiles will not fill the row.
        layoutManager = new GridLayoutManager(context, 5) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        setLayoutManager(layoutManager);
        adapter = new AttachmentAdapter();
        setAdapter(adapter);
    }

    /**
     * Works on the caller's list itself: invalid items are removed from it, and the same list
     * object becomes the adapter's data, so later changes the caller makes appear on the next
     * refresh.
     */
    public void setAttachments(List<MediaItem> attachments) {
        if (attachments == null || attachments.isEmpty()) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        int miniPicPosition = -1;
        if (attachments != null) {
            // After a removal i is decremented so the element that shifted into slot i is not
            // skipped. Example: [image, null, audio] becomes [image, audio], and miniPicPosition
            // ends at 1.
            for (int i = 0; i < attachments.size(); i++) {
                MediaItem model = attachments.get(i);
                if (model != null && (model.type == 1 || model.type == 2)) {
                    if (model.type == 2) {
                        // Only the last type 2 index is remembered, so when there are several,
                        // only that one moves to the front.
                        miniPicPosition = i;
                    }
                } else {
                    attachments.remove(i);
                    i--;
                }

            }
        }
        // the audio attachment is shown first
        if (miniPicPosition != -1) {
            MediaItem miniPic = attachments.get(miniPicPosition);
            // Removing before inserting keeps the index valid; example: [image, audio] becomes
            // [audio, image].
            attachments.remove(miniPicPosition);
            attachments.add(0, miniPic);
        }
        mediaItems = attachments;
        adapter.notifyDataSetChanged();
    }

    /**
     * Rebinds every tile only when the flag actually changes, since bind reads modifiable to show
     * or hide the delete buttons.
     */
    public void setModifiabled(boolean modifiable) {
        if (this.modifiable == modifiable) return;
        this.modifiable = modifiable;
        adapter.notifyDataSetChanged();
    }

    public void setListener(AttachmentListener listener) {
        this.listener = listener;
    }

    private class AttachmentAdapter extends Adapter<AttachmentAdapter.AttachmentHolder> {
        @Override
        public AttachmentHolder onCreateViewHolder(ViewGroup root, int layout) {
            LayoutInflater inflater = LayoutInflater.from(context);
            switch (layout) {
                case R.layout.item_attachment_add:
                    return new AddHolder(inflater.inflate(layout, root, false));

                case R.layout.item_attachment_image:
                    return new ImageHolder(inflater.inflate(layout, root, false));
                case R.layout.item_attachment_audio:
                    return new AudioHolder(inflater.inflate(layout, root, false));
                default:
                    throw new IllegalArgumentException("没有与该布局对应的ViewHolder。layout: " + layout);
            }
        }

        @Override
        public void onBindViewHolder(AttachmentHolder holder, int position) {
            // Positions outside the list are passed to bind as null.
            holder.bind(position < 0 || position >= mediaItems.size() ? null : mediaItems.get(position));
        }

        @Override
        public int getItemCount() {
            return mediaItems == null ? 0 : mediaItems.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Type 1 maps to the image tile and anything else to the audio tile, relying on
            // setAttachments having removed every type other than 1 and 2.
            return mediaItems.get(position).type == 1 ? R.layout.item_attachment_image : R.layout.item_attachment_audio;
        }

        /**
         * Base holder; bind receives the item at the holder's current position.
         */
        abstract class AttachmentHolder extends ViewHolder {

            public AttachmentHolder(View itemView) {
                super(itemView);
            }

            abstract void bind(MediaItem item);
        }

        /**
         * Tile for adding an attachment; bind ignores the item, and a thumbnail tap calls
         * onAddClick.
         */
        private class AddHolder extends AttachmentHolder implements View.OnClickListener {
            private ETNetworkImageView thumbnail;
            private RelativeLayout root;

            public AddHolder(View itemView) {
                super(itemView);

                root = itemView.findViewById(R.id.rl_root);
                // Sizes the root to a square tile; casting to RecyclerView.LayoutParams works only
                // because rl_root is the inflated item view, whose parent is this RecyclerView.
                LayoutParams rootLayoutParams = (LayoutParams) root.getLayoutParams();
                rootLayoutParams.height = itemSize;
                rootLayoutParams.width = itemSize;

                thumbnail = itemView.findViewById(R.id.iv_image);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) thumbnail.getLayoutParams();
                layoutParams.height = imageSize;
                layoutParams.width = imageSize;

                thumbnail.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAddClick();
                }
            }

            @Override
            void bind(MediaItem item) {

            }
        }

        private class AudioHolder extends AttachmentHolder implements View.OnClickListener {

            private ETNetworkImageView thumbnail;
            private RelativeLayout root;
            private View deleteButton;

            /**
             * The item from the latest bind, which the click handler passes to the listener.
             */
            private MediaItem item;
            private TextView durationView;

            public AudioHolder(View itemView) {
                super(itemView);

                root = itemView.findViewById(R.id.rl_root);
                LayoutParams rootLayoutParams = (LayoutParams) root.getLayoutParams();
                rootLayoutParams.height = itemSize;
                rootLayoutParams.width = itemSize;

                thumbnail = itemView.findViewById(R.id.iv_image);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) thumbnail.getLayoutParams();
                layoutParams.height = imageSize;
                layoutParams.width = imageSize;

                thumbnail.setOnClickListener(this);

                deleteButton = itemView.findViewById(R.id.btn_delete);
                layoutParams = (RelativeLayout.LayoutParams) deleteButton.getLayoutParams();
                layoutParams.height = deleteSize;
                layoutParams.width = deleteSize;

                deleteButton.setOnClickListener(this);

                durationView = itemView.findViewById(R.id.audio_duration_view);
            }

            @Override
            void bind(MediaItem item) {
                this.item = item;
                deleteButton.setVisibility(modifiable ? VISIBLE : GONE);
                // length is shown as minutes and seconds. Example: 125 gives 02:05, and 3600 gives
                // 60:00 because minutes are not folded into hours.
                int second = item.length % 60;
                int minute = item.length / 60;
                durationView.setText(String.format("%02d:%02d", minute, second));
            }

            @Override
            public void onClick(View v) {
                // One handler serves both the thumbnail and the delete button, choosing by view
                // id.
                switch (v.getId()) {
                    case R.id.iv_image:
                        if (listener != null) {
                            listener.onImageClick(item);
                        }
                        break;
                    case R.id.btn_delete:
                        if (listener != null) {
                            listener.onDeleteClick(item);
                        }
                        break;
                }
            }
        }

        private class ImageHolder extends AttachmentHolder implements View.OnClickListener {
            private ETNetworkImageView thumbnail;
            private RelativeLayout root;
            private View deleteButton;

            /**
             * The item from the latest bind, passed to the listener on a thumbnail or delete tap.
             */
            private MediaItem item;

            public ImageHolder(View itemView) {
                super(itemView);

                root = itemView.findViewById(R.id.rl_root);
                LayoutParams rootLayoutParams = (LayoutParams) root.getLayoutParams();
                rootLayoutParams.height = itemSize;
                rootLayoutParams.width = itemSize;

                thumbnail = itemView.findViewById(R.id.iv_image);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) thumbnail.getLayoutParams();
                layoutParams.height = imageSize;
                layoutParams.width = imageSize;

                thumbnail.setOnClickListener(this);

                deleteButton = itemView.findViewById(R.id.btn_delete);
                layoutParams = (RelativeLayout.LayoutParams) deleteButton.getLayoutParams();
                layoutParams.height = deleteSize;
                layoutParams.width = deleteSize;

                deleteButton.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.iv_image:
                        if (listener != null) {
                            listener.onImageClick(item);
                        }
                        break;
                    case R.id.btn_delete:
                        if (listener != null) {
                            listener.onDeleteClick(item);
                        }
                        break;
                }
            }

            @Override
            void bind(MediaItem item) {
                // The item is stored before the thumbnail loads, so taps always report the item
                // currently shown.
                this.item = item;
                thumbnail.loadImage(item.path, -1);
                deleteButton.setVisibility(modifiable ? VISIBLE : GONE);
            }
        }
    }

    /**
     * Each method is called only while a listener is set; onImageClick and onDeleteClick get the
     * item bound to the tapped tile, for audio tiles as well as images.
     */
    public interface AttachmentListener {
        void onAddClick();

        void onImageClick(MediaItem item);

        void onDeleteClick(MediaItem item);
    }
}
