/*
 * Lets the user pick images from the device's media store, take a new photo or draw one, and
 * returns the chosen file paths with their rotation angles to the caller. On start it checks
 * storage permission, then a worker thread groups the media store by bucket into folder entries
 * and posts handler messages that trigger the first picture load. Each picture load runs on its
 * own thread, caches the rows per folder index, and posts the list back to the main thread, where
 * a folder-index check drops results for a folder the user has already left. Taps on the grid
 * toggle selection within the limit and keep a per-picture order number; the complete button, the
 * camera and the drawing screen each end the activity with a result.
 */
package cn.ralvitor.ecalendar.tools.notebook.imagelvjing;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.MediaColumns;
import android.support.v4.content.FileProvider;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.log.Logger;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.common.helper.glide.ImageLoader;
import cn.ralvitor.ecalendar.common.util.ScreenUtils;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.feature.PermissionCallback;
import cn.ralvitor.ecalendar.feature.PermissionUtils;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.play.R;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * The intent extras read in onCreate shape its behaviour: a selection limit, single-pick mode, a
 * count of images the caller already holds, numbered badges, and whether the camera and drawing
 * tiles are hidden.
 */
public class SelectLocalPicturesActivity extends EFragmentActivity implements View.OnClickListener {
    private GridView pictureGrid = null;
    private LoadingView loadingView = null;
    /**
     * List the grid currently shows; it is replaced wholesale when a load finishes, and for the
     * All folder it starts with the camera and drawing tiles unless justShowLocal is set.
     */
    private ArrayList<PictureInfo> pictures = new ArrayList<PictureInfo>();
    private ArrayList<FolderInfo> folders = new ArrayList<FolderInfo>();
    /**
     * Rows loaded per folder index, kept so that switching back to a folder skips the query; for
     * index 0 the list holds only real pictures, and the two tiles are prepended fresh on each
     * load.
     */
    private HashMap<Integer, ArrayList<PictureInfo>> pictureCache = new HashMap<>();
    private PictureAdapter pictureAdapter = null;
    LayoutInflater inflater;
    ContentResolver contentResolver;
    /**
     * -1 means no limit; any other value caps selectedPaths plus existingCount.
     */
    private int maxSelectNum = -1;// 可以选择的数量
    /**
     * selectedPaths and selectedOrientations are index-aligned: every add and remove touches both
     * at the same position, so the two result extras line up.
     */
    private ArrayList<String> selectedPaths = new ArrayList<String>();// 已选中的图片地址列表
    private ArrayList<Integer> selectedOrientations = new ArrayList<Integer>();// 已选中的图片的旋转角度
    /**
     * Pictures in the order they were tapped, used only to renumber order values when one is
     * deselected.
     */
    private ArrayList<PictureInfo> selectedPictures = new ArrayList<>();
    /**
     * Order number last handed out; it rises on each add and falls on each removal, so it stays
     * one less than the number of selected pictures.
     */
    private int selectedIndex = -1;
    private boolean onlySelect = false;// 是否为只选择一张图片
    private TextView titleText;
    private TextView countText;// 标题栏右上角的已选中的图片数的标签
    private ETIconButtonTextView backButton;
    private LinearLayout completeLayout;
    private LinearLayout categoryHeadLayout;
    private RelativeLayout rootLayout;
    private ETIconButtonTextView arrowButton;
    private FolderAdapter folderAdapter;
    private ListView folderListView;
    private FrameLayout folderListContainer;
    private Cursor folderCursor;
    private TextView folderNameText;
    private ImageCacheManager imageCacheManager;
    private String currentFolderName = "";
    private int currentFolderIndex = 0;
    private int gridHeight = 480;
    private String cameraFilePath = "";
    /**
     * Images the caller already holds; they count toward maxSelectNum and are added into the
     * counter label.
     */
    private int existingCount = 0;// 已经包含的图片数目
    /**
     * Both picture loaders skip any row for which DATA, SIZE, _ID or ORIENTATION is missing from
     * this projection.
     */
    private static final String[] PROJECTION = new String[]{MediaStore.MediaColumns.DATA, MediaColumns.DISPLAY_NAME,
            Images.ImageColumns.LATITUDE, Images.ImageColumns.LONGITUDE, Images.ImageColumns._ID, MediaColumns.SIZE,
            Images.ImageColumns.ORIENTATION};
    private LinearLayout noPermissionLayout, setPermissionLayout;
    /**
     * Starts true and is set false when the first check fails, so onResume re-checks after the
     * user returns from the settings screen.
     */
    private boolean hasPermission = true;
    private boolean justShowLocal = false,needNumHint = false;
    private int fromType = 0;

    private enum Action {add, sub}

