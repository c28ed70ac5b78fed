/*
 * Builds Payment objects from JSON question records and keeps the valid ones in questions. The
 * mapping matches QuestionDao: QuestionId to paymentId, EnquiryId to kind, Name to reference,
 * Position to amount, RegTime to paid and ServerTime to due.
 */
package sk.alsato.tanzanit.survey;

import org.json.JSONArray;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.model4.Payment;
import sk.alsato.tanzanit.model4.PaymentList;

public class QuestionJsonReader extends SyncResponse {
    public PaymentList questions = new PaymentList();

    public static Payment parseQuestion(JSONObject payload) {
        Payment question = new Payment();

        // Keys are compared ignoring case, and JSON null values and unknown keys are skipped.
        // optInt yields 0 for a value that cannot be read as a number, so a bad QuestionId sets
        // paymentId to 0 and leaves the decision to isValid.
        JSONArray names = payload.names();
        for (int i = 0; i < names.length(); i++) {
            String name = names.optString(i);
            if (name == null || payload.isNull(name)) {
                continue;
            }

            if (name.equalsIgnoreCase("QuestionId")) {
                question.paymentId = payload.optInt(name);
            } else if (name.equalsIgnoreCase("EnquiryId")) {
                question.kind = payload.optInt(name);
            } else if (name.equalsIgnoreCase("Name")) {
                question.reference = payload.optString(name);
            } else if (name.equalsIgnoreCase("Position")) {
                question.amount = payload.optInt(name);
            } else if (name.equalsIgnoreCase("RegTime")) {
                question.paid = TextUtil.parseMsDateAlt(payload.optString(name));
            } else if (name.equalsIgnoreCase("ModiTime")) {
                // ModiTime is parsed but not stored
                TextUtil.parseMsDateAlt(payload.optString(name));
            } else if (name.equalsIgnoreCase("ServerTime")) {
                question.due = TextUtil.parseMsDateAlt(payload.optString(name));
            }
        }

        // A question that fails isValid becomes null, and parseItem leaves it out of the list.
        return !question.isValid() ? null : question;
    }

    @Override
    public void parseItem(JSONObject payload) {
        Payment question = parseQuestion(payload);
        if (question == null) {
            return;
        }

        questions.add(question);
    }
}
