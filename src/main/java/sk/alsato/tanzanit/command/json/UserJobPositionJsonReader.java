/*
 * Parses synced job-position objects into Signature items and collects in jobPositions the ones
 * that pass isValid. Keys are matched without regard to case: UserId fills sequence, JobPositionId
 * fills kind, RegTime fills signedDate and ServerTime fills expiryDate. Dates are read through
 * TextUtil.parseMsDateAlt.
 */
package sk.alsato.tanzanit.command.json;

import org.json.JSONArray;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.model6.Signature;
import sk.alsato.tanzanit.model6.SignatureList;

public class UserJobPositionJsonReader extends SyncResponse {
    /**
     * Filled by parseItem, which adds only the items that parseJobPosition did not reject.
     */
    public SignatureList jobPositions = new SignatureList();

    public UserJobPositionJsonReader() {
        super();
    }

    @Override
    public void parseItem(JSONObject jobPosition) {
        Signature item = parseJobPosition(jobPosition);
        if (item != null) {
            jobPositions.add(item);
        }
    }

    public static Signature parseJobPosition(JSONObject jobPosition) {
        Signature item = new Signature();
        JSONArray names = jobPosition.names();
        for (int n = 0; n < names.length(); n++) {
            String propName = names.optString(n);
            // Keys with a JSON null value are skipped, so the matching field keeps the default
            // from new Signature(). Unknown keys fall through every branch and are ignored.
            if (propName == null || jobPosition.isNull(propName)) {
                continue;
            }
            if (propName.equalsIgnoreCase("UserId")) {
                item.sequence = jobPosition.optInt(propName);
            } else if (propName.equalsIgnoreCase("JobPositionId")) {
                item.kind = jobPosition.optInt(propName);
            } else if (propName.equalsIgnoreCase("RegTime")) {
                item.signedDate = TextUtil.parseMsDateAlt(jobPosition.optString(propName));
            } else if (propName.equalsIgnoreCase("ModiTime")) {
                // parsed but not stored
                TextUtil.parseMsDateAlt(jobPosition.optString(propName));
            } else if (propName.equalsIgnoreCase("ServerTime")) {
                item.expiryDate = TextUtil.parseMsDateAlt(jobPosition.optString(propName));
            }
        }

        // A null result makes parseItem drop the object.
        return !item.isValid() ? null : item;
    }
}
