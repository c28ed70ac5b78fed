/*
 * Holds a person's searchable text with expiry and timestamps. refresh builds the text from the
 * person's names and position titles, loading the positions on demand, and insert writes the row.
 */
package sk.alsato.tanzanit.records;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.f.base.BaseRecord;
import sk.alsato.tanzanit.dao2.PersonFtDao;
import sk.alsato.tanzanit.dao2.PersonSpecDao;

/**
 * Search-text record: refresh rebuilds text from a person, and insert stores it through
 * PersonFtDao.
 */
public class Note3 extends BaseRecord {

    public int id;
    public Date expiry;
    public Date createdDate;
    public Date modifiedDate;
    public String text;
    public int personId;

    public boolean isValid() {
        return true;
    }

    /**
     * Produces one space-joined, accent-stripped, lower-case string. A null person gives an empty
     * text.
     */
    public void refresh(TanzanitDatabase dbAccess, Person item) {
        String value = "";
        if (item != null) {
            ArrayList<String> bag = new ArrayList<String>();
            bag.add(TextUtil.joinWithSpacesOrdered(null, item.firstName, item.middleName, item.lastName, item.maidenName));
            // Positions load only when absent, and the result is stored back on the person so
            // later refreshes reuse it. The lookup key is a Tariff whose code carries the
            // personId.
            if (item.positions == null) {
                Tariff tariff = new Tariff();
                tariff.code = item.personId;
                PersonSpecDao dao = new PersonSpecDao(dbAccess);
                item.positions = dao.findAll(tariff);
            }
            // Null or empty titles are skipped. If none remain, an empty group is still appended,
            // which leaves a trailing space after the names.
            if ((item.positions != null) && (item.positions.size() > 0)) {
                ArrayList<String> roles = new ArrayList<>();
                for (Position pos : item.positions) {
                    if ((pos.title != null) && !TextUtil.isEmpty(pos.title)) {
                        roles.add(pos.title);
                    }
                }
                bag.add(TextUtils.join(" ", roles));
            }
            // Example: a names part "A B" with titles "X" and "Y" gives "A B X Y", which becomes
            // "a b x y".
            value = TextUtils.join(" ", bag);
            value = TextUtil.stripAccentsLower(value);
        }
        this.text = value;
    }

    public int insert(TanzanitDatabase dbAccess) {
        PersonFtDao dao = new PersonFtDao(dbAccess);
        return dao.insertRow(this);
    }
}
