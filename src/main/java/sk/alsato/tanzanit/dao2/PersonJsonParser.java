/*
 * Converts person rows from sync JSON into Note3 records, and a Note3 back into JSON. As a
 * SyncResponse it parses each row given to parseItem with parsePerson and keeps the result in
 * persons only when it is valid.
 */
package sk.alsato.tanzanit.dao2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.records.Note3;
import sk.alsato.tanzanit.records.NoteList2;

public class PersonJsonParser extends SyncResponse {

	public PersonJsonParser() {
		this.persons = new NoteList2();
	}
	
	public NoteList2 persons;
	
	/**
	 * Walks the object's own keys and matches them case-insensitively; JSON nulls and unknown keys
	 * are skipped, and dates use the alternative MS date parser. ModiTime lands in expiry and
	 * ServerTime in modifiedDate, as in PersonFtDao.readPerson. Returns null when isValid rejects
	 * the result.
	 */
	public static Note3 parsePerson(JSONObject row) {
		Note3 person = new Note3();
		JSONArray names = row.names();
		String property;
		for (int i = 0; i < names.length(); ++i) {
			property = names.optString(i);
			if (property == null || row.isNull(property))
				continue;
			if (property.equalsIgnoreCase("PersonId")) {
				person.id = row.optInt(property);
			} 
			else if (property.equalsIgnoreCase("Name")) {
				person.text = row.optString(property);
			}
			else if (property.equalsIgnoreCase("RegTime")) {
				person.createdDate = TextUtil.parseMsDateAlt(row.optString(property));
			}
			else if (property.equalsIgnoreCase("ModiTime")) {
				person.expiry = TextUtil.parseMsDateAlt(row.optString(property));
			}
			else if (property.equalsIgnoreCase("ServerTime")) {
				person.modifiedDate = TextUtil.parseMsDateAlt(row.optString(property));
			}
		}
		return person.isValid() ? person : null;
	}

    /**
     * Writes only fields that are set: an id of 0, empty text and null dates are omitted, and
     * ServerTime is never emitted.
     */
    public static JSONObject toJson(Note3 record) throws JSONException {
		JSONObject b = new JSONObject();
		if (record.id != 0) {
            b.put("PersonId", record.id);
		}
		if (!TextUtil.isEmpty(record.text)) {
            b.put("Name", record.text);
		}
		if (record.createdDate != null) {
            b.put("RegTime", TextUtil.formatMsDateAlt(record.createdDate));
		}
		// ModiTime is taken from the server time, falling back to the local modification time
		if (record.modifiedDate != null) {
            b.put("ModiTime", TextUtil.formatMsDateAlt(record.modifiedDate));
		} else if (record.expiry != null) {
            b.put("ModiTime", TextUtil.formatMsDateAlt(record.expiry));
		}
		return b;
	}

	@Override
	public void parseItem(JSONObject row) {
		Note3 record = PersonJsonParser.parsePerson(row);
		if (record != null)
			this.persons.add(record);
	}
}
