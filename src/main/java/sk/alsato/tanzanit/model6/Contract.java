/*
 * A contract record with its term, rates, dates and status, plus an attached Order tariff and
 * Address. findFirstId loads every contract through a new UserAppDao and returns the first one's
 * sequence. update saves through a UserAppDao bound to the given database.
 */
package sk.alsato.tanzanit.model6;

import java.util.Date;

import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.f.base.BaseRecord;
import sk.alsato.tanzanit.records.Order;
import sk.alsato.tanzanit.command.json.UserAppDao;

public class Contract extends BaseRecord {
    public int		sequence;		// contract sequence

    public int		term;
    public int		rateCount;
    public String 	number;
    public Date startDate;

    public int		duration;
    public int		renewals;
    public Date signedDate;
    public Date endDate;
    public int		status;
    public String 	reference;

    public Order	tariff;

    public Address address;

    public static int findFirstId() {
        int sequence = 0;
        UserAppDao userAppDao = new UserAppDao();
        ContractList contractList = userAppDao.findAll(null);
        // getContractAt returns null on an empty list, so the result stays 0.
        Contract contract = contractList.getContractAt(0);
        if (contract != null) sequence = contract.sequence;
        return sequence;
    }

    public int update(TanzanitDatabase db) {
        return new UserAppDao(db).update(this);
    }

    /**
     * For example, sequence 3 with term 12 counts as complete, while sequence 0 or term 0 does
     * not.
     */
    public boolean isComplete() {
        if (sequence < 1) return false;
        return (term > 0);
    }
}