    /**
     * Main-thread handler through which the worker threads reach the views; code 6 starts a
     * picture load, 2 builds or refreshes the folder list, 14 and 15 show the spinner and then the
     * loaded pictures, 5 reports a failed camera setup and 22 sets a cancelled result.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    if (folderAdapter == null) {
                        folderAdapter = new FolderAdapter();
                        folderListView.setAdapter(folderAdapter);
                    } else {
                        folderAdapter.notifyDataSetChanged();
                    }
                    break;
                case 3:
                    if (folderAdapter != null) {
                        folderAdapter.notifyDataSetChanged();
                    }
                    break;
                case 5:
                    CalendarUtils.showToast(SelectLocalPicturesActivity.this, getResources()
                            .getString(R.string.not_found_capture));
                    break;
                case 6:
                    loadPictures();
                    break;
                case 14:// 显示查询进度对话框
                    loadingView.setVisibility(View.VISIBLE);
                    break;
                case 15:// 隐藏进度对话框，显示查询结果
                    // Loads run in the background and may finish after the user has picked another
                    // folder; a result whose folder index is no longer current is dropped and the
                    // spinner stays up for the newer load.
                    if (msg.arg1 != currentFolderIndex) {
                        break;
                    }
                    loadingView.setVisibility(View.GONE);
                    // The adapter keeps this same list reference, so later selection changes on
                    // its items show up after notifyDataSetChanged.
                    pictures = (ArrayList<PictureInfo>) msg.obj;
                    if (pictureAdapter == null) {
                        pictureAdapter = new PictureAdapter();
                        pictureAdapter.setData(pictures);
                        pictureGrid.setAdapter(pictureAdapter);
                    } else {
                        pictureAdapter.setData(pictures);
                        pictureAdapter.notifyDataSetChanged();
                    }
                    break;
                // Sent by deleteTempFile after a camera or drawing screen comes back without
                // RESULT_OK; it only sets the result and does not finish.
                case 22:
                	setResult(RESULT_CANCELED);
                	break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selectlocalpictures);
        // Missing extras keep the defaults: no limit, multi-select, nothing held yet, check marks
        // instead of numbers, tiles shown, and source type 0 for tracking.
        maxSelectNum = getIntent().getIntExtra("canselectPicNums", maxSelectNum);
        onlySelect = getIntent().getBooleanExtra("only", false);
        existingCount = getIntent().getIntExtra("imagesNum", 0);
        needNumHint = getIntent().getBooleanExtra("needNumHint",false);
        justShowLocal = getIntent().getBooleanExtra("justShowLocal",false);
        fromType = getIntent().getIntExtra("from",0);
        contentResolver = getContentResolver();
        inflater = LayoutInflater.from(this);
        DisplayMetrics display = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(display);
        // Folder list height is two thirds of the screen minus 20dp; for a 1920px-high screen at
        // density 3 it is (1920 - 60) * 2 / 3 = 1240px. It must be set before initViews, because
        // setupGridListener reads it.
        gridHeight = (int) ((display.heightPixels - display.density * 20) * 2 / 3);
        imageCacheManager = ImageCacheManager.getInstance(getApplicationContext());
        initViews();
    }
    /**
     * Wires the views and then starts loading; folderListContainer and folderNameText are looked
     * up after the folder click listener is set, but that listener only uses them when a click
     * arrives.
     */
    private void initViews() {
        rootLayout = (RelativeLayout) findViewById(R.id.rl_root);
        setupRootView(rootLayout);
        countText = (TextView) findViewById(R.id.textView1);
        titleText = (TextView) findViewById(R.id.textView_title);
        backButton = (ETIconButtonTextView) findViewById(R.id.button_back);
        completeLayout = (LinearLayout) findViewById(R.id.layout_complete);
        categoryHeadLayout = (LinearLayout) findViewById(R.id.layout_head_category);
        categoryHeadLayout.setOnClickListener(this);
        arrowButton = (ETIconButtonTextView) findViewById(R.id.iv_arrow);
        folderListView = (ListView) findViewById(R.id.listView1);
        folderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Switching folders records the name and index first, because loadPictures
                // snapshots both and message 15 compares its arg1 to currentFolderIndex.
                currentFolderName = folders.get(position).name;
                currentFolderIndex = position;
                if (folderAdapter != null) {
                    folderAdapter.notifyDataSetChanged();
                }
                // Index 0 is the synthetic all-pictures entry, so the header shows a fixed label
                // instead of its name.
                if (currentFolderIndex == 0) {
                    folderNameText.setText("全部");
                } else {
                    folderNameText.setText(currentFolderName);
                }
                // Empties the grid right away while the worker thread queries the newly chosen
                // folder.
                pictures = new ArrayList<PictureInfo>();
                if (pictureAdapter != null) {
                    pictureAdapter.setData(pictures);
                    pictureAdapter.notifyDataSetChanged();
                }
                loadPictures();
                folderListContainer.setVisibility(View.GONE);
                pictureGrid.setEnabled(true);
                // Turns the arrow back to its closed position, matching the hide branch in
                // onClick.
                com.nineoldandroids.view.ViewHelper.setRotation(arrowButton, 0.0F);
            }
        });
        folderListContainer = (FrameLayout) findViewById(R.id.layout_listview);
        folderNameText = (TextView) findViewById(R.id.textView2);
        backButton.setOnClickListener(this);
        pictureGrid = (GridView) findViewById(R.id.gridView1);
        // The counter shows the total including images the caller already has, as "n" with no
        // limit or "n/max" otherwise; with nothing held it stays hidden.
        if (existingCount > 0) {
            countText.setVisibility(View.VISIBLE);
            if (-1 == maxSelectNum) {
                countText.setText(existingCount + "");
            } else {
                countText.setText(existingCount + "/" + maxSelectNum);
            }
        } else {
            countText.setVisibility(View.GONE);
        }
        loadingView = (LoadingView) findViewById(R.id.loadingView1);
        completeLayout.setOnClickListener(this);
        // Stays disabled until the first picture is selected; the grid click handler toggles it as
        // the selection becomes non-empty or empty.
        completeLayout.setEnabled(false);
        folderListContainer.setVisibility(View.GONE);
        folderListContainer.setFocusable(false);
        folderListContainer.setClickable(false);
        folderListContainer.setOnClickListener(this);
        noPermissionLayout = (LinearLayout) findViewById(R.id.ll_no_permission);
        setPermissionLayout = (LinearLayout) findViewById(R.id.ll_set_permission);
        setPermissionLayout.setOnClickListener(this);
        setupGridListener();
        CalendarUtils.applyTitleTheme(backButton, this);
        CalendarUtils.applyTitleTheme(arrowButton, this);
        CalendarUtils.applyTitleTheme(folderNameText, this);
        CalendarUtils.applyTitleTheme(countText, this);
        CalendarUtils.applyTitleTheme(titleText, this);

        // Without storage permission the no-permission panel stays up and nothing is loaded until
        // the callback grants it or onResume finds it granted.
        if (!checkStoragePermission()) {
            noPermissionLayout.setVisibility(View.VISIBLE);
            hasPermission = false;
            PermissionUtils.requestPermissions(this, new PermissionCallback() {
                @Override
                public void onResult(boolean result) {
                    if (result) { // 允许
                        hasPermission = true;
                        noPermissionLayout.setVisibility(View.GONE);
                        loadFolders();
                    }
                }
            }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            hasPermission = true;
            noPermissionLayout.setVisibility(View.GONE);
            loadFolders();
        }
    }

    /**
     * Reports true when the check itself throws, so loading goes ahead in that case.
     */
    public boolean checkStoragePermission() {
        try {
            if (PermissionChecker.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            return true;
        }
        return true;
    }

    private void setupGridListener() {
        // The folder list gets the precomputed height so it covers only part of the screen over
        // the grid.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, gridHeight);
        folderListView.setLayoutParams(params);
        pictureGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes into pictures, which for the All folder begins with the two
                // tile placeholders whose path is empty.
                PictureInfo picture = pictures.get(position);
                // GIFs above 5 MB are refused: a 6,000,000-byte file has sizeKb 6000000 / 1024 =
                // 5859, above 5 * 1024 = 5120. The placeholder tiles have an empty path, so they
                // never hit this check.
                if (picture.path.endsWith("gif") && picture.sizeKb > 5 * 1024) {
                    CalendarUtils.showToast(SelectLocalPicturesActivity.this, R.string.gif_photo_hint_str);
                    return;
                }
                // Positions 0 and 1 of the All folder are the camera and drawing tiles, present
                // only when justShowLocal is false; the same condition decides their look in
                // PictureAdapter.getView.
                if (currentFolderIndex == 0 && position == 0 && !justShowLocal) {
                    openCamera();
                    return;
                } else if (currentFolderIndex == 0 && position == 1 && !justShowLocal) {
                    openDrawing();
                    return;
                }
                // Single-pick mode returns the tapped picture at once, without touching selection
                // flags or the counter.
                if (onlySelect) {
                    selectedPaths.add(picture.path);
                    selectedOrientations.add(picture.orientation);
                    Intent intent = new Intent();
                    intent.putStringArrayListExtra("pictures", selectedPaths);
                    intent.putIntegerArrayListExtra("orientation", selectedOrientations);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    // The flag is flipped first; the branches below then add or remove the path
                    // and revert the flip when the limit is reached.
                    picture.selected = !picture.selected;
                    if (!picture.selected) {
                        // Finds the path in selectedPaths and removes the same index from
                        // selectedOrientations to keep the two lists aligned.
                        for (int i = 0; i < selectedPaths.size(); i++) {
                            if (selectedPaths.get(i).equals((picture.path))) {
                                selectedPaths.remove(i);
                                selectedOrientations.remove(i);
                                updateSelection(Action.sub, picture);
                                break;
                            }
                        }
                    } else {
                        if (-1 == maxSelectNum) {
                            selectedPaths.add(picture.path);
                            selectedOrientations.add(picture.orientation);
                            updateSelection(Action.add, picture);
                        } else {
                            // Room is checked against paths picked here plus existingCount: with
                            // max 9, 2 existing and 7 picked, 9 > 9 is false and the tap is
                            // refused.
                            if (maxSelectNum > selectedPaths.size() + existingCount) {
                                selectedPaths.add(picture.path);
                                selectedOrientations.add(picture.orientation);
                                updateSelection(Action.add, picture);
                            } else {
                                // Undoes the flip done above so the picture stays unselected.
                                picture.selected = !picture.selected;
                                CalendarUtils.showToast(getApplicationContext(), "图片已选满");
                            }
                        }
                    }
                    // Redraws the grid so check marks or order numbers follow the new state.
                    pictureAdapter.notifyDataSetChanged();
                    // With no picture picked here, the complete button is disabled and the counter
                    // falls back to existingCount alone, or hides when that is zero; otherwise it
                    // shows, for example, "5/9" for 3 picked, 2 existing and a limit of 9.
                    if (selectedPaths.size() == 0) {
                        completeLayout.setEnabled(false);
                        if (existingCount > 0) {
                            countText.setVisibility(View.VISIBLE);
                            if (-1 == maxSelectNum) {
                                countText.setText(selectedPaths.size() + existingCount + "");
                            } else {
                                countText.setText(selectedPaths.size() + existingCount + "/" + maxSelectNum);
                            }
                        } else {
                            countText.setVisibility(View.GONE);
                        }
                        CalendarUtils.applyTitleTheme(titleText, SelectLocalPicturesActivity.this);
                    } else {
                        completeLayout.setEnabled(true);
                        countText.setVisibility(View.VISIBLE);
                        if (-1 == maxSelectNum) {
                            countText.setText(selectedPaths.size() + existingCount + "");
                        } else {
                            countText.setText(selectedPaths.size() + existingCount + "/" + maxSelectNum);
                        }
                        CalendarUtils.applyTitleTheme(titleText, SelectLocalPicturesActivity.this);
                    }
                }
            }
        });
    }

    /**
     * Asks for the camera permission at the moment the camera tile is tapped and starts capture
     * only if it is granted.
     */
    private void openCamera() {
        PermissionUtils.requestPermissions(this, new PermissionCallback() {
            @Override
            public void onResult(boolean result) {
                super.onResult(result);
                if (result) {
                    launchCamera();
                } else {
                    CalendarUtils.showToast(getApplicationContext(), "请开启拍照权限");
                }
            }
        }, Manifest.permission.CAMERA);

    }

    /**
     * Keeps the order numbers of selected pictures contiguous from 0; deselection closes the gap
     * it leaves.
     */
    public void updateSelection(Action action, PictureInfo picture) {
    	if(action == Action.add) {
    		selectedIndex+=1;
    		picture.order = selectedIndex;
    		selectedPictures.add(picture);
    	} else {
    		selectedIndex-=1;
    		// Pictures numbered above the removed one shift down: with orders 0, 1, 2 and order 1
    		// removed, the remaining ones become 0 and 1, and selectedIndex drops from 2 to 1.
    		int removeIndex = picture.order;
    		picture.order = -1;
    		if(selectedPictures.contains(picture)) {
    			selectedPictures.remove(picture);
    		}
    		for(PictureInfo p : selectedPictures) {
    			if(p.order > removeIndex) {
    				p.order -= 1;
    			}
    		}
    	}
    }

    /**
     * Builds a target file and hands it to the system camera through a content URI; any exception,
     * including from the file provider, leads to the not-found toast through message 5.
     */
    private void launchCamera() {
        try{
            File folder = new File(ThemeColors.imageFolderPath);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            // The name is the current time in milliseconds, so each capture gets a new file.
            cameraFilePath = ThemeColors.imageFolderPath + new Date().getTime() + ".jpg";
            // If the main folder still does not exist after mkdirs, the backup folder is used, and
            // it must already exist or capture is abandoned with message 5.
            if (!folder.exists()) {
                cameraFilePath = ThemeColors.backupFolderPath + new Date().getTime() + ".jpg";
                folder = new File(ThemeColors.backupFolderPath);
                if (!folder.exists()) {
                    handler.sendEmptyMessage(5);
                    return;
                }
            }
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The URI comes from the app's file provider under the given authority, and the
            // read-grant flag lets the camera app access it when it writes the photo to
            // EXTRA_OUTPUT.
            Uri uri = FileProvider.getUriForFile(getApplicationContext(), "cn.ralvitor.ecalendar.fileprovider",
                    new File(cameraFilePath));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // Request code 0 routes the capture back to the camera branch of onActivityResult,
            // which reads cameraFilePath.
            startActivityForResult(intent, 0);
        }catch (Exception e){
            ThrowableExtension.printStackTrace(e);
            handler.sendEmptyMessage(5);
        }
    }
    private void openDrawing() {
        // Request code 5 expects the drawing screen to return the saved image path in the
        // "filePath" extra.
        startActivityForResult(new Intent(this, FingerPaintActivity.class), 5);
    }
    /**
     * Only files inside imageFolderPath are deleted, so a capture that went to the backup folder
     * is left in place.
     */
    private void deleteTempFile(){
        if (cameraFilePath != null && !cameraFilePath.equals("") && cameraFilePath.contains(ThemeColors.imageFolderPath)) {
            File temp = new File(cameraFilePath);
            if (temp.exists()) {
                temp.delete();
            }
        }
        handler.sendEmptyMessage(22);
    }
    /**
     * Any successful return ends this screen: code 100 passes RESULT_OK on without data, while the
     * camera (0) and drawing (5) returns replace the selection with the single new image. A non-OK
     * result removes the camera file and leaves the screen open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	if(resultCode == RESULT_OK){
    		if(requestCode == 100){
    			setResult(RESULT_OK);
    			finish();
    		}else if (requestCode == 0) {// 拍照返回
                Intent intent = new Intent();
                selectedPaths.clear();
                selectedPaths.add(cameraFilePath);
                selectedOrientations.clear();
                // Rotation is read from the file's EXIF data, not from the media store, since the
                // new file has no media store row yet.
                selectedOrientations.add(getExifRotation(cameraFilePath));
                intent.putStringArrayListExtra("pictures", selectedPaths);
                intent.putIntegerArrayListExtra("orientation", selectedOrientations);
                setResult(RESULT_OK, intent);
                finish();
            } else if (requestCode == 5) {
                Intent intent = new Intent();
                String picPath = data.getStringExtra("filePath");
                selectedPaths.clear();
                selectedPaths.add(picPath);
                selectedOrientations.clear();
                selectedOrientations.add(getExifRotation(picPath));
                intent.putStringArrayListExtra("pictures", selectedPaths);
                intent.putIntegerArrayListExtra("orientation", selectedOrientations);
                setResult(RESULT_OK, intent);
                finish();
            }
    		
    	}else{
    		deleteTempFile();
    	}
    }

	/**
	 * Maps the EXIF orientation tag to degrees; an unreadable file, a missing tag or any value
	 * other than the three rotations yields 0.
	 */
	public int getExifRotation(String imageFilePath) {
		int degree = 0;
		ExifInterface exif = null;
        // Read the EXIF tag
		try {
			exif = new ExifInterface(imageFilePath);
		} catch (IOException ex) {
			ThrowableExtension.printStackTrace(ex);
		}
        if (exif != null) {// Read corresponding EXIF tag values
        	int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
        	if (orientation != -1) {
        		if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
        			degree = 180;
        		else if ( orientation == ExifInterface.ORIENTATION_ROTATE_90)
        			degree = 90;
        		else if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
        			degree = 270;
        	}
        }
        return degree;
	}

    @Override
    public void onClick(View v) {
        // Back first closes the folder list if it is open, and only a second press cancels the
        // screen; onKeyDown applies the same rule to the hardware key.
        if (v == backButton) {
            if (folderListContainer.getVisibility() == View.VISIBLE) {
                folderListContainer.setVisibility(View.GONE);
                pictureGrid.setEnabled(true);
            } else {// 关闭自己
                setResult(RESULT_CANCELED);
                close();
            }
        } else if (v == completeLayout) {
            // 点击完成按钮
            if (selectedPaths.size() > 0) {// 已选择图片
                Intent intent = new Intent();
                intent.putStringArrayListExtra("pictures", selectedPaths);
                intent.putIntegerArrayListExtra("orientation", selectedOrientations);
                setResult(RESULT_OK, intent);
                close();
                // The click is tracked after the result is set, and a failure while building the
                // JSON is only logged, so the result is unaffected.
                try {
                    JSONObject object = new JSONObject();
                    if (fromType == 1) {
                        object.put("from", 1);
                    } else if (fromType == 2) {
                        object.put("from", 2);
                    } else {
                        object.put("from", 0);
                    }
                    AdEventTracker.trackEvent("click", -20141L, 50, 0, "", object.toString());
                } catch (Exception e) {
                    Logger.log(e.getMessage());
                }
            } else {// 一张图片都没有选择
                close();
            }
        } else if (v == categoryHeadLayout || v == folderListContainer) {
            if (folderListContainer.getVisibility() == View.VISIBLE) {
                pictureGrid.setEnabled(true);
                folderListContainer.setVisibility(View.GONE);
                com.nineoldandroids.view.ViewHelper.setRotation(arrowButton, 0.0F);
            } else {
                folderListContainer.setVisibility(View.VISIBLE);
                pictureGrid.setEnabled(false);
                com.nineoldandroids.view.ViewHelper.setRotation(arrowButton, 180.0F);
            }
        }else if(v == setPermissionLayout){
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // API 9 and later use the app details settings action; older versions use the legacy
            // settings activity with the package name as an extra.
            if (Build.VERSION.SDK_INT >= 9) {
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.fromParts("package", getPackageName(), null));
            } else if (Build.VERSION.SDK_INT <= 8) {
                intent.setAction(Intent.ACTION_VIEW);
                intent.setClassName("com.android.settings","com.android.settings.InstalledAppDetails");
                intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
            }
            startActivity(intent);
        }
    }

    /**
     * Runs the bucket query on a worker thread and adds to folders there; the main thread reads
     * folders only after message 2 arrives.
     */
    private void loadFolders() {
        folders.clear();
        new Thread(new Runnable() {
            @Override
            public void run() {
                ContentResolver contentResolver = getContentResolver();
                FolderInfo allFolder = new FolderInfo();
                allFolder.name = "全部图片";
                // The all-pictures entry always takes index 0 and gets its count from no query;
                // loadPictures fills its cover when it reads index 0.
                folders.add(allFolder);
                try {
                    // The selection closes the WHERE parenthesis and appends a GROUP BY clause, so
                    // each returned row carries one bucket name and the number of images in it.
                    folderCursor = contentResolver
                            .query(Images.Media.EXTERNAL_CONTENT_URI, new String[]{"bucket_display_name",
                                            "COUNT(" + "bucket_display_name" + ")"}, "0==0" + ") GROUP BY (" + "bucket_display_name",
                                    null, null);
                    if (folderCursor != null) {
                        while (folderCursor.moveToNext()) {
                            FolderInfo folder = new FolderInfo();
                            int nameIndex = folderCursor.getColumnIndex("bucket_display_name");
                            int countIndex = folderCursor.getColumnIndex("COUNT(" + "bucket_display_name" + ")");
                            if (nameIndex != -1 && countIndex != -1) {
                                folder.name = folderCursor.getString(nameIndex);
                                folder.count = folderCursor.getInt(countIndex);
                                // Buckets with an empty or null name are dropped, so such images
                                // appear only under the all-pictures entry.
                                if (!StringUtils.isEmptyOrNull(folder.name)) {
                                    // 获取缩略图
                                    loadFolderThumbnail(folder);
                                    folders.add(folder);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                } finally {
                    if (folderCursor != null) {
                        folderCursor.close();
                        folderCursor = null;
                    }
                    // Sent from finally so they go out even after a failed query: 6 loads the
                    // current folder's pictures, which for index 0 also fills the all-pictures
                    // cover, and 2 then builds or refreshes the folder list.
                    handler.sendEmptyMessage(6);
                    handler.sendEmptyMessage(2);
                }
            }
        }).start();

    }

    /**
     * One entry in the folder list; the cover fields come from the bucket's newest image.
     */
    class FolderInfo {
        String name = "";
        int count;
        String coverPath;// 文件夹中，第一张图片的路径
        long coverId;// 第一张图片的id
        int coverOrientation;// 第一张图片的图片方向
    }

    class PictureInfo {
        String path = "";// 图片路径
        int orientation = 0;// 图片的旋转角度
        long id;// 图片id
        boolean selected = false;// 是否被选中
        int sizeKb = 0;// 图片大小,kb
        /**
         * Zero-based position in the selection order, -1 when not selected; the badge shows order
         * + 1.
         */
        int order = -1;// 选择顺序
    }

    /**
     * Takes the newest image in the bucket by DATE_ADDED and copies its path, id and orientation
     * into the folder entry; each column is read only if the cursor has it.
     */
    private void loadFolderThumbnail(FolderInfo folderInfo) {
        Cursor cursor = getContentResolver().query(Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.MediaColumns.DATA, MediaColumns._ID, Images.ImageColumns.ORIENTATION},
                Images.ImageColumns.BUCKET_DISPLAY_NAME + "=?", new String[]{folderInfo.name},
                MediaStore.MediaColumns.DATE_ADDED + " DESC");
        if (cursor != null) {
            cursor.moveToFirst();
            int dataIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            int idIndex = cursor.getColumnIndex(MediaColumns._ID);
            int orientationIndex = cursor.getColumnIndex(Images.ImageColumns.ORIENTATION);
            if (dataIndex != -1) {
                folderInfo.coverPath = cursor.getString(dataIndex);
            }
            if (idIndex != -1) {
                folderInfo.coverId = cursor.getLong(idIndex);
            }
            if (orientationIndex != -1) {
                folderInfo.coverOrientation = cursor.getInt(orientationIndex);
            }
            cursor.close();
        }

    }

    class FolderViewHolder {
        TextView nameText;
        TextView countText;
        ETNetworkImageView coverImage;
    }

    /**
     * Rows come straight from folders; getItem and getItemId return placeholders, so clicks are
     * resolved by position in the item click listener.
     */
    private class FolderAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return folders.size();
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
            FolderViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.folder_select_item, null);
                holder = new FolderViewHolder();
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
                holder.countText = (TextView) convertView.findViewById(R.id.tv_count);
                holder.coverImage = (ETNetworkImageView) convertView.findViewById(R.id.imageView1);
                convertView.setTag(holder);
            } else {
                holder = (FolderViewHolder) convertView.getTag();
            }
            FolderInfo folder = folders.get(position);
            holder.nameText.setText(folder.name);
            // The all-pictures entry has no count, so its count label is hidden but keeps its
            // space.
            if (position == 0) {
                holder.countText.setVisibility(View.INVISIBLE);
            } else {
                holder.countText.setVisibility(View.VISIBLE);
                holder.countText.setText("(" + folder.count + "张)");
            }
            // An empty coverPath is possible for the all-pictures entry until loadPictures has set
            // it.
            holder.coverImage.loadImage(folder.coverPath, -1);
            return convertView;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if(!hasPermission) {
            if (checkStoragePermission()) {
                hasPermission = true;
                noPermissionLayout.setVisibility(View.GONE);
                loadFolders();
            }
        }
        try {
            JSONObject object = new JSONObject();
            if (fromType == 1) {
                object.put("from", 1);
            } else if (fromType == 2) {
                object.put("from", 2);
            } else {
                object.put("from", 0);
            }
            AdEventTracker.trackEvent("page_view", -2014L, 50, 1, "", object.toString());
        } catch (Exception e) {
            Logger.log(e.getMessage());
        }
    }

    /** Frees the image cache; called from onDestroy. */
    protected void releaseResources() {
        // The cache is cleared before the manager is released.
        imageCacheManager.clearCache();
        imageCacheManager.release();
    }
    @Override
    protected void onDestroy() {
        if (pictureCache != null) {
            pictureCache.clear();
        }
        releaseResources();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            if (folderListContainer.getVisibility() == View.VISIBLE) {
                folderListContainer.setVisibility(View.GONE);
                pictureGrid.setEnabled(true);
            } else {
                setResult(RESULT_CANCELED);
                close();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    class PictureViewHolder {
        ImageView imageView;
        ImageView checkImage;
        LinearLayout selectLayout;
        LinearLayout rootLayout;
        TextView orderText;
    }

    /**
     * The view holder is kept in a field and reassigned on each getView call, so it only refers to
     * the row being bound at that moment.
     */
    private class PictureAdapter extends BaseAdapter {
        private PictureViewHolder holder = null;
        private ArrayList<PictureInfo> items = new ArrayList<PictureInfo>();

        /**
         * Stores the given list by reference, not a copy, so it is the same list the activity
         * holds in pictures.
         */
        public void setData(ArrayList<PictureInfo> list) {
            this.items = list;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            if (convertView == null) {
                view = inflater.inflate(R.layout.select_pictures_from_device_activity_item, parent, false);
                ViewGroup.LayoutParams params = view.getLayoutParams();
                params.width = ScreenUtils.getScreenWidth(SelectLocalPicturesActivity.this) / 4;
                params.height = params.width;
                view.setLayoutParams(params);
                holder = new PictureViewHolder();
                holder.imageView = (ImageView) view.findViewById(R.id.imageView1);
                holder.checkImage = (ImageView) view.findViewById(R.id.imageView2);
                holder.orderText = (TextView)view.findViewById(R.id.tv_order_number);
                holder.selectLayout = (LinearLayout) view.findViewById(R.id.linearLayout_select);
                holder.rootLayout = (LinearLayout)view.findViewById(R.id.linearLayout_root);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (PictureViewHolder) convertView.getTag();
            }
            PictureInfo picture = items.get(position);
            // Same position and folder test as the click handler, so the two tiles are drawn only
            // where they act as camera and drawing.
            if (currentFolderIndex == 0 && position == 0 && !justShowLocal) {
                holder.imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                holder.rootLayout.setBackgroundColor(getResources().getColor(R.color.blue));
                holder.imageView.setImageResource(R.drawable.btn_ic_camera);
                holder.selectLayout.setVisibility(View.GONE);
            } else if (currentFolderIndex == 0 && position == 1 && !justShowLocal) {
                holder.imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                holder.rootLayout.setBackgroundColor(getResources().getColor(R.color.green));
                holder.imageView.setImageResource(R.drawable.btn_ic_draw);
                holder.selectLayout.setVisibility(View.GONE);
            } else {
                holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// Clears the tile background left behind by a recycled camera or drawing row.
				holder.rootLayout.setBackgroundColor(0);
                ImageLoader.getInstance().loadImage(SelectLocalPicturesActivity.this, holder.imageView, picture.path);
                holder.selectLayout.setVisibility(picture.selected ? View.VISIBLE : View.GONE);
                // Numbered mode shows the selection order in a round badge, or an empty gray dot
                // when the picture is unselected; otherwise a plain check mark sits over a dark
                // overlay.
                if(needNumHint){
                    holder.selectLayout.setBackgroundColor(getResources().getColor(R.color.white_60));
                    holder.checkImage.setVisibility(View.GONE);
                    holder.orderText.setVisibility(View.VISIBLE);
                    if (picture.order != -1) {
                        CalendarUtils.setRoundBackground(holder.orderText, CalendarUtils.dipToPx(getApplicationContext(), 1.0F), Color.WHITE, Color.WHITE, ThemeColors.themeColor, ThemeColors.themeColor, CalendarUtils.dipToPx(getApplicationContext(), 9.0F), CalendarUtils.dipToPx(getApplicationContext(), 9.0F), CalendarUtils.dipToPx(getApplicationContext(), 9.0F), CalendarUtils.dipToPx(getApplicationContext(), 9.0F));
                        holder.orderText.setText(String.valueOf(picture.order+1));
                    }else if(picture.order == -1){
                        holder.orderText.setBackgroundResource(R.drawable.bg_gray_point_withstoken);
                        holder.orderText.setText("");
                    }
                } else {
                    holder.selectLayout.setBackgroundColor(getResources().getColor(R.color.black_60));
                    holder.checkImage.setVisibility(View.VISIBLE);
                    holder.orderText.setVisibility(View.GONE);
                }
            }
            return view;
        }
    }

    /**
     * Folder index and name are captured before the thread starts, so a later folder switch cannot
     * change what this load queries or how its result is tagged.
     */
    private void loadPictures() {
        final int folderIndex = currentFolderIndex;
        final String folderName = currentFolderName;
        new Thread(){
            public void run() {
                handler.sendEmptyMessage(14);
                // Loads run one at a time over the cache, so two quick folder switches do not
                // query and store the same folder at once.
                synchronized (pictureCache) {
                if (folderIndex == 0) {
                    ArrayList<PictureInfo> picturesAll = new ArrayList<>();
                    if (!justShowLocal) {
                        PictureInfo cameraInfo = new PictureInfo();
                        cameraInfo.selected = false;
                        picturesAll.add(cameraInfo);
                        PictureInfo drawingInfo = new PictureInfo();
                        drawingInfo.selected = false;
                        picturesAll.add(drawingInfo);
                    }
                    // A cache hit skips the query; the tile placeholders were already added above
                    // and are never stored in the cache.
                    ArrayList<PictureInfo> picturesCatch = pictureCache.get(folderIndex);
                    if (picturesCatch != null) {
                        picturesAll.addAll(picturesCatch);
                    } else {
                        int tempIndex = 0;
                        // The all-pictures cover is set from the first row read, newest first,
                        // unless one is already present.
                        FolderInfo allPicFolder = folders.get(0);
                        Cursor cursor = contentResolver.query(Images.Media.EXTERNAL_CONTENT_URI, PROJECTION, null, null,
                                MediaStore.MediaColumns.DATE_ADDED + " DESC");
                        ArrayList<PictureInfo> picturesTemp = new ArrayList<PictureInfo>();
                        if (cursor != null && cursor.moveToFirst()) {
                            do {
                                PictureInfo picture = new PictureInfo();
                                int dataIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                                int sizeIndex = cursor.getColumnIndex(MediaColumns.SIZE);
                                int idIndex = cursor.getColumnIndex(MediaColumns._ID);
                                int orientationIndex = cursor.getColumnIndex(Images.ImageColumns.ORIENTATION);
                                if (dataIndex != -1 && sizeIndex != -1 && idIndex != -1 && orientationIndex != -1) {
                                    picture.path = cursor.getString(dataIndex);
                                    // Bytes become whole kilobytes by integer division, so 2,047
                                    // bytes gives 1.
                                    picture.sizeKb = cursor.getInt(sizeIndex) / 1024;
                                    picture.id = cursor.getLong(idIndex);
                                    picture.orientation = cursor.getInt(orientationIndex);
                                    if (picture.path != null) {
                                        // Rows whose file no longer exists on disk are left out of
                                        // the all-pictures list, but the first row still supplies
                                        // the cover path.
                                        if (new File(picture.path).exists()) {
                                            picturesTemp.add(picture);
                                        }
                                        if (tempIndex == 0 && TextUtils.isEmpty(allPicFolder.coverPath)) {
                                            allPicFolder.coverPath = picture.path;
                                        }
                                    }
                                    tempIndex++;
                                }
                            } while (cursor.moveToNext());
                        }
                        picturesAll.addAll(picturesTemp);
                        if (cursor != null) {
                            cursor.close();
                        }
                        // Stores the list without the two tiles, which is why the cache-hit branch
                        // prepends them again.
                        pictureCache.put(folderIndex, picturesTemp);
                    }
                    Message message = handler.obtainMessage();
                    message.obj = picturesAll;
                    // arg1 carries the folder index so message 15 can drop results for a folder
                    // the user has left.
                    message.arg1 = folderIndex;
                    message.what = 15;
                    handler.sendMessage(message);
                }else{
                    // Other folders match the bucket name through LIKE and keep every row with all
                    // four columns, without the file existence test used for the all-pictures
                    // list.
                    ArrayList<PictureInfo> picturesTemp = pictureCache.get(folderIndex);
                    if (picturesTemp == null) {
                        Cursor cursor = contentResolver.query(Images.Media.EXTERNAL_CONTENT_URI, PROJECTION,
                                "bucket_display_name LIKE ?", new String[]{folderName},
                                MediaStore.MediaColumns.DATE_ADDED + " DESC");
                        picturesTemp = new ArrayList<PictureInfo>();
                        if (cursor != null && cursor.moveToFirst()) {
                            do {
                                int dataIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                                int sizeIndex = cursor.getColumnIndex(MediaColumns.SIZE);
                                int idIndex = cursor.getColumnIndex(MediaColumns._ID);
                                int orientationIndex = cursor.getColumnIndex(Images.ImageColumns.ORIENTATION);
                                if (dataIndex != -1 && sizeIndex != -1 && idIndex != -1 && orientationIndex != -1) {
                                    PictureInfo picture = new PictureInfo();
                                    picture.path = cursor.getString(dataIndex);
                                    picture.sizeKb = cursor.getInt(sizeIndex) / 1024;
                                    picture.id = cursor.getLong(idIndex);
                                    picture.orientation = cursor.getInt(orientationIndex);
                                    picturesTemp.add(picture);
                                }
                            } while (cursor.moveToNext());
                        }
                        if (cursor != null) {
                            cursor.close();
                        }
                        pictureCache.put(folderIndex, picturesTemp);
                    }
                    // Sends the cached or freshly queried list itself, which the adapter will then
                    // share.
                    Message message = handler.obtainMessage();
                    message.obj = picturesTemp;
                    message.arg1 = folderIndex;
                    message.what = 15;
                    handler.sendMessage(message);
                }
                }
            }
        }.start();

    }
}
