/*
 * Static helpers for the dialer and search screens. getTextHighlight colours the first match of a
 * filter inside a display string using the theme's main colour. The keyboard helpers ask the
 * app-wide InputMethodManager to show or hide the soft keyboard for a given field, and pass any
 * exception to ExceptionHandling. The last two helpers convert dp and sp sizes to pixels using the
 * app's display metrics.
 */
package com.elvefen.unlimitedcalllog.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.PhoneNumberUtils;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.elvefen.unlimitedcalllog.AppContext;
import com.elvefen.unlimitedcalllog.R;

@SuppressLint("DefaultLocale")
public final class Utils {
    /**
     * Highlights the first occurrence of the filter text in the given text.
     */
    public static CharSequence getTextHighlight(Context context, String searchText, String filterText,
            boolean convertDialer, boolean startWith) {
        // Starts as the untouched input, so an empty text, an empty filter or no match returns
        // searchText as it came in, including null.
        CharSequence result = searchText;

        if (!TextUtils.isEmpty(searchText) && !TextUtils.isEmpty(filterText)) {
            // Search strings
            String searchLower = searchText.toLowerCase();
            
            // Dialer filter uses keypad letters
            if ( convertDialer ) {
                // Converts the original text rather than the lowercased copy, mapping letters to
                // keypad digits. For example, "Anna" becomes "2662", so a typed "266" matches.
                searchLower = PhoneNumberUtils.convertKeypadLettersToDigits(searchText);
            }

            int idx = -1;
            // In start-with mode a match counts only at the very start of the text or right after
            // a space. The space is kept in filterText, so the span also covers it. For example,
            // "john smith" with filter "sm" finds " sm" at 4 and colours 4 to 7.
            if ( startWith ) {
                if ( searchLower.startsWith(filterText) ) {
                    idx = 0;
                } else {
                    filterText = " " + filterText;
                    idx = searchLower.indexOf(filterText);
                }
            } else {
                // Otherwise the first occurrence anywhere is used.
                idx = searchLower.indexOf(filterText);
            }
            
            if ( idx >= 0 ) {
                SpannableString span = new SpannableString(searchText);
                // Index and length come from the search copy but are applied to the original
                // searchText, keeping its original letters.
                span.setSpan(new ForegroundColorSpan(ThemeUtils.instance().getColorAttribute(context, R.attr.color_main)), idx, idx + filterText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                result = span;
            }
        }

        return result;
    }

    /**
     * Does nothing for a null field. SHOW_IMPLICIT is a soft request that the system may decline.
     */
    public static void showSoftKeyboard(EditText editView) {
        if ( editView != null )
            try {
                InputMethodManager imm = (InputMethodManager) AppContext.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editView, InputMethodManager.SHOW_IMPLICIT);
            } catch ( Exception e ) {
                ExceptionHandling.handleException(e);
            }
    }

    /**
     * Hides the keyboard through the field's window token with no flags. A null field is ignored.
     */
    public static void hideSoftKeyboard(EditText editView) {
        if ( editView != null )
            try {
                InputMethodManager imm = (InputMethodManager) AppContext.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editView.getWindowToken(), 0);
            } catch ( Exception e ) {
                ExceptionHandling.handleException(e);
            }
    }

    /**
     * Truncates toward zero. For example, 10dp at density 1.5 gives 15.
     */
    public static int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, AppContext.getAppResources().getDisplayMetrics());
    }

    /**
     * Follows the user's font scale. The cast to int happens before the float is returned, so the
     * result is always a whole number.
     */
    public static float spToPx(int sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, AppContext.getAppResources().getDisplayMetrics());
    }
}
