/*
 * Shows a list of video beans using two holder kinds: rows whose gdt_sdk is "kuaima" get
 * VideoKmAdHolder, and every other row gets VideoPlayHolder. Binding runs through the holder of
 * each kind that was created most recently, which is handed the actual holder to fill. A non-empty
 * payload list turns a full bind into a partial one, keyed by the first payload. The adapter also
 * carries an action listener, a position, a play-enabled flag and two holder lists, exposed
 * through getters; releaseVideos walks those lists to stop playback.
 */
package cn.ralvitor.ecalendar.module.video.component.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import cn.ralvitor.ecalendar.bean.net.CommentBean;
import cn.ralvitor.ecalendar.bean.net.video.VideoBean;
import cn.ralvitor.ecalendar.common.component.adapter.BaseRecyclerAdapter;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.module.video.component.widget.videoholder.VideoKmAdHolder;
import cn.ralvitor.ecalendar.module.video.component.widget.videoholder.VideoPlayHolder;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class VideoAdapter extends BaseRecyclerAdapter<VideoBean> {

    private VideoActionListener listener;
    /**
     * Stored only for callers through setPosition and getPosition; the binding code here does not
     * read it.
     */
    private int position;
    /**
     * Reassigned on every play-holder creation; the bind calls below run on whichever instance was
     * made last.
     */
    private VideoPlayHolder playHolder;
    private List<VideoPlayHolder> playHolders = new ArrayList<>();
    private VideoKmAdHolder kmAdHolder;
    private List<VideoKmAdHolder> kmAdHolders = new ArrayList<>();
    private boolean playEnabled;

    public VideoAdapter(Context context) {

        super(context);
    }

    @Override
    public int getItemViewType(int position) {

        // Both fields come from the same bean; either may be null, which matches none of the cases
        // and falls back to 256.
        String actionType = getItems().get(position).action_type;
        String gdtSdk = getItems().get(position).gdt_sdk;

        // action_type "post" is checked first, so a bean with "post" and gdt_sdk "kuaima" still
        // gets 256.
        if (StringUtils.isEqual(actionType, "post")) {
            return 256;
        } else if (StringUtils.isEqual(gdtSdk, "toutiao")) {
            return 257;
        } else if (StringUtils.isEqual(gdtSdk, "kuaima")) {
            return 258;
        }

        return 256;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Only 258 gets the ad layout; 256 and 257 both get the play layout and holder.
        if (viewType == 258) {
            kmAdHolder = new VideoKmAdHolder(this, inflater.
                    inflate(R.layout.item_video_km_ad_view, parent, false), onItemClickListener);
            return kmAdHolder;
        } else {
            playHolder = new VideoPlayHolder(this, inflater.
                    inflate(R.layout.item_video_play_view, parent, false), onItemClickListener);
            return playHolder;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {

        int type = getItemViewType(position);
        // Payloads come from a partial change notification; an empty list means a full rebind.
        if (!payloads.isEmpty()) {
            if (type == 258) {
                if (kmAdHolder != null) {
                    // Only the first payload is used, and (int) unboxes it, so a payload that is
                    // not an Integer throws ClassCastException here.
                    kmAdHolder.bindPartial((VideoKmAdHolder) holder, getItems().get(position), position, (int) payloads
                            .get(0));
                }
            } else {
                if (playHolder != null) {
                    playHolder.bindPartial((VideoPlayHolder) holder, getItems().get(position), position, (int) payloads
                            .get(0));
                }
            }
        } else {
            if (type == 258) {
                if (kmAdHolder != null) {
                    kmAdHolder.bind((VideoKmAdHolder) holder, getItems().get(position), position);
                }
            } else {
                if (playHolder != null) {
                    playHolder.bind((VideoPlayHolder) holder, getItems().get(position), position);
                }
            }
        }
    }

    /**
     * Stops and releases the video view of every holder in both lists, then cancels requests on
     * the last created play holder; an exception is logged and skips whatever is left.
     */
    public void releaseVideos() {

        try {
            if (!playHolders.isEmpty()) {
                for (VideoPlayHolder playHolder : playHolders) {
                    playHolder.mVideoView.stopPlayback();
                    playHolder.mVideoView.release();
                }
            }
            if (!kmAdHolders.isEmpty()) {
                for (VideoKmAdHolder kmAdHolder : kmAdHolders) {
                    kmAdHolder.mVideoView.stopPlayback();
                    kmAdHolder.mVideoView.release();
                }
            }
            if (playHolder != null) {
                playHolder.releaseRequests();
            }
        } catch (Exception ex) {
            Logger.log(ex.getMessage());
        }
    }

    public void setOnItemClickListener(VideoActionListener listener) {

        this.listener = listener;
    }

    public VideoActionListener getListener() {

        return listener;
    }

    public void setPosition(int position) {

        this.position = position;
    }

    public void setPlayEnabled(boolean playEnabled) {

        this.playEnabled = playEnabled;
    }

    public int getPosition() {

        return position;
    }

    public boolean isPlayEnabled() {

        return playEnabled;
    }

    public List<VideoPlayHolder> getPlayHolders() {

        return playHolders;
    }

    public List<VideoKmAdHolder> getKmAdHolders() {

        return kmAdHolders;
    }

    public interface VideoActionListener {

        void onPraiseClick(VideoBean videoBean);

        void onDoubleClickPraise(VideoBean videoBean);

        void onCommentClick(VideoBean videoBean, CommentBean comment);

        void onHotCommentClick(CommentBean comment);

        void onShareClick(VideoBean videoBean);

        void onVideoStart();

    }
}
