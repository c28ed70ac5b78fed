package sk.alsato.tanzanit.survey;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.model4.FolioList;
import sk.alsato.tanzanit.model4.Folio;

public class SurveyJson extends SyncResponse {

    public FolioList surveys = new FolioList();

    /**
     * Keys match case-insensitively. JSON nulls and unknown keys are skipped. Register and Person
     * must be objects and Answers an array, or JSONException is thrown. Returns null if the item
     * fails isValid.
     */
    public static Folio fromJson(JSONObject pJson) throws JSONException {
        Folio item = new Folio();
        JSONArray p = pJson.names();
        for (int i = 0; i < p.length(); i++) {
            String key = p.optString(i);
            if (key == null || pJson.isNull(key)) continue;
            if (key.equalsIgnoreCase("SurveyId"))
                item.folioId = pJson.optInt(key);
            else if (key.equalsIgnoreCase("EnquiryId"))
                item.bookingId = pJson.optInt(key);
            else if (key.equalsIgnoreCase("Value"))
                item.debit = pJson.optInt(key);
            else if (key.equalsIgnoreCase("UserId"))
                item.credit = pJson.optInt(key);
            else if (key.equalsIgnoreCase("RegTime"))
                item.opened = TextUtil.parseMsDateAlt(pJson.optString(key));
            else if (key.equalsIgnoreCase("ModiTime"))
                item.closed = TextUtil.parseMsDateAlt(pJson.optString(key));
            else if (key.equalsIgnoreCase("State"))
                item.sum = pJson.optInt(key);
            else if (key.equalsIgnoreCase("StateUser"))
                item.variable = pJson.optInt(key);
            else if (key.equalsIgnoreCase("ServerTime"))
                item.title = pJson.optString(key);
            else if (key.equalsIgnoreCase("Register"))
                item.rate = SurveyRegisterSync.parseSurveyRegister(pJson.getJSONObject(key));
            else if (key.equalsIgnoreCase("Person"))
                item.payment = SurveyPersonSync.parseSurveyPerson(pJson.getJSONObject(key));
            else if (key.equalsIgnoreCase("Answers"))
                item.voucher = SurveyAnswerJson.listFromJson(pJson.getJSONArray(key));
        }
        return item.isValid() ? item : null;
    }
    /**
     * ServerTime comes from title, or else from closed, and is omitted when neither is set.
     * ModiTime and StateUser are never sent. Answers are omitted when empty.
     */
    public static String toJson(Folio pItem) throws JSONException {
        JSONObject c = new JSONObject();
        c.put("SurveyId", pItem.folioId);
        c.put("EnquiryId", pItem.bookingId);
        c.put("Value", pItem.debit);
        c.put("UserId", pItem.credit);
        c.put("RegTime", TextUtil.formatMsDateAlt(pItem.opened));
        c.put("State", pItem.sum);
        if (!TextUtil.isEmpty(pItem.title))
            c.put("ServerTime", pItem.title);
        else if (pItem.closed != null) c.put("ServerTime", TextUtil.formatMsDateAlt(pItem.closed));
        // Register
        if (pItem.rate != null) c.put("Register", SurveyRegisterSync.toJson(pItem.rate));
        // Person
        if (pItem.payment != null) c.put("Person", SurveyPersonSync.toJson(pItem.payment));
        // Answers
        if (pItem.voucher != null && pItem.voucher.size() > 0)
            c.put("Answers", SurveyAnswerJson.listToJson(pItem.voucher));
        // Call
        if (pItem.receipt != null)  c.put("Call", sk.alsato.tanzanit.call.SurveyJson.toJson(pItem.receipt));
        return c.toString();
    }

    /**
     * Invalid items are dropped without error.
     */
    @Override
    public void parseItem(JSONObject obj) throws JSONException {
        Folio survey = fromJson(obj);
        if (survey != null) surveys.add(survey);
    }
}
