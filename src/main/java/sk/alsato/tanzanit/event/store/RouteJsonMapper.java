/*
 * Converts route-person JSON objects into Reminder2 items and back. As a SyncResponse, each
 * incoming object reaches parseItem, which hands it to parseRoutePerson and collects the non-null
 * results in routePersons. The static parseRoutePersons does the same for a whole array without an
 * instance. toJson and toJsonArray go the other way, one object per list element in iteration
 * order, with timestamps passing through TextUtil's MsDateAlt parse and format calls.
 */
package sk.alsato.tanzanit.event.store;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.model.calendar.EventOwnerList;
import sk.alsato.tanzanit.model.calendar.Reminder2;

public class RouteJsonMapper extends SyncResponse {

    //Members

    public EventOwnerList routePersons;

    //Constructor

    public RouteJsonMapper() {
        super();

        // Created here so parseItem can add to it without a null check.
        routePersons = new EventOwnerList();
    }


    //Extended Methods

    @Override
    public void parseItem(JSONObject jsonObject) {

        Reminder2 routePerson = parseRoutePerson(jsonObject);
        if (routePerson != null) {
            routePersons.add(routePerson);
        }
    }

    //Static Methods

    public static Reminder2 parseRoutePerson(JSONObject jsonObject) {

        Reminder2 result = new Reminder2();
        String name;

        JSONArray ar = jsonObject.names();
        for (int i=0; i < ar.length(); i++) {
            name = ar.optString(i);
            if (name == null || jsonObject.isNull(name)) continue;

            // Keys are matched case-insensitively, so "routeid" fills routeId just as "RouteId"
            // does. Keys matching none of these names are ignored, and JSON nulls are skipped, so
            // those fields keep their Reminder2 defaults.
            if (name.equalsIgnoreCase("RouteId")) {
                result.routeId = jsonObject.optInt(name);

            } else if (name.equalsIgnoreCase("PersonId")) {
                result.personId = jsonObject.optInt(name);

            } else if (name.equalsIgnoreCase("TimeFrom")) {
                result.timeFrom = TextUtil.parseMsDateAlt(jsonObject.optString(name));
            } else if (name.equalsIgnoreCase("TimeTo")) {
                result.timeTo = TextUtil.parseMsDateAlt(jsonObject.optString(name));

            } else if (name.equalsIgnoreCase("RegTime")) {
                // JSON names and fields differ here: RegTime fills startDate, ModiTime fills
                // endDate and ServerTime fills deletedDate.
                result.startDate = TextUtil.parseMsDateAlt(jsonObject.optString(name));
            } else if (name.equalsIgnoreCase("ModiTime")) {
                result.endDate = TextUtil.parseMsDateAlt(jsonObject.optString(name));
            } else if (name.equalsIgnoreCase("ServerTime")) {
                result.deletedDate = TextUtil.parseMsDateAlt(jsonObject.optString(name));
            }
        }
        // An inactive route person comes back as null, and parseItem and parseRoutePersons leave it out.
        return (result.isActive()) ? result : null;
    }

    public static JSONObject toJson(Reminder2 item) throws JSONException {
        JSONObject result = new JSONObject();

        result.put("RouteId", item.routeId);
        result.put("PersonId", item.personId);

        result.put("TimeFrom", TextUtil.formatMsDateAlt(item.timeFrom));
        result.put("TimeTo", TextUtil.formatMsDateAlt(item.timeTo));

        result.put("RegTime", TextUtil.formatMsDateAlt(item.startDate));
        // No ServerTime key is written. ModiTime carries deletedDate when it is set, else endDate,
        // so after a round trip through parseRoutePerson a set deletedDate ends up in endDate.
        result.put("ModiTime", TextUtil.formatMsDateAlt(item.deletedDate != null ? item.deletedDate : item.endDate));

        return result;
    }

    public static EventOwnerList parseRoutePersons(JSONArray jsonArray) throws JSONException {
        EventOwnerList result = new EventOwnerList();

        for (int i=0; i < jsonArray.length(); i++) {
            // getJSONObject throws JSONException when an element is not an object, which aborts
            // the whole array instead of skipping that element.
            Reminder2 routePerson = parseRoutePerson(jsonArray.getJSONObject(i));
            if (routePerson != null) {
                result.add(routePerson);
            }
        }
        return result;
    }

    public static JSONArray toJsonArray(EventOwnerList items) throws JSONException {
        JSONArray result = new JSONArray();

        Iterator<Reminder2> iterator = items.iterator();
        while (iterator.hasNext()) {
            result.put(toJson(iterator.next()));
        }

        return result;
    }

}
