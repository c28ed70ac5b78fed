/*
 * Holds a post body with posted, edited and deleted timestamps. updateSummary derives the body,
 * and insert writes the row.
 */
package sk.alsato.tanzanit.records;

import java.util.Date;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.f.base.BaseRecord;
import sk.alsato.tanzanit.dao2.RegisterDao2;

/**
 * Record whose body holds search text built from a registration; insert stores it through
 * RegisterDao2.
 */
public class Comment extends BaseRecord {

    public int id;
    public Date postedDate;
    public String body;
    public Date editedDate;
    public Date deletedDate;

    public boolean isValid() {
        return true;
    }

    /**
     * The body becomes the registration label with accents stripped and lower-cased by TextUtil. A
     * null registration yields an empty body, so the previous body is replaced in every case.
     */
    public void updateSummary(TanzanitDatabase dbAccess, Registration item) {
        String value = "";
        if (item != null) {
            value = TextUtil.stripAccentsLower(item.label);
        }
        this.body = value;
    }

    public int insert(TanzanitDatabase dbAccess) {
        RegisterDao2 dao = new RegisterDao2(dbAccess);
        return dao.insertRow(this);
    }
}
