/*
 * List of DistributorCode entries with end-tolerant access and selection marking against another
 * list.
 */
package sk.alsato.tanzanit.records;

import sk.alsato.tanzanit.f.base.RecordList;

public class ContractList2 extends RecordList<DistributorCode>{
    /**
     * Returns null instead of throwing when index is at or past the end.
     */
    public DistributorCode getOrNull(int index) {
        return (size()>index ? get(index) : null);
    }

    /**
     * Marks the entries whose id is also in picked (null marks none).
     */
    public void markSelected(ContractList2 picked) {
        for (DistributorCode item : this) {
            item.selected = false;
            if (picked == null) continue;
            // picked is scanned again for each entry, so the cost is this size times picked size.
            // Elements that are not DistributorCode are ignored.
            for (Object other : picked) {
                if (other instanceof DistributorCode && ((DistributorCode) other).id == item.id) {
                    item.selected = true;
                    break;
                }
            }
        }
    }

}
