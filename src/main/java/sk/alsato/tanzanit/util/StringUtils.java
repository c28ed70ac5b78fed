/*
 * Locale-aware string helpers: case-insensitive comparison through a lazily created shared
 * Collator, and first-letter capitalization.
 */
package sk.alsato.tanzanit.util;

import java.text.Collator;
import java.util.Locale;

public class StringUtils {

    public static Collator collator;

    public static int compareIgnoreCase(String s1, String s2){

        // Built from the locale current at the first call, then reused.
        if (collator == null)
            collator = Collator.getInstance(Locale.getDefault());

        return collator.compare(s1.toLowerCase(Locale.getDefault()), s2.toLowerCase(Locale.getDefault()));
    }

    public static String capitalize(String string) {
        // Null and empty strings come back unchanged.
        return string != null && string.length() > 0 ? string.substring(0, 1).toUpperCase(Locale.getDefault()) + string.substring(1) : string;
    }
}
