/*
 * Reads JSON sync objects into Slots for PromoDao. Each object maps SaleLineId to id, PromoId to
 * refId, RegTime to dateFrom and ServerTime to dateTo. parse matches keys without regard to case,
 * and parseItem adds a Slot to promos only when parse does not return null.
 */
package sk.alsato.tanzanit.saleline;

import org.json.JSONArray;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.schedule.Slot;
import sk.alsato.tanzanit.schedule.SlotList;

public class PromoParser extends SyncResponse {

    public SlotList promos = new SlotList();

    public PromoParser() {
    }

    public static Slot parse(JSONObject o) {
        Slot res = new Slot();
        JSONArray names = o.names();
        for (int k = 0; k < names.length(); k++) {
            String name = names.optString(k);
            // A key whose value is JSON null is passed over, so that field keeps the default set
            // by the Slot constructor.
            if ((name == null) || (o.isNull(name))) continue;
            if (name.equalsIgnoreCase("SaleLineId")) {
                res.id = o.optInt(name);
            }
            else if (name.equalsIgnoreCase("PromoId")) {
                res.refId = o.optInt(name);
            }
            else if (name.equalsIgnoreCase("RegTime")) {
                res.dateFrom = TextUtil.parseMsDateAlt(o.optString(name));
            }
            else if (name.equalsIgnoreCase("ModiTime")) {
                TextUtil.parseMsDateAlt(o.optString(name));
            }
            else if (name.equalsIgnoreCase("ServerTime")) {
                res.dateTo = TextUtil.parseMsDateAlt(o.optString(name));
            }
        }
        // A Slot that fails isValid produces null and is never added to promos.
        return res.isValid() ? res : null;
    }

    @Override
    public void parseItem(JSONObject o) {
        Slot slot = parse(o);
        if (slot != null) promos.add(slot);
    }
}
