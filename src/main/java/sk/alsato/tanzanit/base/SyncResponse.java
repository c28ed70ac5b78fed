/*
 * Turns a sync reply into fields and record lists. load reads the first ResultJSON element of the
 * XML reply and takes the text of its first child as a JSON object. parseResponse then walks that
 * object's keys, matching them without regard to case. Scalar keys fill the public fields. Each
 * entry under Item or Items goes to parseItem, which does nothing here and is meant to be
 * overridden. DeletedItems and PageDeletedItems entries become Credential records in the two
 * lists.
 */
package sk.alsato.tanzanit.base;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import sk.alsato.tanzanit.model3.Credential;
import sk.alsato.tanzanit.model3.CredentialList;
import d.a.a.util.TextUtil;
import lib.common.core.xml.XmlUtil;

public class SyncResponse {
    public boolean clientDeletedRows;
    /**
     * Only the Count key sets this field. The loops over Items and DeletedItems declare a local
     * count that shadows it.
     */
    public int count;
    public int endRowId;
    public int pageSize;
    /**
     * Stays -1 when the reply has no State key, when its value is JSON null, or when load finds no
     * ResultJSON element.
     */
    public int state = -1;
    public String errorMessage;
    /**
     * The shown code only appends to these lists and never clears them, so a second load adds to
     * the records from the first.
     */
    public CredentialList pageDeletedItems = new CredentialList();
    public CredentialList deletedItems = new CredentialList();
    public String fileContent;

    // Subclasses parse a single received item.
    public void parseItem(JSONObject object) throws JSONException {

    }

    /**
     * Only Name (into user) and Value (into filter) are kept. DeleteRowId and the three time keys
     * are read and their results discarded. The record is listed only when isEnabled() returns
     * true.
     */
    private void parseDeletedItem(JSONObject object) {
        Credential item = new Credential();
        JSONArray array = object.names();
        int length = array.length();
        for (int i = 0; i < length; i++) {
            String key = array.optString(i);
            // Keys whose value is JSON null are skipped, so the record keeps its default for that
            // field.
            if (key == null || object.isNull(key)) continue;

            else if (key.equalsIgnoreCase("DeleteRowId")) object.optInt(key);
            else if (key.equalsIgnoreCase("Name")) item.user = object.optString(key);
            else if (key.equalsIgnoreCase("Value")) item.filter = object.optString(key);
            else if (key.equalsIgnoreCase("RegTime")) TextUtil.parseMsDateAlt(object.optString(key));
            else if (key.equalsIgnoreCase("ModiTime")) TextUtil.parseMsDateAlt(object.optString(key));
            else if (key.equalsIgnoreCase("ServerTime")) TextUtil.parseMsDateAlt(object.optString(key));
        }
        if (item.isEnabled()) deletedItems.add(item);
    }

    /**
     * Same mapping as parseDeletedItem, but accepted records go to pageDeletedItems.
     */
    private void parsePageDeletedItem(JSONObject object) {
        Credential item = new Credential();
        JSONArray array = object.names();
        int length = array.length();
        for (int i = 0; i < length; i++) {
            String key = array.optString(i);
            if (key == null || object.isNull(key)) continue;

            else if (key.equalsIgnoreCase("DeleteRowId")) object.optInt(key);
            else if (key.equalsIgnoreCase("Name")) item.user = object.optString(key);
            else if (key.equalsIgnoreCase("Value")) item.filter = object.optString(key);
            else if (key.equalsIgnoreCase("RegTime")) TextUtil.parseMsDateAlt(object.optString(key));
            else if (key.equalsIgnoreCase("ModiTime")) TextUtil.parseMsDateAlt(object.optString(key));
            else if (key.equalsIgnoreCase("ServerTime")) TextUtil.parseMsDateAlt(object.optString(key));
        }
        if (item.isEnabled()) pageDeletedItems.add(item);
    }

    private void parseResponse(String content) throws JSONException {
        JSONObject o = new JSONObject(content);

        JSONArray array = o.names();
        int colCount = array.length();
        for (int i = 0; i < colCount; i++) {
            String key = array.optString(i);
            // Unknown keys fall through the chain and are ignored. StartRowId is read but not
            // stored.
            if (key == null || o.isNull(key)) continue;

            else if (key.equalsIgnoreCase("State")) state = o.optInt(key);
            else if (key.equalsIgnoreCase("StartRowId")) o.optInt(key);
            else if (key.equalsIgnoreCase("EndRowId")) endRowId = o.optInt(key);
            else if (key.equalsIgnoreCase("Item")) parseItem(o.getJSONObject(key));
            else if (key.equalsIgnoreCase("Count")) count = o.optInt(key);
            else if (key.equalsIgnoreCase("PageSize")) pageSize = o.optInt(key);
            else if (key.equalsIgnoreCase("Error")) errorMessage = o.optString(key);
            else if (key.equalsIgnoreCase("clientDeletedRows")) clientDeletedRows = o.optBoolean(key);
            else if (key.equalsIgnoreCase("Items")) {
                // Unlike the opt calls, getJSONArray and getJSONObject throw JSONException when
                // the value has the wrong type, which aborts the whole parse.
                JSONArray array1 = o.getJSONArray(key);
                int count = array1.length();
                for (int j = 0; j < count; j++) {
                    JSONObject row = array1.getJSONObject(j);
                    parseItem(row);
                }
            }
            else if (key.equalsIgnoreCase("FileContent")) {
                // Kept as the raw string; nothing here decodes it.
                fileContent = o.optString(key);
            }
            else if (key.equalsIgnoreCase("DeletedItems")) {
                JSONArray array2 = o.getJSONArray(key);
                int count = array2.length();
                for (int j = 0; j < count; j++) {
                    JSONObject row = array2.getJSONObject(j);
                    parseDeletedItem(row);
                }
            }
            else if (key.equalsIgnoreCase("PageDeletedItems")) {
                JSONArray array2 = o.getJSONArray(key);
                int count = array2.length();
                for (int j = 0; j < count; j++) {
                    JSONObject row = array2.getJSONObject(j);
                    parsePageDeletedItem(row);
                }
            }
        }
    }

    /**
     * The response is XML wrapping the JSON. If there is no ResultJSON element, nothing is parsed
     * and every field keeps its default. Parser and JSON errors propagate to the caller.
     */
    public void load(String response) throws IOException, ParserConfigurationException, JSONException, SAXException {
        NodeList nodes = XmlUtil.parseNodes(response, "ResultJSON");
        int length = nodes.getLength();
        if (length > 0) {
            org.w3c.dom.Node node = nodes.item(0).getChildNodes().item(0);
            // A ResultJSON element with no child nodes gives a null node, so the JSON parse is
            // skipped.
            if (node != null) parseResponse(node.getTextContent());
        }
    }
}
