/*
 * Builds Rental records from sync JSON, one per link between a position and its master, and keeps
 * those that Rental.isValid accepts. The mapping matches PositionStructureDao's binds: PositionId
 * to id, MasterId to refId, SaleLineId to totalNumber, RegTime to dateFrom and ServerTime to
 * dateTo.
 */
package sk.alsato.tanzanit.saleline;

import org.json.JSONArray;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.schedule.Rental;
import sk.alsato.tanzanit.schedule.RentalList;

public class PositionStructureParser extends SyncResponse {
    public RentalList records = new RentalList();

    @Override
    public void parseItem(JSONObject object) {
        // Only non-null results reach records, so objects that fail validation leave no trace in
        // the list.
        Rental rec = parse(object);
        if (rec != null) records.add(rec);
    }

    /**
     * Keys match case-insensitively, unknown keys are ignored, and null values leave the default.
     * PositionId goes to id, MasterId to refId and SaleLineId to units, as
     * PositionStructureDao binds them.
     */
    public static Rental parse(JSONObject json) {
        Rental rec = new Rental();

        JSONArray names = json.names();
        String field = null;
        for (int i = 0; i < names.length(); i++) {
            field = names.optString(i);
            // Keys with a JSON null value are skipped, and those fields keep the defaults of a new
            // Rental. A missing key has the same effect.
            if (field == null || json.isNull(field)) continue;

            if (field.equalsIgnoreCase("PositionId")) {
                rec.id = json.optInt(field);
            } else if (field.equalsIgnoreCase("MasterId")) {
                rec.refId = json.optInt(field);
            } else if (field.equalsIgnoreCase("SaleLineId")) {
                rec.totalNumber = json.optInt(field);
            } else if (field.equalsIgnoreCase("RegTime")) {
                rec.dateFrom = TextUtil.parseMsDate(json.optString(field));
            } else if (field.equalsIgnoreCase("ModiTime")) {
                TextUtil.parseMsDate(json.optString(field));
            } else if (field.equalsIgnoreCase("ServerTime")) {
                rec.dateTo = TextUtil.parseMsDate(json.optString(field));
            }
        }
        // A null return tells parseItem to drop the object.
        return (!rec.isValid()) ? null : rec;
    }

}
