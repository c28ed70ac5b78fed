/*
 * Converts register batch records between server JSON and VisitNote, using the same
 * column-to-field mapping as RegisterBatchDao. parseItem turns each JSON object into an item and
 * keeps only those that pass isValid; toJson builds the outgoing object.
 */
package sk.alsato.tanzanit.batch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.model.visit.VisitNote;
import sk.alsato.tanzanit.model.visit.VisitNoteList;

public class RegisterBatchParser extends SyncResponse {

    public VisitNoteList   items = new VisitNoteList();

    public static VisitNote parseRegisterBatch(JSONObject jo) {

        // Keys match case-insensitively. Null values and unknown keys are skipped, leaving the
        // VisitNote defaults. Dates go through parseMsDateAlt, not the pattern the database
        // columns use.
        VisitNote item = new VisitNote();
        String key;
        JSONArray names = jo.names();

        for (int index = 0; index < names.length(); index++) {

            key = names.optString(index);
            if ((key == null) || jo.isNull(key)) {
                continue;
            }
            if (key.equalsIgnoreCase("UserBatchId")) {
                item.sequence = jo.optInt(key);
            } else if (key.equalsIgnoreCase("RegisterId")) {
                item.kind = jo.optInt(key);
            } else if (key.equalsIgnoreCase("PersonId")) {
                item.authorId = jo.optInt(key);
            } else if (key.equalsIgnoreCase("RegTime")) {
                item.createdDate = TextUtil.parseMsDateAlt(jo.optString(key));
            } else if (key.equalsIgnoreCase("ModiTime")) {
                item.modifiedDate = TextUtil.parseMsDateAlt(jo.optString(key));
            } else if (key.equalsIgnoreCase("ServerTime")) {
                item.dueDate = TextUtil.parseMsDateAlt(jo.optString(key));
            }
        }
        return item.isValid() ? item : null;
    }

    public static JSONObject toJson(VisitNote note) throws JSONException {
        // Ids that are 0 and dates that are null are left out rather than sent. ModiTime is
        // written only when modifiedDate is set.
        JSONObject jo = new JSONObject();
        if (note.sequence != 0) {
            jo.put("UserBatchId", note.sequence);
        }
        if (note.kind != 0) {
            jo.put("RegisterId", note.kind);
        }
        if (note.authorId != 0) {
            jo.put("PersonId", note.authorId);
        }
        if (note.createdDate != null) {
            jo.put("RegTime", TextUtil.formatMsDateAlt(note.createdDate));
        }
        if (note.modifiedDate != null) {
            jo.put("ModiTime", TextUtil.formatMsDateAlt(
                    (note.dueDate != null) ? note.dueDate : note.modifiedDate));
        }
        return jo;
    }

    @Override
    public void parseItem(JSONObject jo) {
        // A null result means the record failed isValid, so it is dropped.
        VisitNote item = parseRegisterBatch(jo);
        if (item != null) {
            items.add(item);
        }
    }
}
