/*
 * Turns profile objects from a server sync response into NamedRecord items. It maps JSON keys onto
 * the same fields ProfileDao uses for prf_Profile columns and collects the enabled items in
 * profiles.
 */
package sk.alsato.tanzanit.answer;

import org.json.JSONArray;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.f.questionnaires.NamedRecord;
import sk.alsato.tanzanit.f.questionnaires.NamedRecordList;

public class ProfileListParser
        extends SyncResponse
{
    public NamedRecordList profiles = new NamedRecordList();

    /**
     * Matches keys case-insensitively and skips null values and unknown keys, so absent fields
     * keep their defaults. ProfileId goes to serverId, TypeId to status and State to level, and
     * date strings go through parseMsDateAlt. Returns null for a record that isEnabled rejects.
     */
    public static NamedRecord parseProfile(JSONObject object)
    {
        NamedRecord item = new NamedRecord();
        JSONArray names = object.names();
        for (int i = 0; i < names.length(); i++) {
            String name = names.optString(i);
            if ((name != null) && !object.isNull(name)) {
                if (name.equalsIgnoreCase("ProfileId")) {
                    item.serverId = object.optInt(name);
                }
                else if (name.equalsIgnoreCase("TypeId")) {
                    item.status = object.optInt(name);
                }
                else if (name.equalsIgnoreCase("Name")) {
                    item.name = object.optString(name);
                }
                else if (name.equalsIgnoreCase("RegTime")) {
                    item.startDate = TextUtil.parseMsDateAlt(object.optString(name));
                }
                else if (name.equalsIgnoreCase("ModiTime")) {
                    TextUtil.parseMsDateAlt(object.optString(name));
                }
                else if (name.equalsIgnoreCase("State")) {
                    item.level = object.optInt(name);
                }
                else if (name.equalsIgnoreCase("ServerTime")) {
                    item.endDate = TextUtil.parseMsDateAlt(object.optString(name));
                }
            }
        }
        if (!item.isEnabled()) {
            item = null;
        }
        return item;
    }

    /**
     * Drops the null that parseProfile returns for disabled records, so this method never adds
     * null to profiles, unlike ProfileDao.fillList.
     */
    @Override
    public void parseItem(JSONObject object)
    {
        NamedRecord item = parseProfile(object);
        if (item != null) {
            this.profiles.add(item);
        }
    }
}
