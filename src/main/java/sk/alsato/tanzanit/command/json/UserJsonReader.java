package sk.alsato.tanzanit.command.json;

import org.json.JSONArray;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.model6.Address;
import sk.alsato.tanzanit.model6.AddressList;

/**
 * Turns synced user objects into Address items. The keys map to fields whose names differ: UserId
 * to houseNumber, ClientId to floor, FirstName to street, LastName to secondaryText, Email to
 * city, Phone to postalCode, Username to country, Password to region, RegTime to validDate, State
 * to latitudeCode, StateUser to longitudeCode, TypeId to zoneId, and ServerTime to updateDate.
 */
public class UserJsonReader extends SyncResponse {
    public AddressList users = new AddressList();

    public UserJsonReader() {
        super();
    }

    @Override
    public void parseItem(JSONObject user) {
        Address item = parseUser(user);
        // Users that fail isComplete are dropped without any notice.
        if (item != null) {
            users.add(item);
        }
    }

    public static Address parseUser(JSONObject user) {
        Address item = new Address();
        JSONArray names = user.names();
        for (int n = 0; n < names.length(); n++) {
            String propName = names.optString(n);
            // A JSON null is skipped, so that field keeps its default.
            if (propName == null || user.isNull(propName)) {
                continue;
            }
            // Keys are matched ignoring case; unknown keys are ignored.
            if (propName.equalsIgnoreCase("UserId")) {
                item.houseNumber = user.optInt(propName);
            } else if (propName.equalsIgnoreCase("ClientId")) {
                item.floor = user.optInt(propName);
            } else if (propName.equalsIgnoreCase("FirstName")) {
                item.street = user.optString(propName);
            } else if (propName.equalsIgnoreCase("LastName")) {
                item.secondaryText = user.optString(propName);
            } else if (propName.equalsIgnoreCase("Email")) {
                item.city = user.optString(propName);
            } else if (propName.equalsIgnoreCase("Phone")) {
                item.postalCode = user.optString(propName);
            } else if (propName.equalsIgnoreCase("Username")) {
                item.country = user.optString(propName);
            } else if (propName.equalsIgnoreCase("Password")) {
                item.region = user.optString(propName);
            } else if (propName.equalsIgnoreCase("RegTime")) {
                item.validDate = TextUtil.parseMsDateAlt(user.optString(propName));
            } else if (propName.equalsIgnoreCase("ModiTime")) {
                // parsed but not stored
                TextUtil.parseMsDateAlt(user.optString(propName));
            } else if (propName.equalsIgnoreCase("State")) {
                item.latitudeCode = user.optInt(propName);
            } else if (propName.equalsIgnoreCase("StateUser")) {
                item.longitudeCode = user.optInt(propName);
            } else if (propName.equalsIgnoreCase("TypeId")) {
                item.zoneId = user.optInt(propName);
            } else if (propName.equalsIgnoreCase("ServerTime")) {
                item.updateDate = TextUtil.parseMsDateAlt(user.optString(propName));
            }
        }

        return !item.isComplete() ? null : item;
    }
}
