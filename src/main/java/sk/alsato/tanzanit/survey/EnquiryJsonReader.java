/*
 * Parses JSON enquiry objects into Booking entities and collects the valid ones in enquiries.
 * parseItem, the override of SyncResponse, calls parseEnquiry and drops any object it rejects.
 */
package sk.alsato.tanzanit.survey;

import org.json.JSONArray;
import org.json.JSONObject;

import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.model4.Booking;
import sk.alsato.tanzanit.model4.BookingList;
import d.a.a.util.TextUtil;

public class EnquiryJsonReader extends SyncResponse {
  public BookingList enquiries;

  public EnquiryJsonReader() {
    super();
    enquiries = new BookingList();
  }

  /**
   * Walks the object's own keys, so names match case-insensitively and unknown keys or null values
   * are skipped. Date strings go through parseMsDateAlt. The key-to-field mapping matches
   * EnquiryDao.readEntity, so EnquiryDao.insert can store a parsed entity.
   */
  public static Booking parseEnquiry(JSONObject jsonObject) {
    Booking entity = new Booking();
    JSONArray keyArr = jsonObject.names();

    for (int i = 0; i < keyArr.length(); i++) {
      String key = keyArr.optString(i);
      if (key == null || jsonObject.isNull(key)) {
        continue;
      }

      if (key.equalsIgnoreCase("EnquiryId")) {
        entity.bookingId = jsonObject.optInt(key);
      } else if (key.equalsIgnoreCase("TypeId")) {
        entity.nights = jsonObject.optInt(key);
      } else if (key.equalsIgnoreCase("Name")) {
        entity.guest = jsonObject.optString(key);
      } else if (key.equalsIgnoreCase("ValidFrom")) {
        entity.checkIn = TextUtil.parseMsDateAlt(jsonObject.optString(key));
      } else if (key.equalsIgnoreCase("ValidTo")) {
        entity.checkOut = TextUtil.parseMsDateAlt(jsonObject.optString(key));
      } else if (key.equalsIgnoreCase("RegTime")) {
        entity.cancelled = TextUtil.parseMsDateAlt(jsonObject.optString(key));
      } else if (key.equalsIgnoreCase("ModiTime")) {
        // ModiTime is parsed but not kept
        TextUtil.parseMsDateAlt(jsonObject.optString(key));
      } else if (key.equalsIgnoreCase("State")) {
        entity.guests = jsonObject.optInt(key);
      } else if (key.equalsIgnoreCase("ServerTime")) {
        entity.paidUntil = TextUtil.parseMsDateAlt(jsonObject.optString(key));
      }
    }
    // Objects that fail isValid give null and are not added by parseItem.
    return entity.isValid() ? entity : null;
  }

  // reader routines
  @Override
  public void parseItem(JSONObject jsonObject) {
    Booking entity = parseEnquiry(jsonObject);
    if (entity != null) {
      enquiries.add(entity);
    }
  }

}
