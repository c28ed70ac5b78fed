/*
 * Converts routes between the sync JSON protocol and CalendarRoute. parseRoute builds a route,
 * including its Registers and Persons child arrays, and returns it only when isPersisted holds.
 * routeToJson writes the reverse form, and parseItem appends each parsed route to routes. Child
 * arrays are converted by RouteRegisterJson and RouteJsonMapper, so their layout is defined there.
 */
package sk.alsato.tanzanit.event.store;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.model.calendar.CalendarRoute;
import sk.alsato.tanzanit.model.calendar.CalendarRouteList;

/**
 * Parsovanie response kolekcie trás
 */
public class RouteListParser extends SyncResponse {
    public CalendarRouteList routes; // Zoznam trás

    public RouteListParser() {
        super();
        routes = new CalendarRouteList();
    }

    /**
     * @param obj Obsah pola daných trás
     * @return Vrati objekt trasy alebo null
     */
    public static CalendarRoute parseRoute(JSONObject obj) throws JSONException {
        CalendarRoute item = new CalendarRoute();
        JSONArray names = obj.names();
        String key;
        for (int i = 0; i < names.length(); i++) {
            key = names.optString(i);
            // A JSON null value is skipped before getJSONArray is reached, so only a non-null
            // Registers or Persons value that is not an array throws JSONException out of this
            // method.
            if (key == null || obj.isNull(key)) continue;
            if (key.equalsIgnoreCase("RouteId"))
                item.id = obj.optInt(key);
            else if (key.equalsIgnoreCase("Name"))
                item.name = obj.optString(key);
            else if (key.equalsIgnoreCase("UserId"))
                item.userId = obj.optInt(key);
            else if (key.equalsIgnoreCase("StateUser"))
                item.stateUser = obj.optInt(key);
            else if (key.equalsIgnoreCase("RegTime"))
                item.regTime = TextUtil.parseMsDateAlt(obj.optString(key));
            else if (key.equalsIgnoreCase("ModiTime"))
                item.modiTime = TextUtil.parseMsDateAlt(obj.optString(key));
            else if (key.equalsIgnoreCase("State"))
                item.state = obj.optInt(key);
            else if (key.equalsIgnoreCase("ServerTime"))
                item.serverTime = obj.optString(key);
            else if (key.equalsIgnoreCase("Registers"))
                item.registers = RouteRegisterJson.listFromJson(obj.getJSONArray(key));
            else if (key.equalsIgnoreCase("Persons"))
                item.persons = RouteJsonMapper.parseRoutePersons(obj.getJSONArray(key));
        }
        // Unlike the interval and name-day parsers, the keep test here is isPersisted rather than
        // isValid.
        if (!item.isPersisted())
            return null;
        return item;
    }

    /**
     * Serializácia položky trasy do textu podľa pravidiel protokolu
     *
     * @param item serializovaná položka
     * @return JSON text položky
     */
    public static String routeToJson(CalendarRoute item) throws JSONException {
        JSONObject root = new JSONObject();
        root.put("RouteId", item.id);
        // org.json removes a key when put is given null, so a null name leaves Name out of the
        // text.
        root.put("Name", item.name);
        root.put("UserId", item.userId);
        root.put("State", item.state);
        root.put("RegTime", TextUtil.formatMsDateAlt(item.regTime));
        // ServerTime prefers the stored server string; if that is empty it falls back to modiTime,
        // and with neither set the key is left out. StateUser is never written.
        if (!TextUtil.isEmpty(item.serverTime))
            root.put("ServerTime", item.serverTime);
        else if (item.modiTime != null)
            root.put("ServerTime", TextUtil.formatMsDateAlt(item.modiTime));

        // A null or empty child list produces no key at all rather than an empty array.
        if (item.registers != null && item.registers.size() > 0) {
            JSONArray tags = RouteRegisterJson.listToJson(item.registers);
            root.put("Registers", tags);
        }
        if (item.persons != null && item.persons.size() > 0) {
            JSONArray expenses = RouteJsonMapper.toJsonArray(item.persons);
            root.put("Persons", expenses);
        }
        return root.toString();
    }


    /**
     * Rozbor elementu na zozname tras
     *
     * @param obj obsah elementu na zozname trás
     */
    @Override
    public void parseItem(JSONObject obj) throws JSONException {
        // A JSONException from a malformed child array passes out of parseItem, and the route is
        // not added.
        CalendarRoute item = parseRoute(obj);
        if (item != null)
            routes.add(item);
    }
}
