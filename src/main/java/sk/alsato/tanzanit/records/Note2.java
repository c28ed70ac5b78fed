/*
 * Note record with reminder date, priority, text, kind and creation date; isValid always returns
 * true.
 */
package sk.alsato.tanzanit.records;

import java.util.Date;
import sk.alsato.tanzanit.f.base.BaseRecord;

public class Note2 extends BaseRecord {
    public Date reminderDate;
    public int priority;
    public String text;
    public int kind;
    public Date createdDate;

    public boolean isValid() {
        return true;
    }
}
