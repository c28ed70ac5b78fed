/*
 * Turns JSON objects from a sync response into Task records and collects the valid ones in
 * fileDataList. parseItem handles one item at a time; parseFileData walks that object's keys,
 * matches them case-insensitively and skips keys whose value is JSON null. It then fills the Task
 * fields and drops the object when isValid rejects the result.
 */
package sk.alsato.tanzanit.store;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Date;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.f.records.Task;
import sk.alsato.tanzanit.f.records.TaskList;

public class FileDataJsonParser extends SyncResponse {

    public TaskList fileDataList;

    public FileDataJsonParser() {
        this.fileDataList = new TaskList();
    }

    public static Task parseFileData(JSONObject json) {
        Task obj = new Task();
        JSONArray names = json.names();
        for (int i = 0; i < names.length(); i++) {
            String key = names.optString(i);
            // Skipping JSON null values keeps the Task's defaults instead of whatever the opt
            // getters return for a null.
            if (key == null || json.isNull(key)) {
                continue;
            }
            if (key.equalsIgnoreCase("productId")) {
                obj.productId = json.optInt(key);
            } else if (key.equalsIgnoreCase("fileDataId")) {
                obj.fileDataId = json.optInt(key);
            } else if (key.equalsIgnoreCase("position")) {
                obj.position = json.optInt(key);
            } else if (key.equalsIgnoreCase("regTime")) {
                obj.regTime = TextUtil.parseMsDateAlt(json.optString(key));
            } else if (key.equalsIgnoreCase("modiTime")) {
                Date date = TextUtil.parseMsDateAlt(json.optString(key));
            } else if (key.equalsIgnoreCase("extension")) {
                obj.extension = json.optString(key);
            } else if (key.equalsIgnoreCase("serverTime")) {
                obj.serverTime = TextUtil.parseMsDateAlt(json.optString(key));
            } else if (key.equalsIgnoreCase("fileDataBase64")) {
                obj.fileDataBase64 = json.optString(key);
            }
        }
        return obj.isValid() ? obj : null;
    }

    @Override
    public void parseItem(JSONObject json) {
        Task obj = parseFileData(json);
        // Items rejected by parseFileData are dropped, so fileDataList never receives a null from
        // this method.
        if (obj != null) {
            this.fileDataList.add(obj);
        }
    }
}
