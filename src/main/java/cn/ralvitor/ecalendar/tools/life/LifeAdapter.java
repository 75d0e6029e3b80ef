/*
 * Supplies ListView rows for a list of LifeItem entries, each carrying a raw type and a data
 * object cast to LifeItemBean. getView passes the raw type through LifeMonthHelper.adjustMonth,
 * and the result picks one holder class and its constructor arguments. A holder is made only when
 * no recycled view is given; it is stored in the view's tag and fetched back when the view is
 * reused. Each handled branch then binds the same shared settings: the source, the fixed limit,
 * and ad info built from prefix, the 1-based position and the subject_id JSON.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.ralvitor.ecalendar.tools.life.bean.LifeItemBean;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LifeAdapter extends BaseAdapter
{
    /**
     * Start of each ad position string. The constructor fixes it to "-3", so the row at position 4
     * reports "-3.5".
     */
    private String prefix;

    private String source;

    private String subjectId;

    /**
     * Passed unchanged to every holder's bindItem. It is set to 25 in the constructor and not
     * changed anywhere else in this class.
     */
    private int limit;

    //附加字段
    protected JSONObject extraJson;

    private Activity activity;

    /**
     * Replaced wholesale by setItems, which accepts null. getCount and getItem handle a null list,
     * but getItemViewType does not.
     */
    private ArrayList<LifeItem> items = new ArrayList<LifeItem>();

    public LifeAdapter(Activity activity, String source, String subjectId)
    {
        // Created before the put below and sent as its string form with every ad info call, for
        // example {"subject_id":"12"} for a subjectId of "12".
        this.extraJson = new JSONObject();
        this.activity = activity;
        this.source = source;
        this.subjectId = subjectId;
        this.limit = 25;
        this.prefix = "-3";
        try
        {
            // For a null subjectId, org.json's put removes the key instead of storing it, so the
            // object then prints as {}.
            extraJson.put("subject_id", subjectId);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    public void setItems(ArrayList<LifeItem> items)
    {
        // Keeps the caller's list rather than a copy and does not notify observers. The caller
        // must call notifyDataSetChanged afterwards for the ListView to redraw, and later changes
        // made to the same list show up here.
        this.items = items;
    }

    @Override
    public int getCount()
    {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position)
    {
        // A null list yields null, but a position outside a non-null list throws
        // IndexOutOfBoundsException from ArrayList.get.
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The id is just the position, so ids do not stay with an item when items are inserted or
        // removed.
        return position;
    }

    @Override
    public int getViewTypeCount()
    {
        // ListView keeps one recycle pool per type and requires every getItemViewType result to
        // lie in 0..23, so raw item types outside that range cannot be used.
        return 24;
    }

    @Override
    public int getItemViewType(int position)
    {
        // Returns the raw type, not the adjusted one. ListView recycles by this value, so a
        // convertView handed to getView came from a row with the same raw type, and the tag casts
        // in getView rely on that.
        return items.get(position).type;
    }

    @Override
    public View getView(int position, View convertView, android.view.ViewGroup parent)
    {
        int viewType;
        try
        {
            // Any failure here, including a null item list, prints the stack trace and hands back
            // convertView as given.
            viewType = LifeMonthHelper.adjustMonth(getItemViewType(position));
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return convertView;
        }
        switch (viewType)
        {
            case 6:
                try
                {
                    // A data object that is not a LifeItemBean, or a tag holding a different
                    // holder class, throws ClassCastException and ends in the catch below.
                    LifeItemBean bean = (LifeItemBean) items.get(position).data;
                    CardItemView holder;
                    if (convertView == null)
                    {
                        // Branches 6 and 11 differ only in this second constructor argument (0
                        // here, 1 there). Both take their view from getView and report the ad
                        // through showAdInfo, unlike branches 7 to 9.
                        holder = new CardItemView(activity, 0, 3);
                        convertView = holder.getView();
                        convertView.setTag(holder);
                    }
                    else
                    {
                        holder = (CardItemView) convertView.getTag();
                    }
                    holder.setSource(source);
                    holder.bindItem(bean, position, limit);
                    // For position 0 the position string is "-3.1", and the extra JSON is passed
                    // in its string form.
                    holder.showAdInfo(bean.adId, prefix + "." + (position + 1), "" + extraJson);
                    return convertView;
                }
                catch (Exception e)
                {
                    // If the failure came after a new holder was made, convertView already holds
                    // that view, so the break leads to returning the partly bound row rather than
                    // an empty one.
                    e.printStackTrace();
                }
                break;
            case 11:
                try
                {
                    LifeItemBean bean = (LifeItemBean) items.get(position).data;
                    CardItemView holder;
                    if (convertView == null)
                    {
                        holder = new CardItemView(activity, 1, 3);
                        convertView = holder.getView();
                        convertView.setTag(holder);
                    }
                    else
                    {
                        holder = (CardItemView) convertView.getTag();
                    }
                    holder.setSource(source);
                    holder.bindItem(bean, position, limit);
                    holder.showAdInfo(bean.adId, prefix + "." + (position + 1), "" + extraJson);
                    return convertView;
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;
            case 7:
                try
                {
                    LifeItemBean bean = (LifeItemBean) items.get(position).data;
                    CardItemView holder;
                    if (convertView == null)
                    {
                        // Branches 7, 8 and 9 run identical code: the two-argument CardItemView,
                        // its root view, and setAdInfo in place of showAdInfo.
                        holder = new CardItemView(activity, 3);
                        convertView = holder.getRootView();
                        convertView.setTag(holder);
                    }
                    else
                    {
                        holder = (CardItemView) convertView.getTag();
                    }
                    holder.setSource(source);
                    holder.bindItem(bean, position, limit);
                    holder.setAdInfo(bean.adId, prefix + "." + (position + 1), "" + extraJson);
                    return convertView;
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;
            case 8:
                try
                {
                    LifeItemBean bean = (LifeItemBean) items.get(position).data;
                    CardItemView holder;
                    if (convertView == null)
                    {
                        holder = new CardItemView(activity, 3);
                        convertView = holder.getRootView();
                        convertView.setTag(holder);
                    }
                    else
                    {
                        holder = (CardItemView) convertView.getTag();
                    }
                    holder.setSource(source);
                    holder.bindItem(bean, position, limit);
                    holder.setAdInfo(bean.adId, prefix + "." + (position + 1), "" + extraJson);
                    return convertView;
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;
            case 9:
                try
                {
                    LifeItemBean bean = (LifeItemBean) items.get(position).data;
                    CardItemView holder;
                    if (convertView == null)
                    {
                        holder = new CardItemView(activity, 3);
                        convertView = holder.getRootView();
                        convertView.setTag(holder);
                    }
                    else
                    {
                        holder = (CardItemView) convertView.getTag();
                    }
                    holder.setSource(source);
                    holder.bindItem(bean, position, limit);
                    holder.setAdInfo(bean.adId, prefix + "." + (position + 1), "" + extraJson);
                    return convertView;
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;
            case 10:
                try
                {
                    LifeItemBean bean = (LifeItemBean) items.get(position).data;
                    LifeAdItemView holder;
                    if (convertView == null)
                    {
                        // This branch sets the ad info before bindItem, while branch 17 uses the
                        // same holder but binds first.
                        holder = new LifeAdItemView(activity, 3);
                        convertView = holder.getRootView();
                        convertView.setTag(holder);
                    }
                    else
                    {
                        holder = (LifeAdItemView) convertView.getTag();
                    }
                    holder.setSource(source);
                    holder.setAdInfo(bean.adId, prefix + "." + (position + 1), "" + extraJson);
                    holder.bindItem(bean, position, limit);
                    return convertView;
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;
            case 17:
                try
                {
                    LifeItemBean bean = (LifeItemBean) items.get(position).data;
                    LifeAdItemView holder;
                    if (convertView == null)
                    {
                        holder = new LifeAdItemView(activity, 3);
                        convertView = holder.getRootView();
                        convertView.setTag(holder);
                    }
                    else
                    {
                        holder = (LifeAdItemView) convertView.getTag();
                    }
                    holder.setSource(source);
                    holder.bindItem(bean, position, limit);
                    holder.setAdInfo(bean.adId, prefix + "." + (position + 1), "" + extraJson);
                    return convertView;
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;
            case 15:
                try
                {
                    LifeItemBean bean = (LifeItemBean) items.get(position).data;
                    LifeFooterHolder holder;
                    if (convertView == null)
                    {
                        // The footer holder takes only the activity, yet it receives the same
                        // source, ad info and limit as the card rows.
                        holder = new LifeFooterHolder(activity);
                        convertView = holder.getRootView();
                        convertView.setTag(holder);
                    }
                    else
                    {
                        holder = (LifeFooterHolder) convertView.getTag();
                    }
                    holder.setSource(source);
                    holder.setAdInfo(bean.adId, prefix + "." + (position + 1), "" + extraJson);
                    holder.bindItem(bean, position, limit);
                    return convertView;
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;
            // Unhandled types return convertView unchanged, or an empty view when there is none.
            default:
                break;
        }
        // A ListView row must not be null: an unhandled type, or a binding that threw before its
        // view was made, gets an empty view.
        return convertView != null ? convertView : new View(activity);
    }
}
