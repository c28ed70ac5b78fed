/*
 * Promo linked to a call with dates, code, state and note, plus its file list and a ContactList of
 * options. write inserts it through a new CallPromoDao, and isPersistable is always true.
 */
package sk.alsato.tanzanit.model2;

import java.util.Date;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.call.CallPromoDao;
import sk.alsato.tanzanit.f.base.BaseRecord;

public class PromoEntry extends BaseRecord {

    public int promoId;
    public int callId;
    public String name;
    public Date startDate;
    public Date endDate;
    public String code;
    public Date createdAt;
    public int state;
    public String note;
    public PromoFileList files;
    public ContactList options;

    @Override
    public int write(TanzanitDatabase db) {
        CallPromoDao dao = new CallPromoDao(db);
        return dao.insertRecord(this);
    }

    @Override
    public boolean isPersistable() {
        return true;
    }
}
