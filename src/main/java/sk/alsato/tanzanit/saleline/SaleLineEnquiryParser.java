package sk.alsato.tanzanit.saleline;

import org.json.JSONArray;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.schedule.Span;
import sk.alsato.tanzanit.schedule.SpanList;

/**
 * Parser for sale line enquiry records.
 */
public class SaleLineEnquiryParser extends SyncResponse {

    public SpanList enquiries;

    @Override
    public void parseItem(JSONObject item) {
        Span t = parseEnquiry(item);
        // Records that fail isValid are dropped without notice.
        if (t != null)
            enquiries.add(t);
    }

    /**
     * Creates an Span object from JSONObject.
     *
     * @param item the JSONObject with the values
     * @return the new Span object, or null if it is not valid
     */
    public static Span parseEnquiry(JSONObject item) {
        Span t = new Span();
        JSONArray names = item.names();
        for (int j = 0; j < names.length(); ++j ) {
            String name = names.optString(j);
            // Null-valued keys are skipped and keep the field default, and unknown keys are
            // ignored. Case is ignored, so if two keys differ only in case the later one wins.
            if (name != null && !item.isNull(name)) {
                if (name.equalsIgnoreCase("SaleLineId")) {
                    // Matches SaleLineEnquiryDao binding: id is SaleLineId and refId is
                    // EnquiryId. optInt gives 0 for non-numeric values.
                    t.id = item.optInt(name);
                } else if (name.equalsIgnoreCase("EnquiryId")) {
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

    public SaleLineEnquiryParser() {
        super();
        enquiries = new SpanList();
    }

}
