package sk.alsato.tanzanit.records;

import sk.alsato.tanzanit.f.base.RecordList;

public class ContractList2 extends RecordList<DistributorCode>{
    /**
     * Returns null when index is not below size().
     */
    public DistributorCode getOrNull(int index) {
        return (size()>index ? get(index) : null);
    }
}
