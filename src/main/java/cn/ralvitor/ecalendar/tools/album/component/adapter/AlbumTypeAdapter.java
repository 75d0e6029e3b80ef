/*
 * Supplies the label views for a CustomFlexBox that shows album types. The adapter keeps its own
 * list of AlbumTypeBean, filled by setTypes. createView builds one TextView per position: bold in
 * the theme color when the bean is selected, normal weight in gray otherwise. A click is passed to
 * TypeSelectListener with the bean and its index, and nothing else happens on click. To move the
 * highlight, the caller must call selectType and then rebuild the views.
 */
package cn.ralvitor.ecalendar.tools.album.component.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.net.album.AlbumTypeBean;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.common.component.widget.CustomFlexBox;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.play.R;

import com.google.android.flexbox.FlexboxLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册类型选择适配器
 */
public class AlbumTypeAdapter extends CustomFlexBox.ItemAdapter {
    /**
     * The adapter owns this list: setTypes copies element references into it rather than keeping
     * the caller's list. getTypes hands out this same instance, so edits made through it change
     * what createView later shows.
     */
    private ArrayList<AlbumTypeBean> types = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;
    private TypeSelectListener listener;

    public AlbumTypeAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setListener(TypeSelectListener listener) {
        this.listener = listener;
    }

    public void setTypes(List<AlbumTypeBean> types) {
        // Null and empty input both leave the adapter with no items. Any other input replaces the
        // whole contents.
        if (types == null || types.size() <= 0) {
            this.types.clear();
        } else {
            this.types.clear();
            this.types.addAll(types);
        }

    }

    /**
     * Exactly the bean at the index is marked selected and all others are cleared. With 3 types
     * and position 1 the flags become false, true, false. An out-of-range index such as -1 clears
     * every flag.
     */
    public void selectType(int position) {
        for (int i = 0; i < getTypes().size(); i++) {
            getTypes().get(i).setSelected(i == position);
        }
    }

    public ArrayList<AlbumTypeBean> getTypes() {
        return types;
    }

    @Override
    public int getItemCount() {
        return null == types ? 0 : types.size();
    }

    @Override
    public View createView(FlexboxLayout parent, int position) {
        // position must lie in 0..getItemCount()-1, otherwise get throws.
        AlbumTypeBean type = types.get(position);
        //设置自定义自定义view
        TextView tv = (TextView) inflater.inflate(R.layout.item_album_music_type, parent, false);
        // A null or empty name is shown as blank text.
        tv.setText(StringUtils.isEmptyOrNull(type.getName()) ? "" : type.getName());
        tv.setTypeface(type.isSelected() ? Typeface.defaultFromStyle(Typeface.BOLD) : Typeface.defaultFromStyle(Typeface.NORMAL));
        tv.setTextColor(type.isSelected() ? ThemeColors.themeColor : ContextCompat.getColor(context, R.color.color_888888));
        tv.setTag(position);
        tv.setOnClickListener(new TypeClickListener(position));

        return tv;
    }

    /**
     * Holds the index captured when the view was built. The bean is looked up at click time, so if
     * the list was replaced after the views were made, the callback gets whatever bean now sits at
     * that index.
     */
    class TypeClickListener implements View.OnClickListener {
        private int position;

        public TypeClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onTypeSelected(types.get(position), position);
            }
        }
    }

    public interface TypeSelectListener {
        void onTypeSelected(AlbumTypeBean type, int position);
    }
}
