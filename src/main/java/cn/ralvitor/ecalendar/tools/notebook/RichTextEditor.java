/*
 * Edits a note body as a vertical list of views inside a scroll view: EditText paragraphs,
 * ImageViews for pictures and TextViews for clips. Each media view is tagged with the Segment
 * holding its data. loadHtml parses HTML into segments and lays them out, and getHtmlText walks
 * the children and writes them back. Inserts land where lastFocusEdit has its cursor. Removing a
 * media view by long press or removeImage merges the paragraphs on either side of it. loadHtml
 * puts a paragraph before and after each media view, and the insert methods add an empty one after
 * when none follows.
 */
package cn.ralvitor.ecalendar.tools.notebook;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.MediaBean;
import cn.ralvitor.ecalendar.view.ETScrollView;

import com.bumptech.glide.Glide;

import org.ccil.cowan.tagsoup.Parser;

import java.util.ArrayList;

/**
 * The body of a note: text paragraphs with pictures and voice clips between them, kept as HTML
 * (text with br, img src/media_id, audio source). Children of the inner layout are the segments;
 * an index is a child position. A long press on a picture or clip removes it.
 */
public class RichTextEditor extends ETScrollView {

    public interface RichEditTextListener {
        void onMediaRemoved(String imagePath, String audioPath);

        void onImageClick(String imgPath);

        void onAudioClick(String audioPath);
    }

    /** A parsed piece of the body: 0 text, 1 picture, 2 voice clip. */
    public static class Segment {
        public int type;
        public String text = "";
        public String src;
        public String mediaId;
        public String path;
        public String name;
        public int length;
        public long size;
    }

    private final LinearLayout allLayout;
    private RichEditTextListener listener;
    /**
     * Target of inserts at the cursor; updated by each paragraph's focus listener and by the
     * methods that create or merge paragraphs.
     */
    private EditText lastFocusEdit;
    private int textColor = 0xFF222222;
    private int hintColor = 0xFF999999;

    public RichTextEditor(Context context) {
        this(context, null);
    }

    public RichTextEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        allLayout = new LinearLayout(context);
        allLayout.setOrientation(LinearLayout.VERTICAL);
        addView(allLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Starts with one empty paragraph so there is always somewhere to type.
        lastFocusEdit = addEdit(0, "");
    }

    public void setRichEditTextListener(RichEditTextListener listener) {
        this.listener = listener;
    }

    public LinearLayout getAllLayout() {
        return allLayout;
    }

    public void setText(String text) {
        allLayout.removeAllViews();
        // Discards all media views; the given text becomes the only paragraph.
        lastFocusEdit = addEdit(0, text == null ? "" : text);
    }

    /** Replaces the body with the given HTML; audios describe its voice clips. */
    public void loadHtml(String html, Handler handler, ArrayList<MediaBean> audios) {
        // Set before parsing because RichTextParser looks up clips here; it stays set after this
        // call returns.
        MediaCache.items = audios;
        ArrayList<Segment> segments;
        try {
            // Any runtime error in parsing leaves an empty list, so the body becomes one empty
            // paragraph instead of failing.
            segments = new RichTextParser(html, null, null, new Parser()).parse();
        } catch (RuntimeException e) {
            segments = new ArrayList<>();
        }
        allLayout.removeAllViews();
        StringBuilder text = new StringBuilder();
        // Consecutive text segments collect in text, and each media segment first flushes them as
        // a paragraph, even an empty one. Text "a", a picture, then text "c" becomes paragraph
        // "a", picture, paragraph "c"; two pictures in a row get an empty paragraph between them.
        for (Segment s : segments) {
            if (s.type == 0) {
                text.append(s.text);
                continue;
            }
            addEdit(allLayout.getChildCount(), text.toString());
            text.setLength(0);
            if (s.type == 1) {
                addImage(allLayout.getChildCount(), s.src, s.mediaId);
            } else {
                addAudio(allLayout.getChildCount(), s.path, s.name, s.length, s.mediaId, s.size);
            }
        }
        // The closing paragraph holds any trailing text and becomes the cursor target.
        lastFocusEdit = addEdit(allLayout.getChildCount(), text.toString());
        if (handler != null) {
            // Message 15 is sent only after the new views are in place.
            handler.sendEmptyMessage(15);
        }
    }

