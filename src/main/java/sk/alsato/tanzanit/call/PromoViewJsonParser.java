/*
 * Converts call and promo view links between JSON and CallPerson, singly and as arrays, and
 * gathers parsed items during a sync response. Field names are matched without regard to case,
 * JSON null values are skipped, and a nested "PromoView" object is parsed by PromoViewJson into
 * the item's person. Inactive items are dropped both by listFromJson and by parseItem.
 */
package sk.alsato.tanzanit.call;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.promoview.PromoViewJson;
import sk.alsato.tanzanit.model2.CallPerson;
import sk.alsato.tanzanit.model2.CallPersonList;

public class PromoViewJsonParser extends SyncResponse {

    /**
     * Filled by parseItem, one item per active JSON object.
     */
    public CallPersonList views = new CallPersonList();



    public static CallPerson fromJson(JSONObject json) throws JSONException {
        CallPerson item = new CallPerson();

        JSONArray fields = json.names();
        for (int i = 0; i < fields.length(); i++) {
            String field = fields.optString(i);
            if (field == null || json.isNull(field)) continue;

            if (field.equalsIgnoreCase("CallId")) {
                item.callId = json.optInt(field);
            } else if (field.equalsIgnoreCase("ViewId")) {
                item.personId = json.optInt(field);
            } else if (field.equalsIgnoreCase("RegTime")) {
                item.createdDate = TextUtil.parseMsDateAlt(json.optString(field));
            } else if (field.equalsIgnoreCase("ModiTime")) {
                item.modifiedDate = TextUtil.parseMsDateAlt(json.optString(field));
            } else if (field.equalsIgnoreCase("ServerTime")) {
                item.startDate = TextUtil.parseMsDateAlt(json.optString(field));
            } else if (field.equalsIgnoreCase("PromoView")) {
                // getJSONObject throws JSONException when this field's value is not an object,
                // which ends the whole parse.
                item.person = PromoViewJson.fromJson(json.getJSONObject(field));
            }
        }

        return item.isActive() ? item : null;
    }



    /**
     * RegTime falls back to the current time, and ModiTime uses modifiedDate before startDate.
     * ServerTime and the nested person are not written.
     */
    public static JSONObject toJson(CallPerson source) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("CallId", source.callId);
        json.put("ViewId", source.personId);
        json.put("RegTime", TextUtil.formatMsDateAlt(source.createdDate != null ? source.createdDate : new Date()));
        if (source.modifiedDate != null)
            json.put("ModiTime", TextUtil.formatMsDateAlt(source.modifiedDate));
        else if (source.startDate != null)
            json.put("ModiTime", TextUtil.formatMsDateAlt(source.startDate));
        return json;
    }



    /**
     * getJSONObject throws if any element is not an object, so one bad element aborts the whole
     * list.
     */
    public static CallPersonList listFromJson(JSONArray json) throws JSONException {
        CallPersonList result = new CallPersonList();

        for (int i = 0; i < json.length(); i++) {
            JSONObject item_js = json.getJSONObject(i);
            CallPerson item = fromJson(item_js);
            if (item != null) {
                result.add(item);
            }
        }

        return result;
    }



    /**
     * Every item is written, including inactive ones, so a list written out and read back can come
     * back shorter.
     */
    public static JSONArray listToJson(CallPersonList source) throws JSONException {
        JSONArray array = new JSONArray();
        for (CallPerson item : source) {
            JSONObject item_js = toJson(item);
            array.put(item_js);
        }
        return array;
    }

    @Override
    public void parseItem(JSONObject root) throws JSONException
    {
        CallPerson item = fromJson(root);
        if (item != null)
            views.add(item);
    }
}
