/*
 * Turns campaign JSON objects from a sync response into Activity2 items, using the same
 * key-to-field mapping as the database reader (for example Name to title, State to result).
 * parseItem, the SyncResponse override, parses one object with parseCampaign and appends the
 * result to campaigns only when it is valid.
 */
package sk.alsato.tanzanit.campaign;

import org.json.JSONArray;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.activity.Activity2;
import sk.alsato.tanzanit.activity.ActivityList;

public class CampaignJsonLoader extends SyncResponse {

    /**
     * Holds the valid campaigns parsed so far; nothing here clears it, so every parseItem call
     * adds to the same list.
     */
    public ActivityList campaigns = new ActivityList();

    public CampaignJsonLoader() {
    }

    @Override
    public void parseItem(JSONObject jsonCampaign) {
        Activity2 campaign = parseCampaign(jsonCampaign);
        if (campaign != null)
            campaigns.add(campaign);
    }

    public static Activity2 parseCampaign(JSONObject jsonCampaign) {
        Activity2 campaign = new Activity2();

        JSONArray jsonNames = jsonCampaign.names();
        // Walks the object's own keys instead of looking up known ones, so unknown keys are
        // ignored and matching ignores case (campaignid and CampaignId both set id).
        for (int i = 0; jsonNames != null && i < jsonNames.length(); i++) {
            String jsonName = jsonNames.optString(i);
            // Keys holding JSON null are skipped, so the matching field keeps its Activity2
            // default instead of getting the 0 or empty string that optInt or optString would
            // give.
            if ( (jsonName == null) || jsonCampaign.isNull(jsonName) )
                continue;

            // JSON dates are read with TextUtil.parseMsDateAlt, not with the yyyy-MM-dd patterns
            // used for the database text.
            if (jsonName.equalsIgnoreCase("CampaignId"))
                campaign.id = jsonCampaign.optInt(jsonName);
            else if (jsonName.equalsIgnoreCase("TypeId"))
                campaign.projectId = jsonCampaign.optInt(jsonName);
            else if (jsonName.equalsIgnoreCase("SubTypeId"))
                campaign.typeCode = jsonCampaign.optInt(jsonName);
            else if (jsonName.equalsIgnoreCase("Name"))
                campaign.title = jsonCampaign.optString(jsonName);
            else if (jsonName.equalsIgnoreCase("ValidFrom"))
                campaign.startDate = TextUtil.parseMsDateAlt(jsonCampaign.optString(jsonName));
            else if (jsonName.equalsIgnoreCase("ValidTo"))
                campaign.endDate = TextUtil.parseMsDateAlt(jsonCampaign.optString(jsonName));
            else if (jsonName.equalsIgnoreCase("Alone"))
                campaign.duration = jsonCampaign.optInt(jsonName);
            else if (jsonName.equalsIgnoreCase("EditAllow"))
                campaign.progress = jsonCampaign.optInt(jsonName);
            else if (jsonName.equalsIgnoreCase("FromCar"))
                campaign.priority = jsonCampaign.optInt(jsonName);
            else if (jsonName.equalsIgnoreCase("PowerEdit"))
                campaign.owner = jsonCampaign.optInt(jsonName);
            else if (jsonName.equalsIgnoreCase("RangeTypeId"))
                campaign.channel = jsonCampaign.optInt(jsonName);
            else if (jsonName.equalsIgnoreCase("DiffProduct"))
                campaign.rating = jsonCampaign.optInt(jsonName);
            else if (jsonName.equalsIgnoreCase("RegTime"))
                campaign.dueDate = TextUtil.parseMsDateAlt(jsonCampaign.optString(jsonName));
            else if (jsonName.equalsIgnoreCase("ModiTime"))
                TextUtil.parseMsDateAlt(jsonCampaign.optString(jsonName));
            else if (jsonName.equalsIgnoreCase("State"))
                campaign.result = jsonCampaign.optInt(jsonName);
            else if (jsonName.equalsIgnoreCase("ServerTime"))
                campaign.closedDate = TextUtil.parseMsDateAlt(jsonCampaign.optString(jsonName));

        } // for (int i = 0; i < jsonNames.length(); i++) {

        // Objects that fail isValid give null, which parseItem leaves out of campaigns.
        return campaign.isValid() ? campaign : null;
    }

}