    /** The body as HTML. */
    public String getHtmlText() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < allLayout.getChildCount(); i++) {
            View v = allLayout.getChildAt(i);
            if (v instanceof EditText) {
                String t = ((EditText) v).getText().toString();
                // Empty paragraphs add nothing, so the placeholders around media leave no trace in
                // the HTML; text is HTML-escaped and newlines become <br>.
                if (t.length() > 0) {
                    sb.append(TextUtils.htmlEncode(t).replace("\n", "<br>"));
                }
            } else if (v.getTag() instanceof Segment) {
                Segment s = (Segment) v.getTag();
                if (s.type == 1) {
                    // Pictures keep src and media_id; a null mediaId is written as an empty
                    // attribute.
                    sb.append("<img src=\"").append(TextUtils.htmlEncode(s.src)).append("\" media_id=\"")
                            .append(s.mediaId == null ? "" : TextUtils.htmlEncode(s.mediaId)).append("\"/>");
                } else {
                    sb.append("<audio controls=\"controls\"><source src=\"file://")
                            .append(TextUtils.htmlEncode(s.path)).append("\"/></audio>");
                }
            }
        }
        return sb.toString();
    }

    /** Inserts a picture at the cursor, splitting the paragraph there. */
    public void insertImage(String path) {
        // With "hello world" and the cursor at 5, the paragraph becomes "hello", " world" moves to
        // a new paragraph, and the picture goes between them; ensureEditAfter then finds " world"
        // and adds nothing.
        int index = splitAtCursor();
        addImage(index, path, "");
        ensureEditAfter(index);
    }

    public void insertImageAt(int index, String path) {
        // Clamps index to the range from 0 to the child count: -3 inserts at the top and an index
        // past the end appends.
        index = Math.max(0, Math.min(index, allLayout.getChildCount()));
        addImage(index, path, "");
        ensureEditAfter(index);
    }

    public void insertAudio(String path, String name, int length, String mediaId, long size) {
        int index = splitAtCursor();
        addAudio(index, path, name, length, mediaId, size);
        ensureEditAfter(index);
    }

    public void removeImage(String path) {
        // Walks backwards because each removal, with its merge, shifts only the children after i,
        // so the indices still to visit stay valid.
        for (int i = allLayout.getChildCount() - 1; i >= 0; i--) {
            Object tag = allLayout.getChildAt(i).getTag();
            if (tag instanceof Segment && ((Segment) tag).type == 1 && TextUtils.equals(((Segment) tag).src, path)) {
                removeSegment(i);
            }
        }
    }

    public int getLastIndex() {
        return allLayout.getChildCount();
    }

    /** Pictures among the children from (inclusive) to to (exclusive). */
    public int countImages(int from, int to) {
        int count = 0;
        // Clamps both bounds to the existing children, so a range past the end counts only what is
        // there.
        for (int i = Math.max(0, from); i < Math.min(to, allLayout.getChildCount()); i++) {
            Object tag = allLayout.getChildAt(i).getTag();
            if (tag instanceof Segment && ((Segment) tag).type == 1) {
                count++;
            }
        }
        return count;
    }

    /** The child index at which an insertion at the cursor lands. */
    public int getCurrentCursorIndex() {
        int index = allLayout.indexOfChild(lastFocusEdit);
        if (index < 0) {
            return allLayout.getChildCount();
        }
        // A cursor at the start of a non-empty paragraph places the insert before it, and any
        // other position places it after. Unlike splitAtCursor this does not split, so a cursor
        // mid-paragraph also gives index + 1.
        return lastFocusEdit.getSelectionStart() <= 0 && lastFocusEdit.length() > 0 ? index : index + 1;
    }

    public void requestContentFocus() {
        if (lastFocusEdit != null) {
            lastFocusEdit.requestFocus();
            // Also moves the cursor to the end of that paragraph.
            lastFocusEdit.setSelection(lastFocusEdit.length());
        }
    }

    public void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }

    public void setTextColor(int color) {
        textColor = color;
        applyColors();
    }

    public void setHintTextColor(int color) {
        hintColor = color;
        applyColors();
    }

    private void applyColors() {
        for (int i = 0; i < allLayout.getChildCount(); i++) {
            View v = allLayout.getChildAt(i);
            // EditTexts are TextViews too, so this recolours the paragraphs as well as the clip
            // labels.
            if (v instanceof TextView) {
                ((TextView) v).setTextColor(textColor);
                ((TextView) v).setHintTextColor(ColorStateList.valueOf(hintColor));
            }
        }
    }

    /** Splits the focused paragraph at its cursor and returns the index between the halves. */
    private int splitAtCursor() {
        int index = allLayout.indexOfChild(lastFocusEdit);
        if (index < 0) {
            return allLayout.getChildCount();
        }
        int cursor = Math.max(0, lastFocusEdit.getSelectionStart());
        String text = lastFocusEdit.getText().toString();
        // With the cursor at the end there is nothing to split, and the insert goes right after
        // the paragraph. Otherwise the text after the cursor moves to a new paragraph; a cursor at
        // 0 leaves the first paragraph empty.
        if (cursor >= text.length()) {
            return index + 1;
        }
        lastFocusEdit.setText(text.substring(0, cursor));
        addEdit(index + 1, text.substring(cursor));
        return index + 1;
    }

    private void ensureEditAfter(int index) {
        View next = allLayout.getChildAt(index + 1);
        // getChildAt past the end returns null, which also counts as no paragraph, so an insert at
        // the very end always gets an empty paragraph after it.
        if (!(next instanceof EditText)) {
            lastFocusEdit = addEdit(index + 1, "");
        }
    }

    private EditText addEdit(int index, String text) {
        final EditText edit = new EditText(getContext());
        edit.setBackground(null);
        edit.setGravity(Gravity.TOP);
        edit.setText(text);
        edit.setTextColor(textColor);
        edit.setHintTextColor(hintColor);
        edit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // This is how lastFocusEdit follows the user's taps between paragraphs.
                    lastFocusEdit = edit;
                }
            }
        });
        allLayout.addView(edit, index, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return edit;
    }

    private void addImage(int index, String path, String mediaId) {
        final Segment s = new Segment();
        s.type = 1;
        s.src = path;
        s.mediaId = mediaId;
        ImageView image = new ImageView(getContext());
        image.setAdjustViewBounds(true);
        image.setTag(s);
        image.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onImageClick(s.src);
                }
            }
        });
        image.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The index is looked up at press time, since inserts and removals shift
                // positions.
                removeSegment(allLayout.indexOfChild(v));
                return true;
            }
        });
        allLayout.addView(image, index, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        try {
            Glide.with(getContext()).load(path).into(image);
        } catch (RuntimeException ignored) {
            // Glide needs a live context; the picture stays blank otherwise.
        }
    }

    private void addAudio(int index, String path, String name, int length, String mediaId, long size) {
        final Segment s = new Segment();
        s.type = 2;
        s.path = path;
        s.name = name;
        s.length = length;
        s.mediaId = mediaId;
        s.size = size;
        TextView audio = new TextView(getContext());
        audio.setTag(s);
        audio.setTextColor(textColor);
        // Falls back to the file name taken from the path when the clip has no name; the length
        // follows in the label.
        audio.setText("\u25B6 " + (TextUtils.isEmpty(name) ? NoteTextHelper.getFileNameFromUrl(path) : name) + "  " + length + "\"");
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        audio.setPadding(pad, pad, pad, pad);
        audio.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAudioClick(s.path);
                }
            }
        });
        audio.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                removeSegment(allLayout.indexOfChild(v));
                return true;
            }
        });
        allLayout.addView(audio, index);
    }

    /** Removes a picture or clip, joins the paragraphs around it and tells the listener. */
    private void removeSegment(int index) {
        // Ignores out-of-range indices, such as -1 from indexOfChild for a view no longer
        // attached. The child at index must carry a Segment tag.
        if (index < 0 || index >= allLayout.getChildCount()) {
            return;
        }
        Segment s = (Segment) allLayout.getChildAt(index).getTag();
        allLayout.removeViewAt(index);
        // At index 0 the child before is null, so no merge happens.
        View before = allLayout.getChildAt(index - 1);
        View after = allLayout.getChildAt(index);
        if (before instanceof EditText && after instanceof EditText) {
            EditText first = (EditText) before;
            String joined = first.getText().toString() + ((EditText) after).getText().toString();
            allLayout.removeView(after);
            // The joined paragraph becomes the cursor target, and the second paragraph's view is
            // discarded.
            first.setText(joined);
            lastFocusEdit = first;
        }
        if (listener != null) {
            // A picture reports its src with a null clip path, and a clip reports its path with a
            // null picture path.
            listener.onMediaRemoved(s.type == 1 ? s.src : null, s.type == 2 ? s.path : null);
        }
    }
}
