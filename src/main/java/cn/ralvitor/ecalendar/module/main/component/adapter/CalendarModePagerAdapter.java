/*
 * Supplies one page per calendar mode to a ViewPager. Each page inflates an image layout, shows
 * the mode's picture resource and reports taps, with the mode at that position, to an optional
 * listener. Pages are added to the container when created and removed when destroyed. The page
 * view itself is the key object, so isViewFromObject is a plain identity check.
 */
package cn.ralvitor.ecalendar.module.main.component.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.ralvitor.ecalendar.bean.net.main.CalendarModeBean;
import cn.ralvitor.ecalendar.play.R;

import java.util.ArrayList;
import java.util.List;

public class CalendarModePagerAdapter extends PagerAdapter {

    private List<CalendarModeBean> items;
    private OnModeClickListener listener;

    /**
     * A null list leaves an empty list, so getCount returns 0; otherwise the caller's list itself
     * is stored, not a copy.
     */
    public CalendarModePagerAdapter(List<CalendarModeBean> items){
        this.items = new ArrayList<>();
        if(null!=items){
            this.items = items;
        }
    }

    public void setListener(OnModeClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view==object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.item_calendar_mode,container,false);
        // The listener is read at click time, so setListener may be called after pages exist; with
        // no listener set, taps do nothing.
        view.setOnClickListener(v->{
            if(null!=listener){
                listener.onModeClick(items.get(position));
            }
        });
        container.addView(view);
        bindMode(items.get(position),view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    private void bindMode(CalendarModeBean bean,View view){
        if(null==bean || null==view){
            return;
        }
        ImageView mImgView = view.findViewById(R.id.mode_img);

        mImgView.setImageResource(bean.picRes);
    }

    public interface OnModeClickListener{

        void onModeClick(CalendarModeBean mode);
    }
}
