/*
 * List of ZoneRecord that finds an entry by server id and status together, and inserts every entry
 * into the database after stamping each with one server id.
 */
package sk.alsato.tanzanit.model5;

import java.util.Iterator;

import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.f.base.RecordList;

public class ZoneRecordList extends RecordList<ZoneRecord> {
    public int findIndex(int serverId, int status) {
        if (size() > 0) {
            for (int i = 0; i < size(); i++) {
                ZoneRecord record = get(i);
                if (record.serverId == serverId && record.status == status) {
                    return i;
                }
            }
        }
        return -1;
    }

    public void insertAll(TanzanitDatabase instance, int slotServerId) {
        Iterator it = iterator();
        while (it.hasNext()) {
            ZoneRecord record = (ZoneRecord) it.next();
            // Every record gets slotServerId, overwriting its own value; insert results are
            // discarded and no transaction is opened here.
            record.serverId = slotServerId;
            record.insert(instance);
        }
    }
}
