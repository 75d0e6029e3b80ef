package cn.ralvitor.ecalendar.tools.notebook;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * The paper backgrounds a note can have, by name ("note_bg_0" is plain white and the default).
 * Each is a plain colour with matching title, text and secondary text colours; none uses a picture.
 */
public class ThemeManager {

    public static class ThemeStyle {
        public String name;
        public int bgResId;
        public int secondBgResId;
        public int bgColor;
        public int titleColor;
        public int contentColor;
        /** Secondary text (time, place, group) at 60% of the text colour. */
        public int infoColor;

        ThemeStyle(String name, int bgColor, int titleColor, int contentColor) {
            this.name = name;
            this.bgColor = bgColor;
            this.titleColor = titleColor;
            this.contentColor = contentColor;
            this.infoColor = (contentColor & 0x00FFFFFF) | 0x99000000;
        }
    }

    private static ThemeManager instance;
    private final ArrayList<ThemeStyle> styles = new ArrayList<>();

    private ThemeManager() {
        styles.add(new ThemeStyle("note_bg_0", 0xFFFFFFFF, 0xFF222222, 0xFF4D4D4D));
        styles.add(new ThemeStyle("note_bg_1", 0xFFFFF6D8, 0xFF5A4A1E, 0xFF6B5B2E));
        styles.add(new ThemeStyle("note_bg_2", 0xFFE4F3E1, 0xFF2E5A2A, 0xFF3C6B38));
        styles.add(new ThemeStyle("note_bg_3", 0xFFE1EDF8, 0xFF22466B, 0xFF2F567D));
        styles.add(new ThemeStyle("note_bg_4", 0xFFFBE4EC, 0xFF6B2340, 0xFF7D3050));
        styles.add(new ThemeStyle("note_bg_5", 0xFF3A3A3A, 0xFFF2F2F2, 0xFFDDDDDD));
    }

    public static synchronized ThemeManager getInstance() {
        if (instance == null) {
            instance = new ThemeManager();
        }
        return instance;
    }

    public ArrayList<ThemeStyle> getThemeStyles(Context context) {
        return new ArrayList<>(styles);
    }

    /** The style with that name, or the default for an unknown or empty name. */
    public ThemeStyle getStyle(Context context, String name) {
        for (ThemeStyle style : styles) {
            if (TextUtils.equals(style.name, name)) {
                return style;
            }
        }
        return styles.get(0);
    }
}
