/*
 * Reads typed values from the current cursor row by column name. Returns the given default when
 * the column is absent or holds SQL NULL.
 */
package d.a.a.util;

import android.database.Cursor;

import java.util.Date;

public class CursorUtil {
    public static double getDoubleOrDefault(Cursor c, final String columnName, double defaultValue) {
        int col = c.getColumnIndex(columnName);
        return col > -1 && !c.isNull(col) ? c.getDouble(col) : defaultValue;
    }

    public static int getIntOrDefault(Cursor c, final String columnName, final int defaultValue) {
        int col = c.getColumnIndex(columnName);
        return col > -1 && !c.isNull(col) ? c.getInt(col) : defaultValue;
    }

    public static Date getDateOrDefault(Cursor c, final String columnName, Date defaultValue, String dateFormatter) {
        int col = c.getColumnIndex(columnName);
        // Dates are parsed with TextUtil.parseDate, which returns null for unparseable text. A
        // present but malformed value therefore gives null rather than the default.
        return col > -1 && !c.isNull(col) ? TextUtil.parseDate(c.getString(col), dateFormatter) : defaultValue;
    }

    public static String getStringOrDefault(Cursor c, final String columnName, final String defaultValue) {
        int col = c.getColumnIndex(columnName);
        return col > -1 && !c.isNull(col) ? c.getString(col) : defaultValue;
    }
}
