package d.a.a.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Date;

import org.junit.Test;

/** The MS JSON dates that every server row carries (RegTime, ModiTime, ServerTime). */
public class TextUtilTest {
    @Test
    public void msDatesRoundTripAndIgnoreTheOffset() {
        Date date = new Date(1700000000000L);
        assertEquals("/Date(1700000000000+0000)/", TextUtil.formatMsDateAlt(date));
        assertEquals(date, TextUtil.parseMsDateAlt(TextUtil.formatMsDateAlt(date)));
        assertEquals(new Date(1000), TextUtil.parseMsDateAlt("/Date(1000+0100)/"));
        assertNull(TextUtil.parseMsDateAlt(""));
    }
}
