/*
 * Reminder list with hour-value generation, lookup by person key and hour, and a bulk insert under
 * one owner key.
 */
package sk.alsato.tanzanit.records;

import java.util.Iterator;

import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.f.base.RecordList;
import sk.alsato.tanzanit.util.IdGenerator;

public class ReminderList extends RecordList <Reminder>
{
    // A negative generated id is moved below every negative hour already in the list.
    public int getHourValue() {
        // Example: nextId gives -1 and the hours are -2 then -5; -2 is not above -1, so n becomes
        // -3, then -5 gives -6. A non-negative id is returned untouched.
        int n = IdGenerator.nextId("reg_Hour");
        if (n < 0) {
            for (final Reminder reminder : this) {
                if (reminder.hour >= 0 || reminder.hour > n) {
                    continue;
                }
                n = reminder.hour - 1;
            }
        }
        return n;
    }

    /**
     * Linear scan on personKey and hour; returns the first match or -1, and findByKeyAndHour maps
     * -1 to null.
     */
    public int indexOfKeyAndHour(final int n, final int n2) {
        if (this.size() > 0) {
            for (int i = 0; i < this.size(); ++i) {
                if (this.get(i).personKey == n && this.get(i).hour == n2) {
                    return i;
                }
            }
        }
        return -1;
    }

    public void insertAll(final TanzanitDatabase tanzanitDatabase, final int personKey) {
        final Iterator<Reminder> iterator = this.iterator();
        while (iterator.hasNext()) {
            final Reminder reminder = iterator.next();
            // Overwrites each reminder's personKey before its insert; insert results are dropped.
            reminder.personKey = personKey;
            reminder.insert(tanzanitDatabase);
        }
    }

    public Reminder findByKeyAndHour(final int n, final int n2) {
        final int index = this.indexOfKeyAndHour(n, n2);
        return (index >= 0) ? this.get(index) : null;
    }
}
