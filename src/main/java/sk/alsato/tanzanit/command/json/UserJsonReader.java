package sk.alsato.tanzanit.command.json;

import org.json.JSONArray;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.model6.Address;
import sk.alsato.tanzanit.model6.AddressList;

/**
 * Turns synced user objects into Address items. Each key goes to the field of the same name:
 * UserId to userId, ClientId to clientId, FirstName to firstName, LastName to lastName, Email to
 * email, Phone to phone, Username to username, Password to password, RegTime to regTime, State
 * to state, StateUser to stateUser, TypeId to typeId, and ServerTime to serverTime.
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
                item.userId = user.optInt(propName);
            } else if (propName.equalsIgnoreCase("ClientId")) {
                item.clientId = user.optInt(propName);
            } else if (propName.equalsIgnoreCase("FirstName")) {
                item.firstName = user.optString(propName);
            } else if (propName.equalsIgnoreCase("LastName")) {
                item.lastName = user.optString(propName);
            } else if (propName.equalsIgnoreCase("Email")) {
                item.email = user.optString(propName);
            } else if (propName.equalsIgnoreCase("Phone")) {
                item.phone = user.optString(propName);
            } else if (propName.equalsIgnoreCase("Username")) {
                item.username = user.optString(propName);
            } else if (propName.equalsIgnoreCase("Password")) {
                item.password = user.optString(propName);
            } else if (propName.equalsIgnoreCase("RegTime")) {
                item.regTime = TextUtil.parseMsDateAlt(user.optString(propName));
            } else if (propName.equalsIgnoreCase("ModiTime")) {
                // parsed but not stored
                TextUtil.parseMsDateAlt(user.optString(propName));
            } else if (propName.equalsIgnoreCase("State")) {
                item.state = user.optInt(propName);
            } else if (propName.equalsIgnoreCase("StateUser")) {
                item.stateUser = user.optInt(propName);
            } else if (propName.equalsIgnoreCase("TypeId")) {
                item.typeId = user.optInt(propName);
            } else if (propName.equalsIgnoreCase("ServerTime")) {
                item.serverTime = TextUtil.parseMsDateAlt(user.optString(propName));
            }
        }

        return !item.isComplete() ? null : item;
    }
}
