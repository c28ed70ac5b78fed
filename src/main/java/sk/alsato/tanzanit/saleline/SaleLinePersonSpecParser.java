package sk.alsato.tanzanit.saleline;

import org.json.JSONArray;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.schedule.Block;
import sk.alsato.tanzanit.schedule.BlockList;

/**
 * Parser for sale line person specialization records.
 */
public class SaleLinePersonSpecParser extends SyncResponse {

    public BlockList personSpecs;

    @Override
    public void parseItem(JSONObject item) {
        Block t = parsePersonSpec(item);
        // Records that fail isValid are dropped without notice.
        if (t != null)
            personSpecs.add(t);
    }

    /**
     * Creates an Block object from JSONObject.
     *
     * @param item the JSONObject with the values
     * @return the new Block object, or null if it is not valid
     */
    public static Block parsePersonSpec(JSONObject item) {
        Block t = new Block();
        JSONArray names = item.names();
        for (int j = 0; j < names.length(); ++j ) {
            String name = names.optString(j);
            // Null-valued keys are skipped and keep the field default, and unknown keys are
            // ignored. Case is ignored, so if two keys differ only in case the later one wins.
            if (name != null && !item.isNull(name)) {
                if (name.equalsIgnoreCase("SaleLineId")) {
                    // Matches SaleLinePersonSpecDao binding: id is SaleLineId and refId
                    // is SpecId. optInt gives 0 for non-numeric values.
                    t.id = item.optInt(name);
                } else if (name.equalsIgnoreCase("SpecId")) {
                    t.refId = item.optInt(name);
                } else if (name.equalsIgnoreCase("RegTime")) {
                    t.dateFrom = TextUtil.parseMsDateAlt(item.optString(name));
                } else if (name.equalsIgnoreCase("ModiTime")) {
                    // parsed but not kept
                    TextUtil.parseMsDateAlt(item.optString(name));
                } else if (name.equalsIgnoreCase("ServerTime")) {
                    t.dateTo = TextUtil.parseMsDateAlt(item.optString(name));
                }
            }
        }
        if (!t.isValid()) return null;
        return t;
    }

    public SaleLinePersonSpecParser() {
        super();
        personSpecs = new BlockList();
    }

}
