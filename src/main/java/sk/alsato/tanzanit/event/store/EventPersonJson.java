package sk.alsato.tanzanit.event.store;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.model.calendar.EventPerson;
import sk.alsato.tanzanit.model.calendar.EventPersonList;

/**
 * Sync response whose items are collected into eventPersons through parseItem.
 */
public class EventPersonJson extends SyncResponse {

    public EventPersonList eventPersons = new EventPersonList();

    /**
     * Vráti objekt vytvorený z JSON údajov
     * @param json - objekt JSON, ktorý prenesie svoje údaje do daného objektu
     * @return osoba udalosti, alebo null, ak nie je platná
     */
    public static EventPerson fromJson(JSONObject json) {
        EventPerson item = new EventPerson();
        JSONArray names = json.names();
        for (int i = 0; i < names.length(); ++i) {
            String name = names.optString(i);
            // Keys match regardless of case. JSON null values and unknown keys are skipped, so
            // those fields keep their defaults.
            if ((name != null) && !json.isNull(name)) {
                if (name.equalsIgnoreCase("EventPersonId"))
                    item.id = json.optInt(name);
                else if (name.equalsIgnoreCase("EventId"))
                    item.eventId = json.optInt(name);
                else if (name.equalsIgnoreCase("PersonId"))
                    item.personId = json.optInt(name);
                else if (name.equalsIgnoreCase("TypeId"))
                    item.typeId = json.optInt(name);
                else if (name.equalsIgnoreCase("FirstName"))
                    item.firstName = json.optString(name);
                else if (name.equalsIgnoreCase("LastName"))
                    item.lastName = json.optString(name);
                else if (name.equalsIgnoreCase("TitleBeforeId"))
                    item.titleBeforeId = json.optInt(name);
                else if (name.equalsIgnoreCase("TitleAfterId"))
                    item.titleAfterId = json.optInt(name);
                else if (name.equalsIgnoreCase("RegTime"))
                    item.regTime = TextUtil.parseMsDateAlt(json.optString(name));
                else if (name.equalsIgnoreCase("ModiTime"))
                    item.modiTime = TextUtil.parseMsDateAlt(json.optString(name));
                else if (name.equalsIgnoreCase("ServerTime"))
                    item.serverTime = TextUtil.parseMsDateAlt(json.optString(name));
            }
        }
        // Objects that fail isPersisted give null. fromJsonArray and parseItem drop these.
        return (item.isPersisted() ? item : null);
    }

    /**
     * Preradí údaje z objektu do príslušného objektu JSON, ktorý aj vráti
     * @param obj - objekt obsahujúci údaje osoby udalosti
     * @return JSON údaje
     */
    public static JSONObject toJson(EventPerson obj) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("EventPersonId", obj.id);
        json.put("EventId", obj.eventId);
        // PersonId is sent only when nonzero, and the title ids only when positive. Empty names
        // are left out.
        if (obj.personId != 0)
            json.put("PersonId", obj.personId);
        json.put("TypeId", obj.typeId);
        if (!TextUtil.isEmpty(obj.firstName))
            json.put("FirstName", obj.firstName);
        if (!TextUtil.isEmpty(obj.lastName))
            json.put("LastName", obj.lastName);
        if (obj.titleBeforeId > 0)
            json.put("TitleBeforeId", obj.titleBeforeId);
        if (obj.titleAfterId > 0)
            json.put("TitleAfterId", obj.titleAfterId);
        Date regTime = obj.regTime;
        if (regTime != null)
            json.put("RegTime", TextUtil.formatMsDateAlt(regTime));
        // ModiTime carries serverTime when it is set, otherwise modiTime. No ServerTime key is
        // sent.
        json.put("ModiTime", TextUtil.formatMsDateAlt((obj.serverTime == null) ? obj.modiTime : obj.serverTime));
        return json;
    }

    /**
     * Vráti zoznam položiek vytvorený z JSON údajov v objekte typu zoznam
     * @param json - JSON pole obsahujúce údaje osôb udalosti
     * @return zoznam osôb udalosti
     */
    public static EventPersonList fromJsonArray(JSONArray json) throws JSONException {
        EventPersonList list = new EventPersonList();
        for (int i = 0; i < json.length(); ++i) {
            // getJSONObject throws JSONException when an element is not an object.
            EventPerson item = fromJson(json.getJSONObject(i));
            if (item != null)
                list.add(item);
        }
        return list;
    }

    /**
     * Preradí osoby udalosti zo zoznamu do JSON objektov v jednom objekte typu pole, ktoré vráti
     * @param obj - objekt s položkami zoznamu
     * @return JSON údaje
     */
    public static JSONArray toJsonArray(EventPersonList obj) throws JSONException {
        JSONArray json = new JSONArray();
        for (EventPerson item : obj)
            json.put(toJson(item));
        return json;
    }

    @Override
    public void parseItem(JSONObject resp) {
        EventPerson item = fromJson(resp);
        // Invalid items are dropped without notice.
        if (item != null)
            eventPersons.add(item);
    }
}
