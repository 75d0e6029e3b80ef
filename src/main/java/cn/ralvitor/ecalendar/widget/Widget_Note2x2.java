/*
 * Drives a 2x2 home-screen widget that shows one note, whose background index and note id are
 * stored in AppPreferences under "note" plus the widget id. Every redraw goes through a broadcast:
 * onUpdate, data-change actions and finished image downloads all send the UPDATE action with a
 * widget id, and onReceive routes it to updateWidget. updateWidget parses the stored value, calls
 * loadNote to fill a NoteDetail from CalendarDatabase, and builds one of three views: a lock
 * placeholder, the note itself, or a deleted-note message. It then sets the click intents and
 * pushes the views to AppWidgetManager.
 */
package cn.ralvitor.ecalendar.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RemoteViews;

import cn.ralvitor.ecalendar.ECalendar;
import cn.ralvitor.ecalendar.SplashLayout;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.AppSettings;
import cn.ralvitor.ecalendar.common.BroadcastUtils;
import cn.ralvitor.ecalendar.feature.PermissionUtils;
import cn.ralvitor.ecalendar.manager.AdImageManager;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.provider.WidgetSkinProvider;
import cn.ralvitor.ecalendar.settings.ConfigureNote2x2Activity;
import cn.ralvitor.ecalendar.tools.article.ui.ArticleDetailActivity;
import cn.ralvitor.ecalendar.tools.notebook.RecordsDetailsActivity;
import cn.ralvitor.eloader.image.ETNetImageView;

