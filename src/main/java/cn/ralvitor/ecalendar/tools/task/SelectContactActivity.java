/*
 * The screen is built in code as an OK label above a list that fills the rest. loadContacts fills
 * the contacts list and the adapter's labels in the same order, so a list position is also an
 * index into contacts. The contacts permission is requested when missing, and the list is loaded
 * once the answer comes back. Both ways of returning, a single tap or OK, end in returnContacts.
 */
package cn.ralvitor.ecalendar.tools.task;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.play.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Picks people from the phone's contacts. "contacts" comes in and goes back as a JSON array of
 * {name, phone, icon, email}; the ones given are checked at the start. With "catid" 1003 (a
 * birthday) one contact is picked and returned at once; otherwise several are checked and
 * returned with OK.
 */
public class SelectContactActivity extends EFragmentActivity {
    private final ArrayList<JSONObject> contacts = new ArrayList<>();
    private ListView listView;
    private boolean single;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing catid extra gives false, so any call without it gets the multi-pick screen.
        single = "1003".equals(getIntent().getStringExtra("catid"));
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView ok = new TextView(this);
        ok.setText(R.string.btn_ok);
        // Converts 12 dp to pixels; at a density of 2.0 this gives 24 px on each side.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        ok.setPadding(pad, pad, pad, pad);
        // In single mode there is nothing to confirm, because a tap already returns the contact.
        ok.setVisibility(single ? View.GONE : View.VISIBLE);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithChecked();
            }
        });
        root.addView(ok);
        listView = new ListView(this);
        // CHOICE_MODE_NONE keeps taps from toggling checks in single mode. In multiple mode the
        // ListView itself records the checked positions that finishWithChecked and checkGiven use.
        listView.setChoiceMode(single ? ListView.CHOICE_MODE_NONE : ListView.CHOICE_MODE_MULTIPLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In multiple mode this listener does nothing; the choice mode toggles the row's
                // check.
                if (single) {
                    JSONArray array = new JSONArray();
                    // The tapped position indexes contacts directly, because the adapter labels
                    // were added in the same loop and order.
                    array.put(contacts.get(position));
                    returnContacts(array);
                }
            }
        });
        // Height 0 with weight 1 lets the list take all the height the OK label leaves.
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            loadContacts();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Loads whatever the grant result was. If the query is refused with a SecurityException,
        // loadContacts shows an empty list instead of failing.
        loadContacts();
    }

    private void loadContacts() {
        // Clearing first keeps a second load from appending duplicate rows that would break the
        // position-to-contact match.
        contacts.clear();
        ArrayList<String> names = new ArrayList<>();
        Cursor cursor = null;
        try {
            // The query reads phone rows rather than contacts, so a person with two numbers
            // appears twice, once per number. The rows come sorted by display name.
            cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.NUMBER,
                            ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI},
                    null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
        } catch (SecurityException e) {
            cursor = null;
        }
        if (cursor != null) {
            while (cursor.moveToNext()) {
                JSONObject c = new JSONObject();
                try {
                    // The column indexes follow the projection order: 0 name, 1 number, 2
                    // thumbnail URI. Null columns become "".
                    c.put("name", nonNull(cursor.getString(0)));
                    c.put("phone", nonNull(cursor.getString(1)));
                    c.put("icon", nonNull(cursor.getString(2)));
                    // Email is always empty because only the phone table is read.
                    c.put("email", "");
                } catch (JSONException ignored) {
                }
                contacts.add(c);
                names.add(c.optString("name") + "  " + c.optString("phone"));
            }
            cursor.close();
        }
        // The adapter is set even when there is no cursor, so a refused query shows an empty list.
        listView.setAdapter(new ArrayAdapter<>(this, single ? android.R.layout.simple_list_item_1
                : android.R.layout.simple_list_item_multiple_choice, names));
        // This must run after the adapter is set, because setItemChecked works on the list's
        // current positions.
        checkGiven();
    }

    /** Checks the contacts that came in, matched by phone number. */
    private void checkGiven() {
        String given = getIntent().getStringExtra("contacts");
        // Single mode has no checks to restore.
        if (single || TextUtils.isEmpty(given)) {
            return;
        }
        try {
            JSONArray array = new JSONArray(given);
            for (int i = 0; i < array.length(); i++) {
                String phone = array.getJSONObject(i).optString("phone");
                for (int j = 0; j < contacts.size(); j++) {
                    // Every row carrying that number is checked, including duplicates. An empty
                    // number never matches. Malformed JSON ends the loop, but checks already made
                    // stay.
                    if (!TextUtils.isEmpty(phone) && phone.equals(contacts.get(j).optString("phone"))) {
                        listView.setItemChecked(j, true);
                    }
                }
            }
        } catch (JSONException ignored) {
        }
    }

    private void finishWithChecked() {
        JSONArray array = new JSONArray();
        for (int i = 0; i < contacts.size(); i++) {
            // Collects in list order, so the result follows the name sort, not the order the
            // contacts came in.
            if (listView.isItemChecked(i)) {
                array.put(contacts.get(i));
            }
        }
        returnContacts(array);
    }

    private void returnContacts(JSONArray array) {
        Intent data = new Intent();
        // The result uses the same key and JSON shape as the input, so it can be passed straight
        // back on the next call.
        data.putExtra("contacts", array.toString());
        setResult(RESULT_OK, data);
        close();
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
