/*
 * Converts person-register records between their JSON sync form and Customer objects. parsePerson
 * reads one JSON object, toJson writes one back as a string, and parseItem collects each parsed
 * record into persons. Records that fail isActive after parsing are dropped instead of added.
 */
package sk.alsato.tanzanit.dao2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.records.Customer;
import sk.alsato.tanzanit.records.PointList;

public class PersonJsonLoader extends SyncResponse {

  /**
   * Holds every record accepted by parseItem, in arrival order; it starts empty and nothing here
   * clears it.
   */
  public PointList persons = new PointList();

  public static Customer parsePerson(JSONObject jsonObject) {
    Customer person = new Customer();

    JSONArray names = jsonObject.names();
    String name;
    for (int i = 0; i < names.length(); i++) {
      name = names.optString(i);
      // Keys are matched case-insensitively and JSON nulls are skipped, so a null or unknown key
      // leaves the field at its Customer default.
      if (name == null || jsonObject.isNull(name)) continue;
      if (name.equalsIgnoreCase("PersonId")) {
        person.kind = jsonObject.optInt(name);
      } else if (name.equalsIgnoreCase("RegisterId")) {
        person.count = jsonObject.optInt(name);
      } else if (name.equalsIgnoreCase("UserId")) {
        person.code = jsonObject.optInt(name);
      } else if (name.equalsIgnoreCase("StateUser")) {
        person.priority = jsonObject.optInt(name);
      } else if (name.equalsIgnoreCase("RegTime")) {
        person.startDate = TextUtil.parseMsDateAlt(jsonObject.optString(name));
      } else if (name.equalsIgnoreCase("ModiTime")) {
        person.endDate = TextUtil.parseMsDateAlt(jsonObject.optString(name));
      } else if (name.equalsIgnoreCase("State")) {
        person.stage = jsonObject.optInt(name);
      } else if (name.equalsIgnoreCase("ServerTime")) {
        person.name = jsonObject.optString(name);
      }
    }

    // A rejected record comes back as null, so callers must check the result, as parseItem does.
    if (!person.isActive()) {
      person = null;
    }

    return person;
  }

  public static String toJson(Customer person) throws JSONException {
    JSONObject jsonObject = new JSONObject();

    // Zero ints and null dates are omitted, so a zero field and an absent key read back alike
    // through parsePerson.
    if (person.kind != 0) {
      jsonObject.put("PersonId", person.kind);
    }

    if (person.count != 0) {
      jsonObject.put("RegisterId", person.count);
    }

    if (person.code != 0) {
      jsonObject.put("UserId", person.code);
    }

    if (person.priority != 0) {
      jsonObject.put("StateUser", person.priority);
    }

    if (person.startDate != null) {
      jsonObject.put("RegTime", TextUtil.formatMsDateAlt(person.startDate));
    }

    if (person.endDate != null) {
      jsonObject.put("ModiTime", TextUtil.formatMsDateAlt(person.endDate));
    }

    if (person.stage != 0) {
      jsonObject.put("State", person.stage);
    }

    // ServerTime is the only key always written: the name text when it is non-empty, otherwise
    // endDate in the same date format as RegTime.
    jsonObject.put("ServerTime", !TextUtil.isEmpty(person.name) ? person.name : TextUtil.formatMsDateAlt(person.endDate));

    return jsonObject.toString();
  }

  @Override
  public void parseItem(JSONObject jsonObject) {
    Customer person = parsePerson(jsonObject);
    if (person != null) {
      persons.add(person);
    }
  }
}
