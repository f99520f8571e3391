/*
 * Builds colored text for dialogs by coloring one occurrence of a word.
 */
package cn.mibetia.supersdk.util;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

public class SpanUtil {

    /**
     * 把 text 中第一次出现的 word 标成 color
     */
    public static Spannable highlight(String text, String word, int color) {
        Spannable spannable = new SpannableString(text);
        // Only the first match is colored. For "new 1.2 ready" and "1.2" the span covers 4 to 7.
        // Text without the word comes back uncolored, and an empty word gives an empty span at 0.
        int start = text.indexOf(word);
        if (start >= 0) {
            spannable.setSpan(new ForegroundColorSpan(color), start, start + word.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }
}
