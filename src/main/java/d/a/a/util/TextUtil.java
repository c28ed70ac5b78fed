/*
 * Formats and parses the app's text values: numbers, distances, addresses, joined name parts,
 * numeric date keys and the /Date(millis)/ text form, and also strips accents. Date methods create
 * a new SimpleDateFormat on every call. They use the device's default locale and time zone, so
 * results follow LocaleUtil.setLocale and the system zone. formatMsDate and parseMsDate are the
 * UTC pair for the /Date(...)/ text.
 */
package d.a.a.util;

import java.text.DateFormat;
import java.text.Normalizer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TextUtil {
    public static String formatNumberWithUnit(double number, int fractionalPlaces, final String unit) {
        // Builds a format such as "%,.2f km". With 2 places and unit km, 1234.5 gives "1,234.50
        // km" when the default locale groups with commas and uses a point.
        String format = "%,." + fractionalPlaces + "f";

        if (unit != null && unit.length() > 0) format += " " + unit;
        return String.format(format, number);
    }

    public static String formatNumber(double number, int fractionalPlaces) {
        return String.format("%,." + fractionalPlaces + "f", number);
    }

    public static String joinWithSpace(final String str1, final String str2, final String str3) {
        String result = "";

        // The order is third, first, second: ("a", "b", "c") gives "c a b". Empty or null parts
        // are skipped without extra spaces.
        if (!isEmpty(str3)) result += str3;
        if (!isEmpty(str1)) {
            if (result.length() > 0) result += " ";
            result += str1;
        }
        if (!isEmpty(str2)) {
            if (result.length() > 0) result += " ";
            result += str2;
        }

        return result;
    }

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static String formatAddress(final String street, final String city, final String region, final String country) {
        String newAddress = "";

        // A comma goes before the city, and before the region only when no city precedes it.
        // ("Main 1", "Springfield", "IL", "US") gives "Main 1, Springfield IL US", and without the
        // city it gives "Main 1, IL US".
        if (!isEmpty(street)) {
            if (!isEmpty(newAddress)) newAddress += " ";
            newAddress += street;
        }
        if (!isEmpty(city)) {
            if (!isEmpty(newAddress)) newAddress += ", ";
            newAddress += city;
        }
        if (!isEmpty(region)) {
            if (!isEmpty(newAddress))
                newAddress += (!isEmpty(city) ? " " : ", ");
            newAddress += region;
        }
        if (!isEmpty(country)) {
            if (!isEmpty(newAddress)) newAddress += " ";
            newAddress += country;
        }

        return newAddress;
    }

    /**
     * Follows the same joining rules and produces the same output as formatAddress.
     */
    public static String formatAddressLine(final String street, final String city, final String region, final String country) {
        String newAddress = "";

        if (!isEmpty(street)) {
            if (!isEmpty(newAddress)) newAddress += " ";
            newAddress += street;
        }
        if (!isEmpty(city)) {
            if (!isEmpty(newAddress)) newAddress += ", ";
            newAddress += city;
        }
        if (!isEmpty(region)) {
            if (!isEmpty(newAddress))
                newAddress += (!isEmpty(city) ? " " : ", ");
            newAddress += region;
        }
        if (!isEmpty(country)) {
            if (!isEmpty(newAddress)) newAddress += " ";
            newAddress += country;
        }

        return newAddress;
    }

    public static long toDateTimeKey(final Date date) {
        // Shifts the yyyyMMdd key six digits left and adds the HHmmss key, giving a number that
        // reads as yyyyMMddHHmmss. A null date gives 0.
        return toDateKey(date) * 1000000 + toTimeKey(date);
    }

    public static long toDateKey(final Date date) {
        return (date != null) ? Long.valueOf(formatDate(date, "yyyyMMdd", "0")) : 0;
    }

    public static int toDateKeyInt(final Date date) {
        // yyyyMMdd values for four-digit years stay below Integer.MAX_VALUE, so the cast keeps the
        // value.
        return (int) toDateKey(date);
    }

    public static String formatDistance(double meters, String defaultText) {
        String text = isEmpty(defaultText) ? "" : defaultText;

        // Zero, negative or NaN distances return the default text, or an empty string when none is
        // given. 850 gives "850 m", 12345 gives "12.3 km" and 250000 gives "250 km". The int casts
        // truncate, so 999.9 gives "999 m".
        if (meters > 0) {
            if (meters < 1000) text = String.format("%d m", (int) meters);
            else if (meters >= 1000 && meters < 100000) text = String.format("%1.1f km", meters / 1000);
            else text = String.format("%d km", (int) (meters / 1000));
        }
        return text;
    }

    public static String joinFiveWithSpace(final String str1, final String str2, final String str3, final String str4, final String str5) {
        String result = "";

        if (!isEmpty(str1)) result += str1;
        if (!isEmpty(str2)) {
            if (result.length() > 0) result += " ";
            result += str2;
        }
        if (!isEmpty(str3)) {
            if (result.length() > 0) result += " ";
            result += str3;
        }
        if (!isEmpty(str4)) {
            if (result.length() > 0) result += " ";
            result += str4;
        }
        if (!isEmpty(str5)) {
            if (result.length() > 0) result += " ";
            result += str5;
        }

        return result;
    }

    /**
     * Joins the non-empty parts with spaces, putting the fourth part right after the first.
     */
    public static String joinWithSpacesOrdered(final String str1, final String str2, final String str3, final String str4, final String str5) {
        String result = "";

        if (!isEmpty(str1)) result += str1;
        // ("a", "b", "c", "d", "e") gives "a d b c e".
        if (!isEmpty(str4)) {
            if (result.length() > 0) result += " ";
            result += str4;
        }
        if (!isEmpty(str2)) {
            if (result.length() > 0) result += " ";
            result += str2;
        }
        if (!isEmpty(str3)) {
            if (result.length() > 0) result += " ";
            result += str3;
        }
        if (!isEmpty(str5)) {
            if (result.length() > 0) result += " ";
            result += str5;
        }

        return result;
    }

    public static long toYearMonthKey(final Date date) {
        return (date != null) ? Long.valueOf(formatDate(date, "yyyyMM", "0")) : 0;
    }

    public static long toTimeKey(final Date date) {
        // Long.valueOf drops leading zeros, so 09:05:03 gives 90503 rather than six digits.
        return (date != null) ? Long.valueOf(formatDate(date, "HHmmss", "0")) : 0;
    }

    public static Date parseDate(String dateText, String dateFormatter) {
        // Null, empty and unparseable text all give null, and parse failures are printed to
        // standard error.
        if (dateText == null || dateText.length() <= 0) return null;
        DateFormat df = new SimpleDateFormat(dateFormatter, Locale.getDefault());
        try {
            return df.parse(dateText);
        } catch (ParseException pe) {
            pe.printStackTrace();
            return null;
        }
    }

    public static Date parseDateWithFallback(String dateText, String dateFormatter, String fallbackFormatter) {
        if (dateText == null || dateText.length() <= 0) return null;
        DateFormat df = new SimpleDateFormat(dateFormatter, Locale.getDefault());
        boolean parsed = false;
        Date date = null;
        try {
            // DateFormat.parse can succeed on a leading part of the text, and in that case the
            // fallback format is not tried.
            date = df.parse(dateText);
            parsed = true;
        } catch (ParseException ignored) {
        }
        // Only a ParseException from the first format triggers the second; if both fail, the
        // result is null.
        if (!parsed) {
            df = new SimpleDateFormat(fallbackFormatter, Locale.getDefault());
            try {
                date = df.parse(dateText);
            } catch (ParseException pe) {
                pe.printStackTrace();
                date = null;
            }
        }
        return date;
    }

    public static Date parseMsDate(String text) {
        if (text == null || text.length() <= 0) return null;

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("UTC"));

        // "/Date(1000+0100)/" becomes "1000". The offset is discarded and the number is read as
        // UTC epoch milliseconds. The minus search starts at index 1, so the sign of a negative
        // value is kept.
        text = text.replace("/Date(", "").replace(")/", "");
        int ini = text.indexOf("+");
        if (ini == -1) ini = text.indexOf("-", 1);
        if (ini > -1) text = text.substring(0, ini);

        calendar.setTimeInMillis(Long.valueOf(text));
        return calendar.getTime();
    }

    public static Date parseMsDateAlt(String text) {
        if (text == null || text.length() <= 0) return null;

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("UTC"));

        // Uses the same steps and gives the same result as parseMsDate.
        text = text.replace("/Date(", "").replace(")/", "");
        int ini = text.indexOf("+");
        if (ini == -1) ini = text.indexOf("-", 1);
        if (ini > -1) text = text.substring(0, ini);

        calendar.setTimeInMillis(Long.valueOf(text));
        return calendar.getTime();
    }

    public static String formatMsDate(Date date) {
        String str = "";
        if (date != null) {
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            calendar.setTime(date);
            // The calendar's zone is UTC with raw offset 0, so the suffix is always "+0000". Epoch
            // millis 1000 gives "/Date(1000+0000)/", which parseMsDate reads back as the same
            // instant. A null date gives an empty string.
            str = "/Date(" + calendar.getTimeInMillis() + (calendar.getTimeZone().getRawOffset() >= 0 ? "+" : "") + "0000)/";
        }
        return str;
    }

    public static String formatMsDateAlt(Date date) {
        String str = "";
        if (date != null) {
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            calendar.setTime(date);
            str = "/Date(" + calendar.getTimeInMillis() + (calendar.getTimeZone().getRawOffset() >= 0 ? "+" : "") + "0000)/";
        }
        return str;
    }

    public static String formatDate(final Date date, String dateFormatter, final String defaultValue) {
        String text = "";
        if (date != null) {
            DateFormat df = new SimpleDateFormat(dateFormatter, Locale.getDefault());
            // Formats in the device's default zone, so the same instant can give different keys in
            // different zones.
            df.setTimeZone(TimeZone.getDefault());
            text = df.format(date);
        } else {
            text = defaultValue;
        }
        return text;
    }

    /**
     * Strip accents from input String.
     *
     * @param input The input string.
     * @return The input string with strip accents.
     */
    public static String stripAccents(String input) {
        if (input == null) {
            return null;
        } else if (input.length() == 0) {
            return input;
        }

        // NFD splits a letter such as é into e plus a combining mark, and removing every non-ASCII
        // character then drops the mark. Characters with no ASCII base, such as ß, are removed
        // entirely.
        return Normalizer.normalize(input, Normalizer.Form.NFD)
                .replaceAll("[^\\p{ASCII}]", "");
    }

    public static String stripAccentsLower(String input) {
        if (input == null) {
            return null;
        } else if (input.length() == 0) {
            return input;
        }

        return Normalizer.normalize(input, Normalizer.Form.NFD)
                .replaceAll("[^\\p{ASCII}]", "")
                .toLowerCase(Locale.getDefault());
    }

    public static String nullToEmpty(String input) {
        // Both null and "" map to "", and any other string is returned unchanged.
        return isEmpty(input) ? "" : input;
    }
}
