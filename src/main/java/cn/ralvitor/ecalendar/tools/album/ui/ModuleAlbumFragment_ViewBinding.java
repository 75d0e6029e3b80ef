/*
 * Finds the module panel's text views and recommendation list in the layout and assigns them to
 * its fields. It wires the music row and the module row to their click handlers through debouncing
 * listeners. unbind nulls every field and removes both listeners, and a second unbind throws.
 */
package cn.ralvitor.ecalendar.tools.album.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.play.R;

public class ModuleAlbumFragment_ViewBinding implements Unbinder {
    private ModuleAlbumFragment target;

    /**
     * The clickable rows are kept here only so that unbind can detach their listeners, since the
     * fragment has no fields for them.
     */
    private View musicLayout;
    private View moduleLayout;

    public ModuleAlbumFragment_ViewBinding(ModuleAlbumFragment target, View source) {
        this.target = target;

        target.mMusicNameTxt = Utils.findRequiredViewAsType(source, R.id.module_music_name_txt, "field 'mMusicNameTxt'", TextView.class);
        target.mModuleNameTxt = Utils.findRequiredViewAsType(source, R.id.module_module_name_txt, "field 'mModuleNameTxt'", TextView.class);
        target.mRecommendTitleTxt = Utils.findRequiredViewAsType(source, R.id.add_recommend_title_txt, "field 'mRecommendTitleTxt'", TextView.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.add_recommend_recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.module_music_layout, "method 'onMusicLayoutClick'");
        musicLayout = view;
        // The debouncing listener ignores a second click that comes while one is still being
        // handled, so a double tap opens the music picker only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onMusicLayoutClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.module_module_layout, "method 'onModuleLayoutClick'");
        moduleLayout = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onModuleLayoutClick();
            }
        });
    }

    @Override
    public void unbind() {
        ModuleAlbumFragment target = this.target;
        if (target == null) {
            // target is nulled on the first unbind, so calling it twice throws instead of touching
            // the views again.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mMusicNameTxt = null;
        target.mModuleNameTxt = null;
        target.mRecommendTitleTxt = null;
        target.mRecyclerView = null;

        // Clearing both listeners drops the anonymous classes' references to the fragment.
        musicLayout.setOnClickListener(null);
        musicLayout = null;
        moduleLayout.setOnClickListener(null);
        moduleLayout = null;
    }
}
