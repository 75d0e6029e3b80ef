package cn.ralvitor.ecalendar.search;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The bar over a list of items: a search entry and an add button. A tap on the entry opens the
 * search field (the page hides its title); {@link #hideSearch()} closes it again. The add button
 * asks the page to add an item.
 */
public class SearchBarView extends LinearLayout {

    public interface SearchBarCallback {
        void searchBarShow();

        void searchBarHide();

        void produceAddClick();
    }

    private final TextView searchEntry;
    private final EditText searchField;
    private final TextView addButton;
    private SearchBarCallback callback;
    private boolean searching;
    private int posType;
    private int type;

    public SearchBarView(Context context) {
        this(context, null);
    }

    public SearchBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding / 2, padding, padding / 2);
        searchEntry = new TextView(context);
        searchEntry.setText("搜索");
        searchEntry.setTextColor(Color.GRAY);
        searchEntry.setPadding(padding, padding, padding, padding);
        searchField = new EditText(context);
        searchField.setHint("搜索");
        searchField.setSingleLine(true);
        searchField.setVisibility(GONE);
        addButton = new TextView(context);
        addButton.setText("添加");
        addButton.setPadding(padding, padding, padding, padding);
        addView(searchEntry, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(searchField, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(addButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        searchEntry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearch();
            }
        });
        addButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.produceAddClick();
                }
            }
        });
    }

    /** The page and the kind of items the bar searches. */
    public void setup(Activity activity, int type) {
        this.type = type;
    }

    /** The tab of the page the bar sits on. */
    public void setPOS_TYPE(int posType) {
        this.posType = posType;
    }

    public void setSearchBarCallBack(SearchBarCallback callback) {
        this.callback = callback;
    }

    public void setAddSearchVisibility(int visibility) {
        addButton.setVisibility(visibility);
        searchEntry.setVisibility(searching ? GONE : visibility);
    }

    /** Whether the search field is open, so a back press should close it first. */
    public boolean getIsNeedQuitSearch() {
        return searching;
    }

    private void showSearch() {
        searching = true;
        searchEntry.setVisibility(GONE);
        searchField.setVisibility(VISIBLE);
        searchField.requestFocus();
        if (callback != null) {
            callback.searchBarHide();
        }
    }

    public void hideSearch() {
        searching = false;
        searchField.setText("");
        searchField.setVisibility(GONE);
        searchEntry.setVisibility(VISIBLE);
        if (callback != null) {
            callback.searchBarShow();
        }
    }
}
