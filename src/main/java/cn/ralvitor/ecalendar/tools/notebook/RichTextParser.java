/*
 * Turns an HTML string into an ordered list of Segment objects by serving as the SAX content
 * handler for a supplied TagSoup parser. parse registers this handler, runs the parser over the
 * string and returns the list. During parsing, each text chunk becomes a text segment, each img
 * tag an image segment, and each source tag an audio segment filled in from MediaCache.items. The
 * field current tracks the last segment added, so line and paragraph breaks are appended to it,
 * and a trailing newline is trimmed from it before media.
 */
package cn.ralvitor.ecalendar.tools.notebook;

import android.text.Html;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.bean.MediaBean;
import cn.ralvitor.ecalendar.tools.notebook.RichTextEditor.Segment;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.IOException;
import java.io.StringReader;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.ccil.cowan.tagsoup.Parser;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * 将HTML解析为文本、图片和音频片段
 */
class RichTextParser implements ContentHandler {

    private String html;
    /**
     * Filled in document order by the callbacks and never cleared, so calling parse twice on one
     * instance appends to the same list.
     */
    private ArrayList<Segment> segments;
    /**
     * Null until the first segment; break handlers only change it when it is a text segment.
     */
    private Segment current;

    private Html.TagHandler tagHandler;
    private XMLReader xmlReader;


    public RichTextParser(String source, Html.ImageGetter imageGetter,
                          Html.TagHandler tagHandler, Parser reader) {
        html = source;
        segments=new ArrayList<Segment>();
        this.tagHandler = tagHandler;
        this.xmlReader = reader;
    }

    /**
     * Reading and parsing exceptions are rethrown unchecked, so callers get either the full list
     * or a RuntimeException.
     */
    public ArrayList<Segment> parse() {
        xmlReader.setContentHandler(this);
        try {
            xmlReader.parse(new InputSource(new StringReader(html)));
        } catch (IOException ioExcept) {
            throw new RuntimeException(ioExcept);

        } catch (SAXException e) {
            throw new RuntimeException(e);

        }
        return segments;
    }

    private void handleStartTag(String tag, Attributes attributes) {
        // br acts only on its end tag, so an empty br element yields exactly one newline.
        if (tag.equalsIgnoreCase("br")) {
            // 换行在结束标签时处理
        } else if (tag.length() == 2 &&
                Character.toLowerCase(tag.charAt(0)) == 'h' &&
                tag.charAt(1) >= '1' && tag.charAt(1) <= '6') {
            // The length check limits this to h1 through h6, so a name such as header does not
            // match.
            addParagraphBreak(segments);
        } else if (tag.equalsIgnoreCase("img")) {
            addImage(segments, attributes);
        } else if(tag.equalsIgnoreCase("source")){
            addAudio(segments, attributes);
        }
    }



    private void handleEndTag(String tag) {

        if (tag.equalsIgnoreCase("br")) {
            addLineBreak(segments);
        } else if (tag.equalsIgnoreCase("p")) {
            addParagraphBreak(segments);
        } else if (tag.length() == 2 &&
                Character.toLowerCase(tag.charAt(0)) == 'h' &&
                tag.charAt(1) >= '1' && tag.charAt(1) <= '6') {
            addParagraphBreak(segments);
        }
    }

    // 片段类型：0 文本，1 图片，2 音频
    private void addParagraphBreak(ArrayList<Segment> segments) {
        // Breaks are appended to the previous text segment instead of being stored as segments, so
        // a break right after media, or before any segment exists, is dropped.
        if (current != null) {
            if (current.type == 0) {
                current.text += ("\n");
            }
        }
    }
    private void addLineBreak(ArrayList<Segment> segments) {
        if (current != null) {
            if (current.type == 0) {
                current.text += ("\n");
            }
        }
    }

