/*
 * Null-tolerant string checks and span builders. The highlighting methods find matches with
 * case-sensitive indexOf, and each match gets its own span.
 */
package cn.ralvitor.ecalendar.common.util;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import java.util.List;

public class StringUtils {

    /** True for null, "" and the text "null" (as servers send it). */
    public static boolean isEmptyOrNull(String str) {
        // Trimming also makes whitespace-only text and " NULL " count as empty.
        return str == null || str.trim().length() == 0 || "null".equalsIgnoreCase(str.trim());
    }

    /**
     * Unlike isEmptyOrNull, " " and "null" are not empty here.
     */
    public static boolean isEmpty(String str) {
        return TextUtils.isEmpty(str);
    }

    /** Null-safe equality: two nulls are equal. */
    public static boolean isEqual(CharSequence a, CharSequence b) {
        return TextUtils.equals(a, b);
    }

    /** Null-safe contains; false when either is null. */
    public static boolean contains(String str, String part) {
        return str != null && part != null && str.contains(part);
    }

    public static boolean containsAny(String str, List<String> words) {
        if (str == null || words == null) {
            return false;
        }
        for (String word : words) {
            // Empty words are skipped, since "" is contained in every string. Matching is
            // case-sensitive.
            if (!TextUtils.isEmpty(word) && str.contains(word)) {
                return true;
            }
        }
        return false;
    }

    /** The text with every occurrence of each word coloured. */
    public static CharSequence highlightKeywords(String str, List<String> words, int color) {
        if (str == null) {
            return "";
        }
        SpannableString span = new SpannableString(str);
        if (words == null) {
            return span;
        }
        for (String word : words) {
            // An empty word would match at every index without advancing, so the search loop would
            // never end.
            if (TextUtils.isEmpty(word)) {
                continue;
            }
            int index = str.indexOf(word);
            while (index >= 0) {
                span.setSpan(new ForegroundColorSpan(color), index, index + word.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The search resumes after the match, so matches never overlap: "aa" in "aaa" is
                // coloured once, at 0.
                index = str.indexOf(word, index + word.length());
            }
        }
        return span;
    }

    /** The text with every occurrence of the keyword in bold. */
    public static CharSequence boldKeyword(String str, String keyword) {
        if (str == null) {
            return "";
        }
        SpannableString span = new SpannableString(str);
        // An empty keyword is skipped for the same reason as in highlightKeywords: the search
        // would never advance.
        if (TextUtils.isEmpty(keyword)) {
            return span;
        }
        int index = str.indexOf(keyword);
        while (index >= 0) {
            span.setSpan(new StyleSpan(Typeface.BOLD), index, index + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The search resumes after the match, so matches never overlap.
            index = str.indexOf(keyword, index + keyword.length());
        }
        return span;
    }
}
