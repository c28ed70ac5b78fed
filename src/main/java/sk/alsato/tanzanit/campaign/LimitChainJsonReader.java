/*
 * Builds ActivityPeriod items from server JSON objects and collects those that pass isValid() in
 * the public chains list. parseItem takes one object per call and hands it to the static
 * parseLimitChain. That method maps CampaignId to id, ChainId to kind and Valid to length, and
 * turns the RegTime and ServerTime strings into startDate and endDate. Keys match without regard
 * to case, and unknown keys are ignored.
 */
package sk.alsato.tanzanit.campaign;

import org.json.JSONArray;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.activity.ActivityPeriod;
import sk.alsato.tanzanit.activity.ActivityPeriodList;

public class LimitChainJsonReader extends SyncResponse {
    ////////////////////////////////////////////////////////////////////////////
    //
    //  Construction
    //
    ////////////////////////////////////////////////////////////////////////////
    public ActivityPeriodList chains;

    public LimitChainJsonReader() {
        super();
        chains = new ActivityPeriodList();
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    //  Implementation
    //
    ////////////////////////////////////////////////////////////////////////////
    @Override
    public void parseItem(JSONObject json) {
        ActivityPeriod chain = parseLimitChain(json);
        // A null result means isValid() rejected the object, so nothing is added.
        if (chain != null)
            chains.add(chain);
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    //  Parser helper
    //
    ////////////////////////////////////////////////////////////////////////////
    public static ActivityPeriod parseLimitChain(JSONObject json) {
        ActivityPeriod item = new ActivityPeriod();
        JSONArray names = json.names();
        for (int i = 0, k = names.length(); i < k; i++) {
            String name = names.optString(i);
            // Keys whose value is JSON null are skipped, so the field keeps its ActivityPeriod
            // default.
            if (name == null || json.isNull(name))
                continue;

            if (name.equalsIgnoreCase("CampaignId"))
                item.id = json.optInt(name);
            else if (name.equalsIgnoreCase("ChainId"))
                item.kind = json.optInt(name);
            else if (name.equalsIgnoreCase("RegTime"))
                item.startDate = TextUtil.parseMsDateAlt(json.optString(name));
            else if (name.equalsIgnoreCase("ModiTime"))
                TextUtil.parseMsDateAlt(json.optString(name));
            else if (name.equalsIgnoreCase("ServerTime"))
                item.endDate = TextUtil.parseMsDateAlt(json.optString(name));
            else if (name.equalsIgnoreCase("Valid"))
                item.length = json.optInt(name);
        }
        if (!item.isValid())
            item = null;
        return item;
    }
}
