/*
 * Searchable text built from a Document and stored through AddressFtDao.
 */
package sk.alsato.tanzanit.records;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.f.base.BaseRecord;
import sk.alsato.tanzanit.dao2.AddressDao;
import sk.alsato.tanzanit.dao2.AddressFtDao;

public class Summary extends BaseRecord
{
    public int documentKey;

    public Date dateFrom;

    public Date dateTo;

    public Date dateModified;
    public String text;
    public int insert(final TanzanitDatabase tanzanitDatabase) {
        return new AddressFtDao(tanzanitDatabase).insertValues(this);
    }

    public boolean isValid() {
        return true;
    }
    public void buildSummary(final TanzanitDatabase tanzanitDatabase, Document document) {
        // A document with no city is replaced by the row AddressDao finds under its kind; the
        // reassignment is local, so the caller's reference is unchanged.
        if (document != null && TextUtil.isEmpty(document.city)) {
            document = new AddressDao(tanzanitDatabase).findById(document.kind);
        }
        // Text becomes the empty string when no document is available.
        String lowerCase = "";
        if (document != null) {
            final ArrayList<String> list = new ArrayList<String>();
            // number is added even when empty, while the other parts are added only when
            // non-empty; example: number "12", an empty series and city "X" join to "12 X" before
            // stripAccentsLower.
            list.add(document.number);
            if (!TextUtil.isEmpty(document.series)) {
                list.add(document.series);
            }
            if (!TextUtil.isEmpty(document.issuer)) {
                list.add(document.issuer);
            }
            if (!TextUtil.isEmpty(document.city)) {
                list.add(document.city);
            }
            if (!TextUtil.isEmpty(document.street)) {
                list.add(document.street);
            }
            lowerCase = TextUtil.stripAccentsLower(TextUtils.join(" ", list));
        }
        this.text = lowerCase;
    }
}
