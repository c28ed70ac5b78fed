/*
 * Converts promo file attachments between JSON and PromoFileEntry objects, matching keys
 * case-insensitively and keeping only entries that pass isPersistable. Serializing an entry first
 * reloads its file content as Base64 through FileUtils and stores it in the entry's path before
 * the JSON is built, so toJson reads from storage and changes its argument. As a SyncResponse, the
 * instance gathers parsed entries into fileDatas.
 */
package sk.alsato.tanzanit.call;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.model2.PromoFileEntry;
import sk.alsato.tanzanit.model2.PromoFileList;
import sk.alsato.tanzanit.util.FileUtils;

/** defines Promo file JSON string */
public class PromoFileDataJson extends SyncResponse {

  // region statics

  /** parses a JSON object to a file entry */
  public static PromoFileEntry parseFileData(JSONObject pObj) {
    PromoFileEntry result = new PromoFileEntry();
    JSONArray tempNames = pObj.names();
    for (int i = 0; i < tempNames.length(); i++) {
      String sTemp = tempNames.optString(i);
      if (sTemp == null || pObj.isNull(sTemp)) {
        continue;
      }
      // This method fixes the key mapping: PromoId fills promoFileId, FileDataId fills promoId,
      // Position fills size, Extension fills fileName and FileDataBase64 fills path, and toJson
      // writes the same pairs back.
      if (sTemp.equalsIgnoreCase("PromoId")) {
        result.promoFileId = pObj.optInt(sTemp);
      } else if (sTemp.equalsIgnoreCase("FileDataId")) {
        result.promoId = pObj.optInt(sTemp);
      } else if (sTemp.equalsIgnoreCase("Position")) {
        result.size = pObj.optInt(sTemp);
      } else if (sTemp.equalsIgnoreCase("RegTime")) {
        result.createdAt = TextUtil.parseMsDateAlt(pObj.optString(sTemp));
      } else if (sTemp.equalsIgnoreCase("ModiTime")) {
        result.updatedAt = TextUtil.parseMsDateAlt(pObj.optString(sTemp));
      } else if (sTemp.equalsIgnoreCase("Extension")) {
        result.fileName = pObj.optString(sTemp);
      } else if (sTemp.equalsIgnoreCase("ServerTime")) {
        result.uploadedAt = TextUtil.parseMsDateAlt(pObj.optString(sTemp));
      } else if (sTemp.equalsIgnoreCase("FileDataBase64")) {
        result.path = pObj.optString(sTemp);
      }
    }
    return result.isPersistable() ? result : null;
  }

  /** outputs a PromoFileEntry as JSON object */
  public static JSONObject toJson(PromoFileEntry pRec)
    throws IOException, JSONException {
    // Overwrites pRec.path with the Base64 content found by fileName and promoId, replacing any
    // value parsed from FileDataBase64; an IOException from this read ends the serialization.
    pRec.path = FileUtils.readFileAsBase64(2181,
        pRec.fileName, pRec.promoId
      );
    JSONObject result = new JSONObject();
    result.put("PromoId", pRec.promoFileId);
    result.put("FileDataId", pRec.promoId);
    result.put("Position", pRec.size);
    if (pRec.createdAt != null) {
      result.put("RegTime", TextUtil.formatMsDateAlt(pRec.createdAt));
    }
    // Extension and FileDataBase64 are always present and are written as empty strings when
    // missing, unlike the optional date keys.
    result.put("Extension", TextUtil.isEmpty(pRec.fileName)
      ? "" : pRec.fileName);
    if (pRec.uploadedAt != null || pRec.updatedAt != null) {
      // ModiTime prefers uploadedAt, which parsing fills from ServerTime, and falls back to
      // updatedAt.
      result.put("ModiTime", TextUtil.formatMsDateAlt(pRec.uploadedAt != null
        ? pRec.uploadedAt : pRec.updatedAt));
    }
    result.put("FileDataBase64", TextUtil.isEmpty(pRec.path) ? "" : pRec.path);
    return result;
  }

  /** parses a JSON array to a file list */
  public static PromoFileList parseFileDataList(JSONArray pArray)
    throws JSONException {
    PromoFileList result = new PromoFileList();
    for (int i = 0; i < pArray.length(); i++) {
      PromoFileEntry rec = parseFileData(pArray.getJSONObject(i));
      if (rec != null) {
        result.add(rec);
      }
    }
    return result;
  }

  /** outputs a PromoFileList as JSON array */
  public static JSONArray toJsonArray(PromoFileList pRec)
    throws IOException, JSONException {
    JSONArray result = new JSONArray();
    for (PromoFileEntry rec : pRec) {
      JSONObject tempEntry = toJson(rec);
      result.put(tempEntry);
    }
    return result;
  }

  // endregion

  // region members

  public PromoFileList fileDatas = new PromoFileList();

  // endregion

  // region public methods

  @Override
  public void parseItem(JSONObject pObj) {
    // transfer a file entry
    PromoFileEntry fileDataEntry = parseFileData(pObj);
    if (fileDataEntry != null) {
      fileDatas.add(fileDataEntry);
    }
  }

  // endregion
}
