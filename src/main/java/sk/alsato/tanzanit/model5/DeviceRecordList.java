/*
 * List of DeviceRecord that returns the index of the first record with a given serverId, or -1
 * when none matches or the list is empty.
 */
package sk.alsato.tanzanit.model5;

import sk.alsato.tanzanit.f.base.RecordList;

public class DeviceRecordList extends RecordList<DeviceRecord> {
    public int indexOfServerId(int serverId) {
        if (size() > 0) {
            for (int i = 0; i < size(); i++) {
                if (get(i).serverId == serverId) {
                    return i;
                }
            }
        }
        return -1;
    }
}
