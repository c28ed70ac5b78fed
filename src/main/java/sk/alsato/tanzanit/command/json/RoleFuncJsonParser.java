/*
 * Turns role-function JSON objects from a sync response into Delivery items. It maps RoleId,
 * FuncId, ReadOnly, RegTime and ServerTime to the same fields RoleFuncDao binds and reads.
 * parseItem, an override of SyncResponse, collects each valid item into items.
 */
package sk.alsato.tanzanit.command.json;

import org.json.JSONArray;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.model6.Delivery;
import sk.alsato.tanzanit.model6.Route;

public class RoleFuncJsonParser extends SyncResponse
{

    public Route items;

    public RoleFuncJsonParser()
    {
        super();
        items = new Route();
    }

    public static Delivery parseFunc(JSONObject node)
    {
        String name = null;
        Delivery res = new Delivery();
        // Keys are matched ignoring case. JSON nulls are skipped, so a missing or null key leaves
        // its field at the default, and unknown keys are ignored.
        JSONArray arr = node.names();
        int len = arr.length();
        for (int i = 0; i < len; i++)
        {
            name = arr.optString(i);
            if (name != null && !node.isNull(name))
            {
                if (name.equalsIgnoreCase("RoleId"))
                    res.sequence = node.optInt(name);
                else if (name.equalsIgnoreCase("FuncId"))
                    res.state = node.optInt(name);
                else if (name.equalsIgnoreCase("ReadOnly"))
                    res.packageCount = node.optInt(name);
                else if (name.equalsIgnoreCase("RegTime"))
                {
                    // Incoming dates are read with parseMsDateAlt rather than the
                    // yyyy-MM-dd'T'HH:mm:ss pattern used in the database.
                    res.plannedDate = TextUtil.parseMsDateAlt(node.optString(name));
                }
                else if (name.equalsIgnoreCase("ModiTime"))
                {
                    // parsed but not stored
                    TextUtil.parseMsDateAlt(node.optString(name));
                }
                else if (name.equalsIgnoreCase("ServerTime"))
                    res.actualDate = TextUtil.parseMsDateAlt(node.optString(name));
            }
        }
        if (!res.isValid())
            res = null;
        return res;
    }

    @Override
    public void parseItem(JSONObject node)
    {
        // Objects that fail isValid come back as null and are not added.
        Delivery obj = parseFunc(node);
        if (obj != null)
            items.add(obj);
    }

}
