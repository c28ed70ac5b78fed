/*
 * List of ContactEntry rows. findIndex returns the first index where both contactId and orderId
 * match, or -1, and updateContactId puts one contactId on every row and writes each row.
 */
package sk.alsato.tanzanit.model2;

import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.f.base.RecordList;

public class ContactList extends RecordList<ContactEntry> {

    public int findIndex(int contactId, int orderId) {
        if (size() > 0) {
            for (int i = 0, n = size(); i < n; i++) {
                ContactEntry orderItem = get(i);
                if (orderItem.contactId == contactId && orderItem.orderId == orderId) {
                    return i;
                }
            }
        }
        return -1;
    }

    public void updateContactId(TanzanitDatabase db, int contactId) {
        for (ContactEntry item : this) {
            item.contactId = contactId;
            item.write(db);
        }
    }
}
