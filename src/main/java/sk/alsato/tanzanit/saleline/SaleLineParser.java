/*
 * Converts JSON sync objects into Bookings laid out for SaleLineDao. SaleLineId goes to id, Name
 * to code, PlanPeriod to time, PlanPeriodOffset to half, State to relation, and RegTime and
 * ServerTime to dateFrom and dateTo. parse checks each key of the object case-insensitively.
 * parseItem collects the Bookings that pass isValid in saleLines.
 */
package sk.alsato.tanzanit.saleline;

import org.json.JSONArray;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.schedule.Booking;
import sk.alsato.tanzanit.schedule.BookingList;

public class SaleLineParser extends SyncResponse {

    public BookingList saleLines = new BookingList();

    public SaleLineParser() {
    }

    public static Booking parse(JSONObject o) {
        Booking res = new Booking();
        JSONArray names = o.names();
        for (int k = 0; k < names.length(); k++) {
            String name = names.optString(k);
            // A key holding JSON null is skipped, so the Booking keeps its constructor default for
            // that field. Keys matching no branch are ignored.
            if ((name == null) || (o.isNull(name))) continue;
            if (name.equalsIgnoreCase("SaleLineId")) {
                res.id = o.optInt(name);
            }
            else if (name.equalsIgnoreCase("BusinessUnitId")) {
                // BusinessUnitId lands in flags, the field SaleLineDao binds as BusinessUnitId.
                res.flags = o.optInt(name);
            }
            else if (name.equalsIgnoreCase("Name")) {
                res.code = o.optString(name);
            }
            else if (name.equalsIgnoreCase("PlanPeriod")) {
                // optInt yields 0 for a PlanPeriod value that cannot be read as a number, and the
                // same holds for the other integer keys.
                res.time = o.optInt(name);
            }
            else if (name.equalsIgnoreCase("PlanPeriodOffset")) {
                res.half = o.optInt(name);
            }
            else if (name.equalsIgnoreCase("RegTime")) {
                res.dateFrom = TextUtil.parseMsDateAlt(o.optString(name));
            }
            else if (name.equalsIgnoreCase("ModiTime")) {
                TextUtil.parseMsDateAlt(o.optString(name));
            }
            else if (name.equalsIgnoreCase("State")) {
                // State is stored in relation, the field SaleLineDao binds back as State.
                res.relation = o.optInt(name);
            }
            else if (name.equalsIgnoreCase("ServerTime")) {
                res.dateTo = TextUtil.parseMsDateAlt(o.optString(name));
            }
        }
        // A Booking that fails isValid becomes null, and parseItem then leaves it out of
        // saleLines.
        return res.isValid() ? res : null;
    }

    @Override
    public void parseItem(JSONObject o) {
        Booking book = parse(o);
        if (book != null) saleLines.add(book);
    }
}
