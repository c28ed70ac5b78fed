/*
 * Converts promo products between JSON and ContactEntry objects, giving fields the same roles as
 * PromoProductDao: contactId for PromoId, orderId for BrandId, kind for LocationId, priority for
 * OwnerId and name for Note. Parsing matches keys case-insensitively and drops entries that fail
 * isPersistable. Serializing leaves out non-positive location and owner ids, empty notes and null
 * dates. CallPromoJson uses the list methods for a promo's Products array, and the instance
 * gathers parsed items into products.
 */
package sk.alsato.tanzanit.call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.model2.ContactEntry;
import sk.alsato.tanzanit.model2.ContactList;

/** defines a Promo product JSON string */
public class PromoProductJson extends SyncResponse {

  // region statics

  /** parses a JSON object to a product entry */
  public static ContactEntry parseProduct(
    JSONObject pObj) {
    ContactEntry result = new ContactEntry();
    JSONArray tempNames = pObj.names();
    // The null check on names() lets an object with no keys produce an entry with default fields,
    // which isPersistable then judges.
    for (int i = 0; tempNames != null && i < tempNames.length(); i++) {
      String sTemp = tempNames.optString(i);
      if (sTemp == null || pObj.isNull(sTemp)) {
        continue;
      }
      if (sTemp.equalsIgnoreCase("PromoId")) {
        result.contactId = pObj.optInt(sTemp);
      } else if (sTemp.equalsIgnoreCase("BrandId")) {
        result.orderId = pObj.optInt(sTemp);
      } else if (sTemp.equalsIgnoreCase("LocationId")) {
        result.kind = pObj.optInt(sTemp);
      } else if (sTemp.equalsIgnoreCase("OwnerId")) {
        result.priority = pObj.optInt(sTemp);
      } else if (sTemp.equalsIgnoreCase("Note")) {
        result.name = pObj.optString(sTemp);
      } else if (sTemp.equalsIgnoreCase("RegTime")) {
        result.createdAt = TextUtil.parseMsDateAlt(pObj.optString(sTemp));
      } else if (sTemp.equalsIgnoreCase("ModiTime")) {
        result.updatedAt = TextUtil.parseMsDateAlt(pObj.optString(sTemp));
      } else if (sTemp.equalsIgnoreCase("ServerTime")) {
        // ServerTime fills deletedAt, which matches the ServerTime column in PromoProductDao.
        result.deletedAt = TextUtil.parseMsDateAlt(pObj.optString(sTemp));
      }
    }
    return result.isPersistable() ? result : null;
  }

  /** outputs a product entry as JSON object */
  public static JSONObject toJson(ContactEntry pRec)
    throws JSONException {
    JSONObject result = new JSONObject();
    // PromoId and BrandId are always written, even when they are 0.
    result.put("PromoId", pRec.contactId);
    result.put("BrandId", pRec.orderId);
    if (pRec.kind > 0) {
      result.put("LocationId", pRec.kind);
    }
    if (pRec.priority > 0) {
      result.put("OwnerId", pRec.priority);
    }
    if (!TextUtil.isEmpty(pRec.name)) {
      result.put("Note", pRec.name);
    }
    if (pRec.createdAt != null) {
      result.put("RegTime", TextUtil.formatMsDateAlt(pRec.createdAt));
    }
    if (pRec.deletedAt != null || pRec.updatedAt != null) {
      // ModiTime prefers deletedAt, so a parsed ServerTime goes back out as ModiTime; no
      // ServerTime key is written.
      result.put("ModiTime", TextUtil.formatMsDateAlt(pRec.deletedAt != null
        ? pRec.deletedAt : pRec.updatedAt));
    }
    return result;
  }

  /** parses a JSON array to a product list */
  public static ContactList parseProductList(JSONArray pArray)
    throws JSONException {
    ContactList result = new ContactList();
    // getJSONObject throws JSONException for an element that is not an object, which ends the
    // whole parse.
    for (int i = 0; i < pArray.length(); i++) {
      ContactEntry rec = parseProduct(pArray.getJSONObject(i));
      if (rec != null) {
        result.add(rec);
      }
    }
    return result;
  }

  /** outputs a product list as JSON array */
  public static JSONArray toJsonArray(ContactList pRec)
    throws JSONException {
    JSONArray result = new JSONArray();
    for (ContactEntry rec : pRec) {
      JSONObject tempEntry = toJson(rec);
      result.put(tempEntry);
    }
    return result;
  }

  // endregion

  // region members

  public ContactList products = new ContactList();

  // endregion

  // region public methods

  @Override
  public void parseItem(JSONObject pObj) {
    // transfer a product entry
    ContactEntry productEntry = parseProduct(pObj);
    if (productEntry != null) {
      products.add(productEntry);
    }
  }

  // endregion
}
