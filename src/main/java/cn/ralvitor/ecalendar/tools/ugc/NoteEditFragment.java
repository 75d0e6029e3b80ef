/*
 * Drives the screen for writing or editing one notebook entry, kept in a single
 * EcalendarTableNoteBook that the UI thread and several background Runnables share. onCreateView
 * reads the host activity's intent and then either rebuilds a new entry from any saved draft plus
 * date and category defaults, or loads a stored row in the background. Background work reports
 * back through the ChannelHandler, whose messages reach handlerMessage, which fills the title
 * field and the RichTextEditor and shows or hides the loading view. Pictures and audio live in
 * lists on the entry; removed server-side media is marked "D" and moved to action lists rather
 * than dropped. An unsaved entry is written to preferences as a draft every minute and on stop,
 * while an explicit save inserts or updates the database row, broadcasts a widget refresh and
 * closes the host activity.
 */
package cn.ralvitor.ecalendar.tools.ugc;

import de.greenrobot.event.EventBus;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.log.Logger;
import cn.ralvitor.ecalendar.bean.EcalendarTableNoteBook;
import cn.ralvitor.ecalendar.bean.MediaBean;
import cn.ralvitor.ecalendar.bean.WeatherDay;
import cn.ralvitor.ecalendar.bean.WeatherInfo;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.AppSettings;
import cn.ralvitor.ecalendar.common.BitmapUtils;
import cn.ralvitor.ecalendar.common.BroadcastUtils;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.MLog;
import cn.ralvitor.ecalendar.common.NoticeDialog2;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.common.customviews.imageviewer.ImageViewer;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.CalendarRefreshManager;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.ChannelManager;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.album.component.model.NoteBookItem;
import cn.ralvitor.ecalendar.tools.notebook.NoteBookGroupActivity;
import cn.ralvitor.ecalendar.tools.notebook.NoteInfoPopup;
import cn.ralvitor.ecalendar.tools.notebook.NoteTextHelper;
import cn.ralvitor.ecalendar.tools.notebook.PaperBackgroundActivity;
import cn.ralvitor.ecalendar.tools.notebook.RichTextEditor;
import cn.ralvitor.ecalendar.tools.notebook.ThemeManager;
import cn.ralvitor.ecalendar.tools.notebook.imagelvjing.SelectLocalPicturesActivity;
import cn.ralvitor.ecalendar.tools.record.NoteChangeEvent;
import cn.ralvitor.ecalendar.view.ETScrollView;
import cn.ralvitor.ecalendar.weather.WeatherLoader;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 记事添加新的Fragment
 * 
 */
public class NoteEditFragment extends Fragment implements ChannelManager.HandlerCallback {
	private EditText titleEdit;
	private ImageView topButton;
	private ImageView infoButton;
	private ImageView imageButton;
	private ImageView paperButton;
	private LinearLayout toolsLayout;

	private RelativeLayout recordLayout;
	private ImageView recordImage;
	private ImageView noteBgImage;
	private ImageView noteBgSecondImage;

	private ImageView zhidingTipsView;

	private RichTextEditor contentEditor;

	private View rootView = null;
	private Activity activity = null;
	/**
	 * Editor HTML of a loaded entry, set by loadNoteBook; isUnchanged compares it with the current
	 * HTML after both have their tags and newlines stripped.
	 */
	public String content = "";

	private AppPreferences prefs;

	/**
	 * Remark of the loaded entry, used only by isUnchanged.
	 */
	public String originalTag = "";
	// 原记事的分类id
	public int originalCatId = -1;
	/**
	 * The original* fields are a snapshot taken by loadNoteBook and checked by isUnchanged; for a
	 * new entry they keep these defaults.
	 */
	private int originalYear = 0;
	private int originalMonth = 0;
	private int originalDay = 0;
	private int originalHour = 0;
	private int originalMinute = 0;
	private String originalTitle = "";
	private int originalTopState = 0;

	private LinearLayout groupLayout;
	private TextView groupText;

	/**
	 * Read from the intent; 3 is passed to saveNotebookPicture as its boolean flag, and 1 or 4
	 * makes the picked source file be deleted after it has been copied.
	 */
	private int actionType;
	/**
	 * Working record: per doSave and saveDraft, its title field holds the editor HTML and its note
	 * field holds the title-box text.
	 */
	private EcalendarTableNoteBook noteBook = new EcalendarTableNoteBook();

	/**
	 * Created on the first info-button click and reused; syncFromMenu copies its date, time and
	 * weather back into noteBook.
	 */
	private NoteInfoPopup menuPopup = null;

	private LoadingView loadingView;

	/**
	 * Background Runnables send their results through this handler so that handlerMessage applies
	 * them; it also carries the delayed keyboard, tips and autosave posts.
	 */
	private ChannelManager.ChannelHandler handler = new ChannelManager.ChannelHandler(this);
	private AppSettings dataManager;
	/**
	 * Intent payloads; orientations is index-aligned with imageUrls and may be shorter or null.
	 */
	private String textContent = "";
	private ArrayList<String> imageUrls = null;
	private ArrayList<Integer> orientations = null;
	private ThemeManager paperBackgroundHelper;
	/**
	 * Set whenever media is added or removed, which makes isUnchanged return false even when text
	 * and date match.
	 */
	private boolean dirty = false;
	/**
	 * While true, saveDraft returns without writing; set from the intent and by setRecordState.
	 */
	private boolean recording = false;
	/**
	 * When true, saveNoteBook shows a toast after inserting a new row.
	 */
	private boolean widgetAdd = false;
	/**
	 * Background name at load time, compared with noteBook.noteBg in isUnchanged.
	 */
	private String noteBg;
	private String titleText = "";
	private UGCDataAddActivity.RecordCallback callback;
	/**
	 * Cleared by every path that saves, deletes or discards the entry, so onStop does not write a
	 * draft back afterwards.
	 */
	private boolean shouldSaveOnStop = true;
	private View transArea;

	private BitmapDrawable bgDrawable;
	private Bitmap bgBitmap;
	/**
	 * Decoded and tinted once, on the first setRecordState call, then reused for both the
	 * recording and the disabled state.
	 */
	private Bitmap tabBitmap;
	private final int initialValue = -1;

	private RichTextEditor.RichEditTextListener editorListener = new RichTextEditor.RichEditTextListener() {
		@Override
		public void onMediaRemoved(String imagePath, String audioPath) {
			removeImage(imagePath, audioPath);
		}

		@Override
		public void onImageClick(String imgPath) {
			// Builds the array of every picture path and takes the last index whose path contains
			// imgPath; with pictures [a/1.jpg, a/2.jpg] and imgPath "2.jpg", position is 1. No
			// match returns without opening the viewer.
			if (!TextUtils.isEmpty(imgPath)) {
				if (noteBook.pictures != null && noteBook.pictures.size() > 0) {
					try {
						int size = noteBook.pictures.size();
						int imgPosition = -1;
						String[] imgPaths = new String[size];
						for (int i = 0; i < size; i++) {
							imgPaths[i] = noteBook.pictures.get(i).path;
							if (imgPaths[i].contains(imgPath)) {
								imgPosition = i;
							}
						}
						if(imgPosition==-1){
							return;
						}
						Intent it = new Intent(activity, ImageViewer.class);
						it.putExtra("pic_paths", imgPaths);
						it.putExtra("isAddData", true);
						it.putExtra("position", imgPosition);
						// The viewer's result comes back under requestPreviewImage, where the
						// positions it reports are removed from pictures and from the editor.
						startActivityForResult(it, requestPreviewImage);
					} catch (Exception e) {
						ThrowableExtension.printStackTrace(e);
					}
				}
			}
		}

		@Override
		public void onAudioClick(String audioPath) {
			// Playback is left to the host through the callback; without one the click does
			// nothing.
			if (callback != null) {
				callback.onPlayStart(audioPath);
			}
		}
	};

