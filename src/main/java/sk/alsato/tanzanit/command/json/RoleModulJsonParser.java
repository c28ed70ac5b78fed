/*
 * Turns role-module JSON objects from a sync response into Position items, using the same field
 * mapping as RoleModulDao. Parsed items therefore carry the values that insertModul and
 * updateModul bind. parseItem collects each valid one into items.
 */
package sk.alsato.tanzanit.command.json;

import org.json.JSONArray;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.model6.Position;
import sk.alsato.tanzanit.model6.PositionList;

public class RoleModulJsonParser extends SyncResponse
{

	public PositionList items;
	
	public RoleModulJsonParser()
	{
		super();
		items = new PositionList();
	}

    public static Position parseModul(JSONObject node)
    {
        String name = null;
        Position res = new Position();
        JSONArray arr = node.names();
        // An object without keys yields a null names array, which is handled as length 0. The
        // Position then keeps its defaults, and isValid decides whether it is kept.
        int len = arr == null ? 0 : arr.length();
        for (int i = 0; i < len; i++)
        {
            name = arr.optString(i);
            // Keys are matched ignoring case; JSON null values and unknown keys leave fields
            // untouched.
            if (name != null && !node.isNull(name))
            {
                if (name.equalsIgnoreCase("RoleId"))
                    res.productId = node.optInt(name);
                else if (name.equalsIgnoreCase("ModulId"))
                    res.warehouseId = node.optInt(name);
                else if (name.equalsIgnoreCase("ReadOnly"))
                    res.quantity = node.optInt(name);
                else if (name.equalsIgnoreCase("RegTime"))
                {
                    res.startDate = TextUtil.parseMsDateAlt(node.optString(name));
                }
                else if (name.equalsIgnoreCase("ModiTime"))
                {
                    // parsed but not stored
                    TextUtil.parseMsDateAlt(node.optString(name));
                }
                else if (name.equalsIgnoreCase("ServerTime"))
                    res.endDate = TextUtil.parseMsDateAlt(node.optString(name));
            }
        }
        if (!res.isValid())
            res = null;
        return res;
    }

    @Override
    public void parseItem(JSONObject node)
    {
        // Objects that fail isValid come back as null and are skipped.
        Position obj = parseModul(node);
        if (obj != null)
            items.add(obj);
    }

}
