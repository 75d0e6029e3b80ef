package cn.ralvitor.ecalendar.common;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import java.util.ArrayList;
import java.util.List;

/** An account field that offers common mail domains once the user types the name before "@". */
public class EmailAutoCompleteTextView extends AutoCompleteTextView {

    private static final String[] SUFFIXES = {"@qq.com", "@163.com", "@126.com", "@sina.com", "@gmail.com",
            "@hotmail.com", "@sohu.com", "@139.com"};

    private ArrayAdapter<String> adapter;

    public EmailAutoCompleteTextView(Context context) {
        super(context);
    }

    public EmailAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmailAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The list opens after one letter. */
    public void initDropDown() {
        setThreshold(1);
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_dropdown_item_1line, new ArrayList<String>());
        setAdapter(adapter);
    }

    /** Refills the list with the typed name and each domain as the text changes. */
    public void initEmailSuffixes() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (adapter == null) {
                    return;
                }
                adapter.clear();
                adapter.addAll(suggestions(s.toString()));
                adapter.notifyDataSetChanged();
            }
        });
    }

    /** "ab" gives "ab@qq.com"...; "ab@1" gives the domains that start with "@1". */
    static List<String> suggestions(String text) {
        List<String> list = new ArrayList<>();
        if (text.length() == 0) {
            return list;
        }
        int at = text.indexOf('@');
        String name = at < 0 ? text : text.substring(0, at);
        String typed = at < 0 ? "" : text.substring(at);
        if (name.length() == 0) {
            return list;
        }
        for (String suffix : SUFFIXES) {
            if (suffix.startsWith(typed) && !suffix.equals(typed)) {
                list.add(name + suffix);
            }
        }
        return list;
    }
}
