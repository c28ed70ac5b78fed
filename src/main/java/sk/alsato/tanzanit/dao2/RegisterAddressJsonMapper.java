/*
 * Converts register-address links between JSON and Booking records. parseRegisterAddress reads one
 * object, toJson and toJsonArray write records back out, and parseItem collects each active parsed
 * link into addresses. The field mapping matches RegisterAddressDao: RegisterId to kind, TypeId to
 * count, AddressId to code, Note to title, and the three times to startDate, endDate and
 * createdDate.
 */
package sk.alsato.tanzanit.dao2;

import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.records.Booking;
import sk.alsato.tanzanit.records.BookingList;

public class RegisterAddressJsonMapper extends SyncResponse {
    /**
     * Filled by parseItem, in the order the items are passed to it.
     */
    public BookingList addresses = new BookingList();

    public static Booking parseRegisterAddress(JSONObject jsonObject) {
        Booking RegisterAddress = new Booking();
        JSONArray names = jsonObject.names();

        // Keys are matched ignoring case, so registerid and RegisterId both set kind. Keys holding
        // JSON null, and unknown keys, are skipped and leave the defaults in place.
        for (int i = 0; i < names.length(); ++i) {
            String name = names.optString(i);
            if ((name != null) && !jsonObject.isNull(name)) {
                if (name.equalsIgnoreCase("RegisterId")) {
                    RegisterAddress.kind = jsonObject.optInt(name);
                } else if (name.equalsIgnoreCase("TypeId")) {
                    RegisterAddress.count = jsonObject.optInt(name);
                } else if (name.equalsIgnoreCase("AddressId")) {
                    RegisterAddress.code = jsonObject.optInt(name);
                } else if (name.equalsIgnoreCase("Note")) {
                    RegisterAddress.title = jsonObject.optString(name);
                } else if (name.equalsIgnoreCase("RegTime")) {
                    // Times are parsed with TextUtil.parseMsDateAlt, the counterpart of the
                    // formatMsDateAlt used in toJson.
                    RegisterAddress.startDate = TextUtil.parseMsDateAlt(jsonObject.optString(name));
                } else if (name.equalsIgnoreCase("ModiTime")) {
                    RegisterAddress.endDate = TextUtil.parseMsDateAlt(jsonObject.optString(name));
                } else if (name.equalsIgnoreCase("ServerTime")) {
                    RegisterAddress.createdDate = TextUtil.parseMsDateAlt(jsonObject.optString(name));
                }
            }
        }

        // Returns null for a record that isActive rejects.
        return !RegisterAddress.isActive() ? null : RegisterAddress;
    }

    /**
     * Zero ids, an empty note and a null start time are left out of the object, and ServerTime is
     * never written.
     */
    public static JSONObject toJson(Booking RegisterAddress) throws JSONException {
        JSONObject json = new JSONObject();
        int registerId = RegisterAddress.kind;
        if (registerId != 0) {
            json.put("RegisterId", registerId);
        }

        int typeId = RegisterAddress.count;
        if (typeId != 0) {
            json.put("TypeId", typeId);
        }

        int addressId = RegisterAddress.code;
        if (addressId != 0) {
            json.put("AddressId", addressId);
        }

        if (!TextUtil.isEmpty(RegisterAddress.title)) {
            json.put("Note", RegisterAddress.title);
        }

        Date date = RegisterAddress.startDate;
        if (date != null) {
            json.put("RegTime", TextUtil.formatMsDateAlt(date));
        }

        // The server time is sent as the modification time, falling back to the local one.
        Date serverTime = RegisterAddress.createdDate;
        // Example: with createdDate null and endDate set, ModiTime carries endDate; with both
        // null, the key is omitted.
        date = (serverTime != null) ? serverTime : RegisterAddress.endDate;
        if (date != null) {
            json.put("ModiTime", TextUtil.formatMsDateAlt(date));
        }

        if (RegisterAddress.contract != null) {
            // The linked address is nested under the Address key in the form AddressJsonMapper
            // produces.
            json.put("Address", AddressJsonMapper.toJson(RegisterAddress.contract));
        }
        return json;
    }


    /**
     * Elements keep the list order. A JSONException from any element propagates, and no array is
     * returned.
     */
    public static JSONArray toJsonArray(BookingList RegisterAddresss) throws JSONException {
        JSONArray array = new JSONArray();
        Iterator<Booking> it = RegisterAddresss.iterator();
        while (it.hasNext()) {
            array.put(toJson(it.next()));
        }
        return array;
    }

    @Override
    public void parseItem(JSONObject jsonObject) {
        // Items that parse to null are dropped instead of added.
        Booking RegisterAddress = parseRegisterAddress(jsonObject);
        if (RegisterAddress != null) {
            addresses.add(RegisterAddress);
        }

    }
}
