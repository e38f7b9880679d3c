package unnamed;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Keeps a measurement name to letters, digits, spaces and - _ . ( ): the name goes into exported
 * files and into the editor page.
 */
public class MeasureCharFilter implements InputFilter {
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder kept = new StringBuilder(end - start);
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if (Character.isLetterOrDigit(c) || " -_.()".indexOf(c) >= 0) {
                kept.append(c);
            }
        }
        return kept.length() == end - start ? null : kept;
    }
}
