/*
 * Feeds a list view with article rows. setArticles supplies the data, getCount sizes the list from
 * it, and getView either reuses a row's KnowArticleItem (kept in the view tag) or builds a new
 * one, then binds the article at that position. Every row gets the same section JSON string, built
 * once in the constructor, along with the list type and source type given at construction.
 */
package cn.ralvitor.ecalendar.know.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.ralvitor.ecalendar.bean.gson.know.ArticleBean;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class KnowArticleAdapter extends BaseAdapter {
    private Activity                    activity;
    private ArrayList<ArticleBean>      articles = new ArrayList<>();
    /**
     * Holds only section_id; it is turned into a string on every getView call and passed to each
     * row as its position info.
     */
    private JSONObject                  sectionJson = new JSONObject();
    private int listType = 0;
    private int sourceType = 0;


    public KnowArticleAdapter(Activity activity, long sid, int listType, int sourceType) {
        this.activity = activity;
        this.listType = listType;
        this.sourceType = sourceType;
        try {
            sectionJson.put("section_id", sid);
        } catch (JSONException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    public void setArticles(ArrayList<ArticleBean> articles) {
        // Keeps the list reference as given, with no refresh of its own. A null list is accepted,
        // and getCount then reports 0 rows.
        this.articles = articles;
    }

    @Override
    public int getCount() {
        if (articles != null) {
            return articles.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Guards against positions past the current list size, for example after setArticles has
        // swapped in a shorter list.
        if (position >= getCount()) {
            return null;
        }
        KnowArticleItem holder;
        // A recycled view whose tag holds no KnowArticleItem is handled like a missing view, so a
        // new holder is inflated and attached as the tag.
        if (convertView == null || convertView.getTag() == null) {
            holder = new KnowArticleItem(activity, listType);
            convertView = holder.getView();
            convertView.setTag(holder);
        } else {
            holder = (KnowArticleItem) convertView.getTag();
        }
        holder.bindWithIndex(articles.get(position), position, articles.size(), sectionJson.toString(), sourceType);
        return convertView;
    }
}
