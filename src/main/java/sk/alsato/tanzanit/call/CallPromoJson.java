/*
 * Converts promo records between JSON and PromoEntry objects, and hands the nested product and
 * file lists to PromoProductJson and PromoFileDataJson. The static parse methods read each object
 * key by key and drop any entry that fails isPersistable, so a parsed list can be shorter than its
 * input array. The toJson methods write the reverse mapping and leave out empty text, null dates
 * and empty child lists. As a SyncResponse, the instance gathers each parsed item into callPromos
 * through parseItem.
 */
package sk.alsato.tanzanit.call;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.model2.PromoEntry;
import sk.alsato.tanzanit.model2.PromoList;

/** defines Promo JSON string */
public class CallPromoJson extends SyncResponse {

  // region statics

  /** parses a JSON object to a promo */
  public static PromoEntry parseCallPromo(JSONObject pObj)
    throws JSONException {
    PromoEntry result = new PromoEntry();
    // Keys are matched case-insensitively against the object's own names, so "promoid" and
    // "PromoId" both fill promoId; keys holding JSON null are skipped and unknown keys are
    // ignored, which leaves those fields at their defaults.
    JSONArray tempNames = pObj.names();
    for (int i = 0; i < tempNames.length(); i++) {
      String sTemp = tempNames.optString(i);
      if (sTemp == null || pObj.isNull(sTemp)) {
        continue;
      }
      if (sTemp.equalsIgnoreCase("PromoId")) {
        result.promoId = pObj.optInt(sTemp);
      } else if (sTemp.equalsIgnoreCase("CallId")) {
        result.callId = pObj.optInt(sTemp);
      } else if (sTemp.equalsIgnoreCase("Name")) {
        result.name = pObj.optString(sTemp);
      } else if (sTemp.equalsIgnoreCase("RegTime")) {
        // RegTime and ModiTime become startDate and endDate, while ServerTime fills createdAt and
        // Note is stored in code.
        result.startDate = TextUtil.parseMsDateAlt(pObj.optString(sTemp));
      } else if (sTemp.equalsIgnoreCase("ModiTime")) {
        result.endDate = TextUtil.parseMsDateAlt(pObj.optString(sTemp));
      } else if (sTemp.equalsIgnoreCase("Note")) {
        result.code = pObj.optString(sTemp);
      } else if (sTemp.equalsIgnoreCase("ServerTime")) {
        result.createdAt = TextUtil.parseMsDateAlt(pObj.optString(sTemp));
      } else if (sTemp.equalsIgnoreCase("Products")) {
        // Child arrays are read with getJSONArray, so a Products or FileDatas value that is not an
        // array throws JSONException instead of being skipped.
        result.options = PromoProductJson.parseProductList(
          pObj.getJSONArray(sTemp));
      } else if (sTemp.equalsIgnoreCase("FileDatas")) {
        result.files = PromoFileDataJson.parseFileDataList(
          pObj.getJSONArray(sTemp));
      }
    }
    // Returns null rather than a partial entry when isPersistable rejects it, so callers must
    // check for null.
    return result.isPersistable() ? result : null;
  }

  /** outputs a PromoEntry as JSON object */
  public static JSONObject toJson(PromoEntry pRec)
    throws IOException, JSONException {
    JSONObject result = new JSONObject();
    result.put("PromoId", pRec.promoId);
    result.put("CallId", pRec.callId);
    if (!TextUtil.isEmpty(pRec.name)) {
      result.put("Name", pRec.name);
    }
    if (!TextUtil.isEmpty(pRec.code)) {
      result.put("Note", pRec.code);
    }
    if (pRec.startDate != null) {
      result.put("RegTime", TextUtil.formatMsDateAlt(pRec.startDate));
    }
    // ModiTime is written from createdAt when it is set and from endDate otherwise, so a parsed
    // ServerTime goes back out under ModiTime.
    if (pRec.createdAt != null || pRec.endDate != null) {
      result.put("ModiTime", TextUtil.formatMsDateAlt(pRec.createdAt != null
        ? pRec.createdAt : pRec.endDate));
    }
    // Serializing files reads each file's content from storage, which is why this method can throw
    // IOException.
    if (pRec.files != null && pRec.files.size() > 0) {
      result.put("FileDatas", PromoFileDataJson.toJsonArray(pRec.files));
    }
    if (pRec.options != null && pRec.options.size() > 0) {
      result.put("Products", PromoProductJson.toJsonArray(pRec.options));
    }
    return result;
  }

  /** parses a JSON array to a call promo list */
  public static PromoList parseCallPromoList(JSONArray pArray)
    throws JSONException {
    PromoList result = new PromoList();
    for (int i = 0; i < pArray.length(); i++) {
      // getJSONObject throws for an element that is not an object, which ends the whole list
      // parse.
      PromoEntry call = parseCallPromo(pArray.getJSONObject(i));
      if (call != null) {
        result.add(call);
      }
    }
    return result;
  }

  /** outputs a PromoList as JSON array */
  public static JSONArray toJsonArray(PromoList pRec)
    throws IOException, JSONException {
    JSONArray result = new JSONArray();
    for (PromoEntry rec : pRec) {
      JSONObject tempEntry = toJson(rec);
      result.put(tempEntry);
    }
    return result;
  }

  // endregion

  // region members

  public PromoList callPromos = new PromoList();

  // endregion

  // region public methods

  @Override
  public void parseItem(JSONObject pObj) throws JSONException {
    // transfer a call promo
    PromoEntry call = parseCallPromo(pObj);
    if (call != null) {
      callPromos.add(call);
    }
  }

  // endregion
}
