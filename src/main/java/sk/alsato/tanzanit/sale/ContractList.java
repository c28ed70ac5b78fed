/*
 * Typed RecordList of Contract records, with no members of its own.
 */
package sk.alsato.tanzanit.sale;

import sk.alsato.tanzanit.f.base.RecordList;

public class ContractList extends RecordList<Contract> {

}
