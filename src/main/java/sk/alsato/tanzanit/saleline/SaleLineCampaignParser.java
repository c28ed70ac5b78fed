package sk.alsato.tanzanit.saleline;

import org.json.JSONArray;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.schedule.Window;
import sk.alsato.tanzanit.schedule.WindowList;

/**
 * Parser for sale line campaign records.
 */
public class SaleLineCampaignParser extends SyncResponse {

    /**
     * Created in the constructor before any item is parsed.
     */
    public WindowList campaigns;

    @Override
    public void parseItem(JSONObject item) {
        Window t = parseCampaign(item);
        // Records that fail isValid are dropped without notice.
        if (t != null)
            campaigns.add(t);
    }

    /**
     * Creates a Window object from JSONObject.
     *
     * @param item the JSONObject with the values
     * @return the new Window object, or null if it is not valid
     */
    public static Window parseCampaign(JSONObject item) {
        Window t = new Window();
        JSONArray names = item.names();
        for (int j = 0; j < names.length(); ++j ) {
            String name = names.optString(j);
            // Keys with null values are skipped and leave the field at its default, and unknown
            // keys are ignored. Matching ignores case, so if two keys differ only in case the
            // later one wins.
            if (name != null && !item.isNull(name)) {
                if (name.equalsIgnoreCase("SaleLineId")) {
                    // optInt gives 0 for a value that is not a number.
                    t.id = item.optInt(name);
                } else if (name.equalsIgnoreCase("CampaignId")) {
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

    public SaleLineCampaignParser() {
        super();
        campaigns = new WindowList();
    }

}