	// 图片预览
	private final int requestPreviewImage = 105;
	// 选择背景
	private final int requestPaperBg = 106;

	/**
	 * The fragment takes no arguments; all of its input is read from the host activity's intent.
	 */
	public static NoteEditFragment newInstance() {
		return new NoteEditFragment();
	}

	public NoteEditFragment() {
		actionType = 0;
	}

	public void setCallback(UGCDataAddActivity.RecordCallback callback) {
		this.callback = callback;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated only once and cached in rootView. readIntentExtras must run before
		// initViews, because initViews reads prefs, and initNoteData must run last, because it
		// writes into the views.
		if (rootView == null) {
			activity = getActivity();
			rootView = getActivity().getLayoutInflater().inflate(R.layout.fragment_add_note, null);
            readIntentExtras();
			initViews();
            initNoteData();
		}else{
			// On a later call the cached view may still be attached to its old container, and
			// Android does not allow a view with a parent to be added to a new one, so it is
			// detached first.
			if(rootView.getParent()!=null){
				((ViewGroup)rootView.getParent()).removeView(rootView);
			}
		}
		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration is what lets onEvent receive NoteChangeEvent; it is undone in onDestroy.
		EventBus.getDefault().register(this);
	}

	private void readIntentExtras(){
		// Missing extras leave these strings and lists null; setContentAndImages and the title
		// check in initNoteData both treat null as empty.
		titleText = activity.getIntent().getStringExtra("title");
		textContent = activity.getIntent().getStringExtra("textContent");
		imageUrls = activity.getIntent().getStringArrayListExtra("imageUrls");
		orientations = activity.getIntent().getIntegerArrayListExtra("orientation");
		actionType = activity.getIntent().getIntExtra("actionType", 0);
		recording = activity.getIntent().getBooleanExtra("isRecording", false);
		widgetAdd = activity.getIntent().getBooleanExtra("isWidgetAdd", false);
		// prefs is first assigned here, which is why this method has to run before initViews.
		prefs = AppPreferences.getInstance(activity);
	}

    /**
     * 初始化记事
     */
	private void initNoteData(){
		// -1, the default when the extra is missing, means a new entry; any other value is the row
		// id of an existing one.
		final int eventId = activity.getIntent().getIntExtra("data_id", -1);

		if (eventId == -1) {
			// The draft JSON is restored first, so the category, date and time set below override
			// the draft's own values.
			String noteJson = prefs.getNoteDraftData();
			if (!StringUtils.isEmptyOrNull(noteJson)) {
				noteBook.fromJson(noteJson);
			}

			int year = activity.getIntent().getIntExtra("year", 0);
			int month = activity.getIntent().getIntExtra("month", 0);
			int date = activity.getIntent().getIntExtra("date", 0);

			// Values of 0 or less become -1 and are then replaced by the last category chosen; a
			// positive value is stored as the new last choice. For example, catId 0 becomes -1 and
			// then becomes the stored id.
			noteBook.catId = activity.getIntent().getIntExtra("catId", -1);

			if (noteBook.catId <= 0) {
				noteBook.catId = -1;
			}
			if (noteBook.catId == -1) {
				noteBook.catId = prefs.getLastSelectCatId();
			} else {
				prefs.setLastSelectCatId(noteBook.catId);
			}
			refreshGroupName();

			Calendar c = Calendar.getInstance();
			// If any of the three extras is 0, today's date is used; the month is one-based, so
			// Calendar.MONTH gets 1 added to it.
			if (year == 0 || month == 0 || date == 0) {
				noteBook.startYear = c.get(Calendar.YEAR);
				noteBook.startMonth = c.get(Calendar.MONTH) + 1;
				noteBook.startDate = c.get(Calendar.DATE);
			} else {
				noteBook.startYear = year;
				noteBook.startMonth = month;
				noteBook.startDate = date;
			}
			// Hour and minute always come from the current time, even when the intent supplies a
			// date.
			noteBook.startHour = c.get(Calendar.HOUR_OF_DAY);
			noteBook.startMinute = c.get(Calendar.MINUTE);

			// Calendar.set takes a zero-based month, hence the -1; seconds and milliseconds keep
			// their current values, so time includes them.
			c.set(noteBook.startYear, noteBook.startMonth - 1, noteBook.startDate, noteBook.startHour,
					noteBook.startMinute);
			noteBook.time = c.getTimeInMillis();

			// Fills the weather fields in the background from the cached forecast.
			loadFestival(noteBook.startYear, noteBook.startMonth, noteBook.startDate);
			applyPaperBackground();

			// Only a restored draft has HTML and a title to put back into the views; a fresh entry
			// leaves them empty.
			if (!StringUtils.isEmptyOrNull(noteJson)) {
				showNoteBook(noteBook);
			}
		} else {
			// The row is read in the background, and message 3 later calls showNoteBook on it.
			loadNoteBook(eventId);
		}

		// Both branches continue here, so shared text or passed text and images are applied after
		// the entry is set up; any text present replaces noteBook.note and noteBook.title.
		handleSendIntent();
		setContentAndImages(textContent,imageUrls);
		if(!TextUtils.isEmpty(titleText)){
			titleEdit.setText(titleText);
		}

		// With isRecording in the intent, recording starts at once through the host callback.
		if(recording && callback!=null){
			callback.onRecordStart();
		}
	}

	/**
	 * 加载图片
	 * 
	 * @param str
	 *            文本内容
	 * @param images
	 *            图片地址的集合
	 */
	private void setContentAndImages(String str, final ArrayList<String> images) {
		if (!TextUtils.isEmpty(str)) {
			noteBook.note = str;
			// The title is the first 20 characters of the text; 25 characters give a 20-character
			// title, and 20 or fewer are copied whole.
			if (noteBook.note.length() > 20) {
				noteBook.title = noteBook.note.substring(0, 20);
			} else {
				noteBook.title = noteBook.note + "";
			}
			contentEditor.setText(noteBook.note);
		}
		// Images are copied in the background: message 11 shows the loading view, message 10
		// carries each copied picture to insertImage and the editor, and message 12 hides the
		// loading view.
		if (images != null) {
			if (noteBook.pictures == null)
				noteBook.pictures = new ArrayList<MediaBean>();
			loadingView.setText(R.string.progress_image);
			ApplicationManager.getInstance().runInBackground(new Runnable() {
				@Override
				public void run() {
					BitmapUtils util = new BitmapUtils();
					handler.sendEmptyMessage(11);
					String path;
					// orientation is not reset inside the loop, so with orientations [90] and
					// three images, all three are saved with 90.
					int orientation = 0;
					for (int i = 0; i < images.size(); i++) {
						path = images.get(i);
						if (orientations != null && i < orientations.size()) {
							orientation = orientations.get(i);
						}
						MediaBean bean = new MediaBean();
						// A null path from saveNotebookPicture skips the picture, but the
						// source-file deletion below still runs.
						bean.path = util.saveNotebookPicture(path, orientation, actionType == 3);
						if(bean.path!=null){
							bean.size = String.valueOf(new File(bean.path).length());
							bean.action = "A";
							Message msg = handler.obtainMessage();
							msg.what = 10;
							msg.obj = bean;
							handler.sendMessage(msg);
						}

						if (actionType == 1 || actionType == 4) {
							//删除图片
							File f = new File(path);
							if (f.isFile() && f.exists())
								f.delete();
						}
					}
					handler.sendEmptyMessage(12);
				}
			});
		}
	}

