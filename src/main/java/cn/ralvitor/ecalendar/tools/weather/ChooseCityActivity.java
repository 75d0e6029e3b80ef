/*
 * Loads the city list from resources once in `onCreate`, dropping malformed lines and cities
 * already added, into `all`. `filter` copies the matches into `shown`, the list the adapter draws,
 * and runs again from `all` on every keystroke. A tap returns that row's city through `setResult`
 * and closes the screen.
 */
package cn.ralvitor.ecalendar.tools.weather;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.play.R;

import java.util.ArrayList;

/**
 * Picks a city for the weather: the list of cities (name, province and the weather service's
 * city key, from R.array.weather_city_list) filtered by what is typed; cities already added
 * ("cityKeyList", "locationCityKey") are left out. Returns "cityname", "citykey", "province" and
 * "isFromGPS" (false: the city was chosen, not located).
 */
public class ChooseCityActivity extends EFragmentActivity {

    /** A city of the list. */
    static class City {
        final String name;
        final String province;
        final String key;

        City(String name, String province, String key) {
            this.name = name;
            this.province = province;
            this.key = key;
        }

        /** Reads "name|province|key"; null for a malformed line. */
        static City parse(String line) {
            // `split` takes a regex, so the bar is escaped; `a|b` and `a|b|c|d` give null, and so
            // does `a|b|`, because trailing empty parts are dropped.
            String[] p = line.split("\\|");
            return p.length == 3 ? new City(p[0].trim(), p[1].trim(), p[2].trim()) : null;
        }

        @Override
        public String toString() {
            // A city named like its province shows the name once, so name X with province X shows
            // as X.
            return name.equals(province) ? name : name + "  " + province;
        }
    }

    /**
     * Every selectable city, fixed after `onCreate`.
     */
    private final ArrayList<City> all = new ArrayList<>();
    /**
     * The adapter is built on this very list, so `filter` changes it in place and then notifies.
     */
    private final ArrayList<City> shown = new ArrayList<>();
    private ArrayAdapter<City> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> added = getIntent().getStringArrayListExtra("cityKeyList");
        String located = getIntent().getStringExtra("locationCityKey");
        for (String line : getResources().getStringArray(R.array.weather_city_list)) {
            City city = City.parse(line);
            // A null `cityKeyList` excludes nothing, and a null `locationCityKey` matches no key,
            // since `equals(null)` is false.
            if (city != null && (added == null || !added.contains(city.key)) && !city.key.equals(located)) {
                all.add(city);
            }
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        EditText search = new EditText(this);
        search.setHint(R.string.choose_city);
        search.setSingleLine(true);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Trimmed, so typing only spaces shows every city.
                filter(s.toString().trim());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        root.addView(search);
        ListView list = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, shown);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                choose(shown.get(position));
            }
        });
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        // Empty text fills `shown` with the whole list before the first display.
        filter("");
    }

    /** Keeps the cities whose name or province contains the text. */
    void filter(String text) {
        shown.clear();
        for (City city : all) {
            // `contains` is case-sensitive and matches anywhere, so `an` keeps any city with `an`
            // in its name or province.
            if (text.isEmpty() || city.name.contains(text) || city.province.contains(text)) {
                shown.add(city);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void choose(City city) {
        Intent data = new Intent();
        data.putExtra("cityname", city.name);
        data.putExtra("citykey", city.key);
        data.putExtra("province", city.province);
        data.putExtra("isFromGPS", false);
        setResult(RESULT_OK, data);
        close();
    }
}
