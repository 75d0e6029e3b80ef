/*
 * Finds the album list activity's four views in the layout and assigns them to its fields, and
 * wires the back button to onBackClick. unbind nulls those fields and removes the click listener,
 * keeping the back view only long enough to do so.
 */
package cn.ralvitor.ecalendar.tools.album.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.common.customviews.smartrefresh.WeRefreshRecyclerView;
import cn.ralvitor.ecalendar.play.R;

public class MineAlbumActivity_ViewBinding implements Unbinder {
    private MineAlbumActivity target;

    /**
     * Kept so that unbind can detach the listener it set, since the activity has no field for this
     * view.
     */
    private View backButton;

    public MineAlbumActivity_ViewBinding(MineAlbumActivity target, View source) {
        this.target = target;

        target.mRefreshRecyclerView = Utils.findRequiredViewAsType(source, R.id.mine_album_refresh_layout, "field 'mRefreshRecyclerView'", WeRefreshRecyclerView.class);
        target.mAlbumNewTxt = Utils.findRequiredViewAsType(source, R.id.album_new_txt, "field 'mAlbumNewTxt'", TextView.class);
        target.mMineAlbumEmptyLayout = Utils.findRequiredViewAsType(source, R.id.mine_album_empty_layout, "field 'mMineAlbumEmptyLayout'", RelativeLayout.class);
        target.mMineParentLayout = Utils.findRequiredViewAsType(source, R.id.mine_parent_layout, "field 'mMineParentLayout'", LinearLayout.class);
        View view;
        view = Utils.findRequiredView(source, R.id.button_back, "method 'onBackClick'");
        backButton = view;
        // The debouncing listener ignores a second click that arrives while one is still being
        // handled, so a quick double tap calls onBackClick only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBackClick();
            }
        });
    }

    @Override
    public void unbind() {
        MineAlbumActivity target = this.target;
        // target is nulled on the first unbind, so a second call throws.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mRefreshRecyclerView = null;
        target.mAlbumNewTxt = null;
        target.mMineAlbumEmptyLayout = null;
        target.mMineParentLayout = null;

        // Detaching the listener drops the anonymous class's reference to the activity.
        backButton.setOnClickListener(null);
        backButton = null;
    }
}
