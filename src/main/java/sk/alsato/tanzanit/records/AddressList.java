/*
 * Address list with lookups by person, type and sequence, a fresh-sequence generator, and a bulk
 * insert under one owner key.
 */
package sk.alsato.tanzanit.records;

import java.util.Iterator;

import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.f.base.RecordList;
import sk.alsato.tanzanit.util.IdGenerator;

public class AddressList extends RecordList <Address>
{
    // A negative generated id is moved below every negative sequence already in the list.
    public int getMinSequence() {
        // Example: nextId gives -3 and the list holds sequences -5 and -2; -5 is not above -3, so
        // n becomes -6, then -2 is skipped, giving -6.
        int n = IdGenerator.nextId("reg_Address");
        if (n < 0) {
            for (final Address address : this) {
                if (address.sequence >= 0 || address.sequence > n) {
                    continue;
                }
                n = address.sequence - 1;
            }
        }
        return n;
    }

    /**
     * Linear scan on personKey, typeCode and sequence, in argument order; returns the first match
     * or -1, and findByKeyAndSequence turns -1 into null.
     */
    public int indexOfKeyAndSequence(final int n, final int n2, final int n3) {
        if (this.size() > 0) {
            for (int i = 0; i < this.size(); ++i) {
                if (this.get(i).personKey == n && this.get(i).typeCode == n2 && this.get(i).sequence == n3) {
                    return i;
                }
            }
        }
        return -1;
    }

    public void insertAll(final TanzanitDatabase tanzanitDatabase, final int personKey) {
        final Iterator<Address> iterator = this.iterator();
        while (iterator.hasNext()) {
            final Address address = iterator.next();
            // Overwrites each row's personKey before its insert; insert results are dropped.
            address.personKey = personKey;
            address.insert(tanzanitDatabase);
        }
    }

    public Address findByKeyAndSequence(final int n, final int n2, final int n3) {
        final int index = this.indexOfKeyAndSequence(n, n2, n3);
        return (index >= 0) ? this.get(index) : null;
    }
}
