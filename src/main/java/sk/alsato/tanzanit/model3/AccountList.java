/*
 * Typed RecordList of Account records with no members of its own.
 */
package sk.alsato.tanzanit.model3;

import sk.alsato.tanzanit.f.base.RecordList;

public class AccountList extends RecordList<Account> {


}