	private void handleImageUri(Uri uri) {
		if (uri != null) {
			String imgPath = "";
			if (uri.toString().startsWith("file://")) {
				imgPath = uri.getPath();
			} else if (uri.toString().startsWith("content://")) {
				String[] proj = { MediaStore.Images.Media.DATA };
				String selection = uri.getPath();
				String strIndex = selection.substring(selection.lastIndexOf("/") + 1, selection.length());
				String where = MediaStore.Images.Media._ID + "=?";
				Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
						where, new String[] { strIndex }, null);
				if (cursor != null && cursor.moveToFirst()) {
					int column_index = cursor.getColumnIndexOrThrow(proj[0]);
					imgPath = cursor.getString(column_index);
					if (!TextUtils.isEmpty(imgPath)) {
						// decodeText returns "" if it fails, and an empty path means the picker
						// below is not opened.
						imgPath = decodeText(imgPath);
					}

				}
				if (cursor != null)
					cursor.close();
			}
			// The picker is opened with actionType 3 under request code 100, so its result goes
			// through the same image-adding path as the image button.
			if (!TextUtils.isEmpty(imgPath)) {
				Intent intent = new Intent(activity, SelectLocalPicturesActivity.class);
				intent.putExtra("photoUrl", imgPath);
				intent.putExtra("actionType", 3);
				startActivityForResult(intent, 100);
			}
		}
	}

	/**
	 * 处理发送过来的intent
	 */
	private void handleSendIntent() {
		Intent intent = activity.getIntent();
		// Only ACTION_SEND intents are handled; the shared text follows the same 20-character
		// title rule as setContentAndImages.
		if (Intent.ACTION_SEND.equals(intent.getAction())) {
			String textContent = intent.getStringExtra(Intent.EXTRA_TEXT);
			MLog.d("textContent--->" + textContent);
			if (!TextUtils.isEmpty(textContent)) {
				noteBook.note = textContent;
				if (noteBook.note.length() > 20) {
					noteBook.title = noteBook.note.substring(0, 20);
				} else {
					noteBook.title = noteBook.note + "";
				}
				contentEditor.setText(noteBook.note);
			}
			// A non-empty EXTRA_STREAM URI is resolved to a file path and handed to the picture
			// picker.
			Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
			MLog.d("imageUri--->" + imageUri);
			if (imageUri != null && !TextUtils.isEmpty(imageUri.toString())) {
				handleImageUri(imageUri);
			}
		}
	}

	private void showNoteBook(EcalendarTableNoteBook note) {
		updateTopIcon();
		applyPaperBackground();

		// noteBook.title is the HTML body, loaded into the editor together with the audio list and
		// this fragment's handler.
		if (!TextUtils.isEmpty(note.title)) {
			loadingView.setText(R.string.loading);
			contentEditor.loadHtml(note.title, handler, note.audios);
		}

		// noteBook.note goes into the title box, so the two views are filled the other way round
		// from the field names.
		if (!TextUtils.isEmpty(note.note)) {
			titleEdit.setText(note.note);
		}
		refreshGroupName();
	}

	/**
	 * -1 shows the default-group label; any other id is looked up by name.
	 */
	private void refreshGroupName() {
		if (noteBook.catId == -1) {
			groupText.setText(R.string.defaultgroup);
		} else {
			groupText.setText(NoteTextHelper.getGroupName(activity, noteBook.catId));
		}
	}

	public void initViews() {
		groupLayout = (LinearLayout) rootView.findViewById(R.id.ll_group);
		// Each view gets its own listener from createClickListener, and that listener tells them
		// apart by identity against these fields.
		groupLayout.setOnClickListener(createClickListener());
		groupText = (TextView) rootView.findViewById(R.id.text_my_book);

		titleEdit = (EditText) rootView.findViewById(R.id.editText_title);
		dataManager = AppSettings.getInstance(activity);

		infoButton = (ImageView) rootView.findViewById(R.id.Button_info);
		titleEdit.setOnClickListener(createClickListener());
		topButton = (ImageView) rootView.findViewById(R.id.iv_zhiding);
		topButton.setOnClickListener(createClickListener());
		imageButton = (ImageView) rootView.findViewById(R.id.Button_image);
		imageButton.setOnClickListener(createClickListener());
		recordLayout = (RelativeLayout) rootView.findViewById(R.id.rl_record);
		recordImage = (ImageView) rootView.findViewById(R.id.iv_record);
		recordLayout.setOnClickListener(createClickListener());
		zhidingTipsView = (ImageView) rootView.findViewById(R.id.iv_zhiding_tips);

		noteBgImage = (ImageView) rootView.findViewById(R.id.iv_note_bg);
		noteBgSecondImage = (ImageView) rootView.findViewById(R.id.iv_note_bg_second);

		toolsLayout = (LinearLayout) rootView.findViewById(R.id.linearLayout2);
		contentEditor = (RichTextEditor) rootView.findViewById(R.id.et_new_content);

		contentEditor.setRichEditTextListener(editorListener);
		transArea = rootView.findViewById(R.id.iv_trans_area);
		transArea.setOnClickListener(createClickListener());

		infoButton.setOnClickListener(createClickListener());
		loadingView = (LoadingView) rootView.findViewById(R.id.loadingView);
		paperButton = (ImageView) rootView.findViewById(R.id.btn_paper);

		paperButton.setOnClickListener(createClickListener());
		// Scrolling to the top shows the toolbar again and scrolling down hides it; lastScrollY
		// drops repeated events for the same y.
		contentEditor.setScrollViewListener(new ETScrollView.ScrollViewListener() {
			@Override
			public void onScrollChanged(int x, int y, int oldx, int oldy) {
				if(lastScrollY!=y){
					if(y <= 0 && toolsLayout.getVisibility()== View.GONE){
						expandView(toolsLayout);
					}else if(y > 0 && toolsLayout.getVisibility()== View.VISIBLE){
						collapseView(toolsLayout);
                    }
					lastScrollY = y;
				}
			}
		});

		focusTitle();

		// The pin tip is shown once only: the flag is stored before the tip appears, and the tip
		// is hidden after 5000 ms.
		if (prefs.isHadShowNoteZhiding()) {
			zhidingTipsView.setVisibility(View.GONE);
		} else {
			prefs.setHadShowNoteZhiding(true);
			zhidingTipsView.setVisibility(View.VISIBLE);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					zhidingTipsView.setVisibility(View.GONE);
				}
			}, 5000);
		}

	}

	public void focusTitle() {
		if (titleEdit != null) {
			titleEdit.setFocusable(true);
			titleEdit.setFocusableInTouchMode(true);
			titleEdit.requestFocus();
			// The cursor goes to the trimmed length; for "abc  " that is 3, not 5.
			titleEdit.setSelection(titleEdit.getText().toString().trim().length());
			// The keyboard is shown 100 ms later through the handler instead of immediately.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					CalendarUtils.showSoftKeyboard(titleEdit);
				}
			}, 100);
		}
	}

	/**
	 * 保存记事
	 */
	public void saveNote(){
		// Popup edits are copied first so that the saved record includes them.
		syncFromMenu();
		validateAndSave();
	}

	/**
	 * 保存草稿
	 */
	public void saveDraft(){
		if(recording)   //录音中不保存草稿
			return;

		syncFromMenu();
		// The draft is the whole record serialised with toJson; initNoteData restores it the next
		// time a new entry is opened.
		noteBook.lineType = 1;
		noteBook.sourceType = 0;
		noteBook.title = contentEditor.getHtmlText();
		noteBook.note = titleEdit.getText().toString().trim();
		noteBook.data = noteBook.toNoteJson();

		String data = noteBook.toJson();
		prefs.setNoteDraftData(data);
	}

	/**
	 * 保存退出
	 */
	public void saveOrExit(){
		// Returns early once the fragment is detached, since the code below needs activity and the
		// views.
		if (!isAdded() || activity == null)
			return;
		syncFromMenu();
		noteBook.title = contentEditor.getHtmlText().trim();
		noteBook.note = titleEdit.getText().toString().trim();
		noteBook.data = noteBook.toNoteJson();
		// Existing entry: empty asks to delete (dialog type 1), unchanged closes, anything else
		// asks to save. New entry: empty just closes, anything else asks to save.
		if (noteBook.eventId != -1) {
			//编辑的
			if (isContentEmpty()) {
				showSaveDialog(1);
			}else if(isUnchanged()){
				finishActivity();
			} else {
				showSaveDialog(2);
			}
		} else {   //新增的
			if (isContentEmpty()) {
				finishActivity();
			} else {
				showSaveDialog(2);
			}
		}
	}

	public boolean handleBack() {
		// Always returns true: an open popup is dismissed first, and otherwise the save-or-exit
		// flow runs.
		if(menuPopup!=null && menuPopup.isShowing()){
			menuPopup.dismiss();
			return true;
		}
		saveOrExit();
		return true;
	}

	/**
	 * Copies the date, hour, minute and weather chosen in the popup and recomputes timeMillis. If no
	 * popup has been created, nothing changes.
	 */
	private void syncFromMenu() {
		if (menuPopup != null) {
			EcalendarTableNoteBook book = menuPopup.getNoteBook();
			noteBook.startYear = book.startYear;
			noteBook.startMonth = book.startMonth;
			noteBook.startDate = book.startDate;
			noteBook.startHour = book.startHour;
			noteBook.startMinute = book.startMinute;
			noteBook.weather = book.weather;
			noteBook.city = book.city;
			noteBook.tempHigh = book.tempHigh;
			noteBook.tempLow = book.tempLow;

			// startMonth is one-based, so March (3) is passed to Calendar as 2.
			Calendar c = Calendar.getInstance();
			c.set(noteBook.startYear, noteBook.startMonth - 1, noteBook.startDate, noteBook.startHour,
					noteBook.startMinute);
			noteBook.time = c.getTimeInMillis();
		}
	}

	/**
	 * Returns a new listener on every call; since it compares v with the fields, those fields must
	 * be assigned before any click.
	 */
	public OnClickListener createClickListener() {
		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The info button toggles the popup; the keyboard is hidden first and the popup
				// shown 200 ms later, filled from the current noteBook each time.
				if (v == infoButton) {
					if (menuPopup != null && menuPopup.isShowing()) {
						menuPopup.dismiss();
					} else {
						hideInput();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (menuPopup == null) {
									menuPopup = new NoteInfoPopup(activity);
								}
								menuPopup.setNoteBook(noteBook);
								menuPopup.show(infoButton);
							}
						}, 200);
					}
				} else if (v == groupLayout) {
					// The category chooser returns under request code 7.
					Intent intent = new Intent(activity, NoteBookGroupActivity.class);
					intent.putExtra("isAdd", true);
					startActivityForResult(intent, 7);
				} else if (v == titleEdit) {
					titleEdit.setFocusable(true);
					titleEdit.setFocusableInTouchMode(true);
					titleEdit.requestFocus();
				} else if (v == imageButton) {
					// The current picture count is passed as imagesNum; the chosen pictures return
					// under request code 100.
					Intent intent = new Intent();
					intent.setClass(activity, SelectLocalPicturesActivity.class);
					intent.putExtra("actionType", 2);
                    if (noteBook.pictures != null) {
                        intent.putExtra("imagesNum", noteBook.pictures.size());
                    }
					intent.putExtra("canselectPicNums", -1);
					startActivityForResult(intent, 100);
					hideInput();
				} else if (v == recordLayout) {
					if (callback != null) {
						callback.onRecordStart();
					}
				} else if(v==paperButton){
					Intent intent = new Intent(activity, PaperBackgroundActivity.class);
					intent.putExtra("note_bg", noteBook.noteBg);
					startActivityForResult(intent, requestPaperBg);
					hideInput();
				}else if(v==transArea){
					if(contentEditor!=null){
						contentEditor.requestContentFocus();
					}

				}else if(v==topButton){
					AdEventTracker.trackEvent("click", -11044L, 22, 0, "","");
					zhidingTipsView.setVisibility(View.GONE);
					// star toggles between 0 and 1; any value other than 0, not only 1, is
					// switched to 0.
					if (noteBook.star == 0) {
						noteBook.star = 1;
						CalendarUtils.showToast(getActivity(), R.string.settop_success);
						AdEventTracker.trackEvent("view", -11042L, 22, 0, "","");
					} else {
						noteBook.star = 0;
						CalendarUtils.showToast(getActivity(), R.string.festival_zhiding_cancle);
						AdEventTracker.trackEvent("view", -11043L, 22, 0, "","");
					}
					updateTopIcon();
				}
			}
		};

		return listener;
	}

	private void updateTopIcon() {
		// Only a star of exactly 1 shows the pinned icon.
		if (noteBook.star == 1) {
			topButton.setImageResource(R.drawable.icon_zhiding_selector);
		} else {
			topButton.setImageResource(R.drawable.icon_zhiding_default);
		}
	}

	/**
	 * Despite its name, this adds an audio clip: a type-2 bean marked "A" goes into audios and is
	 * inserted into the editor.
	 */
	public void addImage(String path, int durtion) {
		MediaBean bean = new MediaBean();
		bean.path = path;
		bean.name = NoteTextHelper.getFileNameFromUrl(path);
		bean.size = String.valueOf(new File(path).length());
		bean.action = "A";
		bean.type = 2;
		bean.length = durtion;
		noteBook.audios.add(bean);
		dirty = true;
		long size = 0;
		try{
			// The size string was made from a long just above and is parsed back; if parsing
			// fails, size stays 0.
			size = Long.valueOf(bean.size);
		}catch (Exception e){

		}
		contentEditor.insertAudio(bean.path, bean.name, bean.length, "", size);
	}

	/**
	 * 从EcalendarTableNoteBook中删除图片
	 *
	 * @param imgPath  图片文件
	 * @param audioPath 语音文件
	 */
	private void removeImage(String imgPath,String audioPath) {
		// pictures is changed with removeEditor false, so contentEditor is not touched here.
		if (!TextUtils.isEmpty(imgPath) && noteBook.pictures != null) {
			removeImageByPath(imgPath, false);
		}
		if(!TextUtils.isEmpty(audioPath) && noteBook.audios != null){
			int size = noteBook.audios.size();
			boolean isDelete = false;
			// Searches from the end and removes only the first match found. Audio with an empty
			// mediaId, or on an entry with an empty serverId, is simply dropped; any other match
			// is marked "D" and also kept in audioActions.
			for(int i =size - 1; i >=0; i--){
				MediaBean bean = noteBook.audios.get(i);
				if(bean.path.equals(audioPath)){
					if("".equals(bean.mediaId) || "".equals(noteBook.serverId)){
						noteBook.audios.remove(i);
					}else{
						bean.action = "D";
						noteBook.audioActions.add(bean);
						noteBook.audios.remove(i);
					}
					isDelete = true;
					dirty = true;
					break;
				}
			}
			// Playback of the clip is stopped only if an entry was actually removed.
			if(isDelete && callback!=null){
				callback.onPlayStop(audioPath);
			}
		}
	}

	private void removeImageByPath(String imagePath, boolean removeEditor){
		// Walking backwards keeps the indexes of unvisited items valid while items are removed;
		// unlike the audio loop, every matching path is removed.
		for (int i=noteBook.pictures.size() - 1;i >=0; i--) {
			MediaBean bean = noteBook.pictures.get(i);
			if(bean.path.equals(imagePath)){
				if("".equals(bean.mediaId) || "".equals(noteBook.serverId)){
					noteBook.pictures.remove(i);
				}else{
					bean.action = "D";
					noteBook.pictureActions.add(bean);
					noteBook.pictures.remove(i);
				}
				dirty = true;
			}
		}

		// True when the removal starts outside the editor, such as from the image viewer, so the
		// editor has to drop the image too.
		if(removeEditor){
			contentEditor.removeImage(imagePath);
		}
	}

	public void setRecordState(boolean recording, boolean disabled){
		if(tabBitmap==null){
			tabBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.skin_tab_accout);
			tabBitmap = CalendarUtils.tintBitmap(tabBitmap, ThemeColors.themeColor);
		}
		this.recording = recording;
		// Recording and disabled look the same: the tinted icon and no click listener. Only the
		// idle, enabled state restores the normal icon and a fresh listener.
		if(recording){
			recordImage.setImageBitmap(tabBitmap);
			recordLayout.setOnClickListener(null);
		}else{
			if(disabled){
				recordImage.setImageBitmap(tabBitmap);
				recordLayout.setOnClickListener(null);
			}else{
				recordImage.setImageResource(R.drawable.add_tool_record);
				recordLayout.setOnClickListener(createClickListener());
			}
		}
	}

	/**
	 * 应用背景
	 */
	private void applyPaperBackground() {
		if (paperBackgroundHelper == null)
			paperBackgroundHelper = ThemeManager.getInstance();
		ThemeManager.ThemeStyle style = paperBackgroundHelper.getStyle(activity, noteBook.noteBg);
		// A non-zero bgResId gives a tiled, dithered bitmap background with an optional second
		// overlay image; otherwise the second image is hidden and a solid colour is used.
		if(style.bgResId!=0){
			bgBitmap = BitmapFactory.decodeResource(getResources(), style.bgResId);
			bgDrawable = new BitmapDrawable(bgBitmap);
			bgDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			bgDrawable.setDither(true);
			noteBgImage.setBackgroundDrawable(bgDrawable);
			if(style.secondBgResId!=0){
				noteBgSecondImage.setVisibility(View.VISIBLE);
				noteBgSecondImage.setImageResource(style.secondBgResId);
			}else{
				noteBgSecondImage.setVisibility(View.GONE);
			}
		}else{
			noteBgSecondImage.setVisibility(View.GONE);
			noteBgImage.setBackgroundColor(style.bgColor);
		}

		// The "note_bg_0" style uses a fixed grey hint; every other style uses the title and
		// content colours at 50% alpha for the hints.
		if(TextUtils.equals(style.name,"note_bg_0")){
			titleEdit.setHintTextColor(getResources().getColor(R.color.color_999999));
			contentEditor.setHintTextColor(getResources().getColor(R.color.color_999999));
		}else{
			titleEdit.setHintTextColor(CalendarUtils.colorWithAlpha(.5f, style.titleColor));
			contentEditor.setHintTextColor(CalendarUtils.colorWithAlpha(.5f,style.contentColor));
		}

		titleEdit.setTextColor(style.titleColor);
		contentEditor.setTextColor(style.contentColor);
	}

	private int lastScrollY;

	private Animation showAnimation;
	private Animation hideAnimation;
	/**
	 * Shared by both animations: while either one runs, calls to start the other are ignored.
	 */
	boolean animating = false;

	private void expandView(final View v){
		// Target height is 60 dp plus 1 px; at a density of 3.0 that is 181 px.
		final int height =  CalendarUtils.dipToPx(activity, 60f) + 1;

		// The animation is built on the first call and captures that call's view; only toolsLayout
		// is ever passed in.
		if(showAnimation==null){
			showAnimation= new Animation() {
				@Override
				protected void applyTransformation(float interpolatedTime, Transformation t) {
					// At time 0 the height is reset to 0 before the view is made visible, which
					// undoes the partial height that collapseView leaves behind.
					if(interpolatedTime==0){
						v.getLayoutParams().height = 0;
						v.setVisibility(View.VISIBLE);
						v.requestLayout();
					}else{
						// Height grows linearly; at interpolatedTime 0.5 with 181 px the view is
						// 90 px tall.
						v.getLayoutParams().height = (int)(height * interpolatedTime);
						v.requestLayout();
					}
				}

				@Override
				public boolean willChangeBounds() {
					return true;
				}
			};
			showAnimation.setDuration(400);
			showAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					animating = true;
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					animating = false;
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});
		}
		if(!animating){
			v.startAnimation(showAnimation);
		}
	}

	private void collapseView(final  View v){
		final int height =  CalendarUtils.dipToPx(activity, 60f) + 1;

		// Collapsing is skipped when the editor's height plus the toolbar height already reaches
		// the height of the editor's full layout.
		if (contentEditor.getAllLayout() != null && (contentEditor.getHeight() + height) >= contentEditor.getAllLayout().getHeight()) {
			return;
		}

		if (hideAnimation == null) {
			hideAnimation = new Animation() {
				@Override
				protected void applyTransformation(float interpolatedTime, Transformation t) {
					// At the end the view is only set to GONE, and its height is left at the last
					// partial value.
					if (interpolatedTime == 1) {
						v.setVisibility(View.GONE);
					} else {
						v.getLayoutParams().height = (int) (height - height * interpolatedTime);
						v.requestLayout();
					}
				}

				@Override
				public boolean willChangeBounds() {
					return true;
				}
			};
			hideAnimation.setDuration(400);
			hideAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					animating = true;
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					animating = false;
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});
		}
		if(!animating){
			v.startAnimation(hideAnimation);
		}
	}

	/*
	 * 简单校验
	 */
	private void validateAndSave() {
		int titleTextLength = titleEdit.getText().toString().length();
		// Titles of 100 characters or more are rejected with an inline error; 99 characters pass.
		if (titleTextLength >= 100) {
			titleEdit.setError(CalendarUtils.formatErrorText(activity, R.string.notice_title_err));
			titleEdit.setSelection(titleTextLength);
			titleEdit.requestFocus();
			CalendarUtils.showSoftKeyboard(titleEdit);
		} else {
			doSave();
		}
	}

	private void doSave() {
		// The draft is cleared and autosave-on-stop is turned off before the branches below,
		// whichever one closes the screen.
		shouldSaveOnStop = false;
		prefs.setNoteDraftData("");
		noteBook.lineType = 1;
		noteBook.sourceType = 0;
		noteBook.title = contentEditor.getHtmlText();
		noteBook.note = titleEdit.getText().toString().trim();
		noteBook.data = noteBook.toNoteJson();

		// Existing entry: empty posts NoteBookItem(2, id), marks the row deleted and returns
		// isDelete; unchanged just closes; otherwise posts NoteBookItem(1, noteBook) and updates
		// the row.
		if (noteBook.eventId != -1) {
			if (isContentEmpty()) {
				Logger.info("Delete ont note, id is [" + noteBook.eventId + "]");
                NoteBookItem notebookItem = new NoteBookItem(2, noteBook.eventId);
				EventBus.getDefault().post(notebookItem);
				deleteNote(noteBook);
				Intent intent = new Intent();
				intent.putExtra("isDelete", true);
				activity.setResult(Activity.RESULT_OK, intent);
				((EFragmentActivity) activity).close();
				return;
			} else if(isUnchanged()){
				finishActivity();
			} else {
				NoteBookItem notebookItem = new NoteBookItem(1, noteBook);
				EventBus.getDefault().post(notebookItem);
				saveNoteBook(noteBook);
				activity.setResult(Activity.RESULT_OK);
				((EFragmentActivity)activity).close();
				AdEventTracker.trackEvent("click", -11041L, 22, 0, "","");
			}
			hideInput();

		} else {
			// New entry: an empty one shows a toast and leaves the screen open; otherwise it posts
			// NoteBookItem(0) and inserts the row.
			if (isContentEmpty()) {
				CalendarUtils.showToast(activity, "请添加内容后进行保存");
			} else {
				NoteBookItem notebookItem = new NoteBookItem(0);
				EventBus.getDefault().post(notebookItem);
				hideInput();
				saveNoteBook(noteBook);
				activity.setResult(Activity.RESULT_OK);
				((EFragmentActivity)activity).close();
				AdEventTracker.trackEvent("click", -11041L, 22, 0, "","");
			}
		}
	}

	private boolean isContentEmpty() {
		// The body counts as empty when, after tags and newlines are removed, nothing is left, so
		// "<p>\n</p>" is empty, unless the raw HTML contains "inputs". Remark, title text and both
		// media lists must be empty as well.
		return TextUtils.isEmpty(noteBook.note)
				&& TextUtils.isEmpty(noteBook.remark)
				&& (TextUtils.isEmpty(noteBook.title)||TextUtils.isEmpty(noteBook.title.replaceAll("(<.*?>)|\n","").trim()))
				&& !noteBook.title.contains("inputs")
				&& (noteBook.pictures == null||noteBook.pictures.size() == 0)
				&& (noteBook.audios == null||noteBook.audios.size()==0);
	}

	/**
	 * 是否未修改过
	 */
	private boolean isUnchanged(){
		// The HTML is compared after tags are removed, so a change only in markup counts as
		// unchanged; "<b>hi</b>" matches "hi".
		return (noteBook.note.equals(originalTitle)
				&& noteBook.remark.equals(originalTag)
				&& noteBook.startYear == originalYear
				&& noteBook.startMonth == originalMonth
				&& noteBook.startDate == originalDay
				&& noteBook.startHour == originalHour
				&& noteBook.startMinute == originalMinute
				&& noteBook.star == originalTopState
				&& noteBook.title.replaceAll("(<.*?>)|\n","").trim().equals(content.replaceAll("(<.*?>)|\n","").trim())
				&& noteBook.catId == originalCatId
				&& !dirty && noteBook.noteBg.equals(noteBg));
	}

	public void finishActivity() {
		((EFragmentActivity)activity).close();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every branch acts only on RESULT_OK; cancelled results leave the entry as it is.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 6) {
				// 删除图片
				if (data != null) {
					boolean isDeleteAll = data.getBooleanExtra("isDeleteAll", false);
					ArrayList<Integer> positionList = data.getIntegerArrayListExtra("positionArray");
					// isDeleteAll with no position list clears all pictures without adding them to
					// pictureActions.
					if (isDeleteAll && positionList == null) {
						noteBook.pictures.clear();
					} else {
						if (positionList != null) {
							for (int i = 0; i < positionList.size(); i++) {
								int pos = positionList.get(i);
								MediaBean bean = noteBook.pictures.get(pos);
								if ("".equals(bean.mediaId) || "".equals(noteBook.serverId)) {
									noteBook.pictures.remove(pos);
								} else {
									bean.action = "D";
									noteBook.pictureActions.add(bean);
									noteBook.pictures.remove(pos);
								}
							}
						}
					}
					handler.sendEmptyMessage(7);
				}
			} else if (requestCode == 7) {
				if (data != null) {
					noteBook.catId = data.getIntExtra("catid", -1);
					// Category 0 from the chooser is stored as -1, the default group; the group
					// label is refreshed even when no data came back.
					if(noteBook.catId == 0){
						noteBook.catId = -1;
					}
					prefs.setLastSelectCatId(noteBook.catId);
				}
				refreshGroupName();
			} else if (requestCode == 100) {
				// 处理图片
				if (data != null) {
					// Same background copy flow as setContentAndImages, using the picker's paths,
					// orientations and actionType; dirty is set so the entry counts as changed.
					final ArrayList<String> newPathList = data.getStringArrayListExtra("pictures");
					final ArrayList<Integer> newOrientations = data.getIntegerArrayListExtra("orientation");
					final int newActionType = data.getIntExtra("actionType", 0);
					if (newPathList != null && newPathList.size() > 0) {
						dirty = true;
						if (noteBook.pictures == null)
							noteBook.pictures = new ArrayList<MediaBean>();
						loadingView.setText(R.string.progress_image);
						ApplicationManager.getInstance().runInBackground(new Runnable() {
							@Override
							public void run() {
								BitmapUtils util = new BitmapUtils();
								handler.sendEmptyMessage(11);
								int orientation = 0;
								for (int i = 0; i < newPathList.size(); i++) {
									if (newOrientations != null && i < newOrientations.size()) {
										orientation = newOrientations.get(i);
									}
									String path = newPathList.get(i);
									MediaBean bean = new MediaBean();
									long start = System.currentTimeMillis();
									bean.path = util.saveNotebookPicture(path, orientation, newActionType == 3);
									long offset = System.currentTimeMillis()-start;
									// Each picture takes at least 150 ms in total; a copy that
									// takes 40 ms is followed by a 110 ms sleep.
									if(offset<150){  //不足150ms时补足等待时间
										try {
											Thread.sleep(150-offset);
										} catch (InterruptedException e) {
											ThrowableExtension.printStackTrace(e);
										}
									}
									if(bean.path!=null){
										bean.size = String.valueOf(new File(bean.path).length());
										bean.action = "A";
										Message msg = handler.obtainMessage();
										msg.what = 10;
										msg.obj = bean;
										handler.sendMessage(msg);
									}
									if (newActionType == 1 || newActionType == 4) {
										// 删除图片
										File f = new File(path);
										if (f.isFile() && f.exists())
											f.delete();
									}
								}
								handler.sendEmptyMessage(12);
							}
						});

					}
				}
			} else if (requestCode == requestPreviewImage) {
				// Each reported position is turned into a path and removed with removeEditor true,
				// so the editor drops the image as well.
				if (data != null) {
					ArrayList<Integer> positionList = data.getIntegerArrayListExtra("DelPositionArray");
					for (int i = 0; i < positionList.size(); i++) {
						int post = positionList.get(i);
						removeImageByPath(noteBook.pictures.get(post).path, true);
					}
				}
			} else if (requestCode == requestPaperBg) {
				// The new background is applied at once; isUnchanged compares it with the one
				// loaded.
				if (data != null) {
					noteBook.noteBg = data.getStringExtra("note_bg");
					applyPaperBackground();
				}
			}
		}
	}

	public void saveNoteBook(EcalendarTableNoteBook noteBook) {
		CalendarDatabase dbManager = CalendarDatabase.getInstance(activity);
		// An eventId of 0 or more updates the row with flag 6; otherwise a row is inserted with
		// flag 5 and its returned id becomes eventId. isSync is 0 in both cases.
		if (noteBook.eventId >= 0) {
			noteBook.flag = 6;
			noteBook.isSync = 0;
			noteBook.updateTime = System.currentTimeMillis();
			noteBook.data = noteBook.toNoteJson();
			dbManager.updateTableData(noteBook);
		} else {
			noteBook.flag = 5;
			noteBook.isSync = 0;// 未上传
			noteBook.updateTime = System.currentTimeMillis();
			noteBook.data = noteBook.toNoteJson();
			noteBook.eventId = (int) dbManager.insertTableData(noteBook);
			if(widgetAdd){
				CalendarUtils.showToast(activity, R.string.add_data);
			}
		}
		// After either write, a widget-change broadcast is sent and the change is passed to
		// CalendarRefreshManager with the final eventId and flag.
		BroadcastUtils.sendBroadcastAction(activity, "cn.ralvitor.ecalendar_ACTION_TORRALOR_ACTION_NOTEBOOKWIDGET_DBCHANGED");
		CalendarRefreshManager.getInstance(activity).saveNotice(noteBook.eventId, noteBook.flag,
				noteBook.lineType, noteBook.sourceType);
	}

	public void loadNoteBook(final int eventId) {
		ApplicationManager.getInstance().runInBackground(new Runnable() {
			@Override
			public void run() {
				CalendarDatabase dbManager = CalendarDatabase.getInstance(activity);
				Cursor cursor = dbManager.queryTableDataById(eventId);
				if (cursor != null && cursor.moveToFirst()) {
					noteBook.eventId = cursor.getInt(0);
					noteBook.serverId = cursor.getString(1);
					noteBook.flag = cursor.getInt(2);
					noteBook.isSync = cursor.getInt(3);
					noteBook.txTime = cursor.getLong(4);
					noteBook.lineType = cursor.getInt(5);
					// Columns are read by position, so this list must follow the order of
					// queryTableDataById's columns.
					noteBook.sourceType = cursor.getInt(28);
					// For sourceType 8002, columns 6 and 7 are swapped and newlines in the body
					// become <br> so the editor keeps the line breaks.
					if (noteBook.sourceType == 8002) {
						noteBook.title = cursor.getString(7);
						noteBook.title = noteBook.title.replace("\n", "<br>");
						noteBook.note = cursor.getString(6);
					} else {
						noteBook.title = cursor.getString(6);
						noteBook.note = cursor.getString(7);
					}
					// Embedded <style> blocks are removed from the HTML before it reaches the
					// editor.
					if(noteBook.title.contains("<style")){
						noteBook.title = noteBook.title.replaceAll("<style.*?</style>","");
					}
					noteBook.catId = cursor.getInt(8);
					noteBook.isRing = cursor.getInt(9);
					noteBook.isNormal = cursor.getInt(11);
					noteBook.startYear = cursor.getInt(12);
					noteBook.startMonth = cursor.getInt(13);
					noteBook.startDate = cursor.getInt(14);
					noteBook.startHour = cursor.getInt(15);
					noteBook.startMinute = cursor.getInt(16);
					noteBook.nextYear = cursor.getInt(17);
					noteBook.nextMonth = cursor.getInt(18);
					noteBook.nextDate = cursor.getInt(19);
					noteBook.nextHour = cursor.getInt(20);
					noteBook.nextMinute = cursor.getInt(21);
					noteBook.advanceMillis = cursor.getInt(22);
					noteBook.cycle = cursor.getInt(23);
					noteBook.cycleWeek = cursor.getInt(24);
					noteBook.data = cursor.getString(25);
					noteBook.otherData = cursor.getString(26);
					noteBook.time = cursor.getLong(27);
					noteBook.formatVersion = cursor.getInt(29);
					noteBook.updateTime = cursor.getLong(30);
					noteBook.star = cursor.getInt(31);
					// parseJson runs before the snapshot, so the remark and noteBg read below are
					// the values it produced.
					noteBook.parseJson(noteBook.data);

					//原始数据保存
					originalTag = noteBook.remark;
					originalCatId = noteBook.catId;
					originalYear = noteBook.startYear;
					originalMonth = noteBook.startMonth;
					originalDay = noteBook.startDate;
					originalHour = noteBook.startHour;
					originalMinute = noteBook.startMinute;
					noteBg = noteBook.noteBg;
					originalTopState = noteBook.star;
					if(!TextUtils.isEmpty(noteBook.title)){
						content = noteBook.title;
					}else{
						content = "";
					}
					if(!TextUtils.isEmpty(noteBook.note)){
						originalTitle = noteBook.note;
					}else{
						originalTitle = "";
					}
				}
				if (cursor != null)
					cursor.close();
				// Sent even when no row was found, so showNoteBook always runs once loading ends.
				handler.sendEmptyMessage(3);
			}
		});
	}


	private void showSaveDialog(final int type) {
		hideInput();
		NoticeDialog2 dialog = new NoticeDialog2(activity);
		dialog.setTitle(R.string.notice);
		dialog.setMessage(getResources().getString(R.string.save_note));
		// Both buttons clear the draft and the autosave-on-stop flag first. Type 1 marks the entry
		// deleted; type 2 re-checks the 100-character title limit before saving.
		dialog.setFirstButton(activity.getString(R.string.note_save), new OnClickListener() {
			@Override
			public void onClick(View v) {
				shouldSaveOnStop = false;
				prefs.setNoteDraftData("");
				if (type == 1) {
					deleteNote(noteBook);
					Intent intent = new Intent();
					intent.putExtra("isDelete", true);
					activity.setResult(Activity.RESULT_OK, intent);
					((EFragmentActivity) activity).close();
				} else {
					if (titleEdit.getText().toString().length() >= 100) {
						titleEdit.setError(CalendarUtils.formatErrorText(activity,
								R.string.notice_title_err));
						titleEdit.requestFocus();
					} else {
						saveNoteBook(noteBook);
						activity.setResult(Activity.RESULT_OK);
						((EFragmentActivity) activity).close();
					}
				}
			}
		});
		// Discard closes without writing anything, and the cleared draft cannot be restored later.
		dialog.setSecondButton(getResources().getString(R.string.giveUp),
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						shouldSaveOnStop = false;
						prefs.setNoteDraftData("");
						finishActivity();
					}
				});
		dialog.show();

	}

	/**
	 * Returns the set of image paths referenced in the HTML, stored as keys equal to their values;
	 * message 15 uses it to find pictures missing from the body.
	 */
	private Hashtable<String, String> parseImages(String html) {
		Hashtable<String,String> hashtable = new Hashtable<>();
		if (TextUtils.isEmpty(html)){
			return hashtable;
		}
		Pattern p = Pattern.compile("<img.*?>", Pattern.CASE_INSENSITIVE);
		Matcher m = p.matcher(html);
		Pattern srcPattern = Pattern.compile("src=\".*?\"");
		while (m.find()) {
			Matcher srcMatcher = srcPattern.matcher(m.group());
			if (srcMatcher.find()) {
				String imageString = srcMatcher.group();
				imageString = imageString.substring(5, imageString.length() - 1).replace("file://", "").
								replaceAll("\\.w.*?\\.jpg","").replaceAll("!w.*?\\.jpg", "");
				hashtable.put(imageString, imageString);
			}
		}
		return hashtable;
	}

	/**
	 * Looks at the first three bytes of the string in the platform default encoding to choose a
	 * charset name, then encodes and decodes with that same charset. A string shorter than three
	 * bytes throws inside the try, and "" is returned.
	 */
	public String decodeText(String s) {
		String message = "";
		byte[] bs = s.getBytes();
		try {
			byte[] b = new byte[3];
			for (int i = 0; i < 3; i++) {
				b[i] = bs[i];
			}
			if (b[0] == -17 && b[1] == -69 && b[2] == -65) {
				CalendarUtils.log("utf-8");
				message = new String(s.getBytes("utf-8"), "utf-8");
			} else if (b[0] == -1 && b[1] == -2) {
				CalendarUtils.log("unicode");
				message = new String(s.getBytes("unicode"), "unicode");
			} else if (b[0] == -2 && b[1] == -1) {
				CalendarUtils.log("utf-16be");
				message = new String(s.getBytes("utf-16be"), "utf-16be");
			} else if (b[0] == -1 && b[1] == -1) {
				CalendarUtils.log("utf-16be");
				message = new String(s.getBytes("utf-16le"), "utf-16le");
			} else {
				CalendarUtils.log("GBK");
				message = new String(s.getBytes("GBK"), "GBK");
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		return message;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Ends the registration made in onCreate and releases the current background bitmap.
		EventBus.getDefault().unregister(this);
		if(bgBitmap!=null){
			bgBitmap.recycle();
			bgBitmap = null;
		}
	}

	/**
	 * Reacts only to events for the entry's current category; type 2 moves the entry to the
	 * default group and stores that as the last choice.
	 */
	public void onEvent(NoteChangeEvent event) {
		if(event!=null && event.catId == noteBook.catId){
			if (event.type == 2) {
				noteBook.catId = -1;
				prefs.setLastSelectCatId(noteBook.catId);
			}
			refreshGroupName();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Unsaved entries get an autosave every 60 s through message 16; removing pending messages
		// first keeps a single chain of them running.
		if(noteBook.eventId<=0){
			handler.removeMessages(16);
			handler.sendEmptyMessageDelayed(16,60*1000);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// A new, unsaved entry is written as a draft and its autosave chain stopped, unless the
		// entry was already saved or discarded.
		if(shouldSaveOnStop){
			//新添加的草稿保存
			if(noteBook.eventId<=0){
				saveDraft();
				handler.removeMessages(16);
			}
		}
	}

	private void loadFestival(final int year, final int month, final int date){
		ApplicationManager.getInstance().runInBackground(new Runnable() {
			@Override
			public void run() {
				try {
					// The weather fields are reset before the lookup, so a failed lookup leaves
					// them empty; any exception is swallowed.
					noteBook.city = dataManager.getCityKey();
					noteBook.tempHigh = "";
					noteBook.tempLow = "";
					noteBook.weather = "";
					int currentMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
					WeatherInfo info = WeatherLoader.getWeatherCached(activity, dataManager.getCityName(), noteBook.city);
					// The forecast is used only when the month matches the current month, and only
					// for an index that lies inside forecast15.
					if (info.forecast15.size() > 0 && month == currentMonth) {
						int index = info.indexOfDay(year, month, date);
						if (index != -1 && index < info.forecast15.size()) {
							WeatherDay day = info.forecast15.get(index);
							if (!TextUtils.isEmpty(day.low)) {
								noteBook.tempLow = day.low;
							}
							if (!TextUtils.isEmpty(day.high)) {
								noteBook.tempHigh = day.high;
							}
							// CalendarUtils.isDaytime chooses between the day and the night
							// weather text for that forecast day.
							if (CalendarUtils.isDaytime(day)) {
								if (!TextUtils.isEmpty(day.dayWeather)) {
									noteBook.weather = day.dayWeather;
								}
							} else {
								if (!TextUtils.isEmpty(day.nightWeather)) {
									noteBook.weather = day.nightWeather;
								}
							}
						}
					}
				} catch (Exception e) {
				}
			}
		});
	}

	@Override
	public void handlerMessage(Message msg) {
		// Messages that arrive after the activity has started finishing are ignored.
		if (activity.isFinishing())
			return;
		switch (msg.what) {
		case 3:
			if (noteBook != null)
				showNoteBook(noteBook);
			break;
		// The picture is placed in pictures at the cursor's image position, then inserted into the
		// editor at the cursor.
		case 10:
			MediaBean bean = (MediaBean)msg.obj;
			insertImage(bean);
			this.contentEditor.insertImage(bean.path);
			break;
			case 11:
				loadingView.setVisibility(View.VISIBLE);
				break;
		case 12:
			 loadingView.setVisibility(View.GONE);
			 break;
		// Appends to the end of the editor every picture not marked "D" whose path does not appear
		// in the body HTML, then hides the loading view.
		case 15:
			if (noteBook != null) {
				int imagesNum = noteBook.pictures == null ? 0 : noteBook.pictures.size();
				if (imagesNum > 0) {
					Hashtable<String, String> imageList = parseImages(noteBook.title);
					for (int i = 0; i < imagesNum; i++) {
						if(!noteBook.pictures.get(i).action.equals("D")) {
							String imgPath = noteBook.pictures.get(i).path;
							if (!imageList.containsKey(imgPath)) {
								contentEditor.insertImageAt(contentEditor.getLastIndex(),imgPath);
							}
						}
					}
				}
			}
			loadingView.setVisibility(View.GONE);
			break;
			// Autosave: writes the draft and schedules the next run 60 s later.
			case 16:{
				saveDraft();
				handler.sendEmptyMessageDelayed(16,60*1000);
			}
			break;

		default:
			break;
		}
	}


	/**
	 * 插入图片，注意选中的索引和pictures索引不一致
	 * @param bean
	 */
	private void insertImage(MediaBean bean) {
		try{
			int index = contentEditor.getCurrentCursorIndex();
			// The list position is the number of images before the cursor: a cursor with two
			// images before it inserts at index 2. A cursor at 0 or below goes first, and one at
			// or past the last index goes last; exceptions are swallowed.
			if(index<=0){
				noteBook.pictures.add(0,bean);
			}else if(index>=contentEditor.getLastIndex()){
				noteBook.pictures.add(bean);
			}else{
				int pos = contentEditor.countImages(0,index);
				if(pos>=noteBook.pictures.size()){
					noteBook.pictures.add(bean);
				}else{
					noteBook.pictures.add(pos,bean);
				}
			}
		}catch (Exception e){

		}
	}

	/**
	 * Sets flag 7 and isSync 0 through updateFlagAndSync, then sends the same broadcast and notice
	 * as saveNoteBook.
	 */
	public void deleteNote(EcalendarTableNoteBook noteBook) {
		CalendarDatabase dbManager = CalendarDatabase.getInstance(activity);
		noteBook.flag = 7;
		noteBook.isSync = 0;
		dbManager.updateFlagAndSync(noteBook.eventId, noteBook.flag, noteBook.isSync, true);
		BroadcastUtils.sendBroadcastAction(activity,
				"cn.ralvitor.ecalendar_ACTION_TORRALOR_ACTION_NOTEBOOKWIDGET_DBCHANGED");
		CalendarRefreshManager.getInstance(activity).saveNotice(noteBook.eventId, 7,
				noteBook.lineType, noteBook.sourceType);
	}

	/**
	 * 隐藏输入法
	 */
	public void hideInput(){
		// The null checks allow this to be called before initViews has assigned the views.
		if(titleEdit!=null)
			CalendarUtils.hideSoftKeyboard(titleEdit);
		if(contentEditor!=null)
			contentEditor.hideSoftInput();
	}
}
