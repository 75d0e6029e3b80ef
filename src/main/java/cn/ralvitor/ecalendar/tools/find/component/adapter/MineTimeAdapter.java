/*
 * Shows a mixed list of MineTimeBaseBean rows: albums (type 1), notes (type 2), guides (type 3)
 * and a locked-note row (type 4). onCreateViewHolder picks the holder subclass by view type, and
 * convert sends each bind to bindItem. bindItem casts both holder and bean to the matching
 * subclasses, fills the row and attaches a click listener that carries the bean. Clicks go to the
 * single TimeItemListener set through setListener. The click classes read that listener from the
 * adapter at click time rather than at bind time, so setting it later still reaches rows already
 * on screen.
 */
package cn.ralvitor.ecalendar.tools.find.component.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.ralvitor.ecalendar.bean.net.album.MineTimeAlbumBean;
import cn.ralvitor.ecalendar.bean.net.album.MineTimeBaseBean;
import cn.ralvitor.ecalendar.bean.net.album.MineTimeGuideBean;
import cn.ralvitor.ecalendar.bean.net.album.MineTimeNoteBean;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.find.component.adapter.holder.MineTimeAlbumHolder;
import cn.ralvitor.ecalendar.tools.find.component.adapter.holder.MineTimeGuideHolder;
import cn.ralvitor.ecalendar.tools.find.component.adapter.holder.MineTimeNoteHolder;
import cn.ralvitor.ecalendar.tools.find.component.adapter.holder.MineTimeNoteLockHolder;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class MineTimeAdapter extends BaseMultiItemQuickAdapter<MineTimeBaseBean, BaseViewHolder> {
    /**
     * May be null. Every click handler checks it before calling, so clicks are dropped until one
     * is set.
     */
    private TimeItemListener listener;

    public void setListener(TimeItemListener listener) {
        this.listener = listener;
    }

    @Override
    protected void convert(BaseViewHolder helper, MineTimeBaseBean item) {
        bindItem(helper, item);
    }

    /**
     * 默认构造
     */
    protected MineTimeAdapter() {
        // The constructor is protected, so only subclasses and classes in this package can create
        // an instance.
        super(null);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Types outside 1 to 4 fall back to the base holder. bindItem has no case for them, so
        // those rows get no binding and no click.
        switch (viewType) {
            case 1:
                return new MineTimeAlbumHolder(LayoutInflater.from(mContext).inflate(R.layout.item_mine_time_album, parent, false));
            case 2:
                return new MineTimeNoteHolder(LayoutInflater.from(mContext).inflate(R.layout.item_mine_time_note, parent, false));
            case 3:
                return new MineTimeGuideHolder(LayoutInflater.from(mContext).inflate(R.layout.item_mine_time_guide, parent, false));
            case 4:
                return new MineTimeNoteLockHolder(LayoutInflater.from(mContext).inflate(R.layout.item_mine_note_locked, parent, false));
            default:
                return super.onCreateViewHolder(parent, viewType);
        }
    }

    protected void bindItem(BaseViewHolder holder, MineTimeBaseBean bean) {

        // Each case casts the bean as well as the holder, so a bean's item type must match its
        // class; for instance, a type 2 bean must be a MineTimeNoteBean. A new listener object is
        // made on every bind, so a recycled row always reports the bean it now shows.
        switch (holder.getItemViewType()) {
            case 1:
                MineTimeAlbumHolder albumHolder = (MineTimeAlbumHolder) holder;
                MineTimeAlbumBean item = (MineTimeAlbumBean) bean;
                albumHolder.bind(item);
                albumHolder.getItemView().setOnClickListener(new AlbumClickListener(item));
                break;
            case 2:
                MineTimeNoteHolder noteHolder = (MineTimeNoteHolder) holder;
                MineTimeNoteBean noteBean = (MineTimeNoteBean) bean;
                noteHolder.bind(noteBean);
                noteHolder.getItemView().setOnClickListener(new NoteClickListener(noteBean));
                break;
            case 3:
                MineTimeGuideHolder guideHolder = (MineTimeGuideHolder) holder;
                MineTimeGuideBean guideItem = (MineTimeGuideBean) bean;
                guideHolder.bind(guideItem);
                guideHolder.getItemView().setOnClickListener(new GuideClickListener(guideItem));
                break;
            case 4:
                MineTimeNoteLockHolder lockHolder = (MineTimeNoteLockHolder) holder;
                // The locked row shows no bean data. It only gets a click that calls onLockClick.
                lockHolder.getItemView().setOnClickListener(new LockClickListener());
                break;
        }
    }

    /**
     * 笔记解锁的跳转
     */
    class LockClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onLockClick();
            }
        }
    }

    /**
     * 引导信息的点击
     */
    class GuideClickListener implements View.OnClickListener {
        private MineTimeGuideBean guide;

        public GuideClickListener(MineTimeGuideBean guide) {
            this.guide = guide;
        }

        @Override
        public void onClick(View v) {
            // The tracking event is sent only when a listener is present, and only after the
            // listener has handled the guide. It passes the guide's cid with the fixed values 2, 0
            // and two empty strings.
            if (listener != null) {
                listener.onGuideClick(guide);
                AdEventTracker.trackEvent("click", guide.getCid(), 2, 0, "", "");
            }
        }
    }

    /**
     * 笔记点击
     */
    class NoteClickListener implements View.OnClickListener {
        private MineTimeNoteBean note;

        public NoteClickListener(MineTimeNoteBean note) {
            this.note = note;
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onNoteClick(note);
            }
        }
    }

    /**
     * 相册的点击
     */
    class AlbumClickListener implements View.OnClickListener {
        private MineTimeAlbumBean album;

        public AlbumClickListener(MineTimeAlbumBean album) {
            this.album = album;
        }

        @Override
        public void onClick(View v) {

            if (listener != null) {
                listener.onAlbumClick(album);
            }
        }
    }

    /**
     * Every method except onLockClick receives the bean that was captured when its row was last
     * bound.
     */
    public interface TimeItemListener {
        /**
         * 打开引导详情
         */
        void onGuideClick(MineTimeGuideBean item);

        /**
         * 打开相册详情
         */
        void onAlbumClick(MineTimeAlbumBean id);

        /**
         * 打开笔记详情
         */
        void onNoteClick(MineTimeNoteBean item);

        /**
         * 笔记解锁跳转
         */
        void onLockClick();
    }

}