import com.umeng.analytics.MobclickAgent;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class Widget_Note2x2 extends AppWidgetProvider {
	/**
	 * Fetched lazily in onReceive and updateWidget, because a receiver has no Context until one of
	 * its callbacks runs.
	 */
	AppPreferences settings;
	/**
	 * Replaced by a fresh RemoteViews at the start of every updateWidget call, so settings made
	 * for one widget never carry over into the next.
	 */
	private RemoteViews views = null;

    @Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// No drawing happens here; each id becomes an UPDATE broadcast, so all redraws take the
		// same onReceive path.
		for (int appWidgetId : appWidgetIds) {
			Intent intent = new Intent("cn.ralvitor.ecalendar_CN.ETOUCH.ECALENDAR.WIDGETNOTE2X2.UPDATE");
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			BroadcastUtils.sendBroadcastIntent(context,intent);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// super.onReceive still dispatches the standard widget callbacks, such as onUpdate, before
		// the custom actions below are checked.
		super.onReceive(context, intent);
		String action = intent.getAction();
		if (settings == null)
			settings = AppPreferences.getInstance(context);
		if (action.equals(AppWidgetManager.ACTION_APPWIDGET_DELETED)) {
			// Removing the stored mapping on deletion leaves no stale entry for that widget id.
			int id = Integer.valueOf(intent.getExtras().get(AppWidgetManager.EXTRA_APPWIDGET_ID).toString());
			settings.remove("note" + id);
		} else if (action.equals("cn.ralvitor.ecalendar_ACTION_ETOUCH_WIDGETNOTE2X2_STARTDIALOG")) {
			MobclickAgent.onEvent(context, "ss_widget", "note2x2");
		} else if (action.equals("cn.ralvitor.ecalendar_CN.ETOUCH.ECALENDAR.WIDGETNOTE2X2.UPDATE")) {
			// -11 marks an intent that carries no widget id; such broadcasts are ignored.
			int id = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -11);
			if (id == -11) return;
			updateWidget(context, id);
		} else if (action.equals("cn.ralvitor.ecalendar_ACTION_ETOUCH_WIDGETNOTE2X2_STARTSEEDETAIL")) {
			int id = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -11);
			// When no note is stored for this widget, updateWidget is called, which returns at
			// once on the empty value, and handling stops. When a note is stored, this branch does
			// nothing further.
			if (TextUtils.isEmpty((settings.getString("note" + id, "")))) {
				updateWidget(context, id);
				return;
			}
		} else if (action.equals("cn.ralvitor.ecalendar_CC_ETOUC_CALENDAR_WIDGET_UPDATE")
				|| action.equals("cn.ralvitor.ecalendar_ACTION_TORRALOR_ALARMWEATHER_SYNSUCCESS_OR_ClEARDATA")
				|| action.equals("cn.ralvitor.ecalendar_ACTION_TORRALOR_ACTION_NOTEBOOKWIDGET_DBCHANGED")
				|| action.equals("cn.ralvitor.ecalendar_CN.ETOUCH.ECALENDAR.WIDGETNOTE2X2.ENCRYPT")) {
			// These four actions signal that shared data changed, so an UPDATE broadcast is sent
			// for every placed instance of this provider.
			AppWidgetManager manager = AppWidgetManager.getInstance(context);
			int[] ids = manager.getAppWidgetIds(new ComponentName(context, Widget_Note2x2.class));
			for (int id : ids) {
				Intent intent2 = new Intent("cn.ralvitor.ecalendar_CN.ETOUCH.ECALENDAR.WIDGETNOTE2X2.UPDATE");
				intent2.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
				BroadcastUtils.sendBroadcastIntent(context,intent2);
			}
		} else if (action.equals("cn.ralvitor.ecalendar_CN.ETOUCH.ECALENDAR.WIDGETNOTE2X2.ENCRYPT_DIALOG")) {
			Intent newIntent = new Intent(context, Widget_Note_Dialog.class);
			// Starting an activity from a receiver Context needs FLAG_ACTIVITY_NEW_TASK, because
			// there is no calling activity task to join.
			newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(newIntent);
		}
	}

    void updateWidget(final Context context, final int widgetId){
        views = new RemoteViews(context.getPackageName(),R.layout.widget_note_2_2);
        if (settings == null)
            settings = AppPreferences.getInstance(context);
        AppSettings setting = AppSettings.getInstance(context);
        String info = settings.getString("note" + widgetId, "");
        // An unconfigured widget is left as it is, and nothing is pushed to AppWidgetManager.
        if (TextUtils.isEmpty(info)) return;
        // first character is the background index, the rest is the note id
        int id = -1;
        int bg;
        // A stored "312345" gives bg 3 and id 12345. A note part of 15 or more characters gives id
        // -1 without parsing. If the note part fails to parse ("" from a one-character value, or
        // 11 to 14 digits, which exceed int range), the exception comes before bg is read, so id
        // stays -1 and bg falls back to 1. A non-digit first character keeps the parsed id and
        // sets bg to 1.
        try {
            String bgText = info.substring(0, 1);
            String noteId = info.substring(1, info.length());
            id = (noteId.length() < 15) ? Integer.valueOf(noteId) : -1;
            bg = Integer.valueOf(bgText);
        } catch (Exception e) {
            bg = 1;
        }

        // A value outside 1 to 5 sets no image, which leaves the layout's own background.
        if (bg == 1)
            views.setImageViewResource(R.id.img_widgetnote2x2_bg, R.drawable.widget_note_bg_1);
        else if (bg == 2)
            views.setImageViewResource(R.id.img_widgetnote2x2_bg, R.drawable.widget_note_bg_2);
        else if (bg == 3)
            views.setImageViewResource(R.id.img_widgetnote2x2_bg, R.drawable.widget_note_bg_3);
        else if (bg == 4)
            views.setImageViewResource(R.id.img_widgetnote2x2_bg, R.drawable.widget_note_bg_4);
        else if (bg == 5)
            views.setImageViewResource(R.id.img_widgetnote2x2_bg, R.drawable.widget_note_bg_5);

        NoteDetail noteDetail = new NoteDetail();
        boolean hasNote = loadNote(context, id, noteDetail);
        boolean hasPassword = false;
        // The note is hidden when the lock manager reports locked. When it is unlocked, the note
        // is still hidden if any lock password is set.
        if (!ApplicationManager.getInstance().getLockedManager().isLocked()) {
            String password = setting.getLockPassword();
            if (!TextUtils.isEmpty(password)) {
                hasPassword = true;
            }
        } else {
            hasPassword = true;
        }
        if (hasPassword) {
            views.setTextViewText(R.id.tv_widgetnote2x2_title, context.getString(R.string.str_has_encrypt));
            views.setViewVisibility(R.id.tv_widgetnote2x2_content, View.VISIBLE);
            views.setTextViewText(R.id.tv_widgetnote2x2_content, context.getString(R.string.str_has_encrypt_content));
            views.setViewVisibility(R.id.img_widgetnote2x2_first, View.GONE);
            views.setViewVisibility(R.id.img_widgetnote2x2_two, View.GONE);
            // Clearing the pending intent makes a tap on the locked widget's body do nothing; the
            // settings button below is still wired.
            views.setOnClickPendingIntent(R.id.ll_widgetnote2x2_main, null);
        } else {
            if (hasNote) {
                views.setTextViewText(R.id.tv_widgetnote2x2_title, noteDetail.title);
                // Content made only of whitespace counts as empty and hides the content line.
                if (!TextUtils.isEmpty(noteDetail.content) && !TextUtils.isEmpty(noteDetail.content.trim())) {
                    views.setViewVisibility(R.id.tv_widgetnote2x2_content, View.VISIBLE);
                    views.setTextViewText(R.id.tv_widgetnote2x2_content, noteDetail.content);
                } else {
                    views.setViewVisibility(R.id.tv_widgetnote2x2_content, View.GONE);
                }
                if (noteDetail.voiceCount <= 0) {
                    views.setViewVisibility(R.id.tv_widgetnote2x2_voice, View.GONE);
                } else {
                    views.setViewVisibility(R.id.tv_widgetnote2x2_voice, View.VISIBLE);
                }
                if (noteDetail.imageCount > 0) {
                    views.setViewVisibility(R.id.ll_widgetnote2x2_img, View.VISIBLE);
                    // Thumbnails are a third of the screen width, for example 360 px on a 1080 px
                    // wide display, and getCachedPath receives the same width.
                    int imgWidth = context.getResources().getDisplayMetrics().widthPixels / 3;
                    if (!TextUtils.isEmpty(noteDetail.firstImagePath)) {
                        views.setViewVisibility(R.id.img_widgetnote2x2_first, View.VISIBLE);
                        String url = AdImageManager.getInstance(context).getCachedPath(noteDetail.firstImagePath, imgWidth);
                        // When getCachedPath returns a remote address instead of a file path, no
                        // image is set on this pass, although the slot stays visible.
                        if (url.startsWith("http") || url.startsWith("ftp")) {
                            // download the image, then refresh the widget once it is cached
                            ETNetworkImageView netImg = new ETNetworkImageView(context);
                            // This view is never added to the RemoteViews. Its success callback
                            // sends UPDATE for this widget, so a later updateWidget pass calls
                            // getCachedPath again.
                            netImg.setLayoutParams(new LinearLayout.LayoutParams(imgWidth, imgWidth));
                            netImg.loadImage(url, -1, new ETNetImageView.ImageLoadListener() {

                                @Override
                                public void onLoadFailed(ETNetImageView imageView, String url) {
                                }

                                @Override
                                public void onLoadSuccess(ETNetImageView imageView) {
                                    Intent i = new Intent("cn.ralvitor.ecalendar_CN.ETOUCH.ECALENDAR.WIDGETNOTE2X2.UPDATE");
                                    i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                                    BroadcastUtils.sendBroadcastIntent(context,i);
                                }
                            });
                        } else {
                            File file = new File(url);
                            Uri uri = (android.os.Build.VERSION.SDK_INT < 24) ? Uri.fromFile(file) : Uri.parse(WidgetSkinProvider.CONTENT_PREFIX + url);
                            views.setImageViewUri(R.id.img_widgetnote2x2_first, uri);
                        }
                    } else {
                        views.setViewVisibility(R.id.img_widgetnote2x2_first, View.GONE);
                    }
                    if (!TextUtils.isEmpty(noteDetail.secondImagePath)) {
                        views.setViewVisibility(R.id.img_widgetnote2x2_two, View.VISIBLE);
                        String url2 = AdImageManager.getInstance(context).getCachedPath(noteDetail.secondImagePath, imgWidth);
                        // The second image slot uses the same download-then-refresh flow as the
                        // first.
                        if (url2.startsWith("http") || url2.startsWith("ftp")) {
                            ETNetworkImageView netImg = new ETNetworkImageView(context);
                            netImg.setLayoutParams(new LinearLayout.LayoutParams(imgWidth, imgWidth));
                            netImg.loadImage(url2, -1, new ETNetImageView.ImageLoadListener() {

                                @Override
                                public void onLoadFailed(ETNetImageView imageView, String url) {
                                }

                                @Override
                                public void onLoadSuccess(ETNetImageView imageView) {
                                    Intent i = new Intent("cn.ralvitor.ecalendar_CN.ETOUCH.ECALENDAR.WIDGETNOTE2X2.UPDATE");
                                    i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                                    BroadcastUtils.sendBroadcastIntent(context,i);
                                }
                            });
                        } else {
                            File file = new File(url2);
                            Uri uri = (android.os.Build.VERSION.SDK_INT < 24) ? Uri.fromFile(file) : Uri.parse(WidgetSkinProvider.CONTENT_PREFIX + url2);
                            views.setImageViewUri(R.id.img_widgetnote2x2_two, uri);
                        }
                    } else {
                        views.setViewVisibility(R.id.img_widgetnote2x2_two, View.GONE);
                    }
                } else {
                    // With no images, the container and both image slots are hidden, so no
                    // thumbnail from an earlier state shows.
                    views.setViewVisibility(R.id.ll_widgetnote2x2_img, View.GONE);
                    views.setViewVisibility(R.id.img_widgetnote2x2_first, View.GONE);
                    views.setViewVisibility(R.id.img_widgetnote2x2_two, View.GONE);
                }
            } else {
                // hasNote is false when the parsed id was -1 or the query returned no row. The
                // widget then shows a deleted-note message but still gets a click target below.
                views.setTextViewText(R.id.tv_widgetnote2x2_title, context.getString(R.string.haveDel));
                views.setViewVisibility(R.id.tv_widgetnote2x2_content, View.VISIBLE);
                views.setTextViewText(R.id.tv_widgetnote2x2_content, context.getString(R.string.widget_note2x2_delete_content));
                views.setViewVisibility(R.id.img_widgetnote2x2_first, View.GONE);
                views.setViewVisibility(R.id.img_widgetnote2x2_two, View.GONE);
            }
            Intent intentView;
            // Without write-storage permission, a tap opens ECalendar with extras naming the page
            // to open next, instead of opening the detail screen directly.
            if(PermissionUtils.hasWriteStoragePermission(context)){
                // Type 10 records open as articles, with the id sent as articleId; every other
                // type opens the records detail screen with noteId.
                if (noteDetail.type == 10) {
                    intentView = new Intent(context, ArticleDetailActivity.class);
                    intentView.putExtra("articleId", id);
                } else {
                    intentView = new Intent(context, RecordsDetailsActivity.class);
                    intentView.putExtra("noteId", id);
                }
            }else{
                intentView = new Intent(context, ECalendar.class);
                intentView.putExtra(SplashLayout.startActivityWhenFinishKey, 7);
                if (noteDetail.type == 10) {
                    intentView.putExtra(SplashLayout.pageGoToKey, ArticleDetailActivity.class);
                    intentView.putExtra("articleId", id);
                } else {
                    intentView.putExtra(SplashLayout.pageGoToKey, RecordsDetailsActivity.class);
                    intentView.putExtra("noteId", id);
                }
            }
            intentView.putExtra("isComeRemind", true);
            intentView.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // PendingIntent matching ignores extras, so the time-based action makes each intent
            // distinct. Without it, request code 0 would reuse an earlier PendingIntent that
            // carries another widget's ids.
            intentView.setAction("note2x2" + System.currentTimeMillis());
            PendingIntent plViewIntent = PendingIntent.getActivity(context, 0, intentView, 0);
            views.setOnClickPendingIntent(R.id.ll_widgetnote2x2_main, plViewIntent);
        }

        // The settings button is wired in every case, including the locked and deleted views. It
        // receives the parsed id, which may be -1, along with the widget id and bg.
        Intent configureNote2x2 ;
        if(PermissionUtils.hasWriteStoragePermission(context)){
            configureNote2x2 = new Intent(context, ConfigureNote2x2Activity.class);
        }else{
            configureNote2x2 = new Intent(context, ECalendar.class);
            configureNote2x2.putExtra(SplashLayout.startActivityWhenFinishKey, 7);
            configureNote2x2.putExtra(SplashLayout.pageGoToKey, ConfigureNote2x2Activity.class);
        }
        configureNote2x2.putExtra("noteId", id);
        configureNote2x2.putExtra("widgetID", widgetId);
        configureNote2x2.putExtra("bg", bg);
        configureNote2x2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The time-stamped action keeps this intent from being merged with another widget's
        // configure intent.
        configureNote2x2.setAction("note2x" + System.currentTimeMillis());
        PendingIntent configureIntent = PendingIntent.getActivity(context, 0, configureNote2x2, 0);
        views.setOnClickPendingIntent(R.id.bt_widgetnote2x2_set, configureIntent);
        // The built views are pushed only here, so the early return on an empty stored value skips
        // the push entirely.
        AppWidgetManager.getInstance(context).updateAppWidget(widgetId, views);
    }

    /**
     * Holds what loadNote extracts for display: title and content after fallbacks, the first two
     * image paths, and total counts of images and voice entries. The strings start empty so
     * callers can test them with TextUtils.isEmpty.
     */
    class NoteDetail {
        int type;
        String title = "";
        String content = "";
        String firstImagePath = "";
        String secondImagePath = "";
        int imageCount = 0;
        int voiceCount = 0;
    }

    private boolean loadNote(Context context, int noteID, NoteDetail noteDetail) {
        Cursor cursor;
        CalendarDatabase database = CalendarDatabase.getInstance(context);
        boolean hasNote = true;
        // -1 means no usable id was parsed, so no query runs and the note counts as missing.
        if (noteID != -1) {
            cursor = database.queryTableDataById(noteID);
        } else {
            cursor = null;
        }
        int type = 0;
        int sourceId = 0;
        String medias = "", title = "", content = "";
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                // Columns are read by fixed index, so these positions must match the row layout
                // that queryTableDataById returns.
                type = cursor.getInt(5);
                sourceId = cursor.getInt(28);
                title = cursor.getString(6);
                content = cursor.getString(7);
                medias = cursor.getString(25);
            }
            // The cursor is closed in both branches, including when the result is empty.
            cursor.close();
        } else {
            if (cursor != null)
                cursor.close();
            hasNote = false;
        }
        if (hasNote) {
            // Type 1 records use the two text columns the other way round: the content column
            // becomes the title, and the formatted title column becomes the content.
            if (type == 1) {
                noteDetail.title = content;
                content = CalendarUtils.formatText(title);
                noteDetail.content = content;
            } else {
                noteDetail.title = title;
                noteDetail.content = content;
            }
            noteDetail.type = type;
            try {
                if (!TextUtils.isEmpty(medias)) {
                    // medias holds a JSON object whose "medias" array lists entries with a path
                    // and a type. A missing array gives length 0 and leaves both counts at zero.
                    JSONArray mediasArray = new JSONObject(medias).optJSONArray("medias");
                    int length = mediasArray != null ? mediasArray.length() : 0;
                    for (int i = 0; i < length; i++) {
                        JSONObject object = mediasArray.getJSONObject(i);
                        String mediasPath = object.optString("path", "");
                        int mediasType = object.optInt("type", 1);
                        // type 1 is an image, type 2 a voice recording
                        if (mediasType == 1) {
                            if (!TextUtils.isEmpty(mediasPath)) {
                                noteDetail.imageCount++;
                                // imageCount counts every image, but only the first two paths are
                                // kept. For example, entries image, voice, image, image give
                                // imageCount 3 and voiceCount 1, with paths taken from the first
                                // and third entries.
                                if (noteDetail.imageCount == 1) {
                                    noteDetail.firstImagePath = mediasPath;
                                } else if (noteDetail.imageCount == 2) {
                                    noteDetail.secondImagePath = mediasPath;
                                }
                            }
                        } else if (mediasType == 2) {
                            if (!TextUtils.isEmpty(mediasPath))
                                noteDetail.voiceCount++;
                        }
                    }
                }
            } catch (Exception e) {
                // A malformed media string is logged, and any counts and paths gathered before the
                // failure are kept.
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
            // Fallback chain: an empty title takes the category name for sourceId. Then empty
            // content takes over the title, and the title is cleared. Finally, an empty title gets
            // a label chosen from the media counts.
            if (TextUtils.isEmpty(noteDetail.title)) {
                noteDetail.title = CalendarUtils.getCategoryName(context, sourceId);
            }
            if (TextUtils.isEmpty(noteDetail.content)) {
                noteDetail.content = noteDetail.title;
                noteDetail.title = "";
            }
            if (TextUtils.isEmpty(noteDetail.title)) {
                // The picture label is used only for images without voice, and the voice label
                // only for voice without images. Both or neither give the untitled label.
                if (noteDetail.voiceCount <= 0 && noteDetail.imageCount > 0)
                    noteDetail.title = context.getString(R.string.picNote);
                else if (noteDetail.voiceCount > 0 && noteDetail.imageCount <= 0)
                    noteDetail.title = context.getString(R.string.voiceNote);
                else
                    noteDetail.title = context.getString(R.string.notitleNote);
            }
        }
        return hasNote;
    }

}