    private void addImage(ArrayList<Segment> segments, Attributes attributes) {
        if (current != null) {
            // Drops one trailing newline from the text just before the media, so a paragraph break
            // there does not leave an extra blank line.
            if (current.type == 0 &&!TextUtils.isEmpty(current.text)&& current.text.endsWith("\n")) {
                current.text=current.text.substring(0,current.text.length()-1);
            }
        }
        // Looked up with an empty namespace URI; a missing attribute leaves src or mediaId null.
        String src=attributes.getValue("", "src");
        String media_id=attributes.getValue("", "media_id");
        Segment s=new Segment();
        s.type=1;
        s.src=src;
        s.mediaId=media_id;
        segments.add(s);
        current=s;
    }
    private void addAudio(ArrayList<Segment> segments, Attributes attributes) {
        if (current != null) {
            if (current.type == 0 &&!TextUtils.isEmpty(current.text)&& current.text.endsWith("\n")) {
                current.text=current.text.substring(0,current.text.length()-1);
            }
        }
        String src=attributes.getValue("", "src").replace("file://","");
        String fileName=fileNameFromUrl(src);
        String name="";
        String voiceId="";
        int length=0;
        long size=0;
        // Metadata comes from the first cached item whose path contains the file name; with no
        // match, name and mediaId stay empty and length and size stay 0.
        if(MediaCache.items!=null) {
            for (int i = 0; i < MediaCache.items.size(); i++) {
                MediaBean item = MediaCache.items.get(i);
                if(item.path.contains(fileName)){
                    // The display name drops .mp3, so an item named memo.mp3 shows as memo; an
                    // empty item name falls back to the file name.
                    name=!TextUtils.isEmpty(item.name)?item.name.replace(".mp3",""):fileName.replace(".mp3","");
                    voiceId=item.mediaId;
                    try {
                        length = item.length;
                        // If the size conversion fails, the error is logged, length has already
                        // been copied, and size keeps 0.
                        size = Long.valueOf(item.size);
                    }catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                    break;
                }
            }
        }
        Segment sg=new Segment();
        sg.type=2;
        sg.path=src;
        sg.name=name;
        sg.length=length;
        sg.mediaId=voiceId;
        sg.size=size;
        segments.add(sg);
        current=sg;
    }

    private String fileNameFromUrl(String url) {
        // Trace: /sdcard/rec%20one.mp3?t=1 loses its query, decodes to /sdcard/rec one.mp3 and
        // returns rec one.mp3; if decoding fails, the undecoded string is kept.
        if(url.contains("?")){
            url=url.substring(0,url.indexOf("?"));
        }
        try {
            url = URLDecoder.decode(url, "utf-8");
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        // With no slash, lastIndexOf gives -1, so the whole string is returned.
        return url.substring(url.lastIndexOf("/") + 1, url.length());
    }

    @Override
    public void setDocumentLocator(Locator locator) {

    }

    @Override
    public void startDocument() throws SAXException {

    }

    @Override
    public void endDocument() throws SAXException {

    }

    @Override
    public void startPrefixMapping(String prefix, String uri) throws SAXException {

    }

    @Override
    public void endPrefixMapping(String prefix) throws SAXException {

    }


    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        // Tags are matched on localName as the parser reports it; qName is not used.
        handleStartTag(localName, attributes);
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        handleEndTag(localName);
    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        // Each characters call creates its own text segment, so text delivered in several chunks
        // becomes several consecutive text segments, and only the last one receives later breaks.
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < length; i++) {
            char c = ch[i + start];
            sb.append(c);
        }
        Segment s=new Segment();
        s.type=0;
        s.text=sb.toString();
        segments.add(s);
        current=s;
    }

    @Override
    public void ignorableWhitespace(char[] arg0, int arg1, int arg2)
            throws SAXException {

    }

    @Override
    public void processingInstruction(String arg0, String arg1)
            throws SAXException {

    }

    @Override
    public void skippedEntity(String arg0) throws SAXException {

    }
}
