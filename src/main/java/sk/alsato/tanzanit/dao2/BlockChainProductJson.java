/*
 * Turns each JSON object of a sync response into a Ticket, using the same field mapping that
 * BlockChainProductDao uses for its table columns. parseItem adds every valid result to items.
 */
package sk.alsato.tanzanit.dao2;

import org.json.JSONArray;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.records.RoomList;
import sk.alsato.tanzanit.records.Ticket;

public class BlockChainProductJson extends SyncResponse {

    public RoomList items = new RoomList();

    /**
     * Keys are matched without regard to case. Null values and unknown keys are skipped, so a
     * field that is absent keeps its Ticket default.
     */
    public static Ticket fromJson(JSONObject jo) {
        Ticket item = new Ticket();

        JSONArray members = jo.names();

        for (int i = 0; i < members.length(); i++) {
            String member = members.optString(i);
            if ((member == null) || jo.isNull(member)) {
                continue;
            }
            if (member.equalsIgnoreCase("ChainId")) {
                item.kind = jo.optInt(member);
            } else if (member.equalsIgnoreCase("ProductId")) {
                item.number = jo.optInt(member);
            } else if (member.equalsIgnoreCase("RegTime")) {
                item.issuedDate = TextUtil.parseMsDateAlt(jo.optString(member));
            } else if (member.equalsIgnoreCase("ModiTime")) {
                // parsed but not stored
                TextUtil.parseMsDateAlt(jo.optString(member));
            } else if (member.equalsIgnoreCase("ServerTime")) {
                item.expiryDate = TextUtil.parseMsDateAlt(jo.optString(member));
            } else {
// ignore other
            }
        }

        // An object that fails isValid yields null, and parseItem leaves it out of items.
        if (!item.isValid()) {
            item = null;
        }

        return item;
    }

    @Override
    public void parseItem(JSONObject jo) {
        Ticket item = fromJson(jo);
        if (item != null) {
            items.add(item);
        }
    }

}
