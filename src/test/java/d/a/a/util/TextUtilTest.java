/*
 * Checks TextUtil's MS JSON date formatting and parsing, and its numeric date-time keys, against
 * fixed values.
 */
package d.a.a.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.junit.Test;

/** The MS JSON dates that every server row carries (RegTime, ModiTime, ServerTime). */
public class TextUtilTest {
    @Test
    public void msDatesRoundTripAndIgnoreTheOffset() {
        // Formatting always writes +0000. Parsing uses only the milliseconds before the sign, so
        // "/Date(1000+0100)/" gives 1000 ms and is not shifted by an hour.
        Date date = new Date(1700000000000L);
        assertEquals("/Date(1700000000000+0000)/", TextUtil.formatMsDateAlt(date));
        assertEquals(date, TextUtil.parseMsDateAlt(TextUtil.formatMsDateAlt(date)));
        assertEquals(new Date(1000), TextUtil.parseMsDateAlt("/Date(1000+0100)/"));
        // An empty string parses to null rather than throwing.
        assertNull(TextUtil.parseMsDateAlt(""));
        // a birth date before 1970
        assertEquals(new Date(-1000), TextUtil.parseMsDateAlt("/Date(-1000)/"));
    }

    @Test
    public void dateTimeKeysSortADaysLateTimeBeforeTheNextDaysEarlyOne() {
        // The deprecated constructor takes the year minus 1900 and a zero-based month, so 11 is
        // December. It reads the time in the default time zone, and the key takes the form
        // yyyyMMddHHmmss, giving 20261217233000.
        Date late = new Date(2026 - 1900, 11, 17, 23, 30);
        Date early = new Date(2026 - 1900, 11, 18, 7, 0);
        assertEquals(20261217233000L, TextUtil.toDateTimeKey(late));
        // The day digits come before the time digits, so 20261217233000 is less than
        // 20261218070000.
        assertTrue(TextUtil.toDateTimeKey(late) < TextUtil.toDateTimeKey(early));
    }
}
