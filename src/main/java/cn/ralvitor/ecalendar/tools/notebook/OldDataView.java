/*
 * Shows one legacy notebook entry read-only: the record is read from the database by id or copied
 * from a data bean, themed, and its stored HTML is rendered in a WebView. Before rendering,
 * processImages rewrites the image, video and checklist markup in noteBook.title into display
 * HTML, while contentHtml keeps the stored text so checklist toggles can be written back. Scripts
 * in the page call JsBridge to open the image viewer, play recordings through handler and the
 * RecordListener, or flip a checkbox, which is saved at once. The star button toggles and saves
 * the star flag, and prepareDestroy reports a changed star and frees the background bitmap.
 */
package cn.ralvitor.ecalendar.tools.notebook;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.EcalendarTableDataBean;
import cn.ralvitor.ecalendar.bean.EcalendarTableNoteBook;
import cn.ralvitor.ecalendar.bean.MediaBean;
import cn.ralvitor.ecalendar.common.GroupNameUtils;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.common.customviews.ETWebView;
import cn.ralvitor.ecalendar.common.customviews.imageviewer.ImageViewer;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.CalendarRefreshManager;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.ChannelManager;
import cn.ralvitor.ecalendar.manager.ImageDownloader;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.play.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OldDataView implements View.OnClickListener, ChannelManager.HandlerCallback {

    private View oldView;
    private ImageView bgView;
    private ImageView bgSecondView;
    private TextView titleView;
    private TextView timeView;
    private TextView locationView;
    /**
     * Label and icon depend on noteBook.star: 0 shows the star-on action, any other value shows
     * the cancel action.
     */
    private TextView starView; //加星置顶按钮
    private ETWebView webView;
    /**
     * Raw <input .../> tags of every checklist, in document order; a tag's position here is the
     * index that the generated page passes to onClickCheck.
     */
    private ArrayList<String> checkItems;
    private Activity activity;
    /**
     * Stored title HTML as loaded, before processImages rewrites noteBook.title; checkbox edits
     * are applied to this text and saved.
     */
    private String contentHtml = "";
    private RecordListener recordListener;
    /**
     * -1 means no record to load; the first constructor then skips loading and rendering.
     */
    private int noteId = -1;
    private String newTitle = "";
    private EcalendarTableNoteBook noteBook;
    /**
     * Result of CalendarUtils.extractSourceContent on the stored title, exposed through
     * getSourceContent.
     */
    private String sourceContent = "";
    /**
     * screenWidth is replaced by the display width and passed to the image loader; imageMaxWidth
     * stays 320 and caps each img through inline CSS.
     */
    private int screenWidth = 320, imageMaxWidth = 320;
    private Bitmap bgBitmap;
    private BitmapDrawable bgDrawable;
    private ImageDownloader imageDownloader = null;

    /**
     * Running checkbox number across all checklist blocks; reset in processImages and advanced in
     * buildCheckList, so it stays aligned with checkItems.
     */
    private int checkIndex = 0;
    private ChannelManager.ChannelHandler handler = new ChannelManager.ChannelHandler(this);
    /**
     * Star value as loaded; prepareDestroy compares it with the current star to decide whether to
     * send a change notice.
     */
    private int savedStar;

    /**
     * Loads the record with this id and renders it; with -1 the view stays empty.
     */
    public OldDataView(Activity pActivity, int pEventId) {
        activity = pActivity;
        noteId = pEventId;
        oldView = activity.getLayoutInflater().inflate(R.layout.records_olddata_view, null);
        screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        noteBook = new EcalendarTableNoteBook();
        initViews();
        if (noteId != -1) {
            loadNote(noteId);
            // renderContent takes the loaded noteBook; it does nothing if loadNote found no row,
            // only the fields keep their defaults.
            renderContent(noteBook);
        }
    }

    /**
     * Builds the view from an in-memory bean; the star button is disabled in this mode, so onClick
     * never toggles the star here.
     */
    public OldDataView(Activity pActivity, EcalendarTableDataBean pBean) {
        activity = pActivity;
        oldView = activity.getLayoutInflater().inflate(R.layout.records_olddata_view, null);
        screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        noteBook = convertBean(pBean);
        initViews();
        if (pBean != null) {
            starView.setEnabled(false);
            starView.setClickable(false);
            renderContent(noteBook);
        }
    }

    //bean转换为ecalendartabledatanotebook
    private EcalendarTableNoteBook convertBean(EcalendarTableDataBean pBean) {
        EcalendarTableNoteBook temp = new EcalendarTableNoteBook();
        temp.eventId = pBean.eventId;
        temp.serverId = pBean.serverId;
        temp.flag = pBean.flag;
        temp.isSync = pBean.isSync;
        temp.txTime = pBean.txTime;
        temp.subCatId = pBean.subCatId;
        temp.lineType = pBean.lineType;

        // For subCatId 8002 newlines in the title become <br> so that line breaks survive when the
        // title is rendered as HTML.
        if (temp.subCatId == 8002) {
            temp.title = pBean.title;
            temp.title = pBean.title.replace("\n", "<br>");
            temp.note = pBean.note;
        } else {
            temp.title = pBean.title;
            temp.note = pBean.note;
        }

        temp.catId = pBean.catId;
        temp.startYear = pBean.startYear;
        temp.startMonth = pBean.startMonth;
        temp.startDate = pBean.startDate;
        temp.startHour = pBean.startHour;
        temp.startMinute = pBean.startMinute;

        temp.data = pBean.data;
        temp.otherData = pBean.otherData;
        temp.time = pBean.time;
        temp.star = pBean.star;
        // Fills pictures, audios and other parsed fields from the JSON in data, which buildTitle,
        // renderContent and the bridge rely on.
        temp.parseJson(pBean.data);

        // Baseline for prepareDestroy's change check.
        savedStar = pBean.star;

        return temp;
    }

    //刷新分组名称
    public void refreshGroupName() {
        // Re-reads only the group id (column 8) for noteId, then redraws the time and group line.
        Cursor cursor = CalendarDatabase.getInstance(activity).queryUnfinishedTableDataById(noteId);
        if (cursor != null && cursor.moveToFirst()) {
            noteBook.catId = cursor.getInt(8);
        }
        if (cursor != null)
            cursor.close();
        refreshInfo();
    }

    public View getOldView() {
        return oldView;
    }

    public String getNewTitle() {
        return newTitle;
    }

    public String getSourceContent() {
        return sourceContent;
    }

    /**
     * Copies one row from the unfinished-table query into noteBook using fixed column positions;
     * an empty or null cursor leaves noteBook unchanged.
     */
    private void loadNote(int pId) {
        Cursor cursor = CalendarDatabase.getInstance(activity).queryUnfinishedTableDataById(pId);
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                noteBook.eventId = cursor.getInt(0);
                noteBook.serverId = cursor.getString(1);
                noteBook.flag = cursor.getInt(2);
                noteBook.isSync = cursor.getInt(3);
                noteBook.txTime = cursor.getLong(4);
                noteBook.subCatId = cursor.getInt(cursor.getColumnIndex("sub_catid"));
                noteBook.lineType = cursor.getInt(5);

                // For subCatId 8002 the title and note columns are swapped compared with other
                // rows (7 is the HTML title, 6 the note), and newlines become <br>.
                if (noteBook.subCatId == 8002) {
                    noteBook.title = cursor.getString(7);
                    noteBook.title = noteBook.title.replace("\n", "<br>");
                    noteBook.note = cursor.getString(6);
                } else {
                    noteBook.title = cursor.getString(6);
                    noteBook.note = cursor.getString(7);
                }
                noteBook.catId = cursor.getInt(8);
                noteBook.startYear = cursor.getInt(12);
                noteBook.startMonth = cursor.getInt(13);
                noteBook.startDate = cursor.getInt(14);
                noteBook.startHour = cursor.getInt(15);
                noteBook.startMinute = cursor.getInt(16);
                noteBook.data = cursor.getString(25);
                noteBook.otherData = cursor.getString(26);
                noteBook.time = cursor.getLong(27);
                noteBook.star = cursor.getInt(31);
                // Parsed JSON supplies pictures, audios, location, weather and theme used later in
                // rendering.
                noteBook.parseJson(noteBook.data);

                savedStar = noteBook.star;
            }
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }
    }

    private void initViews() {
        bgView = (ImageView) oldView.findViewById(R.id.iv_note_bg);
        bgSecondView = (ImageView) oldView.findViewById(R.id.iv_note_bg_second);
        titleView = (TextView) oldView.findViewById(R.id.tv_title);
        timeView = (TextView) oldView.findViewById(R.id.tv_time_group);
        locationView = (TextView) oldView.findViewById(R.id.tv_pos_and_weather);
        starView = (TextView) oldView.findViewById(R.id.tv_star);
        starView.setOnClickListener(this);

        webView = (ETWebView) oldView.findViewById(R.id.webview_olddata);

        // The bridge name must match the window.imagelistner calls written into the generated
        // HTML.
        JsBridge jsBridge = new JsBridge();
        webView.addJavascriptInterface(jsBridge, "imagelistner");
        // Both calls return at once because the argument is empty.
        jsBridge.openImage(null);
        jsBridge.openAudio(null);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // tel: links open the dialer and mailto: links open a compose screen; any other
                // URL is offered to CalendarUtils.handleUrl first and falls back to the in-app
                // WebViewActivity.
                if (url != null && url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    activity.startActivity(intent);
                } else if (url != null && url.startsWith("mailto:")) {
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                    activity.startActivity(intent);
                } else if (!CalendarUtils.handleUrl(activity, url)) {
                    Intent intent = new Intent(activity, WebViewActivity.class);
                    intent.putExtra("webUrl", url);
                    activity.startActivity(intent);
                }
                // Returning true stops the WebView from navigating away from the rendered note for
                // every link.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
    }

    /**
     * With an empty note, the label is picked from the content kind: images only, recordings only,
     * checklist only (title contains <inputs), or the untitled label for any mix or nothing; e.g.
     * 0 audios, 2 pictures, no checklist gives the picture label. Otherwise a short title is cut
     * from the note text.
     */
    private String buildTitle(EcalendarTableNoteBook pNoteBook) {
        String str = "";
        //获取图片列表
        int picSize = pNoteBook.pictures == null ? 0 : pNoteBook.pictures.size();
        if (pNoteBook.note.equals("")) {
            boolean isTodo = pNoteBook.title.contains("<inputs");
            if (pNoteBook.audios.size() <= 0 && picSize > 0 && !isTodo) {
                str = activity.getString(R.string.picNote);
            } else if (pNoteBook.audios.size() > 0 && picSize <= 0 && !isTodo) {
                str = activity.getString(R.string.voiceNote);
            } else if (pNoteBook.audios.size() <= 0 && picSize <= 0 && isTodo) {
                str = activity.getString(R.string.todoNote);
            } else {
                str = activity.getString(R.string.notitleNote);
            }
        } else {
            str = pNoteBook.setShortTitle(pNoteBook.note);
        }

        return str;
    }

    /**
     * Writes the date line and the location/weather/group line from noteBook fields.
     */
    private void refreshInfo() {
        //时间
        long[] calendar = new CnNongLiManager().calGongliToNongli(noteBook.startYear, noteBook.startMonth, noteBook.startDate);
        // The lunar month and day come back 1-based, so both are shifted by one to index the name
        // arrays; lunar month 3 reads lunarMonth[2].
        timeView.setText(noteBook.startYear + "-" + CalendarUtils.formatTwoDigits(noteBook.startMonth) + "-"
                + CalendarUtils.formatTwoDigits(noteBook.startDate) + " " + CnNongLiManager.lunarMonth[(int) calendar[1] - 1] + CnNongLiManager.lunarDate[(int) calendar[2] - 1] + " "
                + CalendarUtils.formatTime(noteBook.startHour,noteBook.startMinute));
        // 地址，天气和分组
        String pos = StringUtils.isEmptyOrNull(noteBook.location) ? "" : noteBook.location + " ";
        String weather = StringUtils.isEmptyOrNull(noteBook.weather) ? "" : noteBook.weather + "  ";
        // The group name is wrapped in # signs after any location and weather, each followed by
        // spaces only when present.
        locationView.setText(pos + weather + "#" + GroupNameUtils.getGroupNameByType(activity, noteBook.catId, true) + "#");

    }

    //渲染内容
    private void renderContent(EcalendarTableNoteBook pEcalendarTableNoteBook) {
        if (pEcalendarTableNoteBook != null) {
            //渲染主题
            webView.setBackgroundColor(Color.argb(0, 0, 0, 0));
            ThemeManager.ThemeStyle theme = currentTheme();
            if (theme.bgResId != 0) {
                //渲染背景图片
                bgBitmap = BitmapFactory.decodeResource(activity.getResources(), theme.bgResId);
                bgDrawable = new BitmapDrawable(bgBitmap);
                // Repeating in both directions tiles a small pattern over the whole page.
                bgDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                bgDrawable.setDither(true);
                bgView.setBackgroundDrawable(bgDrawable);
                //渲染前景图片
                if (theme.secondBgResId != 0) {
                    bgSecondView.setVisibility(View.VISIBLE);
                    bgSecondView.setImageResource(theme.secondBgResId);
                } else {
                    bgSecondView.setVisibility(View.GONE);
                }
            } else {
                bgSecondView.setVisibility(View.GONE);
                bgView.setBackgroundColor(theme.bgColor);
            }
            //渲染文本颜色
            titleView.setTextColor(theme.titleColor);
            timeView.setTextColor(theme.infoColor);
            locationView.setTextColor(theme.infoColor);
            starView.setTextColor(theme.infoColor);
            //渲染webview的文本
            float alpha = Color.alpha(theme.contentColor) * 1.0f / 255;
            String txtColor = "rgba(" + Color.red(theme.contentColor) + "," + Color.green(theme.contentColor) + "," + Color.blue(theme.contentColor) + "," + alpha + ")";
            //渲染旧数据的标题、时间地点、内容
            contentHtml = noteBook.title;
            newTitle = buildTitle(pEcalendarTableNoteBook);
            titleView.setText(newTitle);
            refreshInfo();
            updateStarButton();
            StringBuffer buf = new StringBuffer();
            buf.append("<html><head><meta name=\"viewport\" content=\"initial-scale=1.0,width=device-width\" /> <meta charset=\"utf-8\" /><title>记事本</title>" +
                    "<style>img{margin:0 0 5px 0;padding:0;} .econtent { margin: auto !important;}</style></head><body><div style='word-wrap:break-word; font-size:18px; margin:5px 10px 10px 10px; line-height:1.4; color:" + txtColor + ";'>");
            sourceContent = CalendarUtils.extractSourceContent(noteBook.title);

            boolean isHref = contentHtml.trim().startsWith("http") && Pattern.compile("[a-zA-z]+://[^\\s]*").matcher(contentHtml).find();
            // Rewrites noteBook.title in place and returns the image sources already shown inline,
            // so the loop below does not add them twice.
            Hashtable<String, String> imageHash = processImages(noteBook.title);

            if (isHref) {
                buf.append("<a href=\"" + noteBook.title + "\">" + noteBook.title + "</a>");
            } else {
                buf.append(noteBook.title);
            }
            buf.append("<br/>");

            int picSize = noteBook.pictures == null ? 0 : noteBook.pictures.size();
            if (picSize > 0) {
                String[] imgPaths;
                for (int i = 0; i < picSize; i++) {
                    // Pictures marked with action D are left out, and so is any picture whose path
                    // is already inline.
                    if (!noteBook.pictures.get(i).action.equals("D")) {
                        String TempPath = noteBook.pictures.get(i).path;
                        if (!imageHash.containsKey(TempPath)) {
                            imgPaths = ImageLoader.getInstance().downloadImage(TempPath, ThemeColors.imageCachePath, screenWidth);
                            // A non-empty first entry is a local file shown at once; otherwise the
                            // second entry is shown as a placeholder and a background thread
                            // passes the second and third entries to ImageDownloader.download.
                            if (!imgPaths[0].equals("")) {
                                buf.append(buildImageHtml(TempPath, imgPaths[0], false));
                            } else {
                                buf.append(buildImageHtml(TempPath, imgPaths[1], true));
                                final String[] final_imgPaths = imgPaths;
                                new Thread() {
                                    @Override
                                    public void run() {
                                        if (imageDownloader == null)
                                            imageDownloader = new ImageDownloader(ThemeColors.downloadPath);
                                        imageDownloader.download(final_imgPaths[1], final_imgPaths[2]);
                                    }
                                }.start();
                            }
                        }
                    }
                }
            }
            buf.append("</div></body></html>");
            webView.loadDataWithBaseURL("", buf.toString(), "text/html", "UTF-8", null);
        }
    }

    /*
     * 将图片、视频和待办项替换为可显示的html，返回已处理的图片路径
     */
    private Hashtable<String, String> processImages(String pContent) {
        Hashtable<String, String> imgPathTab = new Hashtable<String, String>();
        if (TextUtils.isEmpty(pContent)) {
            return imgPathTab;
        }
        Matcher matcher = Pattern.compile("<img.*?>", Pattern.CASE_INSENSITIVE).matcher(pContent);
        Pattern reg_url = Pattern.compile("src=\".*?\"");
        ImageLoader imageLoader = ImageLoader.getInstance();
        while (matcher.find()) {
            String img = matcher.group();
            Matcher matcheImgUrl = reg_url.matcher(img);
            if (matcheImgUrl.find()) {
                String woldBuy = matcheImgUrl.group();
                // Drops the 5 characters of src=" and the closing quote; src="a/b.jpg" gives
                // a/b.jpg.
                String imgSrc = woldBuy.substring(5, woldBuy.length() - 1);
                imgSrc = imgSrc.replace("file://", "");
                // Removes size-suffix segments of the forms .w...jpg and !w...jpg so the source
                // matches the stored picture path.
                imgSrc = imgSrc.replaceAll("\\.w.*?\\.jpg", "");
                imgSrc = imgSrc.replaceAll("!w.*?\\.jpg", "");

                //本地的文件或者资源类图片
                if (!imgSrc.startsWith("http:")) {
                    String[] imgPaths = imageLoader.downloadImage(imgSrc, ThemeColors.imageCachePath, screenWidth);
                    noteBook.title = noteBook.title.replace(img, buildImageHtml(imgSrc, imgPaths[0], false));
                    imgPathTab.put(imgSrc, imgSrc);
                } else if (imgSrc.startsWith("http://static.cloudnotes.example")
                        || imgSrc.startsWith("http://store.calendarapp.example")
                        || imgSrc.contains(".static.cloudnotes.example")) {//在线的云图片
                    final String[] imgPaths = imageLoader.downloadImage(imgSrc, ThemeColors.imageCachePath, screenWidth);
                    if (!imgPaths[0].equals("")) {
                        noteBook.title = noteBook.title.replace(img, buildImageHtml(imgSrc, imgPaths[0], false));
                    } else {
                        noteBook.title = noteBook.title.replace(img, buildImageHtml(imgSrc, imgPaths[1], true));
                        new Thread() {
                            @Override
                            public void run() {
                                if (imageDownloader == null)
                                    imageDownloader = new ImageDownloader(ThemeColors.downloadPath);
                                imageDownloader.download(imgPaths[1], imgPaths[2]);
                            }
                        }.start();
                    }
                    // Only rewritten sources are recorded, so renderContent may still append a
                    // picture whose inline tag was left untouched.
                    imgPathTab.put(imgSrc, imgSrc);
                }

            }
        }

        //处理视频
        Matcher vidMathcer = Pattern.compile("<video.*?</video>", Pattern.CASE_INSENSITIVE).matcher(pContent);
        while (vidMathcer.find()) {
            String vid = vidMathcer.group();
            Matcher matcheVidUrl = reg_url.matcher(vid);
            if (matcheVidUrl.find()) {
                String woldBuy = matcheVidUrl.group();
                String vidUrl = woldBuy.substring(5, woldBuy.length() - 1);
                vidUrl = vidUrl.replace("file://", "");
                if (vidUrl.contains(".static.cloudnotes.example") || !vidUrl.startsWith("http:")) {
                    noteBook.title = noteBook.title.replace(vid, buildAudioHtml(vidUrl));
                }
            }
        }

        Matcher inputsMatcher = Pattern.compile("<inputs.*?</inputs>", Pattern.CASE_INSENSITIVE).matcher(pContent);
        Pattern matchInput = Pattern.compile("<input .*?/>");
        Pattern reg_check = Pattern.compile("value=\".*?\"");
        // Cleared on each pass so indices restart at 0 for the checklist positions that
        // onClickCheck receives.
        if (checkItems == null)
            checkItems = new ArrayList<>();
        else
            checkItems.clear();
        checkIndex = 0;
        while (inputsMatcher.find()) {
            ArrayList<String> checkList = new ArrayList<>();
            ArrayList<String> checkStates = new ArrayList<>();
            String inputs = inputsMatcher.group();
            Matcher inputMatcher = matchInput.matcher(inputs);
            // Each input adds one tag to checkItems and one state; a value is added only when a
            // value="..." attribute exists, and buildCheckList reads states by the same index as
            // values.
            while (inputMatcher.find()) {
                String input = inputMatcher.group();
                checkItems.add(input);
                if (input.contains("checked"))
                    checkStates.add("checked");
                else
                    checkStates.add("check");
                Matcher checkMatcher = reg_check.matcher(input);
                if (checkMatcher.find()) {
                    String value = checkMatcher.group();
                    // Drops value=" (7 characters) and the closing quote to leave the item text.
                    checkList.add(value.substring(7, value.length() - 1));
                }
            }
            noteBook.title = noteBook.title.replace(inputs, buildCheckList(checkList, checkStates));
        }

        return imgPathTab;
    }

    //构造音频
    private String buildAudioHtml(String imgSrc) {
        StringBuffer buf = new StringBuffer();
        String fileName = fileNameFromUrl(imgSrc);

        String title = "";
        String length = "";
        for (int i = 0, len = noteBook.audios.size(); i < len; i++) {
            MediaBean bean = noteBook.audios.get(i);
            if (bean.path.contains(fileName)) {
                if (!TextUtils.isEmpty(bean.name)) {
                    title = bean.name.replace(".mp3", "");
                } else {
                    title = fileName.replace(".mp3", "");
                }

                try {
                    if (bean.length > 0) {
                        // Positive lengths are treated as seconds and shown as mm:ss; 125 becomes
                        // 02:05.
                        length = CalendarUtils.formatTwoDigits(bean.length / 60) + ":" + CalendarUtils.formatTwoDigits(bean.length % 60);
                    } else {
                        length = CalendarUtils.formatDuration(Long.valueOf(bean.length));
                    }
                } catch (Exception pE) {
                    ThrowableExtension.printStackTrace(pE);
                }

                break;
            }
        }
        buf.append("<body>" +
                "    <div class='audio-controller' style='background-color:#" + CalendarUtils.colorToHex(ThemeColors.themeColor) + "; border-radius: 50px; " +
                "-webkit-border-radius: 50px;overflow: auto;'onclick=window.imagelistner.openAudio('" + fileName + "')>" +
                "        <div class='play-state' style='float:left;width:60px;height: 51px;position: relative;'>" +
                "            <img src='file:///android_asset/btn_details_record.png' alt='' " +
                "style='width: 32px;                 position: absolute;left: 15px;top: 0; bottom: 0; margin: auto;'>" +
                "        </div>" +
                "        <div class='desc' style='float:left;'>" +
                "            <p style='font-size: 15px;margin: 8px 0 0 0;color: #FFF;'>录音</p>" +
                "            <p style='font-size: 13px; margin: 4px 0 3px 0; color: rgba(255,255,255,0.8);'>" + title + "</p>" +
                "        </div>" +
                "        <div class='play-duration' style='float:right;height: 45px;'>" +
                "            <span style='height: 15px; font-size: 15px; display: inline-block; " +
                "color: #FFF;padding: 0 15px;margin-top: 17px;'>" + length + "</span>" +
                "        </div>" +
                "    </div>" +
                "</body>");
        return buf.toString();
    }

    //构造检查项
    private String buildCheckList(ArrayList<String> values, ArrayList<String> states) {
        StringBuffer buf = new StringBuffer();

        buf.append("<table style='border:1px solid #ccc;border-radius:4px; text-align:center;' width='100%'>");
        for (int i = 0; i < values.size(); i++) {
            String state = "";
            if ("checked".equals(states.get(i))) {
                state = "checked=\"checked\"";
            }
            buf.append("<tr><td width='36px' style='padding-top:6px;padding-bottom:6px;' onclick=window.imagelistner.onClickCheck('" + checkIndex + "')>" +
                    "<input type=\"checkbox\" " + state + "/>" +
                    "</td><td style='color:black;text-align:left;'>" + values.get(i) + "</td></tr>");
            checkIndex++;
        }
        buf.append("</table><br>");
        return buf.toString();
    }

    //构造图片字符串
    private String buildImageHtml(String path, String url, boolean isLoading) {
        StringBuffer buf = new StringBuffer();
        path = fileNameFromUrl(path);
        path = path.replaceAll("\\.w.*?\\.jpg", "");
        path = path.replaceAll("!w.*?\\.jpg", "");
        buf.append("<img style=\"max-width:" + imageMaxWidth + "px\" " +
                "onclick=window.imagelistner.openImage('" + path + "') src=\"");
        if (!isLoading) {
            buf.append("file://");
        }
        buf.append(url).append("\">");
        return buf.toString();
    }

    /**
     * Methods exposed to page scripts under the name imagelistner; WebView calls them on its own
     * background thread, not the UI thread.
     */
    public class JsBridge {
        @JavascriptInterface
        public void openImage(String img) {
            if (TextUtils.isEmpty(img))
                return;

            try {
                int picSize = noteBook.pictures.size();
                int pos = -1;
                String[] imgArr = new String[picSize];
                for (int i = 0; i < picSize; i++) {
                    imgArr[i] = noteBook.pictures.get(i).path;
                    if (imgArr[i].contains(img)) {
                        pos = i;
                    }
                }
                if (pos == -1)
                    return;
                Intent intent = new Intent(activity, ImageViewer.class);
                intent.putExtra("pic_paths", imgArr);
                intent.putExtra("isAddNoteActivity", false);
                intent.putExtra("position", pos);
                activity.startActivity(intent);
            } catch (Exception pE) {
                ThrowableExtension.printStackTrace(pE);
            }
        }

        @JavascriptInterface
        public void openAudio(String duri) {
            if (TextUtils.isEmpty(duri))
                return;

            for (int i = 0, len = noteBook.audios.size(); i < len; i++) {
                if (noteBook.audios.get(i).path.contains(duri)) {
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = noteBook.audios.get(i).path;
                    handler.sendMessage(msg);
                    break;
                }
            }
        }

        @JavascriptInterface
        public void onClickCheck(String i) {
            int index = Integer.valueOf(i);
            String oldtag = checkItems.get(index);
            String newtag;
            if (oldtag.contains("checked")) {
                newtag = oldtag.replaceAll(" checked=\".*?\"", "");
            } else {
                StringBuffer buffer = new StringBuffer(oldtag);
                int pos = buffer.indexOf(" value=");
                newtag = buffer.insert(pos, " checked=\"checked\"").toString();
            }
            // Only this item's own tag changes: it is the k-th of the tags alike up to it.
            int at = -1;
            // Counts the tags equal to oldtag up to this index to find the matching occurrence in
            // contentHtml; with checkItems A, B, A and index 2, the second A is found by two
            // indexOf steps.
            for (int n = 0; n <= index; n++) {
                if (checkItems.get(n).equals(oldtag)) {
                    at = contentHtml.indexOf(oldtag, at + 1);
                }
            }
            // checkItems is updated too, so a second tap on the same box sees the new tag and
            // flips it back.
            checkItems.set(index, newtag);
            contentHtml = new StringBuffer(contentHtml).replace(at, at + oldtag.length(), newtag).toString();
            saveContent(contentHtml);
        }

        @JavascriptInterface
        public void log(String log) {
            CalendarUtils.log(log);
        }
    }

    @Override
    public void handlerMessage(Message pMsg) {
        switch (pMsg.what) {
            case 1: // audio
                if (recordListener != null)
                    recordListener.playRecord((String) pMsg.obj);
                break;
            default:
                break;
        }
    }

    //获取图片路径的文件名
    private String fileNameFromUrl(String path) {
        String result = path;
        if (path.contains("?")) {
            result = path.substring(0, path.indexOf("?"));
        }
        try {
            result = URLDecoder.decode(result, "utf-8");
        } catch (Exception pE) {
            ThrowableExtension.printStackTrace(pE);
        }
        return result.substring(result.lastIndexOf("/") + 1);
    }

    private void saveContent(String pContent) {
        // Stores the new markup as the task title and broadcasts a notebook change so listeners
        // can reload.
        CalendarDatabase.getInstance(activity).updateTaskTitle(noteBook.eventId, pContent);
        activity.sendBroadcast(new Intent("cn.ralvitor.ecalendar_ACTION_TORRALOR_ACTION_NOTEBOOKWIDGET_DBCHANGED"));
    }

    private void updateStarButton() {
        if (noteBook.star == 0) {
            starView.setText("加星置顶");
            starView.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.drawable.star_off), null, null, null);
        } else {
            starView.setText("取消加星");
            starView.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.drawable.star_on), null, null, null);
        }
    }

    //释放资源，告诉后台数据发生了变化
    public void prepareDestroy() {
        if (savedStar != noteBook.star) {
            CalendarRefreshManager.getInstance(activity.getApplicationContext()).saveNotice(noteBook.eventId, 6, noteBook.lineType, noteBook.subCatId);
        }
        if (bgBitmap != null) {
            bgBitmap.recycle();
            bgBitmap = null;
        }
    }

    @Override
    public void onClick(View v) {
        if (v == starView) {
            // Toggles between 0 and 1 and writes it to the database at once; the button is redrawn
            // from the new value.
            noteBook.star = noteBook.star == 0 ? 1 : 0;
            CalendarDatabase.getInstance(activity).updateTaskStar("" + noteBook.eventId, noteBook.star);
            updateStarButton();
        }
    }

    //获取当前主题
    private ThemeManager.ThemeStyle currentTheme() {
        // Style is chosen by noteBook.noteBg, so it must run after the note data has been loaded
        // or copied.
        return ThemeManager.getInstance().getStyle(activity, noteBook.noteBg);
    }

    public void setOnRecordClickListener(RecordListener pRecordListener) {
        recordListener = pRecordListener;
    }

    /**
     * Receives the full path of a recording the user tapped in the page.
     */
    public interface RecordListener {
        void playRecord(String path);
    }
}
