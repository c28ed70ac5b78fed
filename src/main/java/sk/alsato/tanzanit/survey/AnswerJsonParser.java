/*
 * Turns each JSON object of a sync response into a Report, using the same field mapping as the
 * answer table, and collects the visible ones in answers.
 */
package sk.alsato.tanzanit.survey;

import org.json.JSONArray;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.model4.Report;
import sk.alsato.tanzanit.model4.ReportList;

public class AnswerJsonParser extends SyncResponse {

    /**
     * Filled by parseItem; each new parser starts with an empty list.
     */
    public ReportList answers;

    public AnswerJsonParser() {
        answers = new ReportList();
    }

    public static Report parseAnswer(JSONObject obj) {
        Report answer = new Report();

        String k;
        JSONArray names = obj.names();
        // Keys match regardless of case, so "answerid" and "AnswerId" both set reportId;
        // unrecognised keys are ignored.
        for (int i = 0; i < names.length(); i++) {
            k = names.optString(i);
            // JSON null values are skipped, leaving that field at its default.
            if (k == null || obj.isNull(k)) {
                continue;
            }
            if (k.equalsIgnoreCase("AnswerId")) {
                answer.reportId = obj.optInt(k);
            } else if (k.equalsIgnoreCase("QuestionId")) {
                answer.kind = obj.optInt(k);
            } else if (k.equalsIgnoreCase("AnswerText")) {
                answer.title = obj.optString(k);
            } else if (k.equalsIgnoreCase("Position")) {
                answer.pages = obj.optInt(k);
            } else if (k.equalsIgnoreCase("Value")) {
                answer.columns = obj.optInt(k);
            } else if (k.equalsIgnoreCase("RegTime")) {
                // Dates here go through parseMsDateAlt rather than the pattern used for database
                // columns.
                answer.from = TextUtil.parseMsDateAlt(obj.optString(k));
            } else if (k.equalsIgnoreCase("ModiTime")) {
                TextUtil.parseMsDateAlt(obj.optString(k));
            } else if (k.equalsIgnoreCase("ServerTime")) {
                answer.to = TextUtil.parseMsDateAlt(obj.optString(k));
            }
        }
        // Invisible answers yield null, which parseItem does not add.
        if (!answer.isVisible()) answer = null;
        return answer;
    }

    @Override
    public void parseItem(JSONObject obj) {
        Report m = parseAnswer(obj);
        if (m != null) this.answers.add(m);
    }
}
