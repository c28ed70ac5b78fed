/*
 * A RecordList of contracts whose getter returns null for a position at or past its size instead
 * of reading beyond the end.
 */
package sk.alsato.tanzanit.model6;

import sk.alsato.tanzanit.f.base.RecordList;

public class ContractList extends RecordList<Contract> {
    public ContractList() {
        super();
    }

    public Contract getContractAt(int position) {
        return size() > position ? get(position) : null;
    }
}
