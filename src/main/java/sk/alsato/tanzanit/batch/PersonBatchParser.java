/*
 * Converts JSON sync items to VisitTask objects, keeping the valid ones in personBatches, and
 * converts a VisitTask back to JSON under the same key names.
 */
package sk.alsato.tanzanit.batch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.model.visit.VisitTask;
import sk.alsato.tanzanit.model.visit.VisitTaskList;

public class PersonBatchParser extends SyncResponse {
	
	public VisitTaskList personBatches;
	
	public PersonBatchParser() {
		super();
		personBatches = new VisitTaskList();
	}

	@Override
	public void parseItem(JSONObject item) {
		VisitTask b = parsePersonBatch(item);
		if (b != null) {
			personBatches.add(b);
		}
	}

	/**
	 * Keys match case-insensitively and JSON nulls are skipped: UserBatchId maps to sequence,
	 * PersonId to state, and RegTime, ModiTime and ServerTime to plannedDate, startDate and
	 * endDate. Returns null if the result fails isValid.
	 */
	public static VisitTask parsePersonBatch(JSONObject item) {
		VisitTask b = new VisitTask();
		JSONArray propertyNames = item.names();
		for (int i = 0; i < propertyNames.length(); i++) {
			String propertyName = propertyNames.optString(i);
			if (propertyName != null && !item.isNull(propertyName)) {
				if (propertyName.equalsIgnoreCase("UserBatchId"))
					b.sequence = item.optInt(propertyName);
				else if (propertyName.equalsIgnoreCase("PersonId"))
					b.state = item.optInt(propertyName);
				else if (propertyName.equalsIgnoreCase("RegTime"))
					b.plannedDate = TextUtil.parseMsDateAlt(item.optString(propertyName));
				else if (propertyName.equalsIgnoreCase("ModiTime"))
					b.startDate = TextUtil.parseMsDateAlt(item.optString(propertyName));
				else if (propertyName.equalsIgnoreCase("ServerTime"))
					b.endDate = TextUtil.parseMsDateAlt(item.optString(propertyName));
			}
		}
		if (!b.isValid())
			b = null;
		return b;
	}

	/**
	 * Zero ids and null dates are omitted. ModiTime is written only when startDate is set, but it
	 * carries endDate when that is set too, so a task with both dates writes endDate's time. No
	 * ServerTime key is produced.
	 */
	public static JSONObject toJson(VisitTask b) throws JSONException {
		JSONObject j = new JSONObject();
		if (b.sequence != 0)
			j.put("UserBatchId", b.sequence);
		if (b.state != 0)
			j.put("PersonId", b.state);
		if (b.plannedDate != null)
			j.put("RegTime", TextUtil.formatMsDateAlt(b.plannedDate));
		if (b.startDate != null)
			j.put("ModiTime", TextUtil.formatMsDateAlt(b.endDate != null  ?
					b.endDate : b.startDate));
		return j;
	}
	
}
