/*
 * Keeps AddressEntry rows and finds one by addressId, orderId and kind together. updateAddressIds
 * sets both ids on every row and writes each one.
 */
package sk.alsato.tanzanit.model2;

import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.f.base.RecordList;

public class AddressList extends RecordList<AddressEntry> {

    /**
     * The first matching entry wins, and -1 comes back when nothing matches or the list is empty.
     */
    public int findIndex(int addressId, int orderId, int kind) {
        if (size() > 0) {
            for (int i = 0, n = size(); i < n; i++) {
                AddressEntry orderItem = get(i);
                if (orderItem.addressId == addressId && orderItem.orderId == orderId && orderItem.kind == kind) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Both ids are set before each write, so the write sees the new values.
     */
    public void updateAddressIds(TanzanitDatabase db, int addressId, int orderId) {
        for (AddressEntry item : this) {
            item.addressId = addressId;
            item.orderId = orderId;
            item.write(db);
        }
    }
}
