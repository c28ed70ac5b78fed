/*
 * RecordList typed to Contract, with no members of its own.
 */
package sk.alsato.tanzanit.records;

import sk.alsato.tanzanit.f.base.RecordList;

public class ContractList extends RecordList<Contract> {
}
