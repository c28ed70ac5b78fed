/*
 * Turns question objects from a server sync response into TaggedRecord items for prf_Question and
 * collects the enabled ones in questions.
 */
package sk.alsato.tanzanit.answer;

import org.json.JSONArray;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.f.questionnaires.FormList;
import sk.alsato.tanzanit.f.questionnaires.TaggedRecord;

public class QuestionListParser
        extends SyncResponse
{
    public FormList questions = new FormList();

    /**
     * Keys are matched case-insensitively, and null values and unknown keys are skipped.
     * QuestionId goes to serverId, ProfileId to status and Position to level, the same fields
     * QuestionDao reads and binds. Date strings go through parseMsDateAlt. Returns null when
     * isEnabled rejects the record.
     */
    public static TaggedRecord parseQuestion(JSONObject object)
    {
        TaggedRecord item = new TaggedRecord();
        JSONArray names = object.names();
        for (int i = 0; i < names.length(); i++) {
            String name = names.optString(i);
            if ((name != null) && !object.isNull(name)) {
                if (name.equalsIgnoreCase("QuestionId")) {
                    item.serverId = object.optInt(name);
                }
                else if (name.equalsIgnoreCase("ProfileId")) {
                    item.status = object.optInt(name);
                }
                else if (name.equalsIgnoreCase("Name")) {
                    item.name = object.optString(name);
                }
                else if (name.equalsIgnoreCase("Position")) {
                    item.level = object.optInt(name);
                }
                else if (name.equalsIgnoreCase("RegTime")) {
                    item.startDate = TextUtil.parseMsDateAlt(object.optString(name));
                }
                else if (name.equalsIgnoreCase("ModiTime")) {
                    TextUtil.parseMsDateAlt(object.optString(name));
                }
                else if (name.equalsIgnoreCase("ServerTime")) {
                    item.endDate = TextUtil.parseMsDateAlt(object.optString(name));
                }
            }
        }
        if (!item.isEnabled()) {
            item = null;
        }
        return item;
    }

    /**
     * Only non-null results are added, so this method never puts disabled questions into
     * questions.
     */
    @Override
    public void parseItem(JSONObject object)
    {
        TaggedRecord item = parseQuestion(object);
        if (item != null) {
            this.questions.add(item);
        }
    }
}
