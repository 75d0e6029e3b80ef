/*
 * Lets the user choose a horoscope sign, name and avatar for two people on side-by-side wheels,
 * then opens AstroPairNextActivity with that pair or with one of a list of preset pairs fetched
 * from the server. onCreate builds the views and fills both sides, either from the caller's and
 * the account's user info (type 1) or from the last saved pair. It then shows the cached pair list
 * and refreshes it on a background thread. Worker threads report back only through ActivityHandler
 * messages 1 to 5, which render or hide the list and drive the upload dialog. An avatar change
 * runs picker, cropper and uploader in that order, and the steps share imagePath and pickTarget.
 */
package cn.ralvitor.ecalendar.tools.astro;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.CoupleInfo;
import cn.ralvitor.ecalendar.bean.CoupleProfile;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.api.ApiUrls;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.component.widget.LoadingDialog;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.CacheManager;
import cn.ralvitor.ecalendar.manager.ImageUploader;
import cn.ralvitor.ecalendar.manager.NetworkManager;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.sync.AccountPrefs;
import cn.ralvitor.ecalendar.sync.account.AccountUtils;
import cn.ralvitor.ecalendar.tools.astro.wheelview.WheelView;
import cn.ralvitor.ecalendar.tools.notebook.imagelvjing.SelectLocalPicturesActivity;
import cn.ralvitor.eloader.image.ETImageView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AstroPairActivity extends EFragmentActivity implements View.OnClickListener {

    /**
     * zeroConst is the value passed to AdEventTracker.trackEvent in onResume and on the pair
     * click.
     */
    private final int zeroConst = 0, oneConst = 1;
    /**
     * logTag is also the CacheManager key under which the pair list response is saved and read
     * back.
     */
    private final String logTag = "AstroPairActivity";
    private ActivityHandler uiHandler;
    private ETIconButtonTextView backButton, shareButton;
    private LayoutInflater inflater;
    private Button pairButton;
    private RelativeLayout leftHead, rightHead, rootLayout;
    private WheelView leftWheel, rightWheel;
    private ETNetworkImageView leftImage, rightImage;
    private EditText leftNameEdit, rightNameEdit;
    /**
     * Parallel resource arrays indexed by wheel position: the keys are what gets saved and sent
     * on, while names and dates feed the wheel adapters.
     */
    private String[] horoscopeKeys, horoscopeNames, horoscopeDates;
    /**
     * Wheel positions into horoscopeKeys. They are synced from the wheels only in swapSides and on
     * the pair click, so between those points they can lag what the wheels show.
     */
    private int leftIndex, rightIndex;
    private LinearLayout pairLayout;
    /**
     * Parsed preset pairs. A rendered row's tag is its index here, so the list must be re-rendered
     * whenever its contents change.
     */
    private ArrayList<CoupleInfo> pairList;
    private ImageView switchButton;
    private HoroscopeWheelAdapter leftAdapter, rightAdapter;
    /**
     * Comes from the "type" intent extra. A value of 1 fills the sides from user info, and any
     * other value fills them from the saved pair.
     */
    private int entryType = 0;
    /**
     * Target file for the cropped avatar. It is regenerated on each pick, written by the cropper
     * and read again by uploadPhoto.
     */
    private String imagePath = "";
    // 0-左边 1-右边 -1-点击头像以外的地方
    private int pickTarget = -1;
    /**
     * Avatar URLs for each side, empty when unset. They travel with the pair to
     * AstroPairNextActivity and into the saved pair.
     */
    private String leftAvatar = "", rightAvatar = "";
    /**
     * Shared layout params that give each divider full width and a height of 1dp.
     */
    private LinearLayout.LayoutParams dividerParams;

    /**
     * Shown and dismissed only through handler messages 3 to 5 during an avatar upload.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_astro_pair);
        entryType = getIntent().getIntExtra("type", 0);
        initViews();
        // Side data is filled after initViews because both loaders write into the edits, images
        // and wheels that it looks up.
        if (entryType == 1) {
            loadUserInfo();
        } else {
            loadSavedProfile();
        }
        // The cached list is rendered first, so rows appear before the network refresh or without
        // it.
        loadCachedList();
        fetchPairList();
    }

    private View createItemView() {
        // Inflated without a parent, so the row gets its layout params only when it is added to
        // pairLayout.
        return inflater.inflate(R.layout.layout_astro_pair_item, null);
    }

    private View createDividerView() {
        View view = new View(this);
        view.setBackgroundResource(R.drawable.astro_dash_line_bg);
        // setLayerType exists from API 11 on, and from then the dashed background is drawn through
        // a software layer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        return view;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 星座配对页面
        AdEventTracker.trackEvent("page_view", -4L, 5, zeroConst, "", "");

    }

    @Override
    public void onClick(View view) {
        // renderPairList gives each row a tag holding its index into pairList. Any tagged view is
        // handled as such a row before the buttons are compared by identity.
        if (view.getTag() != null) {
            try {
                int index = (int) view.getTag();
                CoupleInfo info = pairList.get(index);
                Intent intent = new Intent(this, AstroPairNextActivity.class);
                // Pairs missing either person are ignored. A bad tag or index is caught below and
                // only logged.
                if (info.first != null && info.second != null) {
                    AstroPairNextActivity.launch(intent, info.first.horoscope, info.first.sex, info.first.name, info.first.avatar,
                            info.second.horoscope, info.second.sex, info.second.name, info.second.avatar);
                    startActivity(intent);
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        } else if (view == backButton) {
            close();
        } else if (view == pairButton) {
            // 点击星座配对
            AdEventTracker.trackEvent("click", -4001L, 5, zeroConst, "", "");

            // Wheel positions are read first, so the saved pair and the launched screen both use
            // what is currently shown.
            leftIndex = leftWheel.getCurrentItem();
            rightIndex = rightWheel.getCurrentItem();
            saveCurrentPair();
            CalendarUtils.hideSoftKeyboard(leftNameEdit);
            Intent intent = new Intent(this, AstroPairNextActivity.class);
            // The left person is always sent as sex "1" and the right as "0", matching what
            // saveCurrentPair stores.
            AstroPairNextActivity.launch(intent, horoscopeKeys[leftIndex], "1", leftNameEdit.getText().toString().trim(), leftAvatar,
                    horoscopeKeys[rightIndex], "0", rightNameEdit.getText().toString().trim(), rightAvatar);
            startActivity(intent);
        } else if (view == leftHead) {
            // pickTarget records which side the uploaded URL will update when message 4 arrives.
            pickTarget = 0;
            pickPhoto();
        } else if (view == rightHead) {
            pickTarget = 1;
            pickPhoto();
        } else if (view == switchButton) {
            swapSides();
        }
    }

    private void loadUserInfo() {
        // If userInfo is missing or malformed, name and logo stay empty and both horosIndex and
        // sex stay at -1.
        String userInfo = getIntent().getStringExtra("userInfo");
        String name = "", logo = "";
        int horosIndex = -1;
        int sex = -1;
        if (!TextUtils.isEmpty(userInfo)) {
            try {
                JSONObject obj = new JSONObject(userInfo);
                name = obj.optString("name");
                logo = obj.optString("avatar");
                horosIndex = obj.optInt("astroPosition", -1);
                // optInt without a fallback returns 0 for an absent key. So a parsed object
                // lacking sex is treated as sex 0 and lands on the right, while a missing string
                // keeps -1 and lands on the left.
                sex = obj.optInt("sex");
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        // When logged in, the account holder takes one side and the passed person takes the other.
        // Otherwise only the passed person is placed.
        if (AccountUtils.isLoggedIn(this)) {
            AccountPrefs preferences = AccountPrefs.getInstance(this);
            int accountSex = preferences.getUserSex();
            String accountName = preferences.getUserNick();
            String birthday = preferences.getUserBirth();
            String accountLogo = preferences.getUserLogo();
            int normalTime = preferences.getUserNormal();
            int accountHorosIndex = -1;
            try {
                if (!TextUtils.isEmpty(birthday)) {
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                    // parse fills the format's own calendar, which is read back here.
                    // Calendar.MONTH is zero-based, so 1990-03-15 gives month 3 after the +1.
                    df.parse(birthday);
                    Calendar calendar = df.getCalendar();
                    int year = calendar.get(Calendar.YEAR);
                    int month = calendar.get(Calendar.MONTH) + 1;
                    int day = calendar.get(Calendar.DAY_OF_MONTH);
                    // With normalTime 1 the birthday is used as stored. Other values run it
                    // through nongliToGongli, whose array holds year, month and day at indices 0,
                    // 1 and 2. In either case the index stays -1 if isYearInRange rejects the
                    // year.
                    if (normalTime == 1) {
                        if (CalendarUtils.isYearInRange(year)) {
                            accountHorosIndex = CalendarUtils.getAstroIndex(month, day);
                        }
                    } else {
                        CnNongLiManager lm = new CnNongLiManager();
                        long gongli[] = lm.nongliToGongli(year, month, day, false);
                        if (CalendarUtils.isYearInRange((int) gongli[0])) {
                            accountHorosIndex = CalendarUtils.getAstroIndex((int) gongli[1], (int) gongli[2]);
                        }
                    }
                }
            } catch (Exception e) {
                // 生日无法解析时保持默认星座
            }

            // Account sex 0 puts the account holder on the right and the passed person on the
            // left, and any other value does the reverse. A side with no known sign falls back to
            // 5 on the right and 7 on the left.
            if (accountSex == 0) { // 女
                rightNameEdit.setText(accountName);
                rightAvatar = accountLogo;
                rightImage.loadImage(rightAvatar, R.drawable.blank);
                rightIndex = accountHorosIndex == -1 ? 5 : accountHorosIndex;
                leftNameEdit.setText(name);
                leftAvatar = logo;
                leftImage.loadImage(leftAvatar, R.drawable.blank);
                leftIndex = horosIndex == -1 ? 7 : horosIndex;
            } else {
                leftNameEdit.setText(accountName);
                leftAvatar = accountLogo;
                leftImage.loadImage(leftAvatar, R.drawable.blank);
                leftIndex = accountHorosIndex == -1 ? 7 : accountHorosIndex;
                rightNameEdit.setText(name);
                rightAvatar = logo;
                rightImage.loadImage(rightAvatar, R.drawable.blank);
                rightIndex = horosIndex == -1 ? 5 : horosIndex;
            }
        } else {
            // Without an account, the other side keeps empty text and only gets the default wheel
            // position.
            if (sex == 0) {
                rightNameEdit.setText(name);
                rightAvatar = logo;
                rightImage.loadImage(rightAvatar, R.drawable.blank);
                rightIndex = horosIndex == -1 ? 5 : horosIndex;
                leftIndex = 7;
            } else {
                leftNameEdit.setText(name);
                leftAvatar = logo;
                leftImage.loadImage(leftAvatar, R.drawable.blank);
                leftIndex = horosIndex == -1 ? 7 : horosIndex;
                rightIndex = 5;
            }
        }
        // Setting the selection to the text length puts the cursor after any prefilled name.
        leftWheel.setCurrentItem(leftIndex);
        rightWheel.setCurrentItem(rightIndex);
        leftNameEdit.setSelection(leftNameEdit.getText().toString().length());
        rightNameEdit.setSelection(rightNameEdit.getText().toString().length());
    }

    private void initViews() {

        // 创建等待dialog
        loadingDialog = CalendarUtils.createLoadingDialog(AstroPairActivity.this, getString(R.string.uploading_photo), true);

        dividerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, CalendarUtils.dipToPx(this, 1.0F));

        pairList = new ArrayList<>();
        horoscopeKeys = getResources().getStringArray(R.array.astro_key);
        horoscopeNames = getResources().getStringArray(R.array.astro_name);
        horoscopeDates = getResources().getStringArray(R.array.astro_date_2);

        inflater = LayoutInflater.from(getApplicationContext());
        // Created on the main thread, so its messages are handled there even when worker threads
        // send them.
        uiHandler = new ActivityHandler(this);
        rootLayout = (RelativeLayout) findViewById(R.id.root_layout);
        setupRootView(rootLayout);
        leftWheel = (WheelView) findViewById(R.id.left_wheelView);
        rightWheel = (WheelView) findViewById(R.id.right_wheelView);

        leftAdapter = new HoroscopeWheelAdapter(this);
        leftAdapter.setData(horoscopeNames, horoscopeDates);
        // Each wheel gets its own adapter over the same arrays, sized by horoscopeNames.length.
        leftWheel.setWheelAdapter(leftAdapter, horoscopeNames.length);

        rightAdapter = new HoroscopeWheelAdapter(this);
        rightAdapter.setData(horoscopeNames, horoscopeDates);
        rightWheel.setWheelAdapter(rightAdapter, horoscopeNames.length);

        backButton = (ETIconButtonTextView) findViewById(R.id.button_back);
        shareButton = (ETIconButtonTextView) findViewById(R.id.btn_share);
        leftHead = (RelativeLayout) findViewById(R.id.rl_left_head);
        rightHead = (RelativeLayout) findViewById(R.id.rl_right_head);
        leftImage = (ETNetworkImageView) findViewById(R.id.img_astro_left);
        rightImage = (ETNetworkImageView) findViewById(R.id.img_astro_right);
        leftImage.setDisplayMode(ETImageView.DisplayMode.CIRCLE);
        rightImage.setDisplayMode(ETImageView.DisplayMode.CIRCLE);
        leftNameEdit = (EditText) findViewById(R.id.edit_left);
        rightNameEdit = (EditText) findViewById(R.id.edit_right);
        pairButton = (Button) findViewById(R.id.btn_pair);
        pairLayout = (LinearLayout) findViewById(R.id.layout_pair);
        switchButton = (ImageView) findViewById(R.id.image_switch);
        // The clickable views all route to onClick, which tells them apart by identity.
        switchButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        leftHead.setOnClickListener(this);
        rightHead.setOnClickListener(this);
        pairButton.setOnClickListener(this);
    }

    private void swapSides() {
        // The left values are captured before they are overwritten. Both indexes come from the
        // wheels' current items rather than the fields, so scrolling that was not yet saved
        // carries over in the swap.
        String leftName = leftNameEdit.getText().toString().trim();
        int leftHorosIndex = leftWheel.getCurrentItem();
        String leftLogo = leftAvatar;
        String rightName = rightNameEdit.getText().toString().trim();
        leftNameEdit.setText(rightName);
        leftAvatar = rightAvatar;
        leftImage.loadImage(leftAvatar, R.drawable.blank);
        leftIndex = rightWheel.getCurrentItem();
        rightNameEdit.setText(leftName);
        rightAvatar = leftLogo;
        rightImage.loadImage(rightAvatar, R.drawable.blank);
        rightIndex = leftHorosIndex;
        // Adapters are reattached before positions are set, following the same
        // adapter-then-position order used in initViews and the loaders.
        leftWheel.setWheelAdapter(leftAdapter, horoscopeNames.length);
        rightWheel.setWheelAdapter(rightAdapter, horoscopeNames.length);
        leftWheel.setCurrentItem(leftIndex);
        rightWheel.setCurrentItem(rightIndex);
        leftNameEdit.setSelection(leftNameEdit.getText().toString().length());
        rightNameEdit.setSelection(rightNameEdit.getText().toString().length());
    }

    public void loadSavedProfile() {
        try {
            // The string is the JSON written by saveCurrentPair, which CoupleProfile.parseJson
            // turns into the fields read below.
            String config = preferences.getAstroPairString();
            if (!TextUtils.isEmpty(config)) {
                JSONObject obj = new JSONObject(config);
                CoupleProfile pro = new CoupleProfile();
                pro.parseJson(obj);
                leftNameEdit.setText(pro.nameA);
                // Signs are matched case-insensitively against horoscopeKeys. With no match the
                // index keeps its previous value, which is 0 on a fresh activity.
                for (int i = 0; i < horoscopeKeys.length; i++) {
                    if (horoscopeKeys[i].toLowerCase().equals(pro.horoscopeA.toLowerCase())) {
                        leftIndex = i;
                        break;
                    }
                }
                rightNameEdit.setText(pro.nameB);
                for (int i = 0; i < horoscopeKeys.length; i++) {
                    if (horoscopeKeys[i].toLowerCase().equals(pro.horoscopeB.toLowerCase())) {
                        rightIndex = i;
                        break;
                    }
                }
                leftAvatar = pro.avatarA;
                rightAvatar = pro.avatarB;
                leftImage.loadImage(pro.avatarA, R.drawable.blank);
                rightImage.loadImage(pro.avatarB, R.drawable.blank);
            } else {
                // With no saved pair, the defaults are the same as in loadUserInfo: 7 on the left
                // and 5 on the right.
                leftIndex = 7;
                rightIndex = 5;
            }
            leftWheel.setCurrentItem(leftIndex);
            rightWheel.setCurrentItem(rightIndex);
            leftNameEdit.setSelection(leftNameEdit.getText().toString().length());
            rightNameEdit.setSelection(rightNameEdit.getText().toString().length());
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    private void loadCachedList() {
        try {
            CacheManager cache = CacheManager.getInstance(this);
            // Only the first row is used, and its column 2 is passed on as the response text.
            Cursor dataCursor = cache.queryCache(logTag);
            if (dataCursor != null) {
                if (dataCursor.moveToNext()) {
                    String data = dataCursor.getString(2);
                    // Passing false keeps the cached copy from being written back to the cache.
                    handleListResponse(data, false);
                }
                dataCursor.close();
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    private void fetchPairList() {
        // When offline, a toast is shown and whatever the cache rendered stays on screen.
        if (!CalendarUtils.isNetworkAvailable(this)) {
            CalendarUtils.showToast(this, R.string.checknet);
            return;
        }
        new Thread() {
            @Override
            public void run() {
                try {
                    NetworkManager manager = NetworkManager.getInstance();
                    String result = manager.doGet(ApiUrls.ASTRO_PAIR_LIST);
                    // Parsing happens on this worker thread, and only the handler touches views.
                    handleListResponse(result, true);
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                    // A failed request sends message 2, which hides the list, including any cached
                    // rows already shown.
                    uiHandler.sendEmptyMessage(2);
                }
            }
        }.start();
    }

    /**
     * synchronized stops the main-thread cache parse and the worker-thread network parse from
     * clearing and filling pairList at the same time. Status 1000 rebuilds the list, caches it
     * when flag is true and sends 1 to render it. Empty data or any other status sends 2.
     */
    private synchronized void handleListResponse(String data, boolean flag) throws JSONException {
        if (!TextUtils.isEmpty(data)) {
            JSONObject obj = new JSONObject(data);
            if (obj.optInt("status") == 1000) {
                JSONArray array = obj.optJSONArray("data");
                pairList.clear();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject pairObj = array.optJSONObject(i);
                    CoupleInfo coupleInfo = new CoupleInfo();
                    coupleInfo.parseJson(pairObj);
                    pairList.add(coupleInfo);
                }
                if (flag) {
                    CacheManager cache = CacheManager.getInstance(this);
                    // Saved with the current time under logTag, the key that loadCachedList
                    // queries.
                    cache.saveCache(logTag, data, System.currentTimeMillis());
                }
                uiHandler.sendEmptyMessage(1);
            } else {
                uiHandler.sendEmptyMessage(2);
            }
        } else {
            uiHandler.sendEmptyMessage(2);
        }
    }

    /**
     * Holds the activity weakly, so queued messages don't keep a finished activity alive. Each
     * case rechecks the reference before using it.
     */
    private static class ActivityHandler extends Handler {

        private WeakReference<AstroPairActivity> activityRef;

        public ActivityHandler(AstroPairActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 renders pairList and 2 hides it. Messages 3 to 5 drive the upload dialog,
            // and 4 carries the uploaded image URL in obj.
            switch (msg.what) {
                case 1:
                    if (activityRef.get() != null) {
                        activityRef.get().renderPairList();
                    }
                    break;
                case 2:
                    if (activityRef.get() != null) {
                        activityRef.get().pairLayout.setVisibility(View.GONE);
                    }
                    break;
                case 3:// 开始上传
                    if (activityRef.get() != null) {
                        activityRef.get().loadingDialog.show();
                    }
                    break;
                case 4: // 上传成功
                    if (activityRef.get() != null) {
                        activityRef.get().loadingDialog.dismiss();
                        activityRef.get().showToast(R.string.uploadsuccess_photo);
                        String imageUrl = (String) msg.obj;
                        // pickTarget chooses the side. At -1 the dialog closes and the toast
                        // shows, but no avatar changes.
                        if (activityRef.get().pickTarget == 0) {
                            activityRef.get().leftImage.loadImage(imageUrl, R.drawable.blank);
                            activityRef.get().leftAvatar = imageUrl;
                        } else if (activityRef.get().pickTarget == 1) {
                            activityRef.get().rightImage.loadImage(imageUrl, R.drawable.blank);
                            activityRef.get().rightAvatar = imageUrl;
                        }
                    }
                    break;
                case 5: // 上传失败
                    if (activityRef.get() != null) {
                        activityRef.get().loadingDialog.dismiss();
                        activityRef.get().showToast(R.string.uploadlogoerr);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void renderPairList() {
        // Rows are rebuilt from scratch each time, so a cache render followed by a network render
        // leaves only the newer list.
        pairLayout.setVisibility(View.VISIBLE);
        pairLayout.removeAllViews();
        for (int i = 0; i < pairList.size(); i++) {
            CoupleInfo info = pairList.get(i);
            View view = createItemView();
            // The tag is the index that onClick uses to look the pair up again.
            view.setTag(i);
            view.setOnClickListener(this);
            TextView leftLabel = (TextView) view.findViewById(R.id.tv_pair_name_left);
            TextView rightLabel = (TextView) view.findViewById(R.id.tv_pair_name_right);
            if (info.first != null) {
                leftLabel.setText(info.first.name);
            }
            if (info.second != null) {
                rightLabel.setText(info.second.name);
            }
            pairLayout.addView(view);
            // Dividers go only between rows, so three pairs give three rows and two dividers.
            if (i != pairList.size() - 1) {
                pairLayout.addView(createDividerView(), dividerParams);
            }
        }
    }

    private void showToast(int stringRes) {
        CalendarUtils.showToast(AstroPairActivity.this, getString(stringRes));
    }

    private void saveCurrentPair() {
        try {
            // Stores the pair as JSON, with a-prefixed keys for the left side and b-prefixed keys
            // for the right. leftIndex and rightIndex must already be synced from the wheels, as
            // the pair click does just before calling this.
            JSONObject obj = new JSONObject();
            obj.put("aSex", "1");
            obj.put("aName", leftNameEdit.getText().toString().trim());
            obj.put("aHoroscope", horoscopeKeys[leftIndex]);
            obj.put("aAvatar", leftAvatar);
            obj.put("bSex", "0");
            obj.put("bName", rightNameEdit.getText().toString().trim());
            obj.put("bHoroscope", horoscopeKeys[rightIndex]);
            obj.put("bAvatar", rightAvatar);
            String data = obj.toString();
            preferences.setAstroPairString(data);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    protected void pickPhoto() {
        try {
            // A fresh timestamped output path is chosen, and its folder created, before the picker
            // opens, because the cropper later writes straight to that file.
            imagePath = ThemeColors.imageDir + System.currentTimeMillis() + ".jpg";
            File file = new File(imagePath);
            File dir = file.getParentFile();
            if (!dir.exists()) {
                dir.mkdirs();
            }
            Intent intent = new Intent(this, SelectLocalPicturesActivity.class);
            intent.putExtra("actionType", 2);
            intent.putExtra("only", true);
            // Request code 0 comes back in onActivityResult, which hands the picked path to
            // cropImage.
            startActivityForResult(intent, 0);

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Non-OK results, such as a cancelled pick or crop, are ignored and leave the avatar as it
        // was.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    if (intent != null) {
                        ArrayList<String> list = intent.getStringArrayListExtra("pictures");
                        if (null != list && list.size() > 0) {
                            // Only the first picture in the list is used.
                            cropImage(list.get(0));
                        }
                    }
                    break;
                case 1:
                    // Code 1 is the crop result. The cropped image is read from imagePath rather
                    // than from the intent.
                    uploadPhoto();
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    public void cropImage(String filePath) {
        try {
            Intent intent = new Intent("com.android.camera.action.CROP");
            // The source is shared through FileProvider with a read grant, while the output goes
            // to a file URI for imagePath. return-data false keeps the bitmap out of the result
            // intent, and the result comes back with request code 1.
            intent.setDataAndType(FileProvider.getUriForFile(AstroPairActivity.this.getApplicationContext(), "cn.ralvitor.ecalendar.fileprovider", new File(filePath)), "image/*");
            intent.putExtra("crop", "true");
            // aspectX aspectY 是宽高的比例
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            // outputX outputY 是剪裁图片的宽高
            intent.putExtra("outputX", 400);
            intent.putExtra("outputY", 400);
            // 将剪切的图片保存到目标Uri中
            intent.putExtra("output", Uri.parse("file://" + imagePath));
            intent.putExtra("noFaceDetection", true); // no face detection
            intent.putExtra("return-data", false);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            AstroPairActivity.this.startActivityForResult(intent, 1);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    private void uploadPhoto() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // Message 3 shows the loading dialog before the upload starts.
                    uiHandler.sendEmptyMessage(3);
                    boolean isExit = new File(imagePath).exists();
                    if (isExit) {
                        ImageUploader uploader = new ImageUploader(AstroPairActivity.this);
                        JSONObject object = uploader.upload(imagePath);
                        // Success requires a status string of "1000" plus a url field. Any other
                        // status, or an exception, sends 5.
                        if (object.has("status") && object.getString("status").equals("1000")) {
                            String url = object.getString("url");
                            // The URL travels in obj to handler case 4, which assigns it to the
                            // side chosen by pickTarget.
                            Message message = Message.obtain();
                            message.what = 4;
                            message.obj = url;
                            uiHandler.sendMessage(message);
                        } else {
                            uiHandler.sendEmptyMessage(5);
                        }
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                    uiHandler.sendEmptyMessage(5);
                }
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued messages, so none is handled after the activity is destroyed.
        uiHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void beforeFinish() {
        super.beforeFinish();
        // Hides the keyboard opened from the name fields before the screen closes.
        CalendarUtils.hideSoftKeyboard(leftNameEdit);
    }
}
