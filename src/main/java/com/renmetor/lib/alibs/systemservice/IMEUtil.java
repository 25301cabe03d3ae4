package com.renmetor.lib.alibs.systemservice;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Input method helpers: hiding the soft keyboard, and cleaning typed text (search keywords) of
 * punctuation and symbols.
 */
public class IMEUtil {

    /**
     * Hides the soft keyboard shown for the view's window. A null view changes nothing.
     */
    public static void hideSoftInput(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Removes every character that is neither a letter, a digit nor white space (punctuation and
     * symbols, ASCII and full-width alike), then trims the ends. Letters of any script, Chinese
     * included, are kept. For example "  Hello, 世界！" gives "Hello 世界" and
     * "http://a.com/x_1.jpg" gives "httpacomx1jpg". A null string gives "".
     */
    public static String filterString(String str) {
        if (str == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(str.length());
        for (int i = 0; i < str.length(); ) {
            int cp = str.codePointAt(i);
            if (Character.isLetterOrDigit(cp) || Character.isWhitespace(cp)) {
                sb.appendCodePoint(cp);
            }
            i += Character.charCount(cp);
        }
        return sb.toString().trim();
    }
}
